package zenratia.sim.ai;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 *  A static factory for making Behaviors.
 */
public class Behaviors {

    /**
     * Sets the agent's default action and steering and never ends by itself.
     */
    public static Behavior constant( String defaultAction, SteeringPrimitive steering ) {
        return new AbstractBehavior() {
            @Override
            protected void onStart( Brain brain ) {
                brain.getAgent().setDefaultAction(defaultAction);
                brain.getAgent().setSteering(steering);
            }

            @Override
            public boolean update( long frameTime, double tpf ) {
                return true;
            }
        };
    }

    /**
     * Runs the behavior for at most the given seconds of brain time.
     */
    public static Behavior limited( Behavior delegate, double seconds ) {
        return new Wrapper(delegate) {
            private double time;

            @Override
            protected void onStart( Brain brain ) {
                time = 0;
                super.onStart(brain);
            }

            @Override
            public boolean update( long frameTime, double tpf ) {
                time += tpf;
                return time < seconds && delegate.update(frameTime, tpf);
            }
        };
    }

    /**
     * The agent flies while the behavior runs.
     */
    public static Behavior fly( Behavior delegate ) {
        return new Wrapper(delegate) {
            @Override
            protected void onStart( Brain brain ) {
                brain.getAgent().setFlying(true);
                super.onStart(brain);
            }

            @Override
            protected void onStop() {
                super.onStop();
                getBrain().getAgent().setFlying(false);
            }
        };
    }

    /**
     * Runs the behavior while the condition holds.
     */
    public static DoWhile doWhile( Behavior delegate, Predicate<Brain> condition ) {
        return new DoWhile(delegate, condition);
    }

    public static class DoWhile extends Wrapper {
        private final Predicate<Brain> condition;
        private Consumer<Brain> onDone;

        public DoWhile( Behavior delegate, Predicate<Brain> condition ) {
            super(delegate);
            this.condition = condition;
        }

        /**
         * Called when the loop ends by itself: the condition failed or the behavior finished. Not
         * called when something else stops it, such as an outer limit.
         */
        public DoWhile onDone( Consumer<Brain> onDone ) {
            this.onDone = onDone;
            return this;
        }

        @Override
        public boolean update( long frameTime, double tpf ) {
            if( condition.test(getBrain()) && delegate.update(frameTime, tpf) ) {
                return true;
            }
            if( onDone != null ) {
                onDone.accept(getBrain());
            }
            return false;
        }
    }

    /**
     * Passes everything on to the wrapped behavior, signals included.
     */
    static class Wrapper extends AbstractBehavior {
        protected final Behavior delegate;

        public Wrapper( Behavior delegate ) {
            this.delegate = delegate;
        }

        @Override
        protected void onStart( Brain brain ) {
            delegate.start(brain);
        }

        @Override
        protected void onStop() {
            delegate.stop();
        }

        @Override
        public boolean update( long frameTime, double tpf ) {
            return delegate.update(frameTime, tpf);
        }

        @Override
        public Reaction generateReaction( Brain brain, Signal signal ) {
            return delegate.generateReaction(brain, signal);
        }
    }
}
