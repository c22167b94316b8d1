package zenratia.sim;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.action.ObjectType;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.es.EntityId;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  Runs the object type actions that the game itself starts (no player
 *  activator) and spools work to run on the sim thread in a later update.
 */
public class GameActionSystem extends AbstractGameSystem {

    private ObjectTypeRegistry<Activator, EntityId> objectTypes;
    private ActionEnvironment<Activator, EntityId> env;
    private final ConcurrentLinkedQueue<Runnable> spooled = new ConcurrentLinkedQueue<>();

    public GameActionSystem() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initialize() {
        this.objectTypes = getSystem(ObjectTypeRegistry.class, true);
        this.env = objectTypes.createEnvironment(null);
    }

    @Override
    protected void terminate() {
    }

    /**
     * Never null: an entity without a registered type gets an empty one.
     */
    public ObjectType<Activator, EntityId> getType( EntityId id ) {
        return objectTypes.getType(id);
    }

    /**
     * Throws IllegalArgumentException when the entity's type has no such action.
     */
    public Object runAction( EntityId target, String actionName ) {
        return env.runAction(target, actionName);
    }

    /**
     * Queues the task to run on the sim thread in a later update(), after the tasks already queued.
     */
    public void spool( Runnable task ) {
        spooled.add(task);
    }

    @Override
    public void update( SimTime time ) {
        runSpooled();
    }

    /**
     * Runs what is still queued, such as the releases that systems stopped before this one spooled.
     */
    @Override
    public void stop() {
        runSpooled();
    }

    protected void runSpooled() {
        // Tasks spooled by these tasks wait for the next update.
        for( int count = spooled.size(); count > 0; count-- ) {
            spooled.poll().run();
        }
    }
}
