/*
 * A value pair naming a fabric and one of its variations, with equality and hashing over both
 * fields. A null variation stands for every variation of that fabric when a FabricOption is
 * expanded.
 */
package zenratia.character;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Just a pair of fabric type and variation names.
 *
 */
public class FabricName {

    static Logger log = LoggerFactory.getLogger(FabricName.class);

    private String name;
    private String variation;
    
    /**
     * For reflective creation when fabric names are read from JSON.
     */
    private FabricName() {
    }   
    
    public FabricName( String name, String variation ) {
        this.name = name;
        this.variation = variation;
    }

    public String getName() {
        return name;
    }

    public String getVariation() {
        return variation;
    }
 
    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        FabricName other = (FabricName)o;
        
        if( !Objects.equals(this.name, other.name) ) {
            return false;
        }
        if( !Objects.equals(this.variation, other.variation) ) {
            return false;
        }
 
        return true;               
    }

    @Override   
    public int hashCode() {
        return Objects.hash(name, variation);
    }

    @Override
    public String toString() {
        // Prints as "name - variation", e.g. "wool - red"; a null variation prints as "null".
        return name + " - " + variation;
    }
}
