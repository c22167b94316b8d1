// Stand-in for the simulation library: a simulation lifecycle event.
package com.simsilica.sim;

import com.simsilica.event.EventType;

public class SimEvent {

    public static final EventType<SimEvent> simFailed = EventType.create("simFailed", SimEvent.class);

    private final Throwable error;

    public SimEvent( Throwable error ) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "SimEvent[" + error + "]";
    }
}
