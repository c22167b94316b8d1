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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the ponds read from a JSON file to the morphology layers of the tiles they reach, unless
 * the loaded layer already has ponds. The file is an array of water bodies, e.g.
 * [{"center":{"x":100,"y":40,"z":100},"radius":20,"depth":4}]. A missing file means no ponds.
 */
public class WaterBodyFileTileFunction implements TileFunction {

    static Logger log = LoggerFactory.getLogger(WaterBodyFileTileFunction.class);

    private final WaterBody[] bodies;

    public WaterBodyFileTileFunction( File file ) {
        if( !file.exists() ) {
            log.warn("No water body file:" + file);
            this.bodies = new WaterBody[0];
            return;
        }
        try( Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8) ) {
            this.bodies = new Gson().fromJson(in, WaterBody[].class);
        } catch( IOException e ) {
            throw new UncheckedIOException("Error reading water bodies:" + file, e);
        }
    }

    @Override
    public void apply( Tile tile ) {
        MorphologyLayer layer = tile.get(MorphologyLayer.class);
        if( layer == null || layer.hasMorphology(WaterBody.class) ) {
            return;
        }
        Vec3i t = tile.getTileId().getWorld(null);
        for( WaterBody b : bodies ) {
            Vec3i min = b.getMin();
            Vec3i max = b.getMax();
            if( max.x >= t.x && min.x < t.x + TileId.SIZE && max.z >= t.z && min.z < t.z + TileId.SIZE ) {
                layer.addMorphology(b, min, max);
            }
        }
    }
}
