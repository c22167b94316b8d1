// Stand-in for the world engine: sets every cell of a world box [min, max] to one value.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.tile.Tile;

public class BoxFill implements Morphology {

    private final Vec3i min;
    private final Vec3i max;
    private final int value;

    public BoxFill( Vec3i min, Vec3i max, int value ) {
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public Vec3i getMin() {
        return min;
    }

    public Vec3i getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        for( int x = Math.max(min.x, c.x); x <= Math.min(max.x, c.x + ColumnId.SIZE - 1); x++ ) {
            for( int z = Math.max(min.z, c.z); z <= Math.min(max.z, c.z + ColumnId.SIZE - 1); z++ ) {
                for( int y = Math.max(min.y, 0); y <= Math.min(max.y, cells.getSizeY() - 1); y++ ) {
                    cells.setCell(x - c.x, y, z - c.z, value);
                }
            }
        }
    }
}
