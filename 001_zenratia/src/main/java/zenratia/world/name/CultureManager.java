/*
 * Produces repeatable place names from a world seed. Each sedectile of the map gets one culture at
 * a random spot inside it, chosen with a Random seeded from the base seed and the sedectile id,
 * and the result is cached. getCulturalInfluences collects the centers within a radius of a point,
 * sorted by distance. getRandomPlaceName takes the nearest culture's nameset and seeds its Random
 * from the base seed and the location, so the same seed and location always give the same name.
 */
package zenratia.world.name;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.namegen.Cluster;
import com.simsilica.namegen.NameGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Factory for randomly generated names based on a deterministic
 *  set of independent linguistic cultures that are scattered
 *  across the map.
 *
 */
public class CultureManager {

    static Logger log = LoggerFactory.getLogger(CultureManager.class);

    private long baseSeed;
    private List<CultureType> types = new ArrayList<>();
    /**
     * Filled lazily by getSedectileCulture and never emptied, so it grows with each sedectile
     * visited.
     */
    private Map<SedectileId, CultureCenter> sedectileCultures = new HashMap<>();

    public CultureManager( long baseSeed ) {
        this.baseSeed = baseSeed;

        // Add all of the place name types
        types.add( new CultureType( "Place Names", "lang1", "/places/lang1.nameset" ) );
        types.add( new CultureType( "Place Names", "lang2", "/places/lang2.nameset" ) );
        types.add( new CultureType( "Place Names", "lang3", "/places/lang3.nameset" ) );
        types.add( new CultureType( "Place Names", "lang4", "/places/lang4.nameset" ) );
        types.add( new CultureType( "Place Names", "lang5", "/places/lang5.nameset" ) );
        types.add( new CultureType( "Place Names", "lang6", "/places/lang6.nameset" ) );
        types.add( new CultureType( "Place Names", "lang7", "/places/lang7.nameset" ) );
        types.add( new CultureType( "Place Names", "lang8", "/places/lang8.nameset" ) );
        types.add( new CultureType( "Place Names", "lang9", "/places/lang9.nameset" ) );
        types.add( new CultureType( "Place Names", "lang10", "/places/lang10.nameset" ) );
        types.add( new CultureType( "Place Names", "lang11", "/places/lang11.nameset" ) );
        types.add( new CultureType( "Place Names", "lang12", "/places/lang12.nameset" ) );
        types.add( new CultureType( "Place Names", "lang13", "/places/lang13.nameset" ) );
        types.add( new CultureType( "Place Names", "lang14", "/places/lang14.nameset" ) );
        types.add( new CultureType( "Place Names", "lang15", "/places/lang15.nameset" ) );
        types.add( new CultureType( "Place Names", "lang16", "/places/lang16.nameset" ) );
        types.add( new CultureType( "Place Names", "lang17", "/places/lang17.nameset" ) );
        types.add( new CultureType( "Place Names", "lang18", "/places/lang18.nameset" ) );
        types.add( new CultureType( "Place Names", "lang19", "/places/lang19.nameset" ) );
    }

    /**
     * The random calls must stay in this order: type index, then x offset, then z offset.
     * Reordering them, or changing the types list, moves or changes every culture for existing
     * seeds. The center keeps the y from getWorld and gets only x and z offsets below
     * SedectileId.SIZE.
     */
    protected CultureCenter getSedectileCulture( SedectileId id ) {

        CultureCenter result = sedectileCultures.get(id);
        if( result == null ) {
            Random rand = new Random( baseSeed + id.getId() );                
            // Choose a culture at random
            int index = rand.nextInt(types.size());
            CultureType type = types.get(index);
            Vec3i origin = id.getWorld(null);
            // Find a center spot inside of it
            origin.addLocal( rand.nextInt(SedectileId.SIZE), 0, rand.nextInt(SedectileId.SIZE) );
            result = new CultureCenter( type, origin, null );
            sedectileCultures.put(id, result);
        }
        return result;
    } 

    public SortedSet<CulturalInfluence> getCulturalInfluences( String category, Vec3i location, int maxRadius ) {

        // Expand out on a square basis
        SedectileId minId = SedectileId.fromWorld( location.x - maxRadius, location.y, location.z - maxRadius );
        SedectileId maxId = SedectileId.fromWorld( location.x + maxRadius, location.y, location.z + maxRadius );
        Vec3i minLoc = minId.getWorld(null);
        Vec3i maxLoc = maxId.getWorld(null);

        TreeSet<CulturalInfluence> results = new TreeSet<>();

        // Generate a culture per-sedectile
        for( int x = minLoc.x; x <= maxLoc.x; x += SedectileId.SIZE ) {
            for( int z = minLoc.z; z <= maxLoc.z; z += SedectileId.SIZE ) {
                SedectileId id = SedectileId.fromWorld(new Vec3i(x, minLoc.y, z));
                CultureCenter center = getSedectileCulture( id );


                // Make sure the distance is not more than the max radius
                double distance = center.getLocation().toVec3d().distance( location.toVec3d() );
                if( distance > maxRadius )
                    continue;

                results.add( new CulturalInfluence(center.getType(), distance) );
            }
        }
        
        return results;        
    }

    /**
     * Packs x into the high 32 bits and z into the low 32 bits, masking z so a negative value
     * cannot fill the high bits. For x = 1 and z = -1, the result is 0x1FFFFFFFF. y is ignored, so
     * locations that differ only in y share a seed.
     */
    protected static long locationToId( Vec3i location ) {
        long x = location.x;
        long z = location.z;
        return (x << 32) | (z & 0xffffffffL);                    
    }

    /**
     * Returns null when no culture center lies within 32768 of the location. Otherwise the nearest
     * culture's resource selects a cached NameGenerator, and the word has between minClusters and
     * maxClusters clusters.
     */
    public String getRandomPlaceName( Vec3i location, int minClusters, int maxClusters ) {
        SortedSet<CulturalInfluence> cultures = getCulturalInfluences( "Place Names", location, 32768 );
        CulturalInfluence influence = cultures.isEmpty() ? null : cultures.first();
                                           
        if( influence == null )
            return null;
            
        long localSeed = locationToId(location);
        Random rand = new Random(baseSeed + localSeed);
 
 
        NameGenerator gen = NameGeneratorCache.getGenerator( influence.type.getResource() );
                                
        // Make a random word between minClusters and maxClusters long
        List<Cluster> clusters = gen.generateWord( minClusters, maxClusters, rand );
        return Cluster.toWords( clusters );
    }
    
}
