/*
 * Holds a shape's type and variation as an immutable pair that compares and hashes by both
 * strings, so separately built instances act as the same key in the transform maps.
 */
package zenratia.fabric;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwatchName implements Serializable {

    static Logger log = LoggerFactory.getLogger(SwatchName.class);

    private static final long serialVersionUID = 42L;

    private final String type;
    private final String variation;

    public SwatchName( String type, String variation ) {
        this.type = type;
        this.variation = variation;
    }

    public String getType() {
        return type;
    }

    public String getVariation() {
        return variation;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        // The exact class check means no subclass instance equals a SwatchName.
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        SwatchName other = (SwatchName)o;
        // Objects.equals lets either field be null on both sides.
        if( !Objects.equals(other.type, type) ) {
            return false;
        }
        if( !Objects.equals(other.variation, variation) ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, variation);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("type", type)
                .add("variation", variation)
                .toString();
    }
}
