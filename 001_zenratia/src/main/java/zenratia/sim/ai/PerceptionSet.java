package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  The bodies inside a sphere that moves with an agent, with the bodies
 *  that entered and left it since the pending state was last cleared.
 */
public class PerceptionSet {

    private Vec3d offset = new Vec3d();
    private double radius;
    private Vec3d center = new Vec3d();
    private Map<EntityId, RigidBody<EntityId, MBlockShape>> bodies = new LinkedHashMap<>();
    private final List<RigidBody<EntityId, MBlockShape>> entered = new ArrayList<>();
    private final List<RigidBody<EntityId, MBlockShape>> exited = new ArrayList<>();

    /**
     * The offset is in the agent's local space.
     */
    public void setSphere( Vec3d offset, double radius ) {
        this.offset = offset;
        this.radius = radius;
    }

    /**
     * Moves the sphere to the agent and checks the bodies, leaving out the agent's own.
     */
    public void update( Vec3d location, Quatd orientation, EntityId self,
                        Collection<RigidBody<EntityId, MBlockShape>> all ) {
        center = location.add(orientation.mult(offset));
        Map<EntityId, RigidBody<EntityId, MBlockShape>> next = new LinkedHashMap<>();
        for( RigidBody<EntityId, MBlockShape> body : all ) {
            if( !body.id.equals(self) && contains(body.position) ) {
                next.put(body.id, body);
                if( !bodies.containsKey(body.id) ) {
                    entered.add(body);
                }
            }
        }
        for( RigidBody<EntityId, MBlockShape> body : bodies.values() ) {
            if( !next.containsKey(body.id) ) {
                exited.add(body);
            }
        }
        bodies = next;
    }

    public boolean contains( Vec3d location ) {
        return location.distanceSq(center) <= radius * radius;
    }

    public List<RigidBody<EntityId, MBlockShape>> getBodies() {
        return new ArrayList<>(bodies.values());
    }

    public List<RigidBody<EntityId, MBlockShape>> getEntered() {
        return entered;
    }

    public List<RigidBody<EntityId, MBlockShape>> getExited() {
        return exited;
    }

    public void clearPendingState() {
        entered.clear();
        exited.clear();
    }
}
