/*
 * Holds one clothing recipe: a name, an info name and the fabric options that can fill it, where
 * each option owns its own list of fabric choices. Calling expand pushes expansion down into every
 * option, so fabrics listed without a variation are replaced by their concrete variations.
 * Ordering and hashing use only the name and info name, while equality also compares the option
 * lists.
 */
package zenratia.character;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A template for generating clothing: a name, an info name
 *  and a list of fabric options.
 *
 */
public class ClothingTemplate implements Comparable<ClothingTemplate> {

    static Logger log = LoggerFactory.getLogger(ClothingTemplate.class);

    private String name;
    private String infoName;

    /**
     * The live list is returned by getOptions, so callers add options through it.
     */
    private List<FabricOption> options;
    
    /**
     * The no-argument form is for reflective creation, such as Gson reading templates from JSON;
     * all fields then come from the data.
     */
    private ClothingTemplate() {
    }   
    
    public ClothingTemplate( String name, String infoName ) {
        this.name = name;
        this.infoName = infoName;
        this.options = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getInfoName() {
        return infoName;
    }
    
    public List<FabricOption> getOptions() {
        return options;
    }

    /**
     * Replaces the fabric list inside each option; the options list itself and its order stay the
     * same.
     */
    public void expand() {
        for( FabricOption option : options ) {
            option.expand();
        }
    }

    @Override
    public int compareTo( ClothingTemplate template ) {
        // Sorts by name first, then by info name; options never affect order, so two templates
        // that differ only in options compare as 0.
        int test;
  
        test = name.compareTo(template.name);
        if( test != 0 ) {
            return test;
        } 

        test = infoName.compareTo(template.infoName);
        if( test != 0 ) {
            return test;
        } 
 
        return 0;         
    }
    
    @Override   
    public int hashCode() {
        return Objects.hash(name, infoName);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        ClothingTemplate other = (ClothingTemplate)o;
        
        if( !Objects.equals(this.name, other.name) ) {
            return false;
        }
        if( !Objects.equals(this.infoName, other.infoName) ) {
            return false;
        }
        // Options count for equality but not for hashCode; equal objects still share a hash,
        // because name and info name must match as well.
        if( !Objects.equals(this.options, other.options) ) {
            return false;
        }
 
        return true;               
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("infoName", infoName)
                .toString();
    }
    
}
