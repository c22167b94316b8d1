package zenratia.world.river;

import java.io.File;

import zenratia.world.MorphologyFileTileFunction;

/**
 * Adds the river sections read from a JSON file to the morphology layers of the tiles they reach,
 * unless the loaded layer already has rivers. The file is an array of sections, e.g.
 * [{"start":{"x":0,"y":40,"z":0},"end":{"x":300,"y":38,"z":20},"width":12,"depth":3}].
 */
public class RiverFileTileFunction extends MorphologyFileTileFunction<RiverSection> {

    public RiverFileTileFunction( File file ) {
        super(file, RiverSection[].class, false, RiverSection::getMin, RiverSection::getMax);
    }
}
