// Stand-in for the world engine: owner of the per-tile point clouds; the server renders none, so it builds none.
package com.simsilica.mworld.tile.pc;

import com.simsilica.mworld.TileId;
import com.simsilica.mworld.db.ObservableColumnDb;
import com.simsilica.mworld.tile.ColumnStates;
import com.simsilica.mworld.tile.TerrainImageManager;
import com.simsilica.mworld.tile.TileManager;

import java.io.File;

public class PointCloudManager {

    private final TileManager tileManager;
    private PointIndexFunction pointIndexFunction;

    public PointCloudManager( File tileRoot, ObservableColumnDb columns, TileManager tileManager,
                              TerrainImageManager images ) {
        this.tileManager = tileManager;
    }

    public TileManager getTileManager() {
        return tileManager;
    }

    public void setPointIndexFunction( PointIndexFunction pointIndexFunction ) {
        this.pointIndexFunction = pointIndexFunction;
    }

    /**
     * Marks the bins of a tile whose points must be rebuilt; true when any was newly marked.
     */
    protected boolean initializeStates( TileId id, ColumnStates states ) {
        return false;
    }
}
