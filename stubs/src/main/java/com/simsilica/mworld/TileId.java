// Stand-in for the world engine: the id of a 1024 x 1024 m terrain tile (full height).
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3i;

import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public class TileId extends FlatCellId {

    private static final long serialVersionUID = 1L;

    public static final int SIZE = 1024;

    public TileId( long id ) {
        super(id);
    }

    public static TileId fromWorld( int x, int y, int z ) {
        return new TileId(toId(Math.floorDiv(x, SIZE), Math.floorDiv(z, SIZE)));
    }

    public static TileId fromWorld( double x, double y, double z ) {
        return fromWorld((int)Math.floor(x), 0, (int)Math.floor(z));
    }

    public static TileId fromWorld( Vec3i world ) {
        return fromWorld(world.x, world.y, world.z);
    }

    @Override
    protected int getSize() {
        return SIZE;
    }

    public SedectileId getSedectileId() {
        return SedectileId.fromWorld(getCellX() * SIZE, 0, getCellZ() * SIZE);
    }

    /**
     * Visits the (2 * radius + 1)^2 tiles centered on this one, this one included.
     */
    public void visitNeighbors( int radius, Consumer<TileId> visitor ) {
        for( int x = -radius; x <= radius; x++ ) {
            for( int z = -radius; z <= radius; z++ ) {
                visitor.accept(new TileId(toId(getCellX() + x, getCellZ() + z)));
            }
        }
    }

    /**
     * The bins (ColumnId.getBinId) of this tile's columns that the world x/z box [min, max]
     * touches.
     */
    public Set<Short> getBins( int minX, int minZ, int maxX, int maxZ ) {
        Set<Short> result = new TreeSet<>();
        int c = ColumnId.SIZE;
        int x0 = getCellX() * SIZE;
        int z0 = getCellZ() * SIZE;
        int cx1 = Math.floorDiv(Math.min(maxX, x0 + SIZE - 1), c);
        int cz1 = Math.floorDiv(Math.min(maxZ, z0 + SIZE - 1), c);
        for( int cx = Math.floorDiv(Math.max(minX, x0), c); cx <= cx1; cx++ ) {
            for( int cz = Math.floorDiv(Math.max(minZ, z0), c); cz <= cz1; cz++ ) {
                result.add(ColumnId.fromWorld(cx * c, 0, cz * c).getBinId());
            }
        }
        return result;
    }
}
