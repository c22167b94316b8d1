/*
 * Gives each creature type its behavior by registering signal handlers on a Brain, and for the
 * gaefen also periodic signal generators. Each handler returns a Reaction that wraps a behavior or
 * steering, or returns null. Idle handlers make a random draw to choose between sitting still,
 * wandering and walking home. Brain properties such as "home", "hunger" and "lonely" are state
 * shared between the generators that change them and the handlers and predicates that read them.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static zenratia.sim.ai.Behaviors.*;
import static zenratia.sim.ai.SignalGenerators.*;
import static zenratia.sim.ai.SteeringPrimitives.*;

/**
 *  Holds all the brain configurations.
 */
public class BrainConfigurations
{
    static Logger log = LoggerFactory.getLogger(BrainConfigurations.class);

    /**
     * Butterflies react only to the idle signal. They either pause or flutter about, and the
     * flutter is always wrapped in fly.
     */
    public static void configureButterfly( Brain b ) {

        b.onSignal( Signal.IDLE, (brain, signal)->{
            // One uniform draw chooses the branch: below 0.35 (35%) the butterfly sits for 1 to 4
            // seconds; otherwise it wanders for 2 to 5 seconds.
            double idle = Math.random();
            if( idle < 0.35 ) {
                // Sit still for a bit.
                double time = 1 + Math.random() * 3;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName("Idle:" + time);
            }
            double time = 2 + Math.random() * 3;

            // The wander steering runs at a quarter speed and is wrapped in fly, so a butterfly
            // moves only while airborne.
            return new Reaction( limited(fly(constant("Idle", scaleSpeed(wander(4, 1, 0.5), 0.25))), time) )
                                .debugName("Wander:" + time);
        });
    }

    /**
     * Dogs handle talking, petting, meeting newly seen mobs and idling. Their reactions use the
     * "Idle2" action.
     */
    public static void configureDog( Brain b ) {

        b.onSignal( "Talk", (brain, signal)->{

            // The signal's value is resolved to a Mob. If no mob is found, the handler returns
            // null instead of a Reaction.
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( new TalkBehavior(mob, "Idle2", 20) )
                                    .debugName("Talk:" + signal.getValue());
            }
            return null;                     
        } );

        // The converser is removed only when the current behavior is a TalkBehavior. The handler
        // always returns null, so the running behavior is never replaced.
        b.onSignal( "TalkStop", (brain, signal)->{
            Behavior current = brain.getCurrentBehavior();
            if( current instanceof TalkBehavior ) {
                ((TalkBehavior)current).removeConverser(signal.getValue());
            }
            return null;
        });

