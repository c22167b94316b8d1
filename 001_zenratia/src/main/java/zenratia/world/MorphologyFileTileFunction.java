/*
 * Loads an array of morphologies from a UTF-8 JSON file with Gson when the object is built. Then,
 * as a tile function, it adds to a tile's morphology layer each loaded item whose x/z bounds
 * overlap that tile. The caller supplies the min and max accessors, because the morphology type
 * does not have to expose its bounds. apply only reads items, so one loaded array serves every
 * tile.
 */
package zenratia.world;

import com.google.gson.Gson;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.morph.Morphology;
import com.simsilica.mworld.tile.morph.MorphologyLayer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the morphologies read from a JSON array file to the morphology layers of the tiles their
 * bounds reach, unless the loaded layer already has that kind of morphology.
 */
public class MorphologyFileTileFunction<T extends Morphology> implements TileFunction {

    static Logger log = LoggerFactory.getLogger(MorphologyFileTileFunction.class);

    private final Class<T> type;
    private final T[] items;
    private final Function<T, Vec3i> min;
    private final Function<T, Vec3i> max;

    /**
     * With missingIsEmpty, a missing file means no morphologies; otherwise it is an error.
     */
    @SuppressWarnings("unchecked")
    protected MorphologyFileTileFunction( File file, Class<T[]> arrayType, boolean missingIsEmpty,
                                          Function<T, Vec3i> min, Function<T, Vec3i> max ) {
        // The component type of the array class is the element class, for example Foo[].class
        // gives Foo; it is used for the hasMorphology check and the log messages.
        this.type = (Class<T>)arrayType.getComponentType();
        this.min = min;
        this.max = max;
        if( missingIsEmpty && !file.exists() ) {
            log.warn("No " + type.getSimpleName() + " file:" + file);
            // Generic arrays can't be made with new, so reflection builds an empty array of the
            // element type; apply then adds nothing.
            this.items = (T[])Array.newInstance(type, 0);
            return;
        }
        // try-with-resources closes the reader, and a read failure is rethrown unchecked so the
        // constructor declares no checked exception.
        try( Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8) ) {
            this.items = new Gson().fromJson(in, arrayType);
        } catch( IOException e ) {
            throw new UncheckedIOException("Error reading " + type.getSimpleName() + ":" + file, e);
        }
    }

    @Override
    public void apply( Tile tile ) {
        MorphologyLayer layer = tile.get(MorphologyLayer.class);
        // Because of the type check, a layer that already holds any morphology of this type is not
        // filled again and gets no duplicate items.
        if( layer == null || layer.hasMorphology(type) ) {
            return;
        }
        Vec3i t = tile.getTileId().getWorld(null);
        for( T item : items ) {
            Vec3i lo = min.apply(item);
            Vec3i hi = max.apply(item);
            // The bounds are inclusive at hi, and the tile ends before t + SIZE. For a tile at x
            // 0, an item with hi.x -1 is skipped, and one with lo.x SIZE - 1 is kept. Height is
            // not tested.
            if( hi.x >= t.x && lo.x < t.x + TileId.SIZE && hi.z >= t.z && lo.z < t.z + TileId.SIZE ) {
                // An item that overlaps several tiles is added to each of them with its full
                // bounds.
                layer.addMorphology(item, lo, hi);
            }
        }
    }
}
