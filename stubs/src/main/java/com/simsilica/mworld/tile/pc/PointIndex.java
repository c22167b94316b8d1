// Stand-in for the world engine: the point type and index a cell shows as.
package com.simsilica.mworld.tile.pc;

public class PointIndex {

    private PointType type;
    private byte index;

    /**
     * A null type means the cell shows no point.
     */
    public void set( PointType type, byte index ) {
        this.type = type;
        this.index = index;
    }
}
