package zenratia.world;

import com.simsilica.mworld.World;
import com.simsilica.mworld.db.ColumnDb;

/**
 * The world as physics sees it: the columns before any lighting is added.
 */
public class PhysicalWorld implements World {

    private final ColumnDb columns;
    private final int height;

    public PhysicalWorld( ColumnDb columns, int height ) {
        this.columns = columns;
        this.height = height;
    }
}
