/*
 * Holds one named long value owned by a parent entity; this is the long counterpart that LocalVars
 * stores and finds by parent and name id. The name itself lives in the EntityData string table, so
 * getName and toString(ed) can resolve it only when given an EntityData, and the plain toString
 * prints the numeric nameId instead.
 */
package zenratia.es.vars;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongVariable implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger( LongVariable.class );

    private EntityId parent;
    private int nameId;
    private long value;

    protected LongVariable() {
    }

    public LongVariable( EntityId parent, int nameId, long value ) {
        this.parent = parent;
        this.nameId = nameId;
        this.value = value;
    }

    /**
     * Builds the same parent plus nameId match that LocalVars.filter builds, but typed for
     * LongVariable.
     */
    public static ComponentFilter<LongVariable> filter( EntityId parent, int nameId ) {
        ComponentFilter<LongVariable> filter1 = Filters.fieldEquals( LongVariable.class, "parent", parent );
        ComponentFilter<LongVariable> filter2 = Filters.fieldEquals( LongVariable.class, "nameId", nameId );
        return Filters.and( LongVariable.class, filter1, filter2 );
    }

    public EntityId getParent() {
        return parent;
    }

    public int getNameId() {
        return nameId;
    }

    public String getName( EntityData ed ) {
        // A nameId of -1 is treated as no name and yields null without consulting the string
        // table.
        if( nameId == -1 )
            return null;
        return ed.getStrings().getString( nameId );
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return toString( null );
    }

    public String toString( EntityData ed ) {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper( getClass().getSimpleName() );
        helper.add( "parent", parent );
        if( ed == null )
            helper.add( "nameId", nameId );
        else
            helper.add( "name", getName( ed ) );
        helper.add( "value", value );
        return helper.toString();
    }
}
