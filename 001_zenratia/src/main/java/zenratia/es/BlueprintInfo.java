/*
 * Entity component that persists a blueprint's name and the string form of its cell-array id; only
 * the id is exposed, through getCellArrayId.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Describes a saved blueprint: its name and the id string of its stored cell array.
 */
public class BlueprintInfo implements EntityComponent, PersistentComponent {

    private String name;
    private String cellArrayId;

    protected BlueprintInfo() {
    }

    public BlueprintInfo( String name, String cellArrayId ) {
        this.name = name;
        this.cellArrayId = cellArrayId;
    }

    /**
     * Returns the id exactly as passed to the constructor, so it is null if null was given.
     */
    public String getCellArrayId() {
        return cellArrayId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("cellArrayId", cellArrayId)
                .toString();
    }
}
