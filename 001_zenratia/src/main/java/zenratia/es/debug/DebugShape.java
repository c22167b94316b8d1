/*
 * Persistent entity component describing a shape to draw for debugging, as a kind string and a
 * Vec3d size.
 */
package zenratia.es.debug;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;

/**
 * A shape drawn for debugging: its kind (for example "box") and size.
 */
public class DebugShape implements EntityComponent, PersistentComponent {

    private String type;
    private Vec3d size;

    protected DebugShape() {
    }

    public DebugShape( String type, Vec3d size ) {
        this.type = type;
        this.size = size;
    }

    @Override
    public String toString() {
        // type and size print through their own toString, and a null value prints as null.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("type", type)
                .add("size", size)
                .toString();
    }
}
