// Stand-in for the world engine: folds the top block of each insert cell column into the tile's terrain types.
package com.simsilica.mworld.tile.insert;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;

public class ApplyInsertsFunction implements TileFunction {

    private final InsertBlocksFunction blocks;
    private final InsertTypeMapper types;
    private final InsertMerge merge;

    /**
     * The mapper turns an insert's top block into a terrain type (-1: leave the terrain), and the
     * merge combines it with the tile's existing type.
     */
    public ApplyInsertsFunction( InsertBlocksFunction blocks, InsertTypeMapper types, InsertMerge merge ) {
        this.blocks = blocks;
        this.types = types;
        this.merge = merge;
    }

    @Override
    public void apply( Tile tile ) {
        InsertLayer layer = tile.get(InsertLayer.class);
        byte[] image = tile.get(byte[].class);
        if( layer == null || image == null ) {
            return;
        }
        Vec3i origin = tile.getTileId().getWorld(null);
        for( InsertLayer.Insert insert : layer.getInserts() ) {
            CellArray cells = blocks.getBlocks(insert.getName());
            if( cells == null ) {
                continue;
            }
            for( int x = 0; x < cells.getSizeX(); x++ ) {
                for( int z = 0; z < cells.getSizeZ(); z++ ) {
                    int tx = insert.getLocation().x + x - origin.x;
                    int tz = insert.getLocation().z + z - origin.z;
                    if( tx < 0 || tz < 0 || tx >= TileId.SIZE || tz >= TileId.SIZE ) {
                        continue;
                    }
                    int top = 0;
                    for( int y = cells.getSizeY() - 1; y >= 0 && top == 0; y-- ) {
                        top = cells.getCell(x, y, z);
                    }
                    int type = top == 0 ? -1 : types.mapType(top);
                    if( type >= 0 ) {
                        int i = tz * TileId.SIZE + tx;
                        image[i] = (byte)merge.merge(image[i], type);
                    }
                }
            }
        }
    }
}
