package zenratia.world.cave;

import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.morph.MorphologyLayer;

import zenratia.world.tile.Feature;
import zenratia.world.tile.SedectileManager;

/**
 * Adds the cave influencers of the tile's sedectile that reach the tile to its morphology layer,
 * unless the loaded layer already has them.
 */
public class CaveTileFunction implements TileFunction {

    private final SedectileManager sedectiles;

    public CaveTileFunction( SedectileManager sedectiles ) {
        this.sedectiles = sedectiles;
    }

    @Override
    public void apply( Tile tile ) {
        MorphologyLayer layer = tile.get(MorphologyLayer.class);
        if( layer == null || layer.hasMorphology(Influencer.class) ) {
            return;
        }
        for( Feature<?> f : sedectiles.getSedectile(tile.getTileId().getSedectileId()).getFeatures() ) {
            if( f instanceof Influencer && f.getAffectedTiles().contains(tile.getTileId()) ) {
                Influencer<?> i = (Influencer<?>)f;
                layer.addMorphology(i, i.getMin(), i.getMax());
            }
        }
    }
}
