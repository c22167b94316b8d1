package zenratia.world.river;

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
 * Adds the river sections read from a JSON file to the morphology layers of the tiles they reach,
 * unless the loaded layer already has rivers. The file is an array of sections, e.g.
 * [{"start":{"x":0,"y":40,"z":0},"end":{"x":300,"y":38,"z":20},"width":12,"depth":3}].
 */
public class RiverFileTileFunction implements TileFunction {

    private final RiverSection[] sections;

    public RiverFileTileFunction( File file ) {
        try( Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8) ) {
            this.sections = new Gson().fromJson(in, RiverSection[].class);
        } catch( IOException e ) {
            throw new UncheckedIOException("Error reading rivers:" + file, e);
        }
    }

    @Override
    public void apply( Tile tile ) {
        MorphologyLayer layer = tile.get(MorphologyLayer.class);
        if( layer == null || layer.hasMorphology(RiverSection.class) ) {
            return;
        }
        Vec3i t = tile.getTileId().getWorld(null);
        for( RiverSection s : sections ) {
            Vec3i min = s.getMin();
            Vec3i max = s.getMax();
            if( max.x >= t.x && min.x < t.x + TileId.SIZE && max.z >= t.z && min.z < t.z + TileId.SIZE ) {
                layer.addMorphology(s, min, max);
            }
        }
    }
}
