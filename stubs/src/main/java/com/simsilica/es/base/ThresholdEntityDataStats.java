// Stand-in for the entity-system library: logs entity data operations slower than a threshold.
package com.simsilica.es.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThresholdEntityDataStats {

    static Logger log = LoggerFactory.getLogger(ThresholdEntityDataStats.class);

    private final long thresholdNanos;
    private final boolean enabled;

    public ThresholdEntityDataStats( long thresholdNanos, boolean enabled ) {
        this.thresholdNanos = thresholdNanos;
        this.enabled = enabled;
    }

    public void operation( String name, long nanos ) {
        if( enabled && nanos > thresholdNanos ) {
            log.warn(String.format("slow %s: %.03f ms", name, nanos / 1_000_000.0));
        }
    }
}
