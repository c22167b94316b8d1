package zenratia.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;

/**
 * Puts the tile's terrain types (see TerrainTypes) into the tile as its byte[] image, from the
 * climate and the elevations that TerrainElevationGenerator put there.
 */
public class TerrainTypeGenerator implements TileFunction {

    private final WorldFractal fractal;

    public TerrainTypeGenerator( WorldFractal fractal ) {
        this.fractal = fractal;
    }

    @Override
    public void apply( Tile tile ) {
        Vec3i origin = tile.getTileId().getWorld(null);
        short[] elevations = tile.get(short[].class);
        byte[] types = new byte[elevations.length];
        BioInfo bio = new BioInfo();
        for( int z = 0; z < TileId.SIZE; z++ ) {
            for( int x = 0; x < TileId.SIZE; x++ ) {
                int i = z * TileId.SIZE + x;
                fractal.getBioInfo(origin.x + x, elevations[i], origin.z + z, bio);
                types[i] = (byte)TerrainTypes.fromBioInfo(bio, elevations[i]);
            }
        }
        tile.put(byte[].class, types);
    }
}
