package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

/**
 * Names the factory that built a structure. factoryId is an id from the EntityData string table.
 */
public class StructureInfo implements EntityComponent, PersistentComponent {

    private int factoryId;

    protected StructureInfo() {
    }

    public StructureInfo( int factoryId ) {
        this.factoryId = factoryId;
    }

    public String getFactory( EntityData ed ) {
        return ed.getStrings().getString(factoryId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("factoryId", factoryId)
                .toString();
    }
}
