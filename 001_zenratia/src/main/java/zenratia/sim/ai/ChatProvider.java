package zenratia.sim.ai;

/**
 *  Where an agent's speech goes.
 */
@FunctionalInterface
public interface ChatProvider {

    public void say( String text );
}
