/*
 * Entity component storing how much volume an object takes up as a double, held as given without
 * checks.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * How much volume an object takes up.
 */
public class ObjectVolume implements EntityComponent, PersistentComponent {

    private double volume;

    /**
     * Leaves volume at 0.0.
     */
    protected ObjectVolume() {
    }

    public ObjectVolume( double volume ) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("volume", volume)
                .toString();
    }
}
