// Stand-in for the entity-system library: told of every component change.
package com.simsilica.es;

public interface EntityComponentListener {

    public void componentChange( EntityChange change );
}
