/*
 * Tests AgentActivationSystem as the game runs it: agents near a player get a Brain and move
 * through their driver. setUp registers the entity data and a ChatSessionListener that records
 * every message as "clientId name: message", adds the system, then initializes and starts the
 * manager; tearDown stops and terminates it. Players are entities with a PlayerCharacter type and
 * a BodyPosition. Agents start with only an AgentType and a SpawnPosition until their driver
 * writes a BodyPosition. runUntil drives frames for the behaviours that take many updates.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.sim.GameSystemManager;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zenratia.GameConstants;
import zenratia.es.AgentType;
import zenratia.es.DebugText;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.StatusText;

import static org.junit.jupiter.api.Assertions.*;

/**
 *  The AI as the game runs it: agents near a player get a Brain from the
 *  AgentActivationSystem and move through their AgentDriver.
 */
public class AgentActivationSystemTest {

    private final DefaultEntityData ed = new DefaultEntityData();
    private final GameSystemManager systems = new GameSystemManager();
    /**
     * Collects the formatted chat lines so tests can compare the whole list, including its order.
     */
    private final List<String> chat = new CopyOnWriteArrayList<>();
    private AgentActivationSystem agents;

    @BeforeEach
    public void setUp() {
        systems.register(EntityData.class, ed);
        systems.register(ChatSessionListener.class, new ChatSessionListener() {
            public void playerJoined( int clientId, String playerName ) {
            }
            public void newMessage( int clientId, String playerName, String message ) {
                // Agents speak with client id -1 and their type name, giving lines such as "-1
                // Dog: Bye!".
                chat.add(clientId + " " + playerName + ": " + message);
            }
            public void playerLeft( int clientId, String playerName ) {
            }
        });
        agents = systems.addSystem(new AgentActivationSystem());
        systems.initialize();
        systems.start();
    }

    @AfterEach
    public void tearDown() {
        systems.stop();
        systems.terminate();
    }

