/*
 * Stores an axis-aligned rectangle on the horizontal plane as sorted min and max corners plus an
 * integer type. It also records the tile id of each of the four corners. Those corner ids are
 * indexed fields, so filterTileId can find areas by tile through the entity system's field
 * filters. Instances are not altered after construction; move builds a replacement that keeps the
 * current type.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.TileId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Identifies an area of 2D 'tile' space for picking entities.
 *  The SW and NE tiles hold the min/max corners; the min/max
 *  values are sorted per axis from the two given ends.
 */
public class ProtectedArea implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(ProtectedArea.class);

    private Vec3d min;
    private Vec3d max;
    private int type;
 
    /**
     * Indexed so that fieldEquals filters on the corner tiles can be answered from the entity
     * store's index rather than by scanning every area.
     */
    @IndexedField
    private long neTileId;
    @IndexedField
    private long seTileId;
    @IndexedField
    private long swTileId;
    @IndexedField
    private long nwTileId; 
    
    /**
     * FieldSerializer, which ClientComponents registers for this class, uses this constructor to
     * create an empty instance before it fills in the fields.
     */
    private ProtectedArea() {
    }
 
    /**
     * Sorts x and z so that min holds the smaller values and max the larger. The height comes from
     * end1 alone, and end2.y is ignored. For end1 (10, 5, -3) and end2 (2, 7, 8), min is (2, 5,
     * -3) and max is (10, 5, 8). The NE tile is then taken at x 10, z 8, and the SW tile at x 2, z
     * -3.
     */
    public ProtectedArea( Vec3d end1, Vec3d end2, int type ) {
        double y = end1.y;
        double x1 = Math.min(end1.x, end2.x);
        double x2 = Math.max(end1.x, end2.x);
        double z1 = Math.min(end1.z, end2.z);
        double z2 = Math.max(end1.z, end2.z);
        
        this.neTileId = TileId.fromWorld(x2, y, z2).getId(); 
        this.seTileId = TileId.fromWorld(x2, y, z1).getId(); 
        this.swTileId = TileId.fromWorld(x1, y, z1).getId(); 
        this.nwTileId = TileId.fromWorld(x1, y, z2).getId(); 
        
        this.min = new Vec3d(x1, y, z1);
        this.max = new Vec3d(x2, y, z2);
        this.type = type;
    }

     public static ProtectedArea create( Vec3d end1, Vec3d end2, int type ) {
        return new ProtectedArea(end1, end2, type);
    }

    /**
     * Matches an area when any one of its four corner tile ids equals tileId; tiles are compared
     * only through these corner fields.
     */
    public static ComponentFilter<ProtectedArea> filterTileId( long tileId ) {
        ComponentFilter<ProtectedArea> f1 = Filters.fieldEquals(ProtectedArea.class, "neTileId", tileId);
        ComponentFilter<ProtectedArea> f2 = Filters.fieldEquals(ProtectedArea.class, "seTileId", tileId);
        ComponentFilter<ProtectedArea> f3 = Filters.fieldEquals(ProtectedArea.class, "swTileId", tileId);
        ComponentFilter<ProtectedArea> f4 = Filters.fieldEquals(ProtectedArea.class, "nwTileId", tileId);
        return Filters.or(ProtectedArea.class, f1, f2, f3, f4);
    }

    public ProtectedArea move( Vec3d end1, Vec3d end2 ) {
        return new ProtectedArea(end1, end2, type);
    }

    public Vec3d getMin() {
        return min;
    }
    
    public Vec3d getMax() {
        return max;
    }
    
    public int getType() {
        return type;
    } 

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("min", min)
                .add("max", max)
                .add("type", type)
                .toString();
    }
}
