/*
 * Loads NameGenerator objects on demand from classpath namesets and keeps them in one shared Guava
 * LoadingCache keyed by resource path. getGenerator is the only entry point. A cache miss calls
 * loadNameGenerator through the cache loader, and a request after eviction reads the resource
 * again.
 */
package zenratia.world.name;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.namegen.NameGenerator;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Keeps track of a temporary cache of NameGenerators that
 *  are loaded based on a hard-coded name.  Each individual
 *  generator expires if it is not used for a period of time.
 */
public class NameGeneratorCache {

    static Logger log = LoggerFactory.getLogger(NameGeneratorCache.class);

    public static final String RESOURCE_FEMALE_NAMES = "/people/all-female.nameset";
    public static final String RESOURCE_MALE_NAMES = "/people/all-male.nameset";
    public static final String RESOURCE_LAST_NAMES = "/people/all-last.nameset";

    private static final NameGeneratorCache instance = new NameGeneratorCache();

    /**
     * Holds at most five generators and drops one after a minute without access. CultureManager
     * alone has nineteen place-name resources, so lookups spread over many cultures cause repeated
     * reloads.
     */
    private LoadingCache<String, NameGenerator> cache = CacheBuilder.newBuilder()
                                                                            .maximumSize(5)
                                                                            // Expire entries 1 minute after
                                                                            // their last access.
                                                                            .expireAfterAccess(1, TimeUnit.MINUTES)                                                                        
                                                                            .build( new CacheLoader<String, NameGenerator>() {
                                                                                @Override
                                                                                public NameGenerator load( String key) {
                                                                                    return NameGeneratorCache.this.loadNameGenerator(key);
                                                                                }
                                                                            });

    protected NameGeneratorCache() { 
    } 

    /**
     * getUnchecked wraps any exception from the loader, including a missing resource, in Guava's
     * UncheckedExecutionException.
     */
    public static NameGenerator getGenerator( String key ) {
        return instance.cache.getUnchecked(key);
    }

    /**
     * Keys are read with Class.getResourceAsStream, so a key starting with "/" is an absolute
     * classpath path, as every constant here and in CultureManager is. A key without the slash
     * resolves relative to this class's package. The stream is closed by try-with-resources after
     * reading.
     */
    protected NameGenerator loadNameGenerator( String key ) {
        InputStream in = getClass().getResourceAsStream( key );
        if( in == null )
            throw new IllegalArgumentException( "No resource found for:" + key ); 
        try( in ) {
            return NameGenerator.read( in );        
        } catch( Exception e ) {
            throw new RuntimeException( "Error reading nameset:" + key, e );
        }
    }
}
