// Stand-in for the block engine: stores cell arrays and loads them by id.
package com.simsilica.mblock.db;

import com.simsilica.mblock.CellArray;

public interface CellArrayStorage {

    /**
     * Returns the stored array, or null when there is none with that id.
     */
    public CellArray apply( CellArrayId id );

    /**
     * Stores the array under a new id and returns it.
     */
    public CellArrayId store( CellArray array );
}
