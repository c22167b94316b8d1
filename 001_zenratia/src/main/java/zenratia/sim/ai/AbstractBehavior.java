/*
 * Stores the brain handed to start and then calls onStart, so subclasses can reach it through
 * getBrain; stop only forwards to onStop.
 */
package zenratia.sim.ai;

/**
 *  Base behavior that remembers the brain it was started with.
 */
public abstract class AbstractBehavior implements Behavior {

    private Brain brain;

    @Override
    public void start( Brain brain ) {
        // Set before onStart runs, so getBrain already works inside onStart.
        this.brain = brain;
        onStart(brain);
    }

    @Override
    public void stop() {
        onStop();
    }

    protected Brain getBrain() {
        return brain;
    }

    protected abstract void onStart( Brain brain );

    protected void onStop() {
    }

    @Override
    public Reaction generateReaction( Brain brain, Signal signal ) {
        return null;
    }
}
