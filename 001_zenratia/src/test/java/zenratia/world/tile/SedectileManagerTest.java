/*
 * Runs a SedectileManager with a chain of workspace generators for seed 3 and checks the sedectile
 * it generates. It then reopens the same directory with a fresh manager that has no generators and
 * compares the stored copy. The generated data must reach the sea cost generation level and hold
 * both influencers and points of interest. One sea sample and one land sample are used to check
 * sea costs and land region lookups. The reloaded sedectile must be complete and have the same
 * feature count, elevation and sea cost.
 */
package zenratia.world.tile;

import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.io.File;

import zenratia.world.WorldFractal;
import zenratia.world.WorldFractalFactory;
import zenratia.world.WorldInfo;
import zenratia.world.cave.CaveNetworkGenerator;
import zenratia.world.cave.Influencer;
import zenratia.world.name.CultureManager;
import zenratia.world.town.PointOfInterest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class SedectileManagerTest {

    @Test
    public void sedectileIsGeneratedStoredAndReloaded( @TempDir File dir ) {
        long seed = 3;
        WorldFractal fractal = WorldFractalFactory.create(new WorldInfo("w4", "default", seed));
        DefaultEntityData ed = new DefaultEntityData();
        SedectileManager manager = new SedectileManager(dir);
        // Generators are added before initialize, in this order: base data, caves, land regions,
        // sea costs, then points of interest.
        manager.addWorkspaceFunction(new SedectileDataGenerator(fractal, seed, ed));
        manager.addWorkspaceFunction(new CaveNetworkGenerator(fractal, null, seed, ed));
        manager.addWorkspaceFunction(new RegionGenerator(RegionIndexType.LAND));
        manager.addWorkspaceFunction(new SeaCostGenerator());
        manager.addWorkspaceFunction(new TestPoiGenerator(seed, null, fractal, null, ed, new CultureManager(seed)));
        manager.initialize();

        SedectileId id = SedectileId.fromWorld(new Vec3i(0, 0, 0));
        Sedectile generated = manager.getSedectile(id);
        assertTrue(generated.isComplete());
        SedectileData data = generated.getData();
        assertEquals(SedectileData.GENERATION_SEA_COSTS, data.getGenerationLevel());
        assertTrue(generated.getFeatures().stream().anyMatch(f -> f instanceof Influencer));
        assertTrue(generated.getFeatures().stream().anyMatch(f -> f instanceof PointOfInterest));
        // Sea samples cost nothing, land samples that reach the sea cost more
        Vec3i sea = find(data, true);
        Vec3i land = find(data, false);
        assertEquals(0, data.getSeaCost(sea.x, sea.z));
        assertTrue(data.getSeaCost(land.x, land.z) > 0);

        LocalRegionIndex regions = manager.getLocalRegionIndex(RegionIndexType.LAND, id);
        assertTrue(regions.isInitialized());
        assertFalse(regions.getRegions().isEmpty());
        // A sea sample belongs to no land region, while the land sample does.
        assertNull(regions.getRegion(sea.x, sea.z));
        assertNotNull(regions.getRegion(land.x, land.z));
        manager.terminate();

        // No generators this time, so the sedectile can only come from what the first manager
        // wrote to the directory.
        SedectileManager reloaded = new SedectileManager(dir);
        reloaded.initialize();
        Sedectile loaded = reloaded.getSedectile(id);
        assertTrue(loaded.isComplete());
        assertEquals(generated.getFeatures().size(), loaded.getFeatures().size());
        assertEquals(data.getElevation(land.x, land.z), loaded.getData().getElevation(land.x, land.z));
        assertEquals(data.getSeaCost(land.x, land.z), loaded.getData().getSeaCost(land.x, land.z));
        reloaded.terminate();
    }

    /**
     * A sea sample, or a land sample that has a sea cost.
     */
    private static Vec3i find( SedectileData data, boolean sea ) {
        for( int x = 0; x < data.getSize(); x++ ) {
            for( int z = 0; z < data.getSize(); z++ ) {
                // Elevation at or below 0 counts as sea; a sample with an infinite sea cost is
                // never chosen.
                boolean wet = data.getElevation(x, z) <= 0;
                if( wet == sea && data.getSeaCost(x, z) < Double.POSITIVE_INFINITY ) {
                    return new Vec3i(x, 0, z);
                }
            }
        }
        // Fails the test if the seeded world has no such sample.
        throw new AssertionError("No such sample");
    }
}
