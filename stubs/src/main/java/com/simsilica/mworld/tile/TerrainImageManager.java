// Stand-in for the world engine: hands out the terrain images of tiles (no colour maps are drawn).
package com.simsilica.mworld.tile;

import com.simsilica.mworld.TileId;
import com.simsilica.mworld.db.ObservableColumnDb;

import java.io.File;

public class TerrainImageManager {

    private final TileManager tiles;

    public TerrainImageManager( File tileRoot, TerrainImageDb imageDb, ObservableColumnDb columns,
                                TileManager tiles, TerrainTypeFunction typeFunction ) {
        this.tiles = tiles;
    }

    /**
     * The tile's terrain types, or null when its functions made none.
     */
    public byte[] getTerrainImage( TileId id, TerrainImageType type, Resolution resolution ) {
        return tiles.getTile(id, resolution).get(byte[].class);
    }
}
