// Stand-in for the double-precision maths library: a regular grid of cells.
package com.simsilica.mathd;

import java.util.Objects;

/**
 * Cell ids pack the signed x, y and z cell coordinates into 21 bits each (x high, z low), so
 * each cell coordinate must lie in [-1048576, 1048575].
 */
public class Grid {

    private static final int BITS = 21;
    private static final long MASK = (1L << BITS) - 1;

    private final int xSize;
    private final int ySize;
    private final int zSize;

    public Grid( int xSize, int ySize, int zSize ) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
    }

    public long worldToId( double x, double y, double z ) {
        return cellToId((int)Math.floor(x / xSize), (int)Math.floor(y / ySize), (int)Math.floor(z / zSize));
    }

    public long worldToId( Vec3d world ) {
        return worldToId(world.x, world.y, world.z);
    }

    public long cellToId( int x, int y, int z ) {
        return ((x & MASK) << (2 * BITS)) | ((y & MASK) << BITS) | (z & MASK);
    }

    public Vec3i idToCell( long id, Vec3i store ) {
        if( store == null ) {
            store = new Vec3i();
        }
        return store.set(unpack(id >>> (2 * BITS)), unpack(id >>> BITS), unpack(id));
    }

    private static int unpack( long bits ) {
        return (int)(((bits & MASK) << (64 - BITS)) >> (64 - BITS));
    }

    /**
     * The cell's minimum corner in world space; store may be cell or null.
     */
    public Vec3i cellToWorld( Vec3i cell, Vec3i store ) {
        if( store == null ) {
            store = new Vec3i();
        }
        return store.set(cell.x * xSize, cell.y * ySize, cell.z * zSize);
    }

    public GridCell getContainingCell( Vec3i world ) {
        long id = worldToId(world.x, world.y, world.z);
        return new GridCell(this, idToCell(id, null), id);
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof Grid) ) {
            return false;
        }
        Grid other = (Grid)o;
        return xSize == other.xSize && ySize == other.ySize && zSize == other.zSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(xSize, ySize, zSize);
    }

    @Override
    public String toString() {
        return "Grid[" + xSize + ", " + ySize + ", " + zSize + "]";
    }
}
