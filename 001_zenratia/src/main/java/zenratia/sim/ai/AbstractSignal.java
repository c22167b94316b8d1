package zenratia.sim.ai;

/**
 *  The non-generic base of Signal.  getValue() is declared here, generic
 *  in its result, so that handlers given a raw Signal can still assign the
 *  value to the type they expect.
 */
public abstract class AbstractSignal {

    private final String type;
    private final Object value;

    protected AbstractSignal( String type, Object value ) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <V> V getValue() {
        return (V)value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + ", " + value + "]";
    }
}
