package zenratia.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.tree.TreeLayer;

import java.util.Random;

/**
 * Fills an empty tree layer: one candidate spot per 16 x 16 m of dry land, kept with a chance
 * that grows with the vegetation level there. A layer that already has trees was loaded and is
 * left alone.
 */
public class TreeGenerator implements TileFunction {

    private static final int SPACING = 16;

    private final WorldFractal fractal;

    public TreeGenerator( WorldFractal fractal ) {
        this.fractal = fractal;
    }

    @Override
    public void apply( Tile tile ) {
        TreeLayer layer = tile.get(TreeLayer.class);
        short[] elevations = tile.get(short[].class);
        if( layer == null || !layer.getTrees().isEmpty() ) {
            return;
        }
        Vec3i origin = tile.getTileId().getWorld(null);
        Random rand = new Random(fractal.getFractalHash() ^ tile.getTileId().getId());
        BioInfo bio = new BioInfo();
        for( int cz = 0; cz < TileId.SIZE; cz += SPACING ) {
            for( int cx = 0; cx < TileId.SIZE; cx += SPACING ) {
                int x = cx + rand.nextInt(SPACING);
                int z = cz + rand.nextInt(SPACING);
                double chance = rand.nextDouble();
                int y = elevations[z * TileId.SIZE + x];
                if( y <= 0 ) {
                    continue;
                }
                fractal.getBioInfo(origin.x + x, y, origin.z + z, bio);
                if( chance < bio.vegetationLevel * 0.5 ) {
                    layer.getTrees().add(new Vec3i(origin.x + x, y, origin.z + z));
                }
            }
        }
    }
}