    private EntityId player( double x, double z ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, ObjectTypeInfo.create("PlayerCharacter", ed), new BodyPosition(new Vec3d(x, 0, z)));
        return id;
    }

    private EntityId agent( String type, double x, double z ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, AgentType.create(type, 1, ed),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(x, 0, z)));
        return id;
    }

    /**
     * Reads the agent's current location; this works only once the driver has given the entity a
     * BodyPosition.
     */
    private Vec3d pos( EntityId id ) {
        return ed.getComponent(id, BodyPosition.class).getLastLocation();
    }

    /**
     * Runs frames until done (checked after each), for at most 5 seconds.
     */
    private boolean runUntil( BooleanSupplier done ) throws InterruptedException {
        // The deadline is 5,000,000,000 ns, which is 5 seconds. The manager is updated and the
        // condition checked each frame, with a 5 ms sleep only after a failed check. A false
        // result lets the assertion fail instead of hanging.
        for( long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end; Thread.sleep(5) ) {
            systems.update();
            if( done.getAsBoolean() ) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void agentsInZonesAroundPlayersGetBrainsUntilTheZoneGoes() throws Exception {
        EntityId player = player(10, 10);
        // The player at (10,10) activates its own zone and the zones around it; (200,60) lies in a
        // neighbouring zone and (1000,1000) lies in none of them.
        EntityId near = agent("Dog", 200, 60);      // the neighbouring zone
        EntityId far = agent("Bird", 1000, 1000);
        systems.update();

        assertNotNull(agents.getBrain(near));
        assertNull(agents.getBrain(far));
        assertEquals(new Vec3d(200, 0, 60), pos(near), "the driver writes the spawn location as BodyPosition");
        assertNotNull(ed.getComponent(near, DebugText.class));

        // Moving the player near the far agent deactivates the first zone and activates the far
        // one on the same update.
        ed.setComponent(player, new BodyPosition(new Vec3d(1000, 0, 990)));
        systems.update();
        assertNull(agents.getBrain(near));
        assertNotNull(agents.getBrain(far));

        // Removing an active agent's entity also drops its brain.
        ed.removeEntity(far);
        systems.update();
        assertNull(agents.getBrain(far));
    }

    @Test
    public void talkFacesTheConverserAndStopsWhenDone() throws Exception {
        EntityId dog = agent("Dog", 50, 50);
        EntityId villager = agent("Villager", 10, 10);
        EntityId player = player(70, 50);    // to the dog's side, out of its sight
        systems.update();
        Brain brain = agents.getBrain(dog);

        // Talking takes the converser's entity id, which the behaviour turns the agent to face.
        brain.signal("Talking", player);
        agents.getBrain(villager).signal("Talking", player);
        // Multiplying the orientation by UNIT_Z gives the forward direction; a dot product with +x
        // above 0.99 means it points within about 8 degrees of the player's side.
        assertTrue(runUntil(() -> {
            Vec3d dir = brain.getAgent().getOrientation().mult(Vec3d.UNIT_Z);
            return dir.dot(new Vec3d(1, 0, 0)) > 0.99;
        }), "the dog turns to face the player");
        assertTrue(brain.getCurrentBehavior() instanceof TalkBehavior);
        assertEquals("Idle2", brain.getAgent().getDefaultAction(), "a dog talks with Idle2");
        assertEquals("Idle", agents.getBrain(villager).getAgent().getDefaultAction(), "other types with Idle");
        assertEquals(new Vec3d(50, 0, 50), pos(dog), "talking stands still");

        // Done Talking carries a farewell line, which is sent to chat and shown in the status
        // text.
        brain.signal("Done Talking", player, "Bye!");
        systems.update();
        assertFalse(brain.getCurrentBehavior() instanceof TalkBehavior);
        assertEquals(List.of("-1 Dog: Bye!"), chat);
        assertTrue(ed.getComponent(dog, StatusText.class).toString().contains("\"Bye!\""));
    }

    @Test
    public void dogMeetsWhatItSeesAndFollowsWhenPetted() throws Exception {
        // The player is 3 units along +z from the dog, so the dog sees it and gets EnteredView
        // without any signal.
        EntityId player = player(50, 53);    // in front of the dog
        EntityId dog = agent("Dog", 50, 50);

        // EnteredView: follow until within 1 unit, then bark.
        assertTrue(runUntil(() -> chat.contains("-1 Dog: ** Woof! **")));
        // 1.01 leaves a little room past the 1-unit stopping distance.
        assertTrue(pos(dog).distance(new Vec3d(50, 0, 53)) <= 1.01);

        // Pet: follow the player (arrive) wherever it goes.
        ed.setComponent(player, new BodyPosition(new Vec3d(56, 0, 50)));
        agents.getBrain(dog).signal("Pet", player);
        systems.update();
        assertEquals("Idle2", agents.getBrain(dog).getAgent().getDefaultAction());
        assertTrue(runUntil(() -> pos(dog).distance(new Vec3d(56, 0, 50)) < 1.5));
    }

    @Test
    public void wanderMovesTheAgentAlongACurve() throws Exception {
        player(0, 0);
        EntityId gaefen = agent("Gaefen", 30, 30);
        systems.update();
        Brain brain = agents.getBrain(gaefen);
        // Replaces the current behaviour with a wander built on a seeded Random, so every run
        // takes the same path.
        brain.setCurrentBehavior(Behaviors.limited(Behaviors.constant("Idle",
                                    SteeringPrimitives.wander(new Random(1), 4, 1, 0.5)), 10));

        assertTrue(runUntil(() -> pos(gaefen).distance(new Vec3d(30, 0, 30)) > 1));
        // A nonzero forward x shows the agent turned away from its first heading.
        assertNotEquals(0, brain.getAgent().getOrientation().mult(Vec3d.UNIT_Z).x, "it turned");
    }

    @Test
    public void gaefenSquawksAndFleesFromAFastBody() throws Exception {
        player(0, 0);
        EntityId gaefen = agent("Gaefen", 30, 30);
        // The ball has nothing but a BodyPosition; only its movement makes the gaefen react.
        EntityId ball = ed.createEntity();
        Vec3d ballPos = new Vec3d(30, 0, 40);

        assertTrue(runUntil(() -> {
            // The ball starts 10 units along +z from the gaefen and moves 0.5 toward it each
            // frame, with a new BodyPosition each time.
            ballPos.z -= 0.5;
            ed.setComponent(ball, new BodyPosition(new Vec3d(ballPos.x, ballPos.y, ballPos.z)));
            return chat.contains("-1 Gaefen: ** Squawk **");
        }));
        assertTrue(agents.getBrain(gaefen).getCurrentBehavior() instanceof PrimtiveFleeBehavior);
        Vec3d start = pos(gaefen);
        // Fleeing takes the gaefen along -z, the direction the ball is heading, which keeps it
        // ahead of the ball.
        assertTrue(runUntil(() -> pos(gaefen).z < start.z - 0.5), "it runs away from the ball");
    }
}
