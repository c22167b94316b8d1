// Stand-in for the world engine: the named inserts (placed block sets) that reach into a tile.
package com.simsilica.mworld.tile.insert;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class InsertLayer {

    private final TileId tileId;
    private final List<Insert> inserts = new ArrayList<>();

    public InsertLayer( TileId tileId ) {
        this.tileId = tileId;
    }

    public TileId getTileId() {
        return tileId;
    }

    /**
     * The insert's cells start at location (its min corner) and span size.
     */
    public synchronized void addInsert( String name, Vec3i location, Vec3i size ) {
        inserts.add(new Insert(name, location, size));
    }

    public synchronized List<Insert> getInserts() {
        return new ArrayList<>(inserts);
    }

    /**
     * The bins of the tile's columns that the inserts reach.
     */
    public synchronized Collection<Short> getActiveBinIds() {
        Collection<Short> result = new TreeSet<>();
        for( Insert i : inserts ) {
            result.addAll(tileId.getBins(i.location.x, i.location.z,
                                         i.location.x + i.size.x - 1, i.location.z + i.size.z - 1));
        }
        return result;
    }

    public static class Insert {
        private final String name;
        private final Vec3i location;
        private final Vec3i size;

        public Insert( String name, Vec3i location, Vec3i size ) {
            this.name = name;
            this.location = location;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public Vec3i getLocation() {
            return location;
        }

        public Vec3i getSize() {
            return size;
        }
    }
}
