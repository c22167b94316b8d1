// Stand-in for the UI library: watches a VersionedObject for changes.
package com.simsilica.lemur.core;

public class VersionedReference<T> {

    private final VersionedObject<T> object;
    private long lastVersion;

    /**
     * Starts up to date with the object's current version.
     */
    public VersionedReference( VersionedObject<T> object ) {
        this.object = object;
        this.lastVersion = object.getVersion();
    }

    /**
     * Takes the object's current version; returns true when it had changed.
     */
    public boolean update() {
        long version = object.getVersion();
        if( version == lastVersion ) {
            return false;
        }
        lastVersion = version;
        return true;
    }

    public T get() {
        return object.getObject();
    }
}
