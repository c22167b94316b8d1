package zenratia.sim.ai;

/**
 *  Something an agent's Brain runs until update() returns false.
 */
public interface Behavior {

    public void start( Brain brain );

    public void stop();

    /**
     * Returns false when the behavior is done.
     */
    public boolean update( long frameTime, double tpf );

    /**
     * Gives the running behavior the first chance at a signal; null leaves it to the brain's
     * handlers.
     */
    public Reaction generateReaction( Brain brain, Signal signal );
}
