package zenratia.sim;

import com.google.common.cache.Cache;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityComponentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A helper class that listens to entity changes and purges a
 *  particular cache if a specific component has been updated
 *  or changed.  This is helpful for caches whose contents
 *  depend on something filtered or generated from entity components.
 *
 */
public class CachePurger implements EntityComponentListener {

    static Logger log = LoggerFactory.getLogger(CachePurger.class);
    
    private Cache<?,?> cache;
    private Class<? extends EntityComponent> purgeType;
    
    public CachePurger(Cache<?,?> cache, Class<? extends EntityComponent> purgeType ) {
        this.cache = cache;
        this.purgeType = purgeType;
    }

    @Override
    public void componentChange(EntityChange change) {
        // Any add, change or removal of purgeType on any entity clears the whole cache, not just
        // the entries tied to that entity.
        if( change.getComponentType() == purgeType ) {
            log.info( "purging cache" );
            // Every entry is dropped. A LoadingCache reloads each key on its next lookup.
            cache.invalidateAll();
        }
    }
}
