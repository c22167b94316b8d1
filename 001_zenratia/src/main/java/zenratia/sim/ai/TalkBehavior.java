/*
 * onStart resets the clock and sets the agent's default action; each update then adds tpf and
 * re-aims steering at the converser, and removeConverser ends the talk from outside.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;

/**
 *  Stands still facing the converser until the time runs out or the
 *  converser stops talking.
 */
public class TalkBehavior extends AbstractBehavior {

    private Mob converser;
    private final String defaultAction;
    private final double maxTime;
    private double time;

    public TalkBehavior( Mob converser, String defaultAction, double maxTime ) {
        this.converser = converser;
        this.defaultAction = defaultAction;
        this.maxTime = maxTime;
    }

    /**
     * Only the current converser's id clears it; any other id is ignored.
     */
    public void removeConverser( EntityId id ) {
        if( converser != null && converser.getId().equals(id) ) {
            converser = null;
        }
    }

    @Override
    protected void onStart( Brain brain ) {
        time = 0;
        brain.getAgent().setDefaultAction(defaultAction);
    }

    @Override
    public boolean update( long frameTime, double tpf ) {
        time += tpf;
        // The check is strict: with maxTime 2 and tpf 0.5, the frame at time 2.0 still returns
        // true and the next one ends it.
        if( converser == null || time > maxTime ) {
            return false;
        }
        AgentDriver agent = getBrain().getAgent();
        agent.setSteering(SteeringPrimitives.faceLocation(agent, converser.getLocation()));
        return true;
    }
}
