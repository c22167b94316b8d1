/*
 * Supplies a base revision number kept in the world's LocalVars under baseRevision, read once at
 * construction with 0 when absent. setBaseRevision writes to the store only when the value
 * differs, and mark sets it to the current time in milliseconds.
 */
package zenratia.world;

import java.util.function.Supplier;

import zenratia.es.vars.LocalVars;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRevisionSupplier implements Supplier<Long> {
    static Logger log = LoggerFactory.getLogger(DefaultRevisionSupplier.class);

    public static final String BASE_REVISION = "baseRevision";
    
    private long baseRevision;
    private LocalVars worldVars;
    
    public DefaultRevisionSupplier( LocalVars worldVars ) {
        this.worldVars = worldVars;
        this.baseRevision = worldVars.loadLong(BASE_REVISION, 0l);
    }
    
    public void setBaseRevision( long baseRevision ) {
        if( this.baseRevision == baseRevision ) {
            return;
        }
        worldVars.storeLong(BASE_REVISION, baseRevision);
        this.baseRevision = baseRevision;
    }

    public void mark() {
        setBaseRevision(System.currentTimeMillis());
    }
    
    @Override
    public Long get() {
        return baseRevision;
    }
}
