// Stand-in for the world engine: a change to a tile's cells (a fill, a river, a cave...).
package com.simsilica.mworld.tile.morph;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;

public interface Morphology {

    /**
     * Changes the column's cells where this morphology reaches them.
     */
    public void apply( Tile tile, ColumnData column );
}
