// Stand-in for the world engine: a kind of point in a point cloud.
package com.simsilica.mworld.tile.pc;

public class PointType {

    private final byte id;

    public PointType( byte id ) {
        this.id = id;
    }
}
