// Stand-in for the world engine: sets every cell whose center is inside a sphere to one value.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;

public class SphereFill implements Morphology {

    private final Vec3d center;
    private final double radius;
    private final int value;

    public SphereFill( Vec3d center, double radius, int value ) {
        this.center = center;
        this.radius = radius;
        this.value = value;
    }

    public Vec3d getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        int x1 = Math.min(cells.getSizeX() - 1, (int)Math.ceil(center.x + radius) - c.x);
        int y1 = Math.min(cells.getSizeY() - 1, (int)Math.ceil(center.y + radius));
        int z1 = Math.min(cells.getSizeZ() - 1, (int)Math.ceil(center.z + radius) - c.z);
        for( int x = Math.max(0, (int)Math.floor(center.x - radius) - c.x); x <= x1; x++ ) {
            for( int y = Math.max(0, (int)Math.floor(center.y - radius)); y <= y1; y++ ) {
                for( int z = Math.max(0, (int)Math.floor(center.z - radius) - c.z); z <= z1; z++ ) {
                    double dx = c.x + x + 0.5 - center.x;
                    double dy = y + 0.5 - center.y;
                    double dz = c.z + z + 0.5 - center.z;
                    if( dx * dx + dy * dy + dz * dz <= radius * radius ) {
                        cells.setCell(x, y, z, value);
                    }
                }
            }
        }
    }
}
