// Stand-in for the world engine: a tile under construction, a bag of values keyed by their type.
package com.simsilica.mworld.tile;

import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Image data are the values that are arrays with one element per metre of the tile, 1024 x 1024
 * indexed z * 1024 + x (the terrain types are the byte[] value).
 */
public class Tile {

    private static final int AREA = TileId.SIZE * TileId.SIZE;

    private final TileId tileId;
    private final Resolution resolution;
    private final Map<Class<?>, Object> values = new HashMap<>();

    public Tile( TileId tileId, Resolution resolution ) {
        this.tileId = tileId;
        this.resolution = resolution;
    }

    public TileId getTileId() {
        return tileId;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public synchronized <T> void put( Class<T> type, T value ) {
        values.put(type, value);
    }

    public synchronized <T> T get( Class<T> type ) {
        return type.cast(values.get(type));
    }

    /**
     * Copies the column's part of each image that both tiles have from the source.
     */
    public synchronized void setImageData( ColumnId column, Tile source ) {
        int x0 = column.getWorld(null).x - tileId.getWorld(null).x;
        int z0 = column.getWorld(null).z - tileId.getWorld(null).z;
        for( Map.Entry<Class<?>, Object> e : source.values.entrySet() ) {
            Object from = e.getValue();
            Object to = values.get(e.getKey());
            if( !isImage(from) || !isImage(to) ) {
                continue;
            }
            for( int z = z0; z < z0 + ColumnId.SIZE; z++ ) {
                System.arraycopy(from, z * TileId.SIZE + x0, to, z * TileId.SIZE + x0, ColumnId.SIZE);
            }
        }
    }

    private static boolean isImage( Object o ) {
        return o != null && o.getClass().isArray() && Array.getLength(o) == AREA;
    }

    @Override
    public String toString() {
        return "Tile[" + tileId + ", " + resolution + ", " + values.keySet() + "]";
    }
}
