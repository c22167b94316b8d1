/*
 * Entity component recording an entity's creation time as a long; the unit and epoch are whatever
 * the caller passes, as nothing here converts the value.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * When an entity was created.
 */
public class CreationTime implements EntityComponent, PersistentComponent {

    private long time;

    protected CreationTime() {
    }

    public CreationTime( long time ) {
        this.time = time;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("time", time)
                .toString();
    }
}
