/*
 * Entity component storing the entity id an entity is focused on; the id is held as given, may be
 * null, and appears only in the debug string.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * The object an entity is focused on.
 */
public class ObjectFocus implements EntityComponent, PersistentComponent {

    private EntityId target;

    protected ObjectFocus() {
    }

    public ObjectFocus( EntityId target ) {
        this.target = target;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("target", target)
                .toString();
    }
}
