// Stand-in for the world engine: one step of filling a column's cells from its tile.
package com.simsilica.mworld.tile;

import com.simsilica.mworld.ColumnData;

@FunctionalInterface
public interface TileColumnProcessor {

    public void apply( Tile tile, ColumnData column );
}
