/*
 * Persistent entity component carrying one piece of overhead text together with its kind, its
 * start time and how long it stays up.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Text shown over an entity from startTime (nanos) for duration seconds. Type 0 is speech.
 */
public class StatusText implements EntityComponent, PersistentComponent {

    private int type;
    private String text;
    /**
     * The class comment puts startTime in nanoseconds and duration in seconds, so a duration of
     * 2.5 ends 2,500,000,000 nanos after startTime.
     */
    private long startTime;
    private double duration;

    protected StatusText() {
    }

    public StatusText( int type, String text, long startTime, double duration ) {
        this.type = type;
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("type", type)
                .add("text", text)
                .add("startTime", startTime)
                .add("duration", duration)
                .toString();
    }
}
