package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

/**
 * The object type of an entity, which selects the actions that can run on it. typeId is an id from
 * the EntityData string table.
 */
public class ObjectTypeInfo implements EntityComponent, PersistentComponent {

    private int typeId;

    protected ObjectTypeInfo() {
    }

    public ObjectTypeInfo( int typeId ) {
        this.typeId = typeId;
    }

    public static ObjectTypeInfo create( String typeName, EntityData ed ) {
        return new ObjectTypeInfo(ed.getStrings().getStringId(typeName, true));
    }

    /**
     * Matches by the field name "typeId". An unknown name is added, so that a filter built before
     * any entity has the type matches the ones that get it later.
     */
    public static ComponentFilter<ObjectTypeInfo> typeFilter( String typeName, EntityData ed ) {
        return Filters.fieldEquals(ObjectTypeInfo.class, "typeId", ed.getStrings().getStringId(typeName, true));
    }

    public String getTypeName( EntityData ed ) {
        return ed.getStrings().getString(typeId);
    }

    @Override
    public String toString() {
        return toString(null);
    }

    public String toString( EntityData ed ) {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", ed == null ? String.valueOf(typeId) : getTypeName(ed))
                .toString();
    }
}
