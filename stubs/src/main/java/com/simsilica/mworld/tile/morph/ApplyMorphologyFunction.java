// Stand-in for the world engine: the tile step of morphologies; here they only change cells, in columns.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;

public class ApplyMorphologyFunction implements TileFunction {

    @Override
    public void apply( Tile tile ) {
    }
}
