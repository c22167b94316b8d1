/*
 * Entity component storing one entity id for what the entity holds, read back through getTarget.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * The item an entity holds in its hand; a null target means empty-handed.
 */
public class Holding implements EntityComponent, PersistentComponent {

    private EntityId target;

    protected Holding() {
    }

    public Holding( EntityId target ) {
        this.target = target;
    }

    /**
     * May return null, so callers must handle the empty-handed case before using the id.
     */
    public EntityId getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("target", target)
                .toString();
    }
}
