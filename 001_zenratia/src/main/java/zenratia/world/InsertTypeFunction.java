package zenratia.world;

import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.tile.insert.InsertTypeMapper;

/**
 * Passes on the insert blocks that change the terrain they are placed on (those ImageTypeFunction
 * handles) and drops the rest.
 */
public class InsertTypeFunction implements InsertTypeMapper {

    private final ImageTypeFunction imageTypes = new ImageTypeFunction();

    @Override
    public int mapType( int blockType ) {
        return imageTypes.apply(0, CellGenType.Terrain.getBits(), blockType) == -1 ? -1 : blockType;
    }
}
