/*
 * Entity component naming the kind of map tool an object is with a plain string, held as given and
 * shown only in the debug string; it has no getter.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * The kind of map tool an object is.
 */
public class MapToolType implements EntityComponent, PersistentComponent {

    private String name;

    protected MapToolType() {
    }

    public MapToolType( String name ) {
        this.name = name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .toString();
    }
}
