package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

/**
 * The body type of a character within its race. typeId is an id from the EntityData string table.
 */
public class BodyType implements EntityComponent, PersistentComponent {

    private int typeId;

    protected BodyType() {
    }

    public BodyType( int typeId ) {
        this.typeId = typeId;
    }

    public String getTypeName( EntityData ed ) {
        return ed.getStrings().getString(typeId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", typeId)
                .toString();
    }
}
