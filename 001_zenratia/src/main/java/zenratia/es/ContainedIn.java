package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * The container an entity is in, the outermost container of that chain, and the entity's slot
 * (x, y) inside its container. Things placed in the world have the world entity as both.
 */
public class ContainedIn implements EntityComponent, PersistentComponent {

    private EntityId container;
    private EntityId root;
    private int x;
    private int y;

    protected ContainedIn() {
    }

    public ContainedIn( EntityId container, EntityId root, int x, int y ) {
        this.container = container;
        this.root = root;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("container", container)
                .add("root", root)
                .add("x", x)
                .add("y", y)
                .toString();
    }
}
