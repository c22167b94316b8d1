package zenratia.world.town;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.TileId;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import zenratia.world.tile.Feature;
import zenratia.world.tile.FeatureId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Identifies a point of interest made up of a set of inserted children.
 *
 */
public class PointOfInterest implements Feature<PointOfInterest>, Serializable {

   static Logger log = LoggerFactory.getLogger( PointOfInterest.class );

    private static final long serialVersionUID = 42L;

    private FeatureId<PointOfInterest> id;
    private String type;
    private Vec3i location;
    private int radius;
    private InsertInfo[] children;

    // Used for the chunks mapping
    private Set<TileId> affectedTiles = new HashSet<>();

    public PointOfInterest( long id, String type, InsertInfo... children ) {
        this.id = FeatureId.create(PointOfInterest.class, id);
        this.type = type;
        this.children = children;
        if( children == null )
            throw new IllegalArgumentException("Must have at least one child.");

        // Location is the center of the children's range.
        Vec3i min = new Vec3i();
        Vec3i max = new Vec3i();
        // Integer midpoint of the children's bounding box.
        this.location = calculateRange(children, min, max);

        // Limited because of the chunk/sedectile->tile relationship
        if( max.x - min.x > 512 || max.z - min.z > 512  )
            throw new UnsupportedOperationException( "Points of interest cannot be more than half a tile size, min:" + min + " max:" + max );

        // The radius is actually only half of the maximum size since
        // the ranges are used to determine overlap... and this is always
        // in the radius sense.
        radius = Math.max( max.x - min.x, max.z - min.z ) / 2;

        // These 4 tiles represent the 4 corners of the POI and are used to
        // determine which sedectile owns it.  We only care about the XZ.
        affectedTiles.add(TileId.fromWorld(min.x, location.y, min.z));
        affectedTiles.add(TileId.fromWorld(max.x, location.y, min.z));
        affectedTiles.add(TileId.fromWorld(min.x, location.y, max.z));
        affectedTiles.add(TileId.fromWorld(max.x, location.y, max.z));

        if( log.isTraceEnabled() ){
            log.trace("poi:" + this + " affectedTile:" + affectedTiles);
        }
    }

    public static Vec3i calculateRange( InsertInfo[] children, Vec3i min, Vec3i max ) {
        min.set( Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE );
        max.set( Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE );
        for( InsertInfo child : children ) {
            min.minLocal(child.getLocation());
            // Max is each child's location plus its size; a child at (10,0,10) with size (4,4,4)
            // reaches (14,4,14).
            max.maxLocal(child.getLocation().add(child.getSize()));
        }
        Vec3i size = max.subtract(min);
        // With min 0 and max 15 the size is 15 and the center is 7, since integer division
        // truncates.
        return new Vec3i(min).add(size.x / 2, size.y / 2, size.z / 2);
    }

    public String getType() {
        return type;
    }

    public Vec3i getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }

    public InsertInfo[] getChildren() {
        return children;
    }

    public boolean intersects( SedectileId sedectileId ) {

        // If the tile that contains an affected position also has a
        // matching sedectile id then we don't know for sure that it
        // intersects but for generation sake we can assume that it does.

        for( TileId id : getAffectedTiles() ) {
            // Only the numeric ids are compared.
            if( id.getSedectileId().getId() == sedectileId.getId() )
                return true;
        }
        return false;
    }

    public boolean intersects( PointOfInterest other ) {
        // Comparing squared values avoids a square root. The distance includes y, and the strict <
        // means circles that only touch do not intersect.
        double threshold = radius + other.radius;
        threshold *= threshold;
        double dSq = location.distanceSq(other.location);
        return dSq < threshold;
    }

    public boolean intersects( Vec3i point, int range ) {
        double threshold = radius + range;
        threshold *= threshold;
        double dSq = location.distanceSq(point);
        return dSq < threshold;
    }

    public boolean contains( Vec3d point ) {
        // This is a square XZ test with inclusive bounds that ignores y, unlike intersects(),
        // which uses a round 3D distance.
        double x = Math.abs(point.x - location.x);
        double z = Math.abs(point.z - location.z);

        return (x <= radius && z <= radius);
    }

    public boolean contains( Vec3i point ) {
        double x = Math.abs(point.x - location.x);
        double z = Math.abs(point.z - location.z);

        return (x <= radius && z <= radius);
    }

    @Override
    public FeatureId<PointOfInterest> getFeatureId() {
        return id;
    }

    @Override
    public Collection<TileId> getAffectedTiles() {
        return affectedTiles;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id:" + id + ", type:" + type
                + ", location:" + location
                + ", radius:" + radius
                + "]@" + System.identityHashCode(this);
    }
}
