package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.util.Collection;
import java.util.List;

/**
 *  Moves one agent entity for its Brain and tells it what is around it.
 *  The movement is kinematic: each frame the steering sets the movement
 *  input, the agent turns by move.x and moves forward by move.z and up by
 *  move.y, and its BodyPosition is moved in place.  There are no
 *  collisions; the agent is on the ground unless it flies.
 */
public class AgentDriver {

    /**
     * Full forward speed in units per second and full turn speed in radians per second.
     */
    private static final double SPEED = 3;
    private static final double TURN_SPEED = Math.PI;

    private final EntityData ed;
    private final EntityId entityId;
    private final ChatProvider chatProvider;
    private final AgentMovementInput input = new AgentMovementInput();
    private final PerceptionSet sight = new PerceptionSet();
    private final PerceptionSet personalSpace = new PerceptionSet();
    private Vec3d location;
    private double heading;
    private Quatd orientation = new Quatd();
    private SteeringPrimitive steering;
    private String defaultAction;
    private boolean flying;

    public AgentDriver( EntityData ed, EntityId entityId, Vec3d location, ChatProvider chatProvider ) {
        this.ed = ed;
        this.entityId = entityId;
        this.location = location;
        this.chatProvider = chatProvider;
    }

    /**
     * Moves the agent for one frame and then updates its perception of the bodies.
     */
    public void update( double tpf, Collection<RigidBody<EntityId, MBlockShape>> bodies ) {
        // The entity's own position wins, so that moves made by others are kept.
        BodyPosition pos = ed.getComponent(entityId, BodyPosition.class);
        if( pos == null ) {
            pos = new BodyPosition(location);
            ed.setComponent(entityId, pos);
        } else if( pos.getLastLocation() != null ) {
            location = pos.getLastLocation();
        }
        if( steering != null ) {
            steering.calculateSteering(input);
        }
        heading += input.move.x * TURN_SPEED * tpf;
        orientation = new Quatd().fromAngles(0, heading, 0);
        location = location.add(orientation.mult(new Vec3d(0, input.move.y, input.move.z)).mult(SPEED * tpf));
        pos.setLocation(location);
        sight.update(location, orientation, entityId, bodies);
        personalSpace.update(location, orientation, entityId, bodies);
    }

    public EntityId getEntityId() {
        return entityId;
    }

    public Vec3d getLocation() {
        return location;
    }

    public Quatd getOrientation() {
        return orientation;
    }

    public void setSteering( SteeringPrimitive steering ) {
        this.steering = steering;
    }

    public void setDefaultAction( String defaultAction ) {
        this.defaultAction = defaultAction;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public void setFlying( boolean flying ) {
        this.flying = flying;
    }

    public boolean isOnGround() {
        return !flying;
    }

    public void setNearPerception( Vec3d offset, double radius ) {
        personalSpace.setSphere(offset, radius);
    }

    public void setFarPerception( Vec3d offset, double radius ) {
        sight.setSphere(offset, radius);
    }

    public PerceptionSet getPersonalSpaceSet() {
        return personalSpace;
    }

    public PerceptionSet getSightPerceptionSet() {
        return sight;
    }

    public List<RigidBody<EntityId, MBlockShape>> queryNearBodies() {
        return personalSpace.getBodies();
    }

    public List<RigidBody<EntityId, MBlockShape>> queryFarBodies() {
        return sight.getBodies();
    }

    public boolean isInFarRange( Vec3d location ) {
        return sight.contains(location);
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }
}
