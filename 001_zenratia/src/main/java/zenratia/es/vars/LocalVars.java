/*
 * Reads and writes named int, long and string variables attached to an entity. Each variable is
 * its own entity carrying one variable component, whose parent is the owning entity and whose
 * nameId is the name's id in the entity data's string table. get hands out one LocalVars per
 * entity and EntityData pair from a weak-valued cache, so concurrent callers holding it share the
 * lock used in store. Stores find an existing variable entity by type, parent and name id and
 * overwrite its component, creating an entity only when none exists. Loads fall back to the
 * caller's default when the name or the variable is absent.
 */
package zenratia.es.vars;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Helper class that gets and sets variables local to an entity.
 */
public class LocalVars {

    static Logger log = LoggerFactory.getLogger(LocalVars.class);

    /**
     * Weak values let an instance be dropped once nothing else holds it; a later get then loads a
     * fresh one for the same key.
     */
    private static LoadingCache<InstanceKey,LocalVars> instances = CacheBuilder.newBuilder()
        .weakValues()
        .build(new CacheLoader<InstanceKey,LocalVars>() {
            @Override
               public LocalVars load( InstanceKey key ) {
                   return new LocalVars( key.entityId, key.ed );
               }
        });

    private EntityId entityId;
    private EntityData ed;

    protected LocalVars( EntityId entityId, EntityData ed ) {
        this.entityId = entityId;
        this.ed = ed;
    }

    public static LocalVars get( EntityId entityId, EntityData ed ) {
        return instances.getUnchecked(new InstanceKey(entityId, ed));
    }

    /**
     * Works for any component type declaring fields named parent and nameId; the raw types let one
     * helper serve the int, long and string variable classes.
     */
    public static ComponentFilter filter( Class componentType, EntityId parent, int nameId ) {
        ComponentFilter filter1 = Filters.fieldEquals( componentType, "parent", parent );
        ComponentFilter filter2 = Filters.fieldEquals( componentType, "nameId", nameId );
        return Filters.and( componentType, filter1, filter2 );
    }

    protected void store( int nameId, EntityComponent value ) {
        // The filter uses the value's runtime class, so an int and a string stored under the same
        // name live on separate entities.
        ComponentFilter filter = filter( value.getClass(), entityId, nameId );

        // Synchronized so that multiple threads storing the same variable
        // at the same time don't create several variables with the same
        // name/parent.
        synchronized( this ) {
            EntityId varId = ed.findEntity( filter, value.getClass() );
            // When a variable of this type and name already exists, its entity is reused and
            // setComponent replaces the old value; otherwise a new entity is made.
            if( varId == null ) {
                varId = ed.createEntity();
            }
            ed.setComponent( varId, value );
        }
    }

    protected EntityId findEntity( String name, Class componentType ) {
        // Passing false looks the name up without adding it; a negative id means the name was
        // never stored, so there is no variable to search for.
        int nameId = ed.getStrings().getStringId( name, false );
        if( nameId < 0 ) {
            return null;
        }
        ComponentFilter filter = filter( componentType, entityId, nameId );

        return ed.findEntity( filter, componentType );
    }

    public void storeInt( String name, int value ) {
        // Passing true adds the name to the string table when it is new, giving an id to key the
        // variable.
        int nameId = ed.getStrings().getStringId( name, true );
        store( nameId, new IntVariable( entityId, nameId, value ) );
    }

    /**
     * Returns defaultValue when the name is unknown or no IntVariable exists for it, e.g.
     * loadInt("kills", 0) on a fresh entity gives 0.
     */
    public int loadInt( String name, int defaultValue ) {
        EntityId varId = findEntity( name, IntVariable.class );
        if( varId == null )
            return defaultValue;
        IntVariable component = ed.getComponent( varId, IntVariable.class );
        return component.getValue();
    }

    public void storeString( String name, String value ) {
        int nameId = ed.getStrings().getStringId( name, true );
        store( nameId, new StringVariable( entityId, nameId, value ) );
    }

    public String loadString( String name, String defaultValue ) {
        EntityId varId = findEntity( name, StringVariable.class );
        if( varId == null )
            return defaultValue;
        StringVariable component = ed.getComponent( varId, StringVariable.class );
        return component.getValue();
    }

    public void storeLong( String name, long value ) {
        int nameId = ed.getStrings().getStringId( name, true );
        store( nameId, new LongVariable( entityId, nameId, value ) );
    }

    public long loadLong( String name, long defaultValue ) {
        EntityId varId = findEntity( name, LongVariable.class );
        if( varId == null )
            return defaultValue;
        LongVariable component = ed.getComponent( varId, LongVariable.class );
        return component.getValue();
    }

    /**
     * Keys the cache by entity id equality and by EntityData identity, so two different EntityData
     * objects never share a LocalVars.
     */
    private static class InstanceKey {
        private EntityId entityId;
        private EntityData ed;

        public InstanceKey( EntityId entityId, EntityData ed ) {
            this.entityId = entityId;
            this.ed = ed;
        }

        @Override
           public boolean equals( Object o ) {
               if( o == this )
                   return true;
               if( o == null || o.getClass() != getClass() )
                   return false;
               InstanceKey other = (InstanceKey)o;
               if( other.ed != this.ed )
                   return false;
               if( !Objects.equals( other.entityId, this.entityId ) )
                   return false;
               return true;
           }

        @Override
           public int hashCode() {
               // Hashes on the entity id only; keys for the same entity under different EntityData
               // share a bucket and equals tells them apart.
               return this.entityId.hashCode();
           }
    }
}
