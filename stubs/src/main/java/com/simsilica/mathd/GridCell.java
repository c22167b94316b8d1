// Stand-in for the double-precision maths library: one cell of a grid.
package com.simsilica.mathd;

import java.util.Objects;

public class GridCell {

    private final Grid grid;
    private final Vec3i cell;
    private final long id;

    public GridCell( Grid grid, Vec3i cell, long id ) {
        this.grid = grid;
        this.cell = cell;
        this.id = id;
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof GridCell) ) {
            return false;
        }
        GridCell other = (GridCell)o;
        return id == other.id && grid.equals(other.grid) && cell.equals(other.cell);
    }

    @Override
    public int hashCode() {
        return Objects.hash(grid, cell, id);
    }

    @Override
    public String toString() {
        return "GridCell[" + grid + ", " + cell + ", " + id + "]";
    }
}
