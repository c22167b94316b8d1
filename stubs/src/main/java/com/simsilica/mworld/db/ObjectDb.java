// Stand-in for the world engine: objects stored by key.
package com.simsilica.mworld.db;

public interface ObjectDb<K, V> {

    public V get( K key );

    public void update( K key, V value );
}
