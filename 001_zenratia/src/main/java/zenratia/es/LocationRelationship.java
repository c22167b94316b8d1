/*
 * Entity component linking a source entity to a Vec3d location, plus a static filter that finds
 * the components whose source matches a given entity; only the location has a getter.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Vec3d;

/**
 * Ties the source entity to a location, for example an agent's home.
 */
public class LocationRelationship implements EntityComponent, PersistentComponent {

    private EntityId source;
    private Vec3d location;

    protected LocationRelationship() {
    }

    public LocationRelationship( EntityId source, Vec3d location ) {
        this.source = source;
        this.location = location;
    }

    /**
     * Matches by the field name "source".
     */
    public static ComponentFilter<LocationRelationship> sourceFilter( EntityId source ) {
        // The filter finds the field by the name source, so this string must change together with
        // the field; the match is by equality, so any id equal to the given source matches.
        return Filters.fieldEquals(LocationRelationship.class, "source", source);
    }

    public Vec3d getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("source", source)
                .add("location", location)
                .toString();
    }
}
