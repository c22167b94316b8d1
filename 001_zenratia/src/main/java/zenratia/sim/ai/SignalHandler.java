package zenratia.sim.ai;

@FunctionalInterface
public interface SignalHandler<T> {

    /**
     * Returns the reaction to the signal, or null for none.
     */
    public Reaction generateReaction( Brain brain, Signal<T> signal );
}