        // Petting makes the dog follow the petter for at most 20 seconds.
        b.onSignal( "Pet", (brain, signal)->{
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( limited(new FollowBehavior(mob, "Idle2"), 20) )
                                    .debugName("Follow:" + signal.getValue());
            }
            return null;                     
        } );

        // The signal value is cast to a rigid body. A body recorded under "friends" within the
        // last 30 seconds is ignored, so the dog greets each mob at most once per memory window.
        b.onSignal( "EnteredView", (brain, signal)->{
            RigidBody<EntityId, MBlockShape> body = signal.getValue();

            // "friends" short term memory tells me if I recently saw
            // this object.
            if( brain.refreshShortTermMemory("friends", body.id, 30) ) {
                // nothing to do
                return null;
            }

            // A body with no matching Mob, such as plain scenery, gets no reaction.
            Mob mob = brain.getMob(body.id);
            if( mob == null ) {
                // Nobody to recognize it
                return null;
            }
                                            
            // The dog follows at 1.5 times speed while the predicate holds, that is while the
            // squared distance is above 1. For example, at 2 units apart dsq is 4 and following
            // continues; at 0.9 apart dsq is 0.81 and it stops. The whole greeting is capped at
            // 20.
            return new Reaction( limited(
                                    doWhile(new FollowBehavior(mob, "Idle2", 1.5),
                                            b2->{
                                                double dsq = b2.getAgent().getLocation().distanceSq(mob.getLocation());
                                                return dsq > 1.0;
                                            })
                                        .onDone(b2->{
                                            // The "friends" memory is added only here, after the
                                            // dog reaches the mob. The refresh check above then
                                            // suppresses repeat greetings for 30.
                                            b2.say("** Woof! **");
                                            b2.addShortTermMemory("friends", body.id, 30);
                                        }
                                    ), 20))
                                .debugName("Meet:" + body.id);
        } );

        b.onSignal( Signal.IDLE, (brain, signal)->{
            // Without a "home" property the dog only idles in place, for 0 to 2 seconds.
            Vec3d home = brain.getProperty("home", (Vec3d)null);
            if( home == null ) {
                // Just look around dumb... we don't know where to go
                double time = Math.random() * 2;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName("No home");
            }
            // After the home check, one draw chooses: below 0.5 sit for 1 to 3 seconds; 0.5 to
            // 0.75 walk home; 0.75 and above wander.
            double idle = Math.random();
            if( idle < 0.5 ) {
                // Sit still for a bit.
                double time = 1 + Math.random() * 2;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName("Idle:" + time);
            }
            if( idle < 0.75 ) {
                // Just walk to our home spot
                double dsq = home.distanceSq(brain.getAgent().getLocation());
                // A squared distance of 1 or less counts as already home, which is the same
                // threshold the doWhile predicate uses to stop.
                if( dsq > 1 ) {
                    // The dog arrives at home at half speed and stops once it is within 1 unit or
                    // after 10 seconds.
                    return new Reaction( limited(doWhile(constant("Idle",
                                                    scaleSpeed(arrive(brain.getAgent(), home, 0.5), 0.5))
                                                    , b2->{
                                                        double dsq2 = b2.getAgent().getLocation().distanceSq(home);
                                                        return dsq2 > 1;
                                                    }), 10) )
                                        .debugName("Go home");
                }
                // Else we are already home so a no-op
                return null;
            }

            // The dog wanders for 2 to 4 seconds at half speed.
            double time = 2 + Math.random() * 2;

            return new Reaction( limited(constant("Idle", scaleSpeed(wander(4, 1, 0.5), 0.5)), time) )
                                .debugName("Wander:" + time);
        });
    }

    /**
     * NPCs have the same talk and idle structure as dogs but use the "Idle" action. They do not
     * react to petting or to mobs entering view.
     */
    public static void configureNpc( Brain b ) {

        b.onSignal( "Talk", (brain, signal)->{
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( new TalkBehavior(mob, "Idle", 20) )
                                    .debugName("Talk:" + signal.getValue());
            }
            return null;                     
        } );

        b.onSignal( "TalkStop", (brain, signal)->{
            Behavior current = brain.getCurrentBehavior();
            if( current instanceof TalkBehavior ) {
                ((TalkBehavior)current).removeConverser(signal.getValue());
            }
            return null;
        });

        b.onSignal( Signal.IDLE, (brain, signal)->{
            Vec3d home = brain.getProperty("home", (Vec3d)null);
            if( home == null ) {
                // Just look around dumb... we don't know where to go
                double time = Math.random() * 2;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName("No home");
            }
            double idle = Math.random();
            if( idle < 0.5 ) {
                // Sit still for a bit.
                double time = Math.random() * 2;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName("Idle:" + time);
            }
            if( idle < 0.75 ) {
                // Just walk to our home spot
                double dsq = home.distanceSq(brain.getAgent().getLocation());
                if( dsq > 1 ) {
                    // The walk home has no distance predicate, so it runs at quarter speed until
                    // the 10-second limit.
                    return new Reaction( limited(constant("Idle",
                                                    scaleSpeed(arrive(brain.getAgent(), home, 0.5), 0.25)
                                                    ), 10) )
                                        .debugName("Go home");
                }
                // Else we are already home so a no-op
                return null;
            }

            double time = 2 + Math.random() * 2;

            // The NPC wanders for 2 to 4 seconds at quarter speed.
            return new Reaction( limited(constant("Idle", scaleSpeed(wander(4, 1, 0.5), 0.25)), time) )
                                .debugName("Wander:" + time);
        });
    }


    
    /**
     * Gaefen are driven by two generators that build up "hunger" and "lonely". Hunger leads to
     * eating; loneliness leads to following the nearest far body. Fast outsiders make it flee.
     */
    public static void configureGaefen( Brain b ) {

        // We need to define a behavior first.
        Behavior eat = new AbstractBehavior() {
            // Eating plays the "Eat" action with zero steering, so the creature stands in place.
            @Override
            protected void onStart( Brain b ) {

                b.getAgent().setDefaultAction("Eat");
                b.getAgent().setSteering(constant(0,0,0));
            }
            
            // Hunger drains at 5 per unit of step, and eating ends once the value returned by
            // adjustProperty is 0 or less. For example, hunger 60 lasts 12 units of step. The
            // single eat instance is shared by the "Hungry" and idle reactions.
            @Override
            public boolean update( long frameTime, double step ) {
                double val = getBrain().adjustProperty("hunger", -step * 5);
                if( val > 0 ) {
                    return true;
                }
                return false;
            }            
        };

        // Each tick of this 1-interval generator adds tpf to hunger. Once the returned value
        // passes 60, a Hungry signal is raised on every later tick until eating lowers it.
        b.addSignalGenerator(interval( 1, (brain, frame, tpf)->{
            
            double val = brain.adjustProperty("hunger", tpf);
            if( val > 60 ) {
                brain.signal(new Signal("Hungry"));
            }
        }));
        
        // Loneliness grows only while no bodies are near, and a Lonely signal is raised once it
        // exceeds 25. Any nearby body resets it to 0, which also ends the flocking started by the
        // "Lonely" handler.
        b.addSignalGenerator(interval( 5, (brain, frame, tpf)->{
            List<RigidBody<EntityId, MBlockShape>> near = brain.getAgent().queryNearBodies();
            if( near.isEmpty() ) {
                double val = brain.adjustProperty("lonely", tpf);
                if( val > 25 ) {
                    brain.signal(new Signal("Lonely"));
                }
            } else {
                // The property is written only when it is positive, which avoids setting an
                // already-zero value.
                double val = brain.getProperty("lonely", 0.0);
                if( val > 0 ) {
                    brain.setProperty("lonely", 0.0);
                }
            }
        }));
        
        b.onSignal( "Hungry", (brain, signal)->{
            return new Reaction("Eating", eat);
        } );
        
        b.onSignal( "Pet", (brain, signal)->{
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( limited(new FollowBehavior(mob, "Idle"), 20) )
                                    .debugName("Follow:" + signal.getValue());
            }
            return null;                     
        } );
        
        b.onSignal( Signal.IDLE, (brain, signal)->{
            // Hunger above 10 takes priority over wandering, so the gaefen eats before it reaches
            // the 60 that triggers Hungry.
            double hunger = brain.getProperty("hunger", 0.0);
            if( hunger > 10 ) {
                // Eat while idle if somewhat hungry
                return new Reaction("Idle Eating", eat);
            }
            
            // Below 0.75 the gaefen wanders at quarter speed for 2 to 6 seconds; otherwise it sits
            // for 1 to 4 seconds.
            double p = Math.random();
            if( p < 0.75 ) {
                double time = 2 + Math.random() * 4;
                return new Reaction( limited(constant("Idle", scaleSpeed(wander(4, 1, 0.5), 0.25)), time) )
                                    .debugName(String.format("Idle:%.2f", time));
            } else {
                double time = 1 + Math.random() * 3;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName(String.format("Sit still:%.2f", time));
            }
        });
        
        b.onSignal( "Lonely", (brain, signal)->{
            // Look around for someone to hang out with
            double min = Double.POSITIVE_INFINITY;
            RigidBody<EntityId, MBlockShape> closest = null;
            // This is a linear scan for the smallest squared distance. If there are no far bodies,
            // closest stays null and the handler returns null.
            for( RigidBody<EntityId, MBlockShape> rb : brain.getAgent().queryFarBodies() ) {
                double dsq = rb.position.distanceSq(brain.getAgent().getLocation());
                if( dsq < min ) {
                    min = dsq;
                    closest = rb;
                }
            }
            if( closest != null ) {
                Mob mob = brain.getMob(closest.id);
                if( mob != null ) {
                    // The follow lasts at most 20 and stops early when "lonely" has been reset to
                    // 0 by the near-body generator, or when the mob leaves far range.
                    return new Reaction( limited(doWhile(new FollowBehavior(mob, "Idle"), b2->{
                                                        // See if we should still be following
                                                        double val = b2.getProperty("lonely", 0.0);
                                                        if( val == 0 ) {
                                                            return false;
                                                        }
                                                        if( !b2.getAgent().isInFarRange(mob.getLocation()) ) {
                                                            // Lost them
                                                            return false;
                                                        }
                                                        return true;
                                                    }), 20) )
                                        .debugName("Flock to:" + closest.id);
                }
            }
            return null;
        });
        
        b.onSignal( "EnteredSpace", (brain, signal)->{
            // Values that are not rigid bodies are ignored before the cast below.
            if( !(signal.getValue() instanceof RigidBody) ) {
                return null;
            }
            RigidBody<EntityId, MBlockShape> rb = signal.getValue();
            // The gaefen greets its own kind with a coo and does not change behavior.
            if( brain.isSameType(rb.id) ) {
                brain.say("** Coo **");
                return null;
            }
            
            // Else something that isn't another gaefen.  If it's moving too
            // fast then announce it and flee.
            double speed = rb.getLinearVelocity().lengthSq();
            // lengthSq is the squared speed, so a value above 4 means faster than 2; for example,
            // a speed of 3 gives 9 and triggers fleeing.
            if( speed > 4 ) {
                brain.say("** Squawk **");
                Mob mob = brain.getMob(rb.id);
                return new Reaction( new PrimtiveFleeBehavior(mob, "Idle", 4) )
                                    .debugName("Fleeing:" + rb.id);
            } 
            return null;            
        } );
    }

    public static void configureBird( Brain b ) {
        
        // This is the speed scale for flying wander. Walking uses 0.1 instead.
        double baseBirdSpeed = 1;
        
        b.onSignal( "Pet", (brain, signal)->{
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( limited(new FollowBehavior(mob, "Idle"), 20) )
                                    .debugName("Follow:" + signal.getValue());
            }
            return null;                     
        } );
        
        b.onSignal( Signal.IDLE, (brain, signal)->{

            // An airborne bird keeps flying and wandering for up to 2 to 6 seconds, but stops
            // early as soon as it is on the ground.
            if( !brain.getAgent().isOnGround() ) {
                // We need to keep landing... until we reach the ground.
                double time = 2 + Math.random() * 4;
                return new Reaction( fly( doWhile(limited(constant("Jog", scaleSpeed(wander(4, 1, 0.5), baseBirdSpeed)), time), 
                                                  b2->!b2.getAgent().isOnGround() ) ) )
                                    .debugName(String.format("Land:%.2f", time));
                                    
            }

            // Below 0.5 the bird flies for 2 to 6 seconds, from 0.5 to 0.75 it walks slowly, and
            // otherwise it sits for 1 to 4 seconds.
            double p = Math.random();
            if( p < 0.5 ) {
                // Just take off... for a while
                double time = 2 + Math.random() * 4;
                return new Reaction( fly( limited(constant("Jog", scaleSpeed(wander(4, 1, 0.5), baseBirdSpeed)), time) ) )
                                    .debugName(String.format("Fly-Idle:%.2f", time));
            } else if( p < 0.75 ) {
                // Just walk around
                double time = 2 + Math.random() * 4;
                return new Reaction( limited(constant("Idle", scaleSpeed(wander(4, 1, 0.5), 0.1)), time) )
                                    .debugName(String.format("Walk-Idle:%.2f", time));
            } else {
                double time = 1 + Math.random() * 3;
                return new Reaction( limited(constant("Idle", constant(0,0,0)), time) )
                                    .debugName(String.format("Sit still:%.2f", time));
            }
        });
        
        b.onSignal( "EnteredSpace", (brain, signal)->{
            if( !(signal.getValue() instanceof RigidBody) ) {
                return null;
            }
            RigidBody<EntityId, MBlockShape> rb = signal.getValue();
            // Other birds are ignored entirely.
            if( brain.isSameType(rb.id) ) {
                return null;
            }
            
            // Else something that isn't another bird.  If it's moving too
            // fast then.. take off
            double speed = rb.getLinearVelocity().lengthSq();
            // As with the gaefen, a squared speed above 4 (speed above 2) counts as a threat. The
            // bird then flees in flight with the "Jog" action.
            if( speed > 4 ) {
                brain.say("** Tweet Tweet **");
                Mob mob = brain.getMob(rb.id);
                return new Reaction( fly(new PrimtiveFleeBehavior(mob, "Jog", 8, 2)) )
                                    .debugName("Fleeing:" + rb.id);
            } 
            return null;            
        } );
    }


}
