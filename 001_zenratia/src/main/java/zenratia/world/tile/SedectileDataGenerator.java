package zenratia.world.tile;

import com.simsilica.es.ObservableEntityData;

import zenratia.world.WorldFractal;

/**
 * Samples the terrain of the workspace's center sedectile into its SedectileData.
 */
public class SedectileDataGenerator implements WorkspaceFunction {

    private final WorldFractal fractal;

    /**
     * The samples come from the fractal alone; the seed and entity data are not needed.
     */
    public SedectileDataGenerator( WorldFractal fractal, long seed, ObservableEntityData ed ) {
        this.fractal = fractal;
    }

    @Override
    public void accept( Workspace t ) {
        Sedectile center = t.getSedectile(0, 0);
        SedectileData data = new SedectileData(center.getSedectileId());
        data.initialize(fractal);
        data.setGenerationLevel(SedectileData.GENERATION_SAMPLES);
        center.setData(data);
    }
}
