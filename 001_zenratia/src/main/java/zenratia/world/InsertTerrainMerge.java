package zenratia.world;

import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.tile.insert.InsertMerge;

/**
 * Folds an inserted block into the terrain type under it the way ImageTypeFunction does.
 */
public class InsertTerrainMerge implements InsertMerge {

    private final ImageTypeFunction imageTypes = new ImageTypeFunction();

    @Override
    public int merge( int existing, int inserted ) {
        int result = imageTypes.apply(existing, CellGenType.Terrain.getBits(), inserted);
        return result == -1 ? existing : result;
    }
}
