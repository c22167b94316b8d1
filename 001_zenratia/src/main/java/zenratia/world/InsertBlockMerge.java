package zenratia.world;

import com.simsilica.mworld.tile.insert.InsertMerge;

/**
 * An insert's blocks replace the column's cells; its empty cells leave them as they are.
 */
public class InsertBlockMerge implements InsertMerge {

    @Override
    public int merge( int existing, int inserted ) {
        return inserted == 0 ? existing : inserted;
    }
}
