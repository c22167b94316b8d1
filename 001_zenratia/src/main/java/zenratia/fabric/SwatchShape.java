/*
 * Describes one concrete swatch: a type and variation name, an edge mask built from Direction bit
 * masks, and a packed 32x32 RGBA byte buffer set later through updateData. getPixel decodes one
 * texel of that buffer into a ColorRGBA. Equality and hashing cover the buffer contents as well as
 * the names and mask.
 */
package zenratia.fabric;

import com.google.common.base.MoreObjects;
import com.jme3.math.ColorRGBA;
import com.simsilica.mblock.Direction;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwatchShape implements Serializable {

    static Logger log = LoggerFactory.getLogger(SwatchShape.class);
    
    private static final long serialVersionUID = 42L;

    private String type;
    private String variation;
    private int edgeMask;    
    private byte[] data;

    /**
     * Leaves every field at its default: null names, mask 0 and no data.
     */
    private SwatchShape() {
    }

    public SwatchShape( String type, String variation, int edgeMask ) {
        this.type = type;
        this.variation = variation;
        this.edgeMask = edgeMask;
    }

    public String getType() {
        return type;
    }

    public String getVariation() {
        return variation;
    }

    public SwatchName getName() {
        return new SwatchName(type, variation);
    }

    public int getEdgeMask() {
        return edgeMask;
    }

    /**
     * For type edge, variation top and mask 11 this gives edge-top-b.
     */
    public String getFullName() {
        return type + "-" + variation + "-" + Integer.toHexString(edgeMask);
    }

    public void updateData( byte[] data ) {
        this.data = data;
    } 

    public byte[] getData() {
        return data;
    }

    /**
     * ORs the bit mask of each direction; repeated directions change nothing and no arguments give
     * 0.
     */
    public static int dirsToMask( Direction... dirs ) {
        int result = 0;
        for( Direction d : dirs ) {
            result |= d.getBitMask();
        }
        return result;
    }

    public ColorRGBA getPixel( int x, int y, ColorRGBA store ) {
        // Four bytes per texel in rows of 32, so (x 1, y 2) starts at byte ((2 * 32) + 1) * 4 =
        // 260.
        int index = ((y * 32) + x) * 4;
        if( data == null ) {
            log.error("getPixel() has null data:" + toString());
        }
        // & 0xff turns the signed byte back into 0..255 before scaling to 0..1.
        store.r = (data[index++] & 0xff) / 255f;
        store.g = (data[index++] & 0xff) / 255f;
        store.b = (data[index++] & 0xff) / 255f;
        store.a = (data[index++] & 0xff) / 255f;
        
        return store;        
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        SwatchShape other = (SwatchShape)o;
        if( other.edgeMask != edgeMask ) {
            return false;
        }
        if( !Objects.equals(other.type, type) ) {
            return false;
        }
        if( !Objects.equals(other.variation, variation) ) {
            return false;
        }
        // Because data takes part in equality and hashing, a shape's hash changes once updateData
        // sets or replaces its bytes.
        if( !Arrays.equals(other.data, data) ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, variation, edgeMask, Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .omitNullValues()
                .add("type", type)
                .add("variation", variation)
                .add("edgeMask", "0b" + Integer.toBinaryString(edgeMask))
                .toString();
    }
}
