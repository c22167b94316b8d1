// Stand-in for the world engine: the id of a cell in a grid of square x/z cells that is flat in y.
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3i;

import java.io.Serializable;

public abstract class FlatCellId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;

    protected FlatCellId( long id ) {
        this.id = id;
    }

    protected static long toId( int cellX, int cellZ ) {
        return ((long)cellX << 32) | (cellZ & 0xffffffffL);
    }

    /**
     * The cell width and depth in world units.
     */
    protected abstract int getSize();

    public long getId() {
        return id;
    }

    public int getCellX() {
        return (int)(id >> 32);
    }

    public int getCellZ() {
        return (int)id;
    }

    /**
     * The cell's min corner in world space, with y 0. A null store gets a new vector.
     */
    public Vec3i getWorld( Vec3i store ) {
        return (store == null ? new Vec3i() : store).set(getCellX() * getSize(), 0, getCellZ() * getSize());
    }

    @Override
    public boolean equals( Object o ) {
        return o != null && o.getClass() == getClass() && ((FlatCellId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getCellX() + ", " + getCellZ() + "]";
    }
}
