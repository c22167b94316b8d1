package zenratia.sim.ai;

/**
 *  A static factory for making SignalGenerators.
 */
public class SignalGenerators {

    /**
     * Calls the generator once every given seconds of frame time, passing the time elapsed since
     * its last call as tpf.
     */
    public static SignalGenerator interval( double seconds, SignalGenerator generator ) {
        return new SignalGenerator() {
            private double elapsed;

            @Override
            public void generateSignals( Brain brain, long frameTime, double tpf ) {
                elapsed += tpf;
                if( elapsed >= seconds ) {
                    generator.generateSignals(brain, frameTime, elapsed);
                    elapsed = 0;
                }
            }
        };
    }
}
