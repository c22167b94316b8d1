package zenratia.sim.ai;

/**
 *  A Brain's answer to a signal: the behavior to run next, or null to
 *  consume the signal and keep the current one.
 */
public class Reaction {

    private String debugName;
    private final Behavior behavior;

    public Reaction( Behavior behavior ) {
        this(null, behavior);
    }

    public Reaction( String debugName, Behavior behavior ) {
        this.debugName = debugName;
        this.behavior = behavior;
    }

    public Reaction debugName( String debugName ) {
        this.debugName = debugName;
        return this;
    }

    public String getDebugName() {
        return debugName;
    }

    public Behavior getBehavior() {
        return behavior;
    }
}
