/*
 * Identifies one culture by category, name and the classpath resource of its nameset, and gives a
 * total order and value equality over those three fields. CultureManager builds its culture list
 * from these and uses the resource to fetch a NameGenerator. CulturalInfluence breaks distance
 * ties with this ordering.
 */
package zenratia.world.name;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Provides the basic info about the culture.  Ultimately
 *  the name generation resource may change to something
 *  unique to this culture... but for now each culture is
 *  just a name for a name generation resource.
 *
 */
public class CultureType implements Comparable<CultureType> {

    static Logger log = LoggerFactory.getLogger(CultureType.class);

    private String category;
    private String name;
    private String resource;

    private CultureType() {
    }
    
    public CultureType( String category, String name, String resource ) {
        this.category = category;
        this.name = name;
        this.resource = resource;
    }

    /**
     * Compares category, then name, then resource, which matches equals, so sorted and hashed sets
     * agree on duplicates. Any null field, as the private constructor leaves them, makes this
     * throw NullPointerException.
     */
    @Override
    public int compareTo( CultureType other ) {
        int test = category.compareTo(other.category);
        if( test != 0 )
            return test;
        test = name.compareTo(other.name);
        if( test != 0 )
            return test;            
        test = resource.compareTo(other.resource);
        if( test != 0 )
            return test;            
        return 0;
    }
    
    public String getCategory() {
        return category;
    }
    
    /**
     * Returns the name field, for example "lang3" for a type built by CultureManager.
     */
    public String getType() {
        return name;
    }
    
    public String getResource() {
        return resource;
    }
    
    // We overrode equals()...
    @Override
    public int hashCode() {
        return Objects.hash( category, name, resource );
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        CultureType other = (CultureType)o;
        if( !Objects.equals(other.category, category) )
            return false;
        if( !Objects.equals(other.name, name) )
            return false;
        if( !Objects.equals(other.resource, resource) )
            return false;
        return true;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
        
                    .add( "category", category )
                    .add( "name", name )
                    .add( "resource", resource )
                    .toString();
    }        
}
