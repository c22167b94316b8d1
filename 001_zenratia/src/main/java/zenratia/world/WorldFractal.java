package zenratia.world;

/**
 * A deterministic terrain function of a seed: a few octaves of seeded value noise. Elevations are
 * in metres, with the sea at 0.
 */
public class WorldFractal {

    private static final long ELEVATION = 1;
    private static final long TEMPERATURE = 2;
    private static final long PRECIPITATION = 3;
    private static final long SOIL = 4;

    private final long seed;
    private final double scale;
    private final double height;
    private final int octaves;

    /**
     * scale is the width in metres of the coarsest noise cell, and height the metres spanned from
     * the lowest to the highest possible elevation.
     */
    public WorldFractal( long seed, double scale, double height, int octaves ) {
        this.seed = seed;
        this.scale = scale;
        this.height = height;
        this.octaves = octaves;
    }

    public double getElevation( double x, double z ) {
        return toMetres(noise(ELEVATION, x, z, scale, octaves, octaves));
    }

    /**
     * The elevation from the two coarsest octaves only, the finer ones taken at their average.
     */
    public double getEstimatedElevation( double x, double z ) {
        return toMetres(noise(ELEVATION, x, z, scale, octaves, 2));
    }

    public double getWaterLevel( double x, double y, double z ) {
        return 0;
    }

    /**
     * It gets colder with height; plants need rain and warmth.
     */
    public void getBioInfo( double x, double y, double z, BioInfo store ) {
        store.temperature = Math.max(0, noise(TEMPERATURE, x, z, scale * 2, 2, 2) - Math.max(0, y) / height);
        store.precipitation = noise(PRECIPITATION, x, z, scale * 2, 2, 2);
        store.soilQuality = noise(SOIL, x, z, scale, 2, 2);
        store.vegetationLevel = store.precipitation * Math.min(1, store.temperature * 2);
    }

    public long getFractalHash() {
        long h = seed;
        h = h * 31 + Double.doubleToLongBits(scale);
        h = h * 31 + Double.doubleToLongBits(height);
        return h * 31 + octaves;
    }

    private double toMetres( double n ) {
        return (n - 0.45) * height;
    }

    /**
     * Octaves of value noise, each twice as fine and half as strong as the last, averaged to 0..1.
     * Only the first used octaves are sampled; the rest count at their average, 0.5.
     */
    private double noise( long layer, double x, double z, double size, int count, int used ) {
        double sum = 0;
        double total = 0;
        double weight = 1;
        for( int i = 0; i < count; i++ ) {
            sum += weight * (i < used ? valueNoise(layer * 16 + i, x / size, z / size) : 0.5);
            total += weight;
            weight *= 0.5;
            size *= 0.5;
        }
        return sum / total;
    }

    private double valueNoise( long salt, double x, double z ) {
        int ix = (int)Math.floor(x);
        int iz = (int)Math.floor(z);
        double fx = smooth(x - ix);
        double fz = smooth(z - iz);
        double a = lattice(salt, ix, iz) + (lattice(salt, ix + 1, iz) - lattice(salt, ix, iz)) * fx;
        double b = lattice(salt, ix, iz + 1) + (lattice(salt, ix + 1, iz + 1) - lattice(salt, ix, iz + 1)) * fx;
        return a + (b - a) * fz;
    }

    private static double smooth( double f ) {
        return f * f * (3 - 2 * f);
    }

    /**
     * A value in 0..1 for the lattice point, from the seed.
     */
    private double lattice( long salt, int x, int z ) {
        long h = mix(seed + salt * 0x9E3779B97F4A7C15L);
        h = mix(h ^ x * 0xC2B2AE3D27D4EB4FL);
        h = mix(h ^ z * 0x165667B19E3779F9L);
        return (h >>> 11) * 0x1.0p-53;
    }

    private static long mix( long h ) {
        h = (h ^ (h >>> 33)) * 0xff51afd7ed558ccdL;
        h = (h ^ (h >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return h ^ (h >>> 33);
    }
}
