/*
 * Makes the agent steer toward a moving Mob with arrive steering, using a given default action and
 * speed scale. onStart builds the steering from the brain's agent, and update re-aims it at the
 * mob's current location every frame. update returns true on every frame while the mob is
 * non-null, so the callers in BrainConfigurations bound it with limited or doWhile.
 */
package zenratia.sim.ai;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FollowBehavior extends AbstractBehavior
{
    static Logger log = LoggerFactory.getLogger(FollowBehavior.class);
    
    private String defaultAction;
    private Mob follow;
    private double speedScale;
    
    private SteeringPrimitives.Arrive arrive;
    
    /**
     * The speed scale defaults to 1.
     */
    public FollowBehavior( Mob follow, String defaultAction ) {
        this(follow, defaultAction, 1);
    }
    
    public FollowBehavior( Mob follow, String defaultAction, double speedScale ) {
        this.defaultAction = defaultAction;
        this.follow = follow;
        this.speedScale = speedScale;
    }
    
    public Mob getFollow() {
        return follow;
    }

    @Override
    public Reaction generateReaction( Brain brain, Signal s ) {
        // Don't want to reset if we see a new guy
        if( "EnteredView".equals(s.getType()) ) {
            log.info("Ignoring signal:" + s);
            return new Reaction((Behavior)null);
        } 
        return null;
    }

    @Override
    protected void onStart( Brain brain ) {
        log.info("onStart()");
        // The steering is created here rather than in the constructor because it needs the brain's
        // agent.
        this.arrive = SteeringPrimitives.arrive(brain.getAgent(), follow.getLocation(), 1);
        arrive.setSpeedScale(speedScale);        
        brain.getAgent().setDefaultAction(defaultAction);
        brain.getAgent().setSteering(arrive);
    }
    
    @Override
    public boolean update( long frameTime, double step ) {
        if( follow == null ) {
            return false;
        }
        
        // The steering is set again every frame before the target moves to the mob's latest
        // location, so the steering tracks the mob as it moves.
        getBrain().getAgent().setSteering(arrive);
        arrive.setTarget(follow.getLocation());
 
        return true;
    }    
    
    @Override
    protected void onStop() {
        log.info("onStop()");
    }    
}
