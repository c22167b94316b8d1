package zenratia;

import com.simsilica.mathd.Grid;

import zenratia.world.WorldDbVersions;

/**
 * Game-wide constants.
 */
public class GameConstants {

    /**
     * The store formats this code reads and writes; worlds with other versions are refused.
     */
    public static final WorldDbVersions WORLD_DB_VERSIONS = new WorldDbVersions(1, 1, 1);

    /**
     * The grid that physics objects are binned in.
     */
    public static final Grid PHYSICS_GRID = new Grid(32, 32, 32);

    /**
     * The coarser grid of large objects such as claims; its cell ids are their zone ids.
     */
    public static final Grid LARGE_OBJECT_GRID = new Grid(128, 128, 128);

    /**
     * Width and height in pixels of a world's preview map image.
     */
    public static final int MAP_PREVIEW_SIZE = 256;

    public static final String MAP_PREVIEW_IMAGE = "map-preview.png";
}
