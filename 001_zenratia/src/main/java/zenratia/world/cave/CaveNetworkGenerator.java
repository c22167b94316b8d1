/*
 * Builds up to NETWORKS cave networks for the workspace's center sedectile. A Random is seeded
 * from the generator seed and the sedectile id, so the same sedectile always gets the same caves.
 * Each network picks an entry point, drops it if the surface there is below 40 m, and then adds a
 * cleft and a chamber followed by CHAMBERS - 1 tunnel and chamber pairs. Feature ids are allocated
 * from a block reserved per sedectile.
 */
package zenratia.world.cave;

import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.util.Random;

import zenratia.es.ContainedIn;
import zenratia.es.MapMarker;
import zenratia.world.WorldFractal;
import zenratia.world.tile.Workspace;
import zenratia.world.tile.WorkspaceFunction;

/**
 * Adds seeded cave networks to the center sedectile, each a chain of chambers joined by tunnels
 * that starts below a cleft open to the surface. Networks only start where the ground is well above
 * the sea and stay inside the sedectile. Each entrance gets a map marker entity in the world.
 */
public class CaveNetworkGenerator implements WorkspaceFunction {

    private static final int NETWORKS = 2;
    private static final int CHAMBERS = 4;
    private static final int MARGIN = 1024;

    private final WorldFractal fractal;
    private final EntityId worldEntity;
    private final long seed;
    private final ObservableEntityData ed;

    public CaveNetworkGenerator( WorldFractal fractal, EntityId worldEntity, long seed, ObservableEntityData ed ) {
        this.fractal = fractal;
        this.worldEntity = worldEntity;
        this.seed = seed;
        this.ed = ed;
    }

    @Override
    public void accept( Workspace t ) {
        SedectileId id = t.getSedectile(0, 0).getSedectileId();
        Vec3i origin = t.getOrigin(null);
        // The order of the rand calls below fixes every cave layout, so reordering or adding draws
        // changes the caves of existing seeds.
        Random rand = new Random(seed * 31 + id.getId());
        // Each sedectile reserves 64 ids. A kept network uses 2 + 2 * (CHAMBERS - 1) = 8 of them,
        // so two networks use id*64 to id*64+15 and never reach the next sedectile's block.
        long nextId = id.getId() * 64;
        for( int n = 0; n < NETWORKS; n++ ) {
            // The start lies between origin + MARGIN and origin + SIZE - MARGIN - 1. Chambers
            // drift at most 3 * 64 m plus a 7 m radius, which is well inside the 1024 m margin.
            double x = origin.x + MARGIN + rand.nextInt(SedectileId.SIZE - 2 * MARGIN);
            double z = origin.z + MARGIN + rand.nextInt(SedectileId.SIZE - 2 * MARGIN);
            double surface = fractal.getElevation(x, z);
            // A skipped network has used only its two position draws and no ids.
            if( surface < 40 ) {
                continue;
            }
            // The first chamber sits 20 to 39 m below the surface.
            Vec3d last = new Vec3d(x, surface - 20 - rand.nextInt(20), z);
            // The cleft runs 6 m along x with thickness 2, from the chamber height up to 2 m above
            // the surface, so it opens the chamber to the air.
            t.addFeature(new WallInfluencer(nextId++, new Vec3d(x - 3, last.y, z), new Vec3d(x + 3, surface + 2, z), 2));
            t.addFeature(new PointInfluencer(nextId++, last, 4 + rand.nextInt(4)));
            for( int c = 1; c < CHAMBERS; c++ ) {
                // Each step moves -64 to 64 in x and z and 0 to 8 down. The floor at y 8 with
                // radius at most 7 keeps each chamber's bounds at y 1 or above.
                Vec3d next = new Vec3d(last.x + rand.nextInt(129) - 64, Math.max(8, last.y - rand.nextInt(9)),
                                       last.z + rand.nextInt(129) - 64);
                t.addFeature(new LineInfluencer(nextId++, last, next, 2));
                t.addFeature(new PointInfluencer(nextId++, next, 4 + rand.nextInt(4)));
                last = next;
            }
            // The marker is placed at the surface point of the entrance and is contained in the
            // world entity.
            EntityId marker = ed.createEntity();
            ed.setComponents(marker, MapMarker.create("cave", 8, new Vec3d(x, surface, z), ed),
                             new ContainedIn(worldEntity, worldEntity, 0, 0));
        }
    }
}
