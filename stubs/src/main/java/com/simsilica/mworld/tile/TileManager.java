// Stand-in for the world engine: builds tiles by running the registered tile functions in order, and caches them.
package com.simsilica.mworld.tile;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.mworld.TileId;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TileManager {

    /**
     * Each function with the resolution it is for; null means every resolution.
     */
    private final List<Map.Entry<Resolution, TileFunction>> functions = new CopyOnWriteArrayList<>();
    private final LoadingCache<List<Object>, Tile> tiles = CacheBuilder.newBuilder().build(
            CacheLoader.from(key -> createResetTile((TileId)key.get(0), (Resolution)key.get(1))));

    /**
     * The images are saved by the image DB's own save function.
     */
    public TileManager( TerrainImageDb imageDb ) {
    }

    public void addTileFunction( TileFunction... fns ) {
        add(null, fns);
    }

    public void addTileFunction( Resolution resolution, TileFunction... fns ) {
        add(resolution, fns);
    }

    private void add( Resolution resolution, TileFunction[] fns ) {
        for( TileFunction f : fns ) {
            functions.add(new SimpleEntry<>(resolution, f));
        }
    }

    /**
     * Returns the cached tile, building it on first use.
     */
    public Tile getTile( TileId id, Resolution resolution ) {
        return tiles.getUnchecked(Arrays.asList(id, resolution));
    }

    /**
     * Builds a new tile without the cache.
     */
    public Tile createResetTile( TileId id, Resolution resolution ) {
        Tile tile = new Tile(id, resolution);
        for( Map.Entry<Resolution, TileFunction> e : functions ) {
            if( e.getKey() == null || e.getKey() == resolution ) {
                e.getValue().apply(tile);
            }
        }
        return tile;
    }
}
