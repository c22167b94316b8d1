/*
 * Entity component storing a container's capacity as a double; the value is kept as given, with no
 * check for negative or NaN input.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * How much volume a container can hold.
 */
public class ContainerVolume implements EntityComponent, PersistentComponent {

    private double capacity;

    /**
     * Leaves capacity at 0.0.
     */
    protected ContainerVolume() {
    }

    public ContainerVolume( double capacity ) {
        this.capacity = capacity;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("capacity", capacity)
                .toString();
    }
}
