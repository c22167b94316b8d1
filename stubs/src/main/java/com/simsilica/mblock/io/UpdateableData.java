// Stand-in for the block engine: a data set that merges a newer version of itself.
package com.simsilica.mblock.io;

public interface UpdateableData<T> {

    /**
     * Merges the newer data into this one and returns true when anything changed.
     */
    public boolean update( T newer );
}
