/*
 * Runs as a workspace step that may place one test town in the center sedectile. It picks a spot
 * with a generator seeded from the world seed and the sedectile id, so reruns choose the same
 * spot. It stops if that spot is sea or if the town intersects the spawn claim's area. Otherwise
 * it adds the town as a workspace feature and creates a map marker entity contained in the world
 * entity.
 */
package zenratia.world.tile;

import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.util.Random;

import zenratia.es.ClaimArea;
import zenratia.es.ContainedIn;
import zenratia.es.MapMarker;
import zenratia.world.WorldFractal;
import zenratia.world.name.CultureManager;
import zenratia.world.town.InsertInfo;
import zenratia.world.town.PointOfInterest;
import zenratia.world.town.TestBlockRegistry;

/**
 * Places one test town in the center sedectile: four test houses around a seeded spot on dry
 * land, away from the sedectile's edges and clear of the spawn claim. The town is named by the
 * local culture and gets a map marker entity in the world.
 */
public class TestPoiGenerator implements WorkspaceFunction {

    /**
     * Keeps the town 1024 from each sedectile edge, since x and z are drawn from origin + [MARGIN,
     * SIZE - MARGIN).
     */
    private static final int MARGIN = 1024;
    private static final Vec3i HOUSE_SIZE = new Vec3i(7, 5, 7);

    private final long seed;
    private final EntityId spawnClaim;
    private final WorldFractal fractal;
    private final EntityId worldEntity;
    private final ObservableEntityData ed;
    private final CultureManager cultures;

    public TestPoiGenerator( long seed, EntityId spawnClaim, WorldFractal fractal, EntityId worldEntity,
                             ObservableEntityData ed, CultureManager cultures ) {
        this.seed = seed;
        this.spawnClaim = spawnClaim;
        this.fractal = fractal;
        this.worldEntity = worldEntity;
        this.ed = ed;
        this.cultures = cultures;
    }

    @Override
    public void accept( Workspace t ) {
        SedectileId id = t.getSedectile(0, 0).getSedectileId();
        Vec3i origin = t.getOrigin(null);
        // XOR of the world seed and the sedectile id makes each sedectile's draw repeatable for a
        // given seed.
        Random rand = new Random(seed ^ id.getId());
        int x = origin.x + MARGIN + rand.nextInt(SedectileId.SIZE - 2 * MARGIN);
        int z = origin.z + MARGIN + rand.nextInt(SedectileId.SIZE - 2 * MARGIN);
        // Sea at the chosen spot, meaning elevation 0 or less, leaves this sedectile without a
        // town; no second spot is tried.
        if( fractal.getElevation(x, z) <= 0 ) {
            return;
        }
        InsertInfo[] houses = new InsertInfo[4];
        for( int i = 0; i < houses.length; i++ ) {
            // Even i take x - 16 and odd i take x + 9, while i below 2 take z - 16 and the others
            // z + 9, giving four corners around the spot.
            int hx = x + (i % 2 == 0 ? -16 : 9);
            int hz = z + (i < 2 ? -16 : 9);
            // Each house stands on the elevation sampled 3 cells in from its corner, near the
            // middle of a 7-wide house, floored and clamped to at least 0.
            int hy = Math.max(0, (int)Math.floor(fractal.getElevation(hx + 3, hz + 3)));
            houses[i] = new InsertInfo(TestBlockRegistry.TEST_HOUSE, new Vec3i(hx, hy, hz), HOUSE_SIZE);
        }
        PointOfInterest town = new PointOfInterest(id.getId(), "town", houses);

        // When there is no spawn claim entity, or it has no ClaimArea, the overlap check is
        // skipped.
        ClaimArea spawn = spawnClaim == null ? null : ed.getComponent(spawnClaim, ClaimArea.class);
        if( spawn != null ) {
            // The claim's center lies halfway between min and max, floored, and the larger of its
            // x and z sizes goes to intersects with it.
            Vec3i center = spawn.getMin().add(spawn.getMax()).toVec3d().mult(0.5).floor();
            if( town.intersects(center, Math.max(spawn.getSizeX(), spawn.getSizeZ())) ) {
                return;
            }
        }
        // The feature is added only after both checks pass, and before the marker entity is made.
        t.addFeature(town);

        // The marker carries a culture-chosen place name, a town map marker with the town's radius
        // and location, and containment in the world entity.
        EntityId marker = ed.createEntity();
        ed.setComponents(marker, new Name(cultures.getRandomPlaceName(town.getLocation(), 2, 4)),
                         MapMarker.create("town", town.getRadius(), town.getLocation().toVec3d(), ed),
                         new ContainedIn(worldEntity, worldEntity, 0, 0));
    }
}
