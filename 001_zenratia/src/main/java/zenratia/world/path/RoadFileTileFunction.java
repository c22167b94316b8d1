package zenratia.world.path;

import com.google.gson.Gson;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.morph.MorphologyLayer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Adds the road sections read from a JSON file to the morphology layers of the tiles they reach,
 * unless the loaded layer already has roads. The file is an array of sections, e.g.
 * [{"start":{"x":0,"y":41,"z":0},"end":{"x":200,"y":45,"z":0},"width":4}].
 */
public class RoadFileTileFunction implements TileFunction {

    private final RoadSection[] sections;

    public RoadFileTileFunction( File file ) {
        try( Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8) ) {
            this.sections = new Gson().fromJson(in, RoadSection[].class);
        } catch( IOException e ) {
            throw new UncheckedIOException("Error reading roads:" + file, e);
        }
    }

    @Override
    public void apply( Tile tile ) {
        MorphologyLayer layer = tile.get(MorphologyLayer.class);
        if( layer == null || layer.hasMorphology(RoadSection.class) ) {
            return;
        }
        Vec3i t = tile.getTileId().getWorld(null);
        for( RoadSection s : sections ) {
            Vec3i min = s.getMin();
            Vec3i max = s.getMax();
            if( max.x >= t.x && min.x < t.x + TileId.SIZE && max.z >= t.z && min.z < t.z + TileId.SIZE ) {
                layer.addMorphology(s, min, max);
            }
        }
    }
}
