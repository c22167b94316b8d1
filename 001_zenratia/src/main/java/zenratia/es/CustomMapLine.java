/*
 * Entity component storing a line on the map as a start point and an end point; it holds and
 * prints them and offers no getters.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;

/**
 * A line a player drew on the map.
 */
public class CustomMapLine implements EntityComponent, PersistentComponent {

    private Vec3d start;
    private Vec3d end;

    protected CustomMapLine() {
    }

    /**
     * Stores the two Vec3d references without copying them, and either may be null.
     */
    public CustomMapLine( Vec3d start, Vec3d end ) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("start", start)
                .add("end", end)
                .toString();
    }
}
