package zenratia.world.path;

import java.io.File;

import zenratia.world.MorphologyFileTileFunction;

/**
 * Adds the road sections read from a JSON file to the morphology layers of the tiles they reach,
 * unless the loaded layer already has roads. The file is an array of sections, e.g.
 * [{"start":{"x":0,"y":41,"z":0},"end":{"x":200,"y":45,"z":0},"width":4}].
 */
public class RoadFileTileFunction extends MorphologyFileTileFunction<RoadSection> {

    public RoadFileTileFunction( File file ) {
        super(file, RoadSection[].class, false, RoadSection::getMin, RoadSection::getMax);
    }
}
