package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.IndexedField;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

/**
 * A trigger volume: a box of the given size, or a sphere with radius size.x when size.z is 0,
 * plus the approach distance around it. tileId is the tile the trigger is placed in; visibleTo
 * limits it to one entity, null for everyone.
 */
public class TriggerInfo implements EntityComponent, PersistentComponent {

    @IndexedField
    private long tileId;
    private Vec3i size;
    private int approachDistance;
    private EntityId visibleTo;

    protected TriggerInfo() {
    }

    public TriggerInfo( TileId tileId, Vec3i size, int approachDistance, EntityId visibleTo ) {
        this.tileId = tileId.getId();
        this.size = size;
        this.approachDistance = approachDistance;
        this.visibleTo = visibleTo;
    }

    /**
     * Matches by the field name "tileId".
     */
    public static ComponentFilter<TriggerInfo> tileFilter( TileId tileId ) {
        return Filters.fieldEquals(TriggerInfo.class, "tileId", tileId.getId());
    }

    public int getXSize() {
        return size.x;
    }

    public int getZSize() {
        return size.z;
    }

    public Vec3i getSize() {
        return size;
    }

    public int getApproachDistance() {
        return approachDistance;
    }

    public EntityId getVisibleTo() {
        return visibleTo;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("tileId", tileId)
                .add("size", size)
                .add("approachDistance", approachDistance)
                .add("visibleTo", visibleTo)
                .toString();
    }
}
