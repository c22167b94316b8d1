// Stand-in for the simulation library: base of the systems a GameSystemManager runs.
package com.simsilica.sim;

public abstract class AbstractGameSystem {

    private GameSystemManager manager;

    void setManager( GameSystemManager manager ) {
        this.manager = manager;
    }

    public GameSystemManager getManager() {
        return manager;
    }

    protected <T> T getSystem( Class<T> type ) {
        return manager.get(type);
    }

    protected <T> T getSystem( Class<T> type, boolean failOnMissing ) {
        return manager.get(type, failOnMissing);
    }

    protected abstract void initialize();

    protected abstract void terminate();

    public void start() {
    }

    public void stop() {
    }

    public void update( SimTime time ) {
    }
}
