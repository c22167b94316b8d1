/*
 * Tests the fractals that WorldFractalFactory builds from a WorldInfo. The same name and seed must
 * give the same elevation, bio values and hash. A different seed or name must change them. The
 * estimated elevation must stay within 150 of the real one, and an unknown fractal name must be
 * refused.
 */
package zenratia.world;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class WorldFractalTest {

    private static WorldFractal fractal( String name, long seed ) {
        return WorldFractalFactory.create(new WorldInfo("f", name, seed));
    }

    @Test
    public void sameSeedAndNameGiveTheSameTerrainAndHash() {
        WorldFractal a = fractal("default", 9);
        WorldFractal b = fractal("default", 9);
        BioInfo bioA = new BioInfo();
        BioInfo bioB = new BioInfo();
        for( int i = 0; i < 100; i++ ) {
            // Spreads 100 samples over a wide area with uneven steps.
            double x = i * 977.5;
            double z = -i * 613.25;
            assertEquals(a.getElevation(x, z), b.getElevation(x, z));
            // Bio values are written into a reused BioInfo at height 50.
            a.getBioInfo(x, 50, z, bioA);
            b.getBioInfo(x, 50, z, bioB);
            assertEquals(bioA.vegetationLevel, bioB.vegetationLevel);
            // Temperature must lie in 0..1, and vegetation level must not exceed 1.
            assertTrue(bioA.temperature >= 0 && bioA.temperature <= 1 && bioA.vegetationLevel <= 1);
        }
        assertEquals(a.getFractalHash(), b.getFractalHash());
    }

    @Test
    public void otherSeedOrNameChangesTerrainAndHash() {
        WorldFractal a = fractal("default", 9);
        WorldFractal b = fractal("default", 10);
        assertNotEquals(a.getFractalHash(), b.getFractalHash());
        assertNotEquals(a.getFractalHash(), fractal("sample", 9).getFractalHash());
        assertNotEquals(a.getElevation(1234, 5678), b.getElevation(1234, 5678));
    }

    @Test
    public void estimateStaysNearTheElevation() {
        WorldFractal f = fractal("default", 9);
        for( int i = 0; i < 100; i++ ) {
            // Checks 100 points at (i*1000, i*700), each within 150 of the real elevation.
            assertEquals(f.getElevation(i * 1000, i * 700), f.getEstimatedElevation(i * 1000, i * 700), 150);
        }
    }

    @Test
    public void unknownFractalNameIsRefused() {
        // "mountains" is not a known fractal name, so creation throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> fractal("mountains", 9));
    }
}
