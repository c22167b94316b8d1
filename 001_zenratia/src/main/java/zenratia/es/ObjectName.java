/*
 * Entity component storing an object's display name as a string-table id; create turns a name into
 * that id and getName turns it back, both through the same EntityData.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

/**
 * The display name of an object. nameId is an id from the EntityData string table.
 */
public class ObjectName implements EntityComponent, PersistentComponent {

    private int nameId;

    protected ObjectName() {
    }

    public ObjectName( int nameId ) {
        this.nameId = nameId;
    }

    /**
     * Passing true adds the name to the string table when it is absent, so each new name gets an
     * id.
     */
    public static ObjectName create( String name, EntityData ed ) {
        return new ObjectName(ed.getStrings().getStringId(name, true));
    }

    public String getName( EntityData ed ) {
        return ed.getStrings().getString(nameId);
    }

    @Override
    public String toString() {
        // Prints the raw id, since no EntityData is at hand to resolve it.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("nameId", nameId)
                .toString();
    }
}
