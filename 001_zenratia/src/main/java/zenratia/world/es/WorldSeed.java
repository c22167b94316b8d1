/*
 * Holds the world's seed as an entity component the entity system can persist. The value is fixed
 * when constructed, and toString prints it in Guava's style, e.g. WorldSeed{seed=42}.
 */
package zenratia.world.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * The seed of the world, set on the world entity.
 */
public class WorldSeed implements EntityComponent, PersistentComponent {

    private long seed;

    protected WorldSeed() {
    }

    public WorldSeed( long seed ) {
        this.seed = seed;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("seed", seed)
                .toString();
    }
}
