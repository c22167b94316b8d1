// Stand-in for the world engine: the id of a 16384 x 16384 m sedectile (flat in y).
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3i;

public class SedectileId extends FlatCellId {

    private static final long serialVersionUID = 1L;

    public static final int SIZE = 16384;

    public SedectileId( long id ) {
        super(id);
    }

    public static SedectileId fromWorld( int x, int y, int z ) {
        return new SedectileId(toId(Math.floorDiv(x, SIZE), Math.floorDiv(z, SIZE)));
    }

    public static SedectileId fromWorld( Vec3i world ) {
        return fromWorld(world.x, world.y, world.z);
    }

    @Override
    protected int getSize() {
        return SIZE;
    }

    /**
     * The cell coordinates, with y 0. A null store gets a new vector.
     */
    public Vec3i getCell( Vec3i store ) {
        return (store == null ? new Vec3i() : store).set(getCellX(), 0, getCellZ());
    }
}
