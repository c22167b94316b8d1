/*
 * Each update first rebuilds the bodies from the BodyPositions, then works out the active zones
 * from the player bodies, then starts or drops brains, and last steps every agent and brain. The
 * order matters: both the zone set and the agent locations read the bodies map, and brains are
 * kept only for zones that are already active. Listeners hear only the difference between the old
 * and the new zone set. stop drops all brains and deactivates every zone still active.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import zenratia.GameConstants;
import zenratia.es.AgentType;
import zenratia.es.ObjectName;
import zenratia.es.ObjectTypeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Activates the zones around the player avatars and runs a Brain for
 *  each agent entity inside an active zone.  A zone is a cell of
 *  GameConstants.LARGE_OBJECT_GRID; a player activates its own cell and
 *  the eight around it in x and z.  An agent is an entity with an AgentType
 *  and a BodyPosition or SpawnPosition; its Brain is dropped when its zone
 *  is no longer active or the entity goes.
 */
public class AgentActivationSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(AgentActivationSystem.class);

    private static final Grid ZONE_GRID = GameConstants.LARGE_OBJECT_GRID;

    private EntityData ed;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while setActiveZones is iterating
     * over them.
     */
    private final List<ActivationZoneListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced, not changed in place, by setActiveZones; it holds ZONE_GRID ids.
     */
    private Set<Long> activeZones = new HashSet<>();
    /**
     * Rebuilt on each update, so entities that lost their BodyPosition drop out. Bodies that are
     * kept hold their previous position, which the velocity estimate needs.
     */
    private Map<EntityId, RigidBody<EntityId, MBlockShape>> bodies = new HashMap<>();
    private final Map<EntityId, Brain> brains = new HashMap<>();

    public AgentActivationSystem() {
    }

    @Override
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
    }

    @Override
    protected void terminate() {
    }

    public void addActivationZoneListener( ActivationZoneListener l ) {
        listeners.add(l);
    }

    public void removeActivationZoneListener( ActivationZoneListener l ) {
        listeners.remove(l);
    }

    /**
     * The brain of an agent in an active zone, else null. Signal it on the sim thread.
     */
    public Brain getBrain( EntityId agent ) {
        return brains.get(agent);
    }

    @Override
    public void update( SimTime time ) {
        updateBodies(time.getTpf());
        updateZones();
        updateBrains();
        // Each agent is updated with all bodies, not only those in active zones, before its brain
        // gets the sim time.
        for( Brain brain : brains.values() ) {
            brain.getAgent().update(time.getTpf(), bodies.values());
            brain.update(time.getTime(), time.getTpf());
        }
    }

    @Override
    public void stop() {
        // Brains are dropped first; the empty set then sends a deactivation for each zone that was
        // active.
        brains.clear();
        setActiveZones(Collections.emptySet());
    }

    /**
     * Every entity with a known BodyPosition is a body, its velocity taken from its last move.
     */
    protected void updateBodies( double tpf ) {
        Map<EntityId, RigidBody<EntityId, MBlockShape>> next = new HashMap<>();
        for( EntityId id : ed.findEntities(null, BodyPosition.class) ) {
            BodyPosition pos = ed.getComponent(id, BodyPosition.class);
            if( pos == null || pos.getLastLocation() == null ) {
                continue;
            }
            Vec3d loc = pos.getLastLocation();
            RigidBody<EntityId, MBlockShape> body = bodies.get(id);
            // A new body starts at its current location, so its first velocity is zero.
            if( body == null ) {
                body = new RigidBody<>(id, loc);
            }
            // A zero tpf would divide by zero, so the old velocity is kept then. Example: a move
            // from x=2 to x=3 with tpf 0.05 gives a velocity x of 20.
            if( tpf > 0 ) {
                Vec3d v = loc.subtract(body.position).mult(1 / tpf);
                body.getLinearVelocity().set(v.x, v.y, v.z);
            }
            body.position = loc;
            next.put(id, body);
        }
        bodies = next;
    }

    protected void updateZones() {
        Set<Long> zones = new HashSet<>();
        for( EntityId id : ed.findEntities(ObjectTypeInfo.typeFilter("PlayerCharacter", ed),
                                           ObjectTypeInfo.class, BodyPosition.class) ) {
            RigidBody<EntityId, MBlockShape> body = bodies.get(id);
            if( body == null ) {
                continue;
            }
            // The position is snapped to a cell so its neighbors can be built from cell
            // coordinates; y stays at the player's own row, so cells above and below are never
            // activated.
            Vec3i cell = ZONE_GRID.idToCell(ZONE_GRID.worldToId(body.position), null);
            for( int x = -1; x <= 1; x++ ) {
                for( int z = -1; z <= 1; z++ ) {
                    // For a player in cell (5,0,7) this adds x 4..6 by z 6..8, nine ids; zones of
                    // nearby players merge in the set.
                    zones.add(ZONE_GRID.cellToId(cell.x + x, cell.y, cell.z + z));
                }
            }
        }
        setActiveZones(zones);
    }

    protected void setActiveZones( Set<Long> zones ) {
        // Deactivations go out before activations, and a zone in both sets gets no call.
        for( Long zone : activeZones ) {
            if( !zones.contains(zone) ) {
                listeners.forEach(l -> l.deactivateZone(zone));
            }
        }
        for( Long zone : zones ) {
            if( !activeZones.contains(zone) ) {
                listeners.forEach(l -> l.activateZone(zone));
            }
        }
        // The given set becomes the live set, so callers must not change it afterwards.
        activeZones = zones;
    }

    protected void updateBrains() {
        Set<EntityId> active = new HashSet<>();
        for( EntityId id : ed.findEntities(null, AgentType.class) ) {
            Vec3d loc = getLocation(id);
            // An agent is tested only against the zone of its own position, not against the nine
            // cells around it.
            if( loc != null && activeZones.contains(ZONE_GRID.worldToId(loc)) ) {
                active.add(id);
                // computeIfAbsent keeps an existing brain, so createBrain runs only when an agent
                // newly has an active zone.
                brains.computeIfAbsent(id, k -> createBrain(id, loc));
            }
        }
        // Removing keys through the keySet view drops the brains of agents that left the active
        // zones or lost their AgentType.
        brains.keySet().retainAll(active);
    }

    /**
     * The body position comes first, then SpawnPosition; an agent with neither gets null and so no
     * brain.
     */
    protected Vec3d getLocation( EntityId id ) {
        RigidBody<EntityId, MBlockShape> body = bodies.get(id);
        if( body != null ) {
            return body.position;
        }
        SpawnPosition spawn = ed.getComponent(id, SpawnPosition.class);
        return spawn == null ? null : spawn.getLocation();
    }

    protected Brain createBrain( EntityId id, Vec3d location ) {
        AgentType type = ed.getComponent(id, AgentType.class);
        ObjectName name = ed.getComponent(id, ObjectName.class);
        // The speaker is the ObjectName when there is one, else the agent type name.
        String speaker = name != null ? name.getName(ed) : type.getTypeName(ed);
        log.info("Starting brain for:" + id + " " + type.toString(ed));
        // The agent's speech goes through say, with the speaker fixed when the brain is created.
        Brain brain = new Brain(ed, new AgentDriver(ed, id, location, text -> say(speaker, text)));
        brain.setAgentType(type.getTypeName(ed), type.getLevel());
        return brain;
    }

    /**
     * Speech goes to the chat hub registered as the ChatSessionListener, else to the log.
     */
    protected void say( String speaker, String text ) {
        // The chat system is looked up on each call, not kept in a field.
        ChatSessionListener chat = getSystem(ChatSessionListener.class);
        if( chat != null ) {
            chat.newMessage(-1, speaker, text);
        } else {
            log.info(speaker + " says:" + text);
        }
    }
}
