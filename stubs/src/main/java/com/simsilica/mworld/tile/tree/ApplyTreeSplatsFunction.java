// Stand-in for the world engine: the step that would mark tree footprints on the terrain image; the server draws none.
package com.simsilica.mworld.tile.tree;

import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;

public class ApplyTreeSplatsFunction implements TileFunction {

    @Override
    public void apply( Tile tile ) {
    }
}
