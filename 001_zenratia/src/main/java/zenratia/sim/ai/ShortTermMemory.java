package zenratia.sim.ai;

import java.util.HashMap;
import java.util.Map;

/**
 *  A set of values that each expire at an absolute brain time.  Expired
 *  values are swept out at most once every checkInterval seconds.
 */
public class ShortTermMemory {

    private final double checkInterval;
    private double nextCheck;
    private final Map<Object, Double> expireTimes = new HashMap<>();

    public ShortTermMemory( double checkInterval ) {
        this.checkInterval = checkInterval;
    }

    /**
     * Returns true if the value was not already remembered.
     */
    public boolean add( Object value, double expireTime ) {
        return expireTimes.put(value, expireTime) == null;
    }

    public boolean updateIfExists( Object value, double expireTime ) {
        return expireTimes.replace(value, expireTime) != null;
    }

    public boolean contains( Object value ) {
        return expireTimes.containsKey(value);
    }

    public void update( double time, double tpf ) {
        if( time < nextCheck ) {
            return;
        }
        nextCheck = time + checkInterval;
        expireTimes.values().removeIf(expireTime -> expireTime <= time);
    }
}
