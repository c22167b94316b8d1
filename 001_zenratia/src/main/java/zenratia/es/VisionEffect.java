/*
 * Component that names a visual effect by an integer index together with the block location where
 * the effect began. FX_PORTAL_BLINDNESS is one such index. It behaves as a plain value: two
 * instances are equal only when both index and start location match.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3i;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Specifies a visual effect by index along with the location
 *  where it started.
 */
public class VisionEffect implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(VisionEffect.class);

    public static final int FX_PORTAL_BLINDNESS = 1;
    
    private int index;
    private Vec3i startLocation;
 
    protected VisionEffect() {
    }
 
    public VisionEffect( int index, Vec3i startLocation ) {
        this.index = index;
        this.startLocation = startLocation; 
    }

    public int getIndex() {
        return index;
    }
    
    public Vec3i getStartLocation() {
        return startLocation;
    }
 
    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        } else if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        VisionEffect other = (VisionEffect)o;
        // Objects.equals lets a null start location match another null one.
        if( !Objects.equals(other.startLocation, startLocation) ) {
            return false;
        }
        return other.index == index; 
    }

    @Override
    public int hashCode() { 
        // Hashes the index only. Objects that are equal share an index and so still get the same
        // hash, while effects that differ only by location hash alike.
        return Objects.hash(index);
    }

    @Override
    public String toString(){ 
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("index", index)
                .add("startLocation", startLocation)
                .toString();
    }
}
