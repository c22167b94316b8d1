package zenratia.sim;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;

/**
 * A pick that hit an object: the object's entity and the world point of the hit.
 */
public class ObjectHit {

    private EntityId entityId;
    private Vec3d point;

    protected ObjectHit() {
    }

    public ObjectHit( EntityId entityId, Vec3d point ) {
        this.entityId = entityId;
        this.point = point;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("entityId", entityId)
                .add("point", point)
                .toString();
    }
}
