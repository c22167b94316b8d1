// Stand-in for the world engine: applies the tile's morphologies that reach a column, in the order they were added.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileColumnProcessor;

public class MorphologyColumnProcessor implements TileColumnProcessor {

    @Override
    public void apply( Tile tile, ColumnData column ) {
        MorphologyLayer layer = tile.get(MorphologyLayer.class);
        if( layer == null ) {
            return;
        }
        Vec3i c = column.getColumnId().getWorld(null);
        for( MorphologyLayer.Entry e : layer.getEntries() ) {
            if( e.getMax().x < c.x || e.getMin().x >= c.x + ColumnId.SIZE
                || e.getMax().z < c.z || e.getMin().z >= c.z + ColumnId.SIZE ) {
                continue;
            }
            e.getMorphology().apply(tile, column);
        }
    }
}
