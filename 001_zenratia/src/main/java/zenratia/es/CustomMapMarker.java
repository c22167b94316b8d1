/*
 * Entity component storing a named marker at one map location; the name and point are held as
 * given and appear only in the debug string.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;

/**
 * A marker a player placed on the map.
 */
public class CustomMapMarker implements EntityComponent, PersistentComponent {

    private String name;
    private Vec3d location;

    protected CustomMapMarker() {
    }

    /**
     * The location reference is kept without copying it.
     */
    public CustomMapMarker( String name, Vec3d location ) {
        this.name = name;
        this.location = location;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("location", location)
                .toString();
    }
}
