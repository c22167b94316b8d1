// Stand-in for the UI library: an object whose version goes up whenever it changes.
package com.simsilica.lemur.core;

public interface VersionedObject<T> {

    public long getVersion();

    public T getObject();

    public VersionedReference<T> createReference();
}
