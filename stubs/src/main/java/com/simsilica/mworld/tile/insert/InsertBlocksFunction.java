// Stand-in for the world engine: the blocks of a named insert.
package com.simsilica.mworld.tile.insert;

import com.simsilica.mblock.CellArray;

public interface InsertBlocksFunction {

    /**
     * Returns the insert's cells (raw block values, cell (0, 0, 0) at its location), or null when
     * the name is unknown.
     */
    public CellArray getBlocks( String name );
}
