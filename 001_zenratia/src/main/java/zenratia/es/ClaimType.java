package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * The kind of a claim: its level and the claim it is part of (null for a top-level claim).
 */
public class ClaimType implements EntityComponent, PersistentComponent {

    private byte level;
    private EntityId parent;

    protected ClaimType() {
    }

    public ClaimType( byte level, EntityId parent ) {
        this.level = level;
        this.parent = parent;
    }

    public static ClaimType createStandard( byte level, EntityId parent ) {
        return new ClaimType(level, parent);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("level", level)
                .add("parent", parent)
                .toString();
    }
}
