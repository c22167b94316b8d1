// Stand-in for the simulation library: a simulation lifecycle event.
package com.simsilica.sim;

import com.simsilica.event.EventType;

public class SimEvent {

    public static final EventType<SimEvent> simFailed = EventType.create("simFailed", SimEvent.class);

    private final GameSystemManager manager;
    private final Throwable error;

    public SimEvent( GameSystemManager manager, Throwable error ) {
        this.manager = manager;
        this.error = error;
    }

    public GameSystemManager getManager() {
        return manager;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "SimEvent[" + error + "]";
    }
}
