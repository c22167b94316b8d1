/*
 * Deletes every entity carrying a TemporaryObject component, both when the system starts and again
 * when it stops, so none of them last past a start or stop. It does not watch for such entities in
 * between.
 */
package zenratia.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.sim.AbstractGameSystem;

import zenratia.es.TemporaryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The TemporaryObjectSystem is just responsible for
 *  cleaning up lingering temporary objects on start and stop.
 *  This system just watches for dangling ones.
 *
 */
public class TemporaryObjectSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(TemporaryObjectSystem.class);

    private EntityData ed;

    public TemporaryObjectSystem() {
    }

    @Override
    protected void initialize() {
        this.ed = getSystem( EntityData.class, true );
        log.info("initialize()");
    }

    @Override
    protected void terminate() {
        log.info("terminate()");
    }

    @Override
    public void start() {
        log.info("start()");
        cleanup();
    }

    @Override
    public void stop() {
        log.info("stop()");
        cleanup();
    }

    protected void cleanup() {
        // A null filter matches every entity that has the component; each removal is logged as a
        // warning.
        for( EntityId id : ed.findEntities(null, TemporaryObject.class ) ) {
            log.warn("Removing lingering temporary object:" + id);
            ed.removeEntity(id);
        }
    }
}
