package zenratia.sim.ai;

/**
 *  Something an agent's Brain reacts to: a type name and an optional value.
 */
public class Signal<T> extends AbstractSignal {

    /**
     * Raised once per frame while the brain runs its default behavior.
     */
    public static final Signal IDLE = new Signal("Idle");

    public Signal( String type ) {
        this(type, null);
    }

    public Signal( String type, T value ) {
        super(type, value);
    }
}
