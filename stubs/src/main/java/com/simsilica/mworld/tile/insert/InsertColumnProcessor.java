// Stand-in for the world engine: merges the cells of the tile's inserts into a column.
package com.simsilica.mworld.tile.insert;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileColumnProcessor;

public class InsertColumnProcessor implements TileColumnProcessor {

    private final InsertBlocksFunction blocks;
    private final InsertMerge merge;
    private final InsertTypeMapper mapper;

    /**
     * Every insert cell is merged into the column cell it covers, after the optional mapper (null:
     * cells as they are).
     */
    public InsertColumnProcessor( InsertBlocksFunction blocks, InsertMerge merge, InsertTypeMapper mapper ) {
        this.blocks = blocks;
        this.merge = merge;
        this.mapper = mapper;
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        InsertLayer layer = tile.get(InsertLayer.class);
        if( layer == null ) {
            return;
        }
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray target = column.getCells();
        for( InsertLayer.Insert insert : layer.getInserts() ) {
            CellArray cells = blocks.getBlocks(insert.getName());
            if( cells == null ) {
                continue;
            }
            Vec3i loc = insert.getLocation();
            int x1 = Math.min(cells.getSizeX(), c.x + ColumnId.SIZE - loc.x);
            int y1 = Math.min(cells.getSizeY(), target.getSizeY() - loc.y);
            int z1 = Math.min(cells.getSizeZ(), c.z + ColumnId.SIZE - loc.z);
            for( int x = Math.max(0, c.x - loc.x); x < x1; x++ ) {
                for( int z = Math.max(0, c.z - loc.z); z < z1; z++ ) {
                    for( int y = Math.max(0, -loc.y); y < y1; y++ ) {
                        int v = cells.getCell(x, y, z);
                        if( mapper != null ) {
                            v = mapper.mapType(v);
                        }
                        int cx = loc.x + x - c.x;
                        int cz = loc.z + z - c.z;
                        target.setCell(cx, loc.y + y, cz, merge.merge(target.getCell(cx, loc.y + y, cz), v));
                    }
                }
            }
        }
    }
}
