package zenratia.sim.ai;

/**
 *  Called by the Brain every frame to queue signals.
 */
@FunctionalInterface
public interface SignalGenerator {

    public void generateSignals( Brain brain, long frameTime, double tpf );
}
