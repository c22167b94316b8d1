package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A basic flee behavior for mobs.  
 *
 */
public class PrimtiveFleeBehavior extends AbstractBehavior {
    
    static Logger log = LoggerFactory.getLogger(PrimtiveFleeBehavior.class);
 
    private String defaultAction;
    private Mob flee;
    private double maxWait;
    private double timeout;
    private double fleeDistance;
    
    private double speedScale;
    
    private SteeringPrimitive arrive;
    
    public PrimtiveFleeBehavior( Mob flee, String defaultAction, double maxWait ) {
        this(flee, defaultAction, maxWait, 1);
    }    
    
    /**
     * maxWait serves as both the timeout budget and the flee distance. speedScale 1 skips the
     * ScaleSpeed wrapper.
     */
    public PrimtiveFleeBehavior( Mob flee, String defaultAction, double maxWait, double speedScale ) {
        this.defaultAction = defaultAction;
        this.maxWait = maxWait;
        this.flee = flee;
        this.timeout = maxWait;
        this.fleeDistance = maxWait;
        this.speedScale = speedScale;
    }
    
    @Override
    protected void onStart( Brain brain ) {
        log.info("onStart()");
        // Switch to the flee steering pattern
        Vec3d dir = brain.getAgent().getLocation().subtract(flee.getLocation()).normalizeLocal();
        Vec3d target = brain.getAgent().getLocation().add(dir.mult(fleeDistance));
        target.y = target.y + 5;
        arrive = SteeringPrimitives.arrive(brain.getAgent(), target, 0.5);
        if( speedScale != 1 ) {
            arrive = SteeringPrimitives.scaleSpeed(arrive, speedScale);
        }
        brain.getAgent().setDefaultAction(defaultAction);
        brain.getAgent().setSteering(arrive);
    }

    @Override
    public boolean update( long frameTime, double step ) {
        // If target null then we have nothing to do
        if( flee == null ) {
            return false;
        }

        // Check the timeout
        timeout -= step;
        // Counts down by each step. Once it goes below zero, flee is cleared, so every later
        // update returns false at once.
        if( timeout < 0 ) {
            log.info("Got tired of following.");
            flee = null;
            return false;
        }        
        // Reapplied each update so any other steering set in between is overridden.
        getBrain().getAgent().setSteering(arrive);
        
        // If we got here then we can just sit and wait for
        // it to go away or knock out our timeout
        return true;        
    }
    
    @Override
    protected void onStop() {
        log.info("onStop()");
    }
}
