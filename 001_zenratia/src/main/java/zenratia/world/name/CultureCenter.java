/*
 * Records where a culture is centered and which CultureType it is, with an optional radius that
 * may be null. The fields have no setters. Equality and hashing cover all three fields
 * null-safely, so centers with the same type, location and radius match as map values or set
 * members.
 */
package zenratia.world.name;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3i;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Describes the center of a culture and its
 *  optional radius of influence.
 *
 */
public class CultureCenter {

    static Logger log = LoggerFactory.getLogger(CultureCenter.class);

    private CultureType type;
    private Vec3i location;
    /**
     * Null means no radius was given; CultureManager creates every center this way.
     */
    private Double radius;

    private CultureCenter() {
    }
    
    public CultureCenter( CultureType type, Vec3i location, Double radius ) {
        this.type = type;
        this.location = location;
        this.radius = radius;
    }
    
    public CultureType getType() {
        return type;
    }
    
    public Vec3i getLocation() {
        return location;
    }
    
    public Double getRadius() {
        return radius;
    }
    

    @Override
    public int hashCode() {
        return Objects.hash( type, location, radius );
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        // Compares exact classes, so an instance of a subclass never equals a plain CultureCenter,
        // even when its fields match.
        if( o == null || o.getClass() != getClass() )
            return false;
        CultureCenter other = (CultureCenter)o;
        if( !Objects.equals(other.type, type) )
            return false;
        if( !Objects.equals(other.location, location) )
            return false;
        if( !Objects.equals(other.radius, radius) )
            return false;
        return true;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
        
                    .add( "type", type )
                    .add( "location", location )
                    .add( "radius", radius )
                    .toString();
    }        
}
