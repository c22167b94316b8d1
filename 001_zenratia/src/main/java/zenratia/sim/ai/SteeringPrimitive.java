package zenratia.sim.ai;

/**
 *  Turns an agent's situation into movement input each frame.
 */
@FunctionalInterface
public interface SteeringPrimitive {

    /**
     * Returns false when it left the input as it was: nothing to change, or the goal was reached.
     */
    public boolean calculateSteering( AgentMovementInput movement );
}
