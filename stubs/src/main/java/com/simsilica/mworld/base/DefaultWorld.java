// Stand-in for the world engine: the world made of a column DB, tiles, terrain images and point clouds.
package com.simsilica.mworld.base;

import com.simsilica.mworld.World;
import com.simsilica.mworld.db.ObservableColumnDb;
import com.simsilica.mworld.tile.TerrainImageManager;
import com.simsilica.mworld.tile.TileManager;
import com.simsilica.mworld.tile.pc.PointCloudManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultWorld implements World {

    static Logger log = LoggerFactory.getLogger(DefaultWorld.class);

    private final ObservableColumnDb columns;
    private final TileManager tiles;
    private final TerrainImageManager images;
    private final PointCloudManager pointClouds;
    private final int height;

    public DefaultWorld( ObservableColumnDb columns, TileManager tiles, TerrainImageManager images,
                         PointCloudManager pointClouds, int height ) {
        this.columns = columns;
        this.tiles = tiles;
        this.images = images;
        this.pointClouds = pointClouds;
        this.height = height;
    }

    public void initialize() {
        log.info("initialize() height:" + height);
    }

    public void terminate() {
        log.info("terminate()");
    }
}
