/*
 * Tests MobEncounterSystem running alongside AgentActivationSystem and GameActionSystem. A
 * ButterflyEncounter type defines activateEncounter, which records the call and spawns an owned
 * Butterfly agent, and deactivateEncounter, which records the call and removes everything that
 * encounter owns. Encounter entities are linked to zones by EncounterTrigger entities. The first
 * test checks that activation runs once for any number of triggers in an active zone and that
 * deactivation runs when the zone goes or the manager stops. The second test covers action
 * spooling and calls to actions that do not exist.
 */
package zenratia.sim.ai;

import com.simsilica.action.ObjectType;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.sim.GameSystemManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zenratia.GameConstants;
import zenratia.es.AgentType;
import zenratia.es.EncounterTrigger;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.OwnedBy;
import zenratia.sim.Activator;
import zenratia.sim.GameActionSystem;

import static org.junit.jupiter.api.Assertions.*;

/**
 *  Encounters started and stopped by the zones that the AgentActivationSystem
 *  activates around players, through spooled game actions.
 */
public class MobEncounterSystemTest {

    private final DefaultEntityData ed = new DefaultEntityData();
    /**
     * Resolves an entity's type name from its ObjectTypeInfo, or null when it has none.
     */
    private final ObjectTypeRegistry<Activator, EntityId> types = new ObjectTypeRegistry<>(id -> {
        ObjectTypeInfo info = ed.getComponent(id, ObjectTypeInfo.class);
        return info == null ? null : info.getTypeName(ed);
    });
    private final GameSystemManager systems = new GameSystemManager();
    private final List<String> calls = new ArrayList<>();
    private GameActionSystem actions;
    private AgentActivationSystem agents;

    @BeforeEach
    public void setUp() {
        ObjectType<Activator, EntityId> encounter = types.registerType("ButterflyEncounter");
        // The encounter spawns a butterfly that it owns and removes it again.
        encounter.addAction("activateEncounter", (env, target, args) -> {
            calls.add("activate");
            EntityId mob = ed.createEntity();
            // OwnedBy links the butterfly to its encounter so deactivation can find it. It spawns
            // at (200,0,200), the same point the test's trigger zone is computed from.
            ed.setComponents(mob, AgentType.create("Butterfly", 1, ed), new OwnedBy(target),
                             new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(200, 0, 200)));
            return mob;
        });
        encounter.addAction("deactivateEncounter", (env, target, args) -> {
            calls.add("deactivate");
            // Removes every entity owned by the encounter, so a later activation starts from none.
            ed.findEntities(OwnedBy.filter(target), OwnedBy.class).forEach(ed::removeEntity);
            return null;
        });
        // The services are registered and all three systems are added before initialize.
        systems.register(EntityData.class, ed);
        systems.register(ObjectTypeRegistry.class, types);
        actions = systems.addSystem(new GameActionSystem());
        agents = systems.addSystem(new AgentActivationSystem());
        systems.addSystem(new MobEncounterSystem());
        systems.initialize();
        systems.start();
    }

    @AfterEach
    public void tearDown() {
        systems.stop();
        systems.terminate();
    }

    /**
     * Tests step three frames at a time because a spooled action runs on an update after the one
     * that spooled it.
     */
    private void update( int frames ) {
        for( int i = 0; i < frames; i++ ) {
            systems.update();
        }
    }

    private EntityId entity( com.simsilica.es.EntityComponent... components ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, components);
        return id;
    }

    @Test
    public void encountersRunWhileAnyOfTheirTriggersIsInAnActiveZone() {
        // The zone id is the LARGE_OBJECT_GRID cell that contains (200,0,200), which a player at
        // (10,10) activates.
        long zone = GameConstants.LARGE_OBJECT_GRID.worldToId(new Vec3d(200, 0, 200));
        EntityId encounter = entity(ObjectTypeInfo.create("ButterflyEncounter", ed));
        EntityId trigger1 = entity(new EncounterTrigger(encounter, zone));
        // A second trigger for the same encounter and zone checks that activation is not repeated
        // per trigger.
        entity(new EncounterTrigger(encounter, zone));
        update(3);
        assertEquals(List.of(), calls, "no player, no active zone");

        EntityId player = entity(ObjectTypeInfo.create("PlayerCharacter", ed), new BodyPosition(new Vec3d(10, 0, 10)));
        update(3);
        assertEquals(List.of("activate"), calls, "two triggers, one activation");
        EntityId mob = ed.findEntity(OwnedBy.filter(encounter), OwnedBy.class);
        // The spawned butterfly is in an active zone, so the activation system gives it a brain.
        assertNotNull(agents.getBrain(mob), "the spawned butterfly runs");

        // One trigger is removed while the other still points at the active zone, so the encounter
        // keeps running.
        ed.removeComponent(trigger1, EncounterTrigger.class);
        update(3);
        assertEquals(List.of("activate"), calls, "still in use by the other trigger");

        // Moving the player 5000 units away drops the zone, so deactivateEncounter runs and the
        // butterfly and its brain are removed.
        ed.setComponent(player, new BodyPosition(new Vec3d(5000, 0, 5000)));
        update(3);
        assertEquals(List.of("activate", "deactivate"), calls, "the zone is gone");
        assertNull(agents.getBrain(mob));

        ed.setComponent(player, new BodyPosition(new Vec3d(10, 0, 10)));
        update(3);
        assertEquals(List.of("activate", "deactivate", "activate"), calls);
        // Exactly one butterfly exists after reactivation, because deactivation removed the first
        // one.
        assertEquals(1, ed.findEntities(OwnedBy.filter(encounter), OwnedBy.class).size());

        // The deactivation has already run by the time stop returns.
        systems.stop();
        assertEquals(List.of("activate", "deactivate", "activate", "deactivate"), calls,
                     "stopping releases the encounters and runs the spooled deactivation");
        // Restarts the manager so tearDown's stop and terminate act on a started manager, as they
        // do in the other test.
        systems.start();
    }

    @Test
    public void actionsAreSpooledInOrderAndMissingOnesThrow() {
        List<String> order = new ArrayList<>();
        actions.spool(() -> order.add("first"));
        actions.spool(() -> {
            order.add("second");
            // A runnable spooled while another spooled runnable is running waits for the next
            // update.
            actions.spool(() -> order.add("spooled by second"));
        });
        assertEquals(List.of(), order, "nothing runs before an update");
        systems.update();
        assertEquals(List.of("first", "second"), order);
        systems.update();
        assertEquals(List.of("first", "second", "spooled by second"), order);

        EntityId other = entity(ObjectTypeInfo.create("Rock", ed));
        // Rock has no registered actions, yet getType still returns a type; only the action lookup
        // gives null.
        assertNull(actions.getType(other).findAction("activateEncounter"));
        assertThrows(IllegalArgumentException.class, () -> actions.runAction(other, "activateEncounter"));
    }
}
