package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

/**
 * The entity that owns this one, for example the encounter that spawned a mob.
 */
public class OwnedBy implements EntityComponent, PersistentComponent {

    private EntityId owner;

    protected OwnedBy() {
    }

    public OwnedBy( EntityId owner ) {
        this.owner = owner;
    }

    /**
     * Matches by the field name "owner".
     */
    public static ComponentFilter<OwnedBy> filter( EntityId owner ) {
        return Filters.fieldEquals(OwnedBy.class, "owner", owner);
    }

    public EntityId getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("owner", owner)
                .toString();
    }
}
