/*
 * Persistent entity component pairing a substance id with an amount of it; the constructor sets
 * both and toString prints them.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * An amount of one substance type.
 */
public class SubstanceCounter implements EntityComponent, PersistentComponent {

    private int substanceId;
    private int count;

    /**
     * The no-argument constructor leaves substanceId and count at 0.
     */
    protected SubstanceCounter() {
    }

    public SubstanceCounter( int substanceId, int count ) {
        this.substanceId = substanceId;
        this.count = count;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("substanceId", substanceId)
                .add("count", count)
                .toString();
    }
}
