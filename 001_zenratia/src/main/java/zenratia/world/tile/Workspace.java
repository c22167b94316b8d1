package zenratia.world.tile;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.db.ObjectDb;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A workspace aggregates Sedectiles together for processing.
 *
 */
public class Workspace {

   static Logger log = LoggerFactory.getLogger( Workspace.class );

    /**
     * Both tables are indexed [x][z] over 0..4, which ties them to a radius of 2.
     */
    private static final int[][] OUT_FLAGS = new int[5][5];
    private static final int[][] IN_FLAGS = new int[5][5];

    static {
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                int inFlags = 0;
                int outFlags = 0;

                // See if this is a border we shouldn't look at
                boolean isBorder = (x == 0 || x == 4) && (z == 0 || z == 4);

                for (int i = -1; i <= 1; i++) {
                    for (int j = -1; j <= 1; j++) {
                        if (i == 0 && j == 0) {
                            continue;
                        }
                        int nx = x + i;
                        if (nx < 0 || nx >= 5)
                            continue;

                        int nz = z + j;
                        if (nz < 0 || nz >= 5)
                            continue;

                        // What is interesting here is that a sedectile
                        // on the borders is flagged as a neighbor
                        // of any neighboring sedectile that is not
                        // a border sedectile.  I.e. those on the
                        // actual borders are not processed so making
                        // this asymmetrical down the outer edge.

                        boolean isNeighborSeedArea = nx > 0 && nx < 4 && nz > 0 && nz < 4;

                        int dirMask = Sedectile.getDirMask(i, j);

                        if (isNeighborSeedArea) {
                            // For example, corner (0,0) gets the single bit toward (1,1), while
                            // the center (2,2) gets all 8 bits.
                            inFlags |= dirMask;
                        }

                        if (!isBorder) {
                            // Corners get no out flags at all. Edge cell (0,2) gets 5 bits, one
                            // for each neighbor inside the grid.
                            outFlags |= dirMask;
                        }
                    }
                }

                OUT_FLAGS[x][z] = outFlags;
                IN_FLAGS[x][z] = inFlags;
            }
        }
    }

    private FeatureRegistry features;
    private ObjectDb<SedectileId, Sedectile> sedectileDb;
    private RegionManager regions;
    private Sedectile center;
    private int radius;
    private int size;
    private Sedectile[] sedectiles;

    public Workspace( Sedectile center, int radius,
                        FeatureRegistry features,
                        ObjectDb<SedectileId, Sedectile> sedectileDb,
                        RegionManager regions ) {

        this.features = features;
        this.sedectileDb = sedectileDb;
        this.regions = regions;
        this.center = center;
        this.radius = radius;

        // A radius of 2 gives a size of 5 and 25 slots.
        size = radius * 2 + 1;
        sedectiles = new Sedectile[size * size];

        // Fill in the center tile with the actual one passed in
        sedectiles[index(0, 0)] = center;

        Vec3i centerLoc = center.getSedectileId().getWorld(null);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x == 0 && z == 0)
                    continue;

                // Calculate this sedectile spot
                Vec3i local = centerLoc.add(x * SedectileId.SIZE, 0, z * SedectileId.SIZE);
                SedectileId nId = SedectileId.fromWorld(local);
                // Neighbors are read from the db directly, not through SedectileManager's cache.
                Sedectile neighbor = sedectileDb.get(nId);

                sedectiles[index(x, z)] = neighbor;
            }
        }
    }

    public int getRadius() {
        return radius;
    }

    public int getSize() {
        return size;
    }

    /**
     * Row-major with z as the row: (-2,-2) maps to 0, (0,0) to 12 and (2,2) to 24.
     */
    private int index(int x, int z) {
        return (z + radius) * size + (x + radius);
    }

    public Sedectile getSedectile(int x, int z) {
        return sedectiles[index(x, z)];
    }

    public Vec3i getOrigin(Vec3i target) {
        return center.getSedectileId().getWorld(target);
    }

    public RegionManager getRegions() {
        return regions;
    }

    /**
     * The feature is offered to every sedectile in the grid, and true means at least one accepted
     * it. The registry is updated either way.
     */
    public <T extends Feature> boolean addFeature(Feature<T> feature) {
        int count = 0;
        for( Sedectile sedectile : sedectiles ) {
            if( sedectile.addFeature(feature) ) {
                count++;
            }
        }
        // Tell the feature registry that we probably have a fresh feature
        // that it has never seen.
        features.updateFeature(feature);
        return count > 0;
    }

    public void close() {

        // Flush out the neighbor flags
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                // Here x and z are table indices 0..size-1, shifted to -radius..radius for the
                // lookup. The 5x5 flag tables mean this relies on a size of 5.
                Sedectile sedectile = getSedectile(x - radius, z - radius);

                sedectile.setInFlags(IN_FLAGS[x][z]);
                sedectile.setOutFlags(OUT_FLAGS[x][z]);
            }
        }

        // Flush out the updated sedectiles
        for( Sedectile sedectile : sedectiles ) {
            if( sedectile != null ) {
                sedectileDb.update(sedectile.getSedectileId(), sedectile);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[center:" + center.getSedectileId() + "]";
    }
}
