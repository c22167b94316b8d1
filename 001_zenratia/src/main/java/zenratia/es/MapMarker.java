package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;

/**
 * A marker shown on the map: its type, the radius in blocks it covers, and its location. typeId
 * is an id from the EntityData string table.
 */
public class MapMarker implements EntityComponent, PersistentComponent {

    private int typeId;
    private int radius;
    private Vec3d location;

    protected MapMarker() {
    }

    public MapMarker( int typeId, int radius, Vec3d location ) {
        this.typeId = typeId;
        this.radius = radius;
        this.location = location;
    }

    public static MapMarker create( String type, int radius, Vec3d location, EntityData ed ) {
        return new MapMarker(ed.getStrings().getStringId(type, true), radius, location);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", typeId)
                .add("radius", radius)
                .add("location", location)
                .toString();
    }
}
