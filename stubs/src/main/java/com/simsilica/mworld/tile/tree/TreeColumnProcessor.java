// Stand-in for the world engine: the step that would grow tree blocks into columns; the server grows none.
package com.simsilica.mworld.tile.tree;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileColumnProcessor;

public class TreeColumnProcessor implements TileColumnProcessor {

    @Override
    public void apply( Tile tile, ColumnData column ) {
    }
}
