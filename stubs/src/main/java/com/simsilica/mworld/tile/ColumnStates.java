// Stand-in for the world engine: which bins (columns) of a tile need rebuilding.
package com.simsilica.mworld.tile;

import java.util.BitSet;

public class ColumnStates {

    private final BitSet dirty = new BitSet();

    /**
     * Returns true when the bin was not already marked.
     */
    public synchronized boolean markDirty( int bin ) {
        if( dirty.get(bin) ) {
            return false;
        }
        dirty.set(bin);
        return true;
    }
}
