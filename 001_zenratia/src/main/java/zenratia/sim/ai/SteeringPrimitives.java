package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A static factory for making SteeringPrimitives.
 *
 */
public class SteeringPrimitives {
 
    static Logger log = LoggerFactory.getLogger(SteeringPrimitives.class);
    
    private static final double TWO_PI = Math.PI * 2;
    
    public static SteeringPrimitive constant( double x, double y, double z ) {
        return new Constant(x, y, z);
    } 
    
    public static SteeringPrimitive wander( double distance, double radius, double rate ) {
        return wander(null, distance, radius, rate);
    }    
        
    /**
     *  Returns a SteeringPrimitive that makes the agent wander around
     *  by randomly drifting a seek target along a circle projected
     *  ahead of the agent.
     *  @param rand     the random source, or null to use Math.random()
     *  @param distance the distance to project the seek target along
     *                  the current forward vector as part of the wander
     *  @param radius   the radius of the circle around which to generate the
     *                  random wander target
     *  @param rate     the max random radian amount to change by per update
     */    
    public static SteeringPrimitive wander( Random rand, double distance, double radius, double rate ) {
        return new Wander(rand, distance, radius, rate);
    }
    
    public static Arrive arrive( AgentDriver agent, Vec3d location, double distance ) {
        return new Arrive(agent, location, distance);
    } 

    /** 
     *  Returns a delegated steering primitive that just scales the
     *  move-z value by the scale.
     */ 
    public static SteeringPrimitive scaleSpeed( SteeringPrimitive delegate, double scale ) {
        return new ScaleSpeed(delegate, scale);
    }

    /**
     *  Returns a SteeringPrimitive that makes the agent face a
     *  location.
     */    
    public static SteeringPrimitive faceLocation( AgentDriver agent, Vec3d location ) {
        return new Face(agent, location);
    }
    
    /**
     * Only turns and never reports done; move.z is forced to 0.
     */
    private static class Face implements SteeringPrimitive {
        private AgentDriver agent;
        // What we want to look at
        private Vec3d target; 
        
        public Face( AgentDriver agent, Vec3d location ) {
            this.agent = agent;
            this.target = location; 
        }

        @Override
        public boolean calculateSteering( AgentMovementInput movement ) {
            // Get various interesting directions
            Vec3d dir = agent.getOrientation().mult(Vec3d.UNIT_Z);
            Vec3d left = agent.getOrientation().mult(Vec3d.UNIT_X);
 
            Vec3d loc = agent.getLocation();
            Vec3d targetDir = target.subtract(loc).normalizeLocal();
            
            // Make sure we aren't moving... we're just turning            
            movement.move.z = 0;
            
            // Example: a target 60° to the side and ahead gives fwd 0.5 and |turn| ≈ 0.87, a
            // proportional turn. Any target behind (fwd < 0) gives a full ±1 turn.
            double fwd = dir.dot(targetDir);
            double turn = left.dot(targetDir);
            
            // If we're facing forward then we just turn based on the sign of
            // the left direction dot.
            if( fwd < 0 ) {
                // Else... we just turn toward the target
                if( turn != 0 ) {
                    turn = Math.signum(turn);
                } else {
                    // pick a direction if we're perfectly perp
                    turn = 1;
                } 
            }
            
            movement.move.x = turn;
            return true;
        }
    }
    /**
     * Returns false once within distance of the target, which callers treat as arrived.
     */
    public static class Arrive implements SteeringPrimitive {
        private AgentDriver agent;
        // What we want to go to
        private Vec3d target;
        
        // How close we want to get to the target, also kept in square
        // for ease of computation
        private double distance;
        private double distanceSq;
        private double speedScale;
        
        public Arrive( AgentDriver agent, Vec3d location, double distance ) {
            this(agent, location, distance, 1);
        }
        
        public Arrive( AgentDriver agent, Vec3d location, double distance, double speedScale ) {
            this.agent = agent;
            this.target = location;
            this.distance = distance;
            this.distanceSq = distance * distance;
            this.speedScale = speedScale;
        }

        public void setTarget( Vec3d target ) {
            this.target = target;
        }
        
        public Vec3d getTarget() {
            return target;
        }
        
        public void setSpeedScale( double speedScale ) {
            this.speedScale = speedScale;
        }
        
