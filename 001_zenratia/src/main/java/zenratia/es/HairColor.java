/*
 * Entity component holding a hair color as one packed ARGB int, returned unchanged by its getter.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * A character's hair color as packed ARGB.
 */
public class HairColor implements EntityComponent, PersistentComponent {

    private int colorArgb;

    protected HairColor() {
    }

    public HairColor( int colorArgb ) {
        this.colorArgb = colorArgb;
    }

    public int getColorArgb() {
        return colorArgb;
    }

    @Override
    public String toString() {
        // Integer.toHexString drops leading zeros, so 0x0000FF prints as ff, while opaque white
        // 0xFFFFFFFF prints as ffffffff.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("colorArgb", Integer.toHexString(colorArgb))
                .toString();
    }
}
