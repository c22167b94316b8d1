/*
 * Tests four small simulation systems by hand: each test fills a fresh DefaultEntityData,
 * registers it with a GameSystemManager, and calls start, update and stop itself. HoldingSystem
 * attaches a held item to its holder and detaches it when the Holding goes. TemporaryObjectSystem
 * removes entities marked TemporaryObject at start and at stop. ThreadPoolSystem runs tasks on its
 * own threads until stopped and on the caller's thread afterwards. CachePurger, a plain entity
 * component listener, empties a Guava cache when its component type is set.
 */
package zenratia.sim;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.sim.GameSystemManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import zenratia.es.AttachedTo;
import zenratia.es.ClothingInfo;
import zenratia.es.HairColor;
import zenratia.es.Holding;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.TemporaryObject;

import static org.junit.jupiter.api.Assertions.*;

/**
 *  The small systems of zenratia.sim, run in a GameSystemManager.
 */
public class SimSystemsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own entity data and
     * system manager.
     */
    private final DefaultEntityData ed = new DefaultEntityData();
    private final GameSystemManager systems = new GameSystemManager();

    /**
     * Creates an entity and sets all the given components on it in one call.
     */
    private EntityId entity( com.simsilica.es.EntityComponent... components ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, components);
        return id;
    }

    /**
     * EntityData is registered before initialize so that the systems initialized next can look it
     * up; systems added by a test must be added before this is called.
     */
    private void startSystems() {
        systems.register(EntityData.class, ed);
        systems.initialize();
        systems.start();
    }

    @Test
    public void holdingAttachesTheItemByItsHandleAndClearingDetachesIt() {
        // The registry finds an entity's type by reading its ObjectTypeInfo name, and gets null
        // for entities without one.
        ObjectTypeRegistry<Activator, EntityId> types = new ObjectTypeRegistry<>(id -> {
            ObjectTypeInfo info = ed.getComponent(id, ObjectTypeInfo.class);
            return info == null ? null : info.getTypeName(ed);
        });
        // The Sword type carries the handleLocation variable that the holding system uses to place
        // the item.
        types.registerType("Sword").setTypeVar("handleLocation", new Vec3d(1, 0, 0));
        systems.register(ObjectTypeRegistry.class, types);
        systems.addSystem(new HoldingSystem());
        startSystems();
        // The sword's ShapeInfo has scale 2, which multiplies the handle offset.
        EntityId sword = entity(ObjectTypeInfo.create("Sword", ed), ShapeInfo.create("sword", 2, ed));
        EntityId actor = entity(new Holding(sword));
        // One update is enough for the system to see the new Holding and attach the sword.
        systems.update();

        AttachedTo attached = ed.getComponent(sword, AttachedTo.class);
        assertEquals(actor, attached.getParent());
        // The attachment name is not given by the test; the system supplies "hand.right".
        assertEquals("hand.right", attached.getAttachmentName(ed));
        // The handle (1,0,0) scaled by 2 and negated, then turned a quarter about y.
        Vec3d offset = attached.getOffset();
        // Worked through: (1,0,0) times 2 is (2,0,0), negated (-2,0,0), and a quarter turn about y
        // moves it to (0,0,2), so x is 0 and z is 2.
        assertEquals(0, offset.x, 1e-9);
        assertEquals(2, offset.z, 1e-9);
        assertEquals(new Quatd().fromAngles(0, Math.PI / 2, 0), attached.getRotation());

        // Taking the Holding off the actor must remove the sword's AttachedTo on the next update.
        ed.removeComponent(actor, Holding.class);
        systems.update();
        assertNull(ed.getComponent(sword, AttachedTo.class));
        systems.stop();
    }

    @Test
    public void temporaryObjectsAreRemovedOnStartAndStop() {
        // The system is added before the entities exist, and the leftover entity is created before
        // start, as if from an earlier run.
        systems.addSystem(new TemporaryObjectSystem());
        EntityId leftOver = entity(new TemporaryObject(), new HairColor(1));
        EntityId kept = entity(new HairColor(2));
        startSystems();
        // HairColor is gone too, so the whole marked entity is removed, not only its
        // TemporaryObject; the unmarked entity keeps its components.
        assertNull(ed.getComponent(leftOver, HairColor.class));
        assertNotNull(ed.getComponent(kept, HairColor.class));

        // An entity marked after start survives until stop removes it.
        EntityId made = entity(new TemporaryObject());
        systems.stop();
        assertNull(ed.getComponent(made, TemporaryObject.class));
        assertNotNull(ed.getComponent(kept, HairColor.class));
    }

    @Test
    public void threadPoolRunsTasksInTheBackgroundUntilStoppedThenInline() throws Exception {
        // The thread names start with the pool's name and a dash, which is how the test tells a
        // pool thread from the test thread.
        ThreadPoolSystem pool = systems.addSystem(new ThreadPoolSystem("pool", 2, 10));
        startSystems();
        CompletableFuture<String> ran = new CompletableFuture<>();
        pool.execute(() -> ran.complete(Thread.currentThread().getName()));
        assertTrue(ran.get(5, TimeUnit.SECONDS).startsWith("pool-"));

        // A task that hands on another while stop waits for the pool
        CompletableFuture<String> handedOn = new CompletableFuture<>();
        // The latch makes sure the first task is running before stop is called.
        CountDownLatch running = new CountDownLatch(1);
        pool.execute(() -> {
            running.countDown();
            try {
                // The sleep keeps the task busy while stop waits, so the next execute call is made
                // during shutdown and must still run.
                Thread.sleep(300);
            } catch( InterruptedException e ) {
                throw new RuntimeException(e);
            }
            pool.execute(() -> handedOn.complete("ran"));
        });
        running.await();
        systems.stop();
        assertEquals("ran", handedOn.get(5, TimeUnit.SECONDS));
        // An array holds the result because a lambda can only capture an effectively final
        // variable; after stop, execute runs the task on the calling thread, so the value is set
        // before the assertion.
        String[] inline = new String[1];
        pool.execute(() -> inline[0] = Thread.currentThread().getName());
        assertEquals(Thread.currentThread().getName(), inline[0]);
    }

    @Test
    public void cachePurgerClearsTheCacheWhenItsComponentChanges() {
        Cache<String, String> cache = CacheBuilder.newBuilder().build();
        cache.put("shirt", "fab:1");
        // The purger listens on the entity data directly, without a system manager.
        ed.addEntityComponentListener(new CachePurger(cache, ClothingInfo.class));

        EntityId id = entity(new HairColor(1));
        // Setting a different component type leaves the cache alone.
        assertEquals("fab:1", cache.getIfPresent("shirt"), "other components leave it");
        ed.setComponent(id, new ClothingInfo(null, "shirt"));
        // Setting a ClothingInfo component empties the cache, so its size drops to 0.
        assertEquals(0, cache.size());
    }
}
