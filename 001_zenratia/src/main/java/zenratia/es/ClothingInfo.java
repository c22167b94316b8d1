package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * Marks an entity as a clothing design: its name and the entity it belongs to (the world entity
 * for the default designs). Looked up by the field names "parent" and "name".
 */
public class ClothingInfo implements EntityComponent, PersistentComponent {

    private EntityId parent;
    private String name;

    protected ClothingInfo() {
    }

    public ClothingInfo( EntityId parent, String name ) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("parent", parent)
                .add("name", name)
                .toString();
    }
}
