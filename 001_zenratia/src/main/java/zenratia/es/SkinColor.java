/*
 * Persistent entity component that stores one character's skin color as a single packed ARGB int.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * A character's skin color as packed ARGB.
 */
public class SkinColor implements EntityComponent, PersistentComponent {

    private int colorArgb;

    protected SkinColor() {
    }

    public SkinColor( int colorArgb ) {
        this.colorArgb = colorArgb;
    }

    public int getColorArgb() {
        return colorArgb;
    }

    @Override
    public String toString() {
        // Integer.toHexString prints the int as unsigned and drops leading zeros, so 0xFF00FF00
        // shows as ff00ff00 and 0x00FF0000 shows as ff0000.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("colorArgb", Integer.toHexString(colorArgb))
                .toString();
    }
}
