package zenratia.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;

/**
 * Puts the tile's ground heights, floored fractal metres, into the tile as a short[] image
 * (index z * 1024 + x).
 */
public class TerrainElevationGenerator implements TileFunction {

    private final WorldFractal fractal;

    public TerrainElevationGenerator( WorldFractal fractal ) {
        this.fractal = fractal;
    }

    @Override
    public void apply( Tile tile ) {
        Vec3i origin = tile.getTileId().getWorld(null);
        short[] elevations = new short[TileId.SIZE * TileId.SIZE];
        for( int z = 0; z < TileId.SIZE; z++ ) {
            for( int x = 0; x < TileId.SIZE; x++ ) {
                elevations[z * TileId.SIZE + x] = (short)Math.floor(fractal.getElevation(origin.x + x, origin.z + z));
            }
        }
        tile.put(short[].class, elevations);
    }
}
