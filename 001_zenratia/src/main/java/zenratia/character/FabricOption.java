/*
 * Describes one fabric slot of a clothing template: its name, the fabric it targets and the
 * fabrics allowed to fill it. expand rewrites the allowed list so that each entry without a
 * variation becomes one entry per variation that FabricTypeIndex reports, keeping the original
 * order. Equality compares all three fields, while hashing uses only name and target.
 */
package zenratia.character;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import zenratia.fabric.FabricType;
import zenratia.fabric.FabricTypeIndex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A fabric option for a clothing template.  Basically,
 *  a name, target fabric, and a list of fabrics to choose from.
 *
 */
public class FabricOption {

    static Logger log = LoggerFactory.getLogger(FabricOption.class);

    private String name;
    private FabricName targetFabric;
    /**
     * expand replaces this list rather than editing it, so a reference taken from getFabrics
     * before expand keeps the old entries.
     */
    private List<FabricName> fabrics; 
    
    private FabricOption() {
    }   
    
    public FabricOption( String name, FabricName targetFabric ) {
        this.name = name;
        this.targetFabric = targetFabric;
        this.fabrics = new ArrayList<>();           
    }

    public String getName() {
        return name;
    }

    public FabricName getTargetFabric() {
        return targetFabric;
    }
    
    public List<FabricName> getFabrics() {
        return fabrics;
    }

    /**
     *  For any fabrics listed without a variation, get all variations
     *  and put each into the list individually.
     */
    public void expand() {
        // For entries [(wool, null), (silk, red)], where wool has the variations plain and dyed,
        // the result is [(wool, plain), (wool, dyed), (silk, red)].
        List<FabricName> list = new ArrayList<>();
        for( FabricName fabric : fabrics ) {
            // Entries that already have a variation pass through unchanged and keep their
            // position.
            if( fabric.getVariation() != null ) {
                list.add(fabric);
                continue;
            }
            // A fabric whose lookup yields no variations is dropped from the new list.
            for( FabricType type : FabricTypeIndex.getVariations(fabric.getName()) ) {
                list.add(new FabricName(type.getName(), type.getVariation()));
            }
        }
        fabrics = list;
    }

    @Override   
    public int hashCode() {
        return Objects.hash(name, targetFabric);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        FabricOption other = (FabricOption)o;
        
        if( !Objects.equals(this.name, other.name) ) {
            return false;
        }
        if( !Objects.equals(this.targetFabric, other.targetFabric) ) {
            return false;
        }
        if( !Objects.equals(this.fabrics, other.fabrics) ) {
            return false;
        }
 
        return true;               
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("targetFabric", targetFabric)
                .toString();
    }
    
}
