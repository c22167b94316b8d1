package zenratia.world.tile;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The larger index of terrain regions for some local area.  All
 *  regions have their locations represented.
 *
 */
public class LocalRegionIndex {

    static Logger log = LoggerFactory.getLogger( LocalRegionIndex.class );

    public static final int SIZE = 128;

    private SedectileId sedectileId;
    private RegionIndexType indexType;

    /**
     * One entry per cell, SIZE*SIZE = 16384 in all. A cell whose type is -1 stays null, so
     * getRegion() can return null even after initialize().
     */
    private LocalRegion[] array = new LocalRegion[SIZE*SIZE];

    private Map<Integer,LocalRegion> idIndex = new HashMap<>();

    private boolean initialized;
    
    public LocalRegionIndex( SedectileId sedectileId, RegionIndexType indexType ) {
        this.sedectileId = sedectileId;
        this.indexType = indexType;
    }
    
    public boolean isInitialized() {
        return initialized;
    }
    /**
     * Row-major with x varying fastest, e.g. (3, 2) -> 2*128 + 3 = 259. There is no bounds check,
     * so an x outside 0..127 lands in a neighboring row.
     */
    private int index( int x, int z ) {
        return z * SIZE + x;
    }
    
    public SedectileId getSedectileId() {
        return sedectileId;
    }
    
    public RegionIndexType getIndexType() {
        return indexType;
    }

    public LocalRegion getRegion( int x, int z ) {
        return array[index(x,z)];
    }
    
    /**
     * Returns the map's live view, so it reflects later merges and renumbering.
     */
    public Collection<LocalRegion> getRegions() {
        return idIndex.values();
    }
        
    /**
     * The lower ID always survives. Every cell of the absorbed region is repointed and its ID is
     * dropped, so the array and idIndex never refer to a region that no longer exists.
     */
    protected LocalRegion mergeRegions( LocalRegion region1, LocalRegion region2 ) {
        if( region1 == region2 ) {
            log.warn( "Merged regions are the same" );
            return region1;
        }

        // Merge the region with the higher ID into the one with the lower ID.
        LocalRegion replace;
        LocalRegion with;
        if( region1.getLocalId() < region2.getLocalId() ) {
            replace = region2;
            with = region1;
        } else if( region1.getLocalId() > region2.getLocalId() ) {
            replace = region1;
            with = region2;
        } else {
            throw new IllegalArgumentException( "Different regions have the same ID, region1:" + region1
                                                                     + ", region2:" + region2 );
        }

        // Steamroll the replacements
        with.addAllPoints( replace.getPoints() );
        // After this loop no cell holds 'replace', which is why removing it from idIndex below is
        // enough.
        for( Vec3i p : replace.getPoints() ) {
            array[index(p.x, p.z)] = with;
        }

        // We no longer want the replacement
        idIndex.remove( replace.getLocalId() );
        
        return with;
    }
    
    protected LocalRegion createRegion( int localId, int type ) {
        LocalRegion region = new LocalRegion( sedectileId, localId, type );
        idIndex.put( localId, region );
        return region;
    }
        
    /**
     * Labels connected cells of equal type in a single scan. Each cell looks only at its left and
     * upper neighbors, and merges join regions that meet from two sides. types is indexed [x][z].
     */
    public void initialize( SedectileData tile ) {
        int count = SIZE;
        int[][] types = indexType.createTypes(tile);
 
        int nextRegionId = 0;
         
        LocalRegion lastRegion = null;
        
        // First pass over the top row, where only the left neighbor matters
        for( int x = 0; x < count; x++ ) {
            int type = types[x][0];
            
            // -1 marks a point that belongs to no region
            if( type == -1 ) {
                // break the region
                lastRegion = null; 
                continue;
            }
            
            // Along the first row a new region starts whenever the type changes or after a -1
            // cell.
            if( lastRegion == null || lastRegion.getType() != type ) {
                lastRegion = createRegion( nextRegionId++, type );
            } 
            array[index(x,0)] = lastRegion;
            lastRegion.addPoint(new Vec3i(x, 0, 0));
        }
        
        for( int z = 1; z < count; z++ ) {
            for( int x = 0; x < count; x++ ) {
                int type = types[x][z];
                
                if( type == -1 ) {
                    // invalid point, skip to the next one
                    continue;
                }
                
                LocalRegion left = null;
                // A neighbor only counts when it has the same type. Since type is not -1 here, a
                // matching neighbor always has a region assigned.
                if( x > 0 && type == types[x-1][z] ) {
                    left = array[index(x-1,z)];
                }
                LocalRegion up = null;
                if( type == types[x][z-1] ) {
                    up = array[index(x,z-1)];
                }
                
                // Both neighbors are null only when neither neighbor shares this cell's type.
                LocalRegion region;
                if( up == null && left == null ) {
                    // Is a new region
                    region = createRegion( nextRegionId++, type );                    
                } else if( up == left ) {
                    // Up and left agree so we don't have to check type
                    region = up;
                } else if( up != null && left != null ) {
                    // We have to merge the regions and continue with
                    // a single merged region.
                    region = mergeRegions( up, left );
                } else if( up == null ) { 
                    // Here up is null, so left must be non-null.
                    region = left;
                } else if( left != null ) {
                    // This should never occur
                    throw new RuntimeException( "Invalid neighbor state, this should never happen." );
                } else {
                    // Here left is null and up is non-null.
                    region = up;
                }
                array[index(x,z)] = region;
                region.addPoint(new Vec3i(x, 0, z));
            } 
        } 
        
        // Renumber all of the regions so that they have sequential IDs
        TreeSet<Integer> sorted = new TreeSet<>();
        sorted.addAll( idIndex.keySet() );
        int index = 0;
        for( Integer id : sorted ) {
            if( id != index ) {
                LocalRegion r = idIndex.remove( id );
                r.setLocalId( index );
                idIndex.put( index, r );
            }
            index++;
        }  
        
        // Set only after the full scan and renumbering.
        initialized = true;
    }
}
