package zenratia.world.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * The world's age at the start of its clock, in real-time nanos (see WorldTime.getRealTimeNanos),
 * set on the world entity.
 */
public class WorldAge implements EntityComponent, PersistentComponent {

    private long realTimeNanos;

    protected WorldAge() {
    }

    public WorldAge( long realTimeNanos ) {
        this.realTimeNanos = realTimeNanos;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("realTimeNanos", realTimeNanos)
                .toString();
    }
}
