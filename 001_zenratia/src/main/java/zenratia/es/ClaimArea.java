/*
 * Entity component for a claimed rectangle on the horizontal x/z plane, with a stored vertical
 * depth and height. The constructor sorts the two corners into min and max. It also derives a zone
 * id from the zone-grid cell under the rectangle's middle, so that zoneFilter can fetch only the
 * claims filed under one cell. No method alters an instance: changeBounds, moveCorner, changeDepth
 * and changeHeight each build a new area, which also recomputes the zone id. The containment and
 * intersection tests ignore y and treat bounds as inclusive.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import zenratia.GameConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Defines a claim area.
 *
 */
public class ClaimArea implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(ClaimArea.class);

    /**
     * Maps a world position to the cell id stored in zoneId; the static calculateZoneId helpers
     * use this same grid, so their ids can be matched against stored ones.
     */
    private static final Grid ZONE_GRID = GameConstants.LARGE_OBJECT_GRID;
    
    private Vec3i min;
    private Vec3i max;
    /**
     * Stored as shorts, so int arguments are narrowed and values outside -32768..32767 wrap; the
     * two-corner constructor passes -1 for both.
     */
    private short depth;    
    private short height;
    /**
     * Holds a single cell id, even when the rectangle spans several grid cells.
     */
    private long zoneId;
    
    private ClaimArea() {
    }   
    
    public ClaimArea( Vec3i min, Vec3i max ) {
        this(min, max, -1, -1);
    }
    
    public ClaimArea( Vec3i min, Vec3i max, int depth, int height ) {
        // Just make sure we have min and max set properly
        this.min = new Vec3i(Math.min(min.x, max.x), Math.min(min.y, max.y), Math.min(min.z, max.z));
        this.max = new Vec3i(Math.max(min.x, max.x), Math.max(min.y, max.y), Math.max(min.z, max.z));
         
        this.depth = (short)depth; 
        this.height = (short)height;

        // We just need any old location... so use the middle
        int xMid = this.min.x + (this.max.x - this.min.x) / 2;
        int zMid = this.min.z + (this.max.z - this.min.z) / 2;
        // The zone cell sits at the horizontal midpoint of the sorted corners, e.g. x 0 to 9 gives
        // 0 + 9/2 = 4.
        this.zoneId = ZONE_GRID.worldToId(xMid, this.min.y, zMid);        
    }

    public static long calculateZoneId( Vec3d loc ) {
        return ZONE_GRID.worldToId(loc);
    }

    public static Grid getZoneGrid() {
        return ZONE_GRID;
    }
    
    public static long calculateZoneId( Vec3i loc ) {
        return ZONE_GRID.worldToId(loc.x, loc.y, loc.z);
    }

    public static long calculateZoneId( double x, double y, double z ) {
        return ZONE_GRID.worldToId(x, y, z);
    }

    public static ComponentFilter<ClaimArea> zoneFilter( long zoneId ) {
        return Filters.fieldEquals(ClaimArea.class, "zoneId", zoneId);
    }

    /**
     * Keeps depth and height; the new corners are sorted again and the zone id is recomputed.
     */
    public ClaimArea changeBounds( Vec3i min, Vec3i max ) {
        return new ClaimArea(min, max, depth, height); 
    }

    /**
     * Any min or max coordinate equal to the dragged corner's x or z takes the new value, and y is
     * left alone. With min (0,0,0) and max (10,0,10), moving (10,0,0) to (12,0,-2) sets max.x to
     * 12 and min.z to -2, giving min (0,0,-2) and max (12,0,10).
     */
    public ClaimArea moveCorner( Vec3i from, Vec3i to ) {
        Vec3i newMin = min.clone();
        Vec3i newMax = max.clone();

        // Each coordinate is compared on its own, so a from point that is not a real corner can
        // still shift a single edge.
        if( newMin.x == from.x ) {
            newMin.x = to.x;
        }
        if( newMin.z == from.z ) {
            newMin.z = to.z;
        }
        if( newMax.x == from.x ) {
            newMax.x = to.x;
        }
        if( newMax.z == from.z ) {
            newMax.z = to.z;
        }
        return new ClaimArea(newMin, newMax, depth, height); 
    }

    public ClaimArea changeDepth( int depth ) {
        return new ClaimArea(min, max, depth, height); 
    }
    
    public ClaimArea changeHeight( int height ) {
        return new ClaimArea(min, max, depth, height); 
    }

    /**
     * Bounds are inclusive at both ends: with min.x 0 and max.x 9, x values 0 and 9 are inside and
     * 10 is not.
     */
    public boolean contains( Vec3i loc ) {
        if( log.isDebugEnabled() ) {
            log.debug("contains(" + loc + ") min:" + min + "  max:" + max);
        }
        // The claim is on the horizontal plane only and as such
        // we should ignore the y value for loc and consider
        // it infinite up and down.
        if( loc.x < min.x || loc.z < min.z )
            return false;
        if( loc.x > max.x || loc.z > max.z )
            return false;                
        return true;
    } 
 
    /**
     * Flooring maps a position to the block that holds it, so x 9.7 counts as 9 and x -0.2 as -1.
     */
    public boolean contains( Vec3d loc ) {
        return contains(loc.floor());
    } 
    
    /**
     * Areas that only share an edge count as intersecting, since touching bounds pass all four
     * tests; a null area never intersects.
     */
    public boolean intersects( ClaimArea area ) {
        if( area == null ) {
            return false;
        }
        
        if( area.max.x < this.min.x )
            return false;
        if( area.max.z < this.min.z )
            return false;
        if( area.min.x > this.max.x )
            return false;            
        if( area.min.z > this.max.z )
            return false;
        
        return true;    
    }    
    
    /**
     * Difference of the max and min bounds, e.g. x from 0 to 9 gives 9; it is 0 when both corners
     * share that coordinate.
     */
    public int getSizeX() {
        return max.x - min.x; 
    }
    
    public int getSizeZ() {
        return max.z - min.z; 
    }    
    
    /**
     * Product of the two sizes, so an area whose corners share an x or a z value reports 0.
     */
    public int getArea() {
        return getSizeX() * getSizeZ();
    }    

    public Vec3i getMin() {
        return min;
    }
 
    public Vec3i getMax() {
        return max;
    }
    
    public short getDepth() {
        return depth;
    }

    public short getHeight() {
        return height;
    }

    public long getZoneId() {
        return zoneId;
    }
 
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("min", min)
                .add("max", max)
                .add("depth", depth)
                .add("height", height)
                .add("zoneId", zoneId)
                .toString();
    }
     
}
