package zenratia.world.river;

import java.io.File;

import zenratia.world.MorphologyFileTileFunction;

/**
 * Adds the ponds read from a JSON file to the morphology layers of the tiles they reach, unless
 * the loaded layer already has ponds. The file is an array of water bodies, e.g.
 * [{"center":{"x":100,"y":40,"z":100},"radius":20,"depth":4}]. A missing file means no ponds.
 */
public class WaterBodyFileTileFunction extends MorphologyFileTileFunction<WaterBody> {

    public WaterBodyFileTileFunction( File file ) {
        super(file, WaterBody[].class, true, WaterBody::getMin, WaterBody::getMax);
    }
}
