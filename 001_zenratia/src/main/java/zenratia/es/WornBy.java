/*
 * Component that links a worn entity to the entity wearing it and to the layer it sits on. filter
 * builds an entity-system query for everything worn by one target. changeLayer returns a new
 * component for the same target instead of altering this one. Equality and hashing cover target,
 * layer and shell together.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Stores the entity ID of the entity this one is worn by,
 *  along with the layer it is worn on.
 */
public class WornBy implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(WornBy.class);

    private EntityId target;
    private byte layer;
    private byte shell;
    
    /**
     * FieldSerializer, which ClientComponents registers for this class, uses this constructor to
     * create an instance before filling its fields.
     */
    private WornBy() {
    }
 
    /**
     * Only the low 8 bits of layer are kept, so a layer of 257 is stored as 1.
     */
    public WornBy( EntityId target, int layer ) {
        this.target = target;
        this.layer = (byte)(layer & 0xff);
    }

    /**
     * Compares the target field by equality, so the filter finds every entity whose WornBy points
     * at the given target.
     */
    public static ComponentFilter<WornBy> filter( EntityId target ) {
        return Filters.fieldEquals(WornBy.class, "target", target);
    }

    public WornBy changeLayer( int layer ) {
        return new WornBy(target, layer);
    }

    public EntityId getTarget() {
        return target;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        } else if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        WornBy other = (WornBy)o;
        if( !Objects.equals(target, other.target) ) {
            return false;
        }
        if( other.layer != layer ) {
            return false;    
        }
        if( other.shell != shell ) {
            return false;    
        }
        return true;
    }

    @Override
    public int hashCode() { 
        return Objects.hash(target, layer, shell);
    }

    @Override
    public String toString(){ 
        return MoreObjects.toStringHelper(getClass().getSimpleName()) 
                      .add("target", target)
                      .add("layer", layer)
                      .add("shell", shell)
                      .toString();
    }
}