        public double getSpeedScale() {
            return speedScale;
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput movement ) {
            // Get various interesting directions
            Vec3d dir = agent.getOrientation().mult(Vec3d.UNIT_Z);
            Vec3d left = agent.getOrientation().mult(Vec3d.UNIT_X);
            Vec3d up = agent.getOrientation().mult(Vec3d.UNIT_Y);
    
            Vec3d loc = agent.getLocation();
            Vec3d relative = target.subtract(loc);
            // Comparing squares means the arrival check needs no square root.
            if( relative.lengthSq() < distanceSq ) {
                // Then we have arrived and can disable the behavior
                return false;
            } 
                    
            // Here targetDistance is at least distance.
            double targetDistance = relative.length();
            
            // Brk... normalizeLocal() on a lazy vec3d does bad things
            // so we can't.  For now.
            Vec3d targetDir = relative.mult(1.0 / targetDistance);
 
            // Slow down in the last few strides
            if( targetDistance < 2 * distance ) {
                // Example: distance 0.5 and targetDistance 0.75 give scale 0.5 and move.z 0.625
                // when speedScale is 1. Near distance, speed approaches 0.25 × speedScale, and at
                // 2 × distance it reaches speedScale.
                double scale = (targetDistance - distance) / distance; 
                movement.move.z = (0.25 + 0.75 * scale) * speedScale;
            } else {
                // Full speed ahead
                movement.move.z = 1.0 * speedScale;
            } 
            
            double fwd = dir.dot(targetDir);
            double strafe = up.dot(targetDir);
            double turn = left.dot(targetDir);
            
            // If we're facing forward then we just turn based on the sign of
            // the left direction dot
            if( fwd < 0 ) { 
                // Else... we just turn toward the target
                if( turn != 0 ) {
                    turn = Math.signum(turn);
                } else {
                    // pick a direction if we're perfectly perp
                    turn = 1;
                } 
                // When the target is behind, the agent turns at quarter speed instead of running
                // away from it.
                movement.move.z *= 0.25;
            } 
            
            movement.move.x = turn;
            
            return true;            
        }
    }
    
    /**
     * Scales only move.z, and only while the delegate reports active. When the delegate returns
     * false, its input is left untouched.
     */
    private static class ScaleSpeed implements SteeringPrimitive {
        private SteeringPrimitive delegate;
        private double scale;
        
        public ScaleSpeed( SteeringPrimitive delegate, double scale ) {
            this.delegate = delegate;
            this.scale = scale;
        }
 
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {
            if( delegate.calculateSteering(target) ) {
                target.move.z *= scale; 
                return true;
            }        
            return false;
        }
    }
 
    /**
     * Overwrites all three move axes every call and never finishes.
     */
    private static class Constant implements SteeringPrimitive {
        private double x, y, z;
        
        public Constant( double x, double y, double z ) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {
            target.move.set(x, y, z);
            return true;
        }
    }
 
    /** 
     *  A steering primitive that makes the agent wander by drifting a
     *  seek target along a circle projected ahead of it.
     */
    private static class Wander implements SteeringPrimitive {
        private Random rand;
        private double distance;
        private double radius;
        private double rate;
        /**
         * Kept within [0, 2π]. Each update changes it by at most ±rate/2, since r falls in [-0.5,
         * 0.5). For example, rate 0.4 gives ±0.2 rad.
         */
        private double angle = 0;
        private Vec3d seekTarget = new Vec3d();
         
        public Wander( Random rand, double distance, double radius, double rate  ) {
            this.rand = rand;
            this.distance = distance;
            this.radius = radius;
            this.rate = rate;
        }
        
        /**
         * Agent-local target: a circle of the given radius centred distance ahead on +z. Angle 0
         * gives (0, 0, distance + radius), and angle π/2 gives (radius, 0, distance).
         */
        protected void resetSeekTarget() {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            
            seekTarget.set(0, 0, distance);
            seekTarget.addLocal(sin * radius, 0, cos * radius);
        }
        
        @Override
        public boolean calculateSteering( AgentMovementInput target ) {
            // Get a random -0.5 to 0.5 range
            double r = rand != null ? rand.nextDouble() : Math.random();
            r -= 0.5;
            angle += r * rate;
            if( angle < 0 ) {
                angle += TWO_PI;
            } else if( angle > TWO_PI ) {
                angle -= TWO_PI;
            }
            resetSeekTarget();
            
            // We just need to turn left or right so find the
            // X of our target
            Vec3d dir = seekTarget.normalize();
            double turn = dir.x;
            // The target can fall behind only when radius exceeds distance; the turn is then
            // forced to a full ±1.
            if( dir.z < 0 ) {
                turn = Math.signum(dir.x);
            }
            
            // If it is different enough (constant) from the last move input
            // then change it.
            if( Math.abs(turn - target.move.x) > 0.001 ) {
                target.move.x = turn;
                target.move.z = 1;
                return true;
            }
                        
            return false;
        }
        
    }
    
}
