// Stand-in for the progress library: counts steps of a long task and logs them.
package com.simsilica.progress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressTracker {

    static Logger log = LoggerFactory.getLogger(ProgressTracker.class);

    private final String title;
    private final long start = System.nanoTime();
    private int max;
    private int count;

    ProgressTracker( String title ) {
        this.title = title;
    }

    public synchronized void setMax( int max ) {
        this.max = max;
    }

    /**
     * Logs every step while no max is set, else every tenth of the way.
     */
    public synchronized void increment() {
        count++;
        if( max <= 0 || count * 10 / max != (count - 1) * 10 / max ) {
            log.info(title + " " + count + "/" + max);
        }
    }

    /**
     * Logs the final count and time when logTotal is true.
     */
    public synchronized void close( boolean logTotal ) {
        if( logTotal ) {
            log.info(String.format("%s done %d/%d in %.03f ms", title, count, max, (System.nanoTime() - start) / 1_000_000.0));
        }
    }
}
