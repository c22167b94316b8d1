/*
 * Builds the terrain regions for the sedectile at the centre of a workspace. It fetches that
 * sedectile's cached region index for this generator's type, fills it from the sedectile's data,
 * and only then raises the data's generation level to GENERATION_REGIONS.
 */
package zenratia.world.tile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Generates regions in a sedectile.
 *
 */
public class RegionGenerator implements WorkspaceFunction {

    static Logger log = LoggerFactory.getLogger( RegionGenerator.class );

    private RegionIndexType type;
    
    public RegionGenerator( RegionIndexType type ) {
        this.type = type;
    }
    
    @Override
    public void accept(Workspace t) {
        Sedectile center = t.getSedectile(0, 0);
        t.getRegions().getLocalRegionIndex(type, center.getSedectileId()).initialize(center.getData());
        center.getData().setGenerationLevel(SedectileData.GENERATION_REGIONS);
    }
}
