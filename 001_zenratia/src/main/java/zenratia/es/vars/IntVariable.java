package zenratia.es.vars;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * An int value stored on its own entity, keyed by parent entity and name id (the field names
 * "parent" and "nameId" that LocalVars.filter matches).
 */
public class IntVariable implements EntityComponent, PersistentComponent {

    private EntityId parent;
    private int nameId;
    private int value;

    protected IntVariable() {
    }

    public IntVariable( EntityId parent, int nameId, int value ) {
        this.parent = parent;
        this.nameId = nameId;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("parent", parent)
                .add("nameId", nameId)
                .add("value", value)
                .toString();
    }
}
