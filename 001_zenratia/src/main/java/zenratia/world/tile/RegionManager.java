/*
 * Hands out region indexes per RegionIndexType. There is one LocalRegionIndex for each pair of
 * type and sedectile, created on first request through a Guava loading cache, and one
 * WorldRegionIndex per type, created lazily in a map. Local indexes come back uninitialized, so
 * callers such as RegionGenerator must call initialize before reading regions.
 */
package zenratia.world.tile;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages the various generated regions for terrain.
 *
 */
public class RegionManager {

    static Logger log = LoggerFactory.getLogger( RegionManager.class );

    
    private LoadingCache<LocalRegionId,LocalRegionIndex> localRegions;

    private Map<RegionIndexType, WorldRegionIndex> worldRegions = new HashMap<>();

    public RegionManager() {
        // The builder sets no size or expiry limit, so a loaded index stays cached for the life of
        // this manager, and later lookups return the same instance.
        localRegions = CacheBuilder.newBuilder().build( new CacheLoader<LocalRegionId,LocalRegionIndex>() {
            @Override
            public LocalRegionIndex load( LocalRegionId id ) {
                return loadLocalRegionIndex( id );
            }
        });
     }
    
    public LocalRegionIndex getLocalRegionIndex( RegionIndexType type, SedectileId sedectileId ) {
        // getUnchecked runs the loader on a miss. Building a new key object on each call works
        // because LocalRegionId compares by value.
        return localRegions.getUnchecked( new LocalRegionId(type, sedectileId) );
    }
    
    public LocalRegionIndex getLocalRegionIndex( RegionIndexType type, Vec3i world ) {
        // Converts the world position to the sedectile that contains it, then looks up by
        // sedectile.
        return getLocalRegionIndex(type, SedectileId.fromWorld(world));
    }
    
    protected WorldRegionIndex getWorldRegions( RegionIndexType type ) {
        WorldRegionIndex result = worldRegions.get(type);
        // The first request for a type creates and stores an empty index, so every later call for
        // that type gets the same one.
        if( result == null ) {
            // Create a new one and store it
            result = new WorldRegionIndex();
            worldRegions.put( type, result );
        }
        return result;
    }
    
    public WorldRegionIndex getWorldRegionIndex( RegionIndexType type ) {
        return getWorldRegions( type );
    }
    
    /**
     *  Creates a new empty world region for the specified type.
     */
    public WorldRegion createWorldRegion( RegionIndexType type ) {
        return getWorldRegions( type ).createRegion();
    }    
    
    public WorldRegion getWorldRegion( RegionIndexType type, long id ) {
        return getWorldRegions( type ).getRegion(id);
    }
        
    protected LocalRegionIndex loadLocalRegionIndex( LocalRegionId id ) {
        // Only constructs the index; isInitialized stays false until initialize is called on it.
        return new LocalRegionIndex(id.sedectileId, id.type);
    }

    /**
     * Cache key. Two ids are equal when both sedectile and type are equal, so repeated requests
     * for the same pair hit the same cache entry.
     */
    private class LocalRegionId {
        private RegionIndexType type;        
        private SedectileId sedectileId;
        
        public LocalRegionId( RegionIndexType type, SedectileId sedectileId ) {
            this.type = type;
            this.sedectileId = sedectileId;
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(sedectileId, type);
        }

        @Override   
        public boolean equals( Object o ) {
            if( o == this ) return true;
            if( o == null || o.getClass() != getClass() ) return false;
            
            LocalRegionId other = (LocalRegionId)o;
            if( !Objects.equals(other.sedectileId, sedectileId) ) return false;
            if( !Objects.equals(other.type, type) ) return false;
            return true;
        }

        @Override   
        public String toString() {
            return getClass().getSimpleName() + "[sedectileId:" + sedectileId + ", type:" + type + "]";
        }
    }; 
}
