package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;

/**
 *  A Mob located by its entity's BodyPosition.
 */
public class BodyPositionMob implements Mob {

    private final EntityData ed;
    private final EntityId id;
    private Vec3d location;

    protected BodyPositionMob( EntityData ed, EntityId id, Vec3d location ) {
        this.ed = ed;
        this.id = id;
        this.location = location;
    }

    /**
     * Returns null when the entity has no known position.
     */
    public static BodyPositionMob create( EntityData ed, EntityId id ) {
        BodyPosition pos = id == null ? null : ed.getComponent(id, BodyPosition.class);
        if( pos == null || pos.getLastLocation() == null ) {
            return null;
        }
        return new BodyPositionMob(ed, id, pos.getLastLocation());
    }

    @Override
    public EntityId getId() {
        return id;
    }

    /**
     * The current location, or the last one known if the entity has lost its position.
     */
    @Override
    public Vec3d getLocation() {
        BodyPosition pos = ed.getComponent(id, BodyPosition.class);
        if( pos != null && pos.getLastLocation() != null ) {
            location = pos.getLastLocation();
        }
        return location;
    }
}
