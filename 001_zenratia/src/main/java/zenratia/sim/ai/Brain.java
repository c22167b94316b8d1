package zenratia.sim.ai;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.AbstractBody;
import com.simsilica.mphys.DynArray;
import com.simsilica.mphys.RigidBody;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import zenratia.es.AgentType;
import zenratia.es.DebugText;
import zenratia.es.LocationRelationship;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.StatusText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The Brain handles the high level AI behavior of an agent.
 *  Each frame, signal generators queue up signals which are turned into
 *  reactions by the current behavior or the registered signal handlers.
 *  A reaction may provide a new behavior that then runs until it is done,
 *  after which the default behavior is run again.
 *  Flow:
 *  <ul>
 *  <li>expire short term memory</li>
 *  <li>generate signals</li>
 *  <li>process signals into reactions until one sets a new behavior</li>
 *  <li>generate an Idle reaction if still idle</li>
 *  <li>update the current behavior</li>
 *  </ul>
 */
public class Brain {

    static Logger log = LoggerFactory.getLogger(Brain.class);

    private EntityData ed;
    private AgentDriver agent;
    private ObjectTypeInfo objectType;
    private AgentType agentType;

    private long lastFrameTime;

    // Used as the current time for keeping track of short term memory
    // expirations
    private double brainTime;

    private Behavior defaultBehavior = Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0));
    private Behavior currentBehavior;
    private String debugText;
    private String behaviorName;

    private Map<String,Object> properties = new HashMap<String,Object>();

    private final Behavior standStill;

    // The signal queue
    private SignalQueue signals = new SignalQueue();
    private CompositeSignalHandler signalHandlers = new CompositeSignalHandler();
    private DynArray<SignalGenerator> signalGenerators = new DynArray(SignalGenerator.class);
    private DynArray<ShortTermMemory> memoryArray = new DynArray(ShortTermMemory.class);

    public Brain( EntityData ed, AgentDriver agent ) {
        this.ed = ed;
        this.agent = agent;
        this.objectType = ed.getComponent(agent.getEntityId(), ObjectTypeInfo.class);
        this.agentType = ed.getComponent(agent.getEntityId(), AgentType.class);

        // Setup some default perception sets
        agent.setNearPerception(new Vec3d(0, 0.25, 1), 3);
        agent.setFarPerception(new Vec3d(0, 0.25, 2), 12);

        // Making these inline as they really aren't used anywhere else.
        signalGenerators.add(new SignalGenerator() {
                public void generateSignals( Brain brain, long frameTime, double tpf ) {
                    PerceptionSet perception = agent.getSightPerceptionSet();
                    for( AbstractBody<EntityId,MBlockShape> body : perception.getEntered() ) {
                        if( body instanceof com.simsilica.mphys.RigidBody ) {
                            signals.add(new Signal<RigidBody>("EnteredView", (RigidBody)body));
                        }
                    }
                    for( AbstractBody<EntityId,MBlockShape> body : perception.getExited() ) {
                        if( body instanceof com.simsilica.mphys.RigidBody ) {
                            signals.add(new Signal<RigidBody>("ExitedView", (RigidBody)body));
                        }
                    }
                    // Pending enter and exit state is cleared after reading, so each body is
                    // reported once per crossing. Bodies that are not RigidBody produce no signal.
                    perception.clearPendingState();
                }
            });

        signalGenerators.add(new SignalGenerator() {
                public void generateSignals( Brain brain, long frameTime, double tpf ) {
                    PerceptionSet perception = agent.getPersonalSpaceSet();
                    for( AbstractBody<EntityId,MBlockShape> body : perception.getEntered() ) {
                        if( body instanceof com.simsilica.mphys.RigidBody ) {
                            signals.add(new Signal<RigidBody>("EnteredSpace", (RigidBody)body));
                        }
                    }
                    for( AbstractBody<EntityId,MBlockShape> body : perception.getExited() ) {
                        if( body instanceof com.simsilica.mphys.RigidBody ) {
                            signals.add(new Signal<RigidBody>("ExitedSpace", (RigidBody)body));
                        }
                    }
                    // The same one-shot rule applies to the personal space set.
                    perception.clearPendingState();
                }
            });

        // This behavior's update always returns true, so it never ends by itself.
        standStill = new AbstractBehavior() {
            protected void onStart( Brain brain ) {
                Brain.this.behaviorName = "Stand Still";
                agent.setSteering(SteeringPrimitives.constant(0, 0, 0));
                agent.setDefaultAction("Idle");
            }
            public boolean update( long frameTime, double tpf ) {
                return true;
            }
        };
    }

    public EntityId getEntityId() {
        return agent.getEntityId();
    }

    public AgentDriver getAgent() {
        return agent;
    }

    public Vec3d getInitialPosition() {
        return getProperty("home", (Vec3d)null);
    }

    public void setProperty( String name, Object value ) {
        properties.put(name, value);
    }

    /**
     * A missing key, or one stored as null, stores the default and returns it. The cast is
     * unchecked, so a value of another type fails where the caller uses it.
     */
    public <T> T getProperty( String name, T defaultValue ) {
        Object value = properties.get(name);
        if( value == null ) {
            properties.put(name, defaultValue);
            return defaultValue;
        }
        return (T)value;
    }

    /**
     * The first memory of a name is created and registered so every update expires it. Expiry uses
     * absolute brain time: at brainTime 10.5 with duration 3, the entry lasts until 13.5.
     */
    public boolean addShortTermMemory( String name, Object value, double duration ) {
        ShortTermMemory mem = getProperty(name, (ShortTermMemory)null);
        if( mem == null ) {
            mem = new ShortTermMemory(0.2);
            setProperty(name, mem);
            memoryArray.add(mem);
        }
        return mem.add(value, brainTime + duration);
    }

    /**
     * This never creates a memory. It returns false if the name or value is not already present.
     */
    public boolean refreshShortTermMemory( String name, Object value, double duration ) {
        ShortTermMemory mem = getProperty(name, (ShortTermMemory)null);
        if( mem == null ) {
            return false;
        }
        return mem.updateIfExists(value, brainTime + duration);
    }

    public boolean hasShortTermMemory( String name, Object value ) {
        ShortTermMemory mem = getProperty(name, (ShortTermMemory)null);
        if( mem == null ) {
            return false;
        }
        return mem.contains(value);
    }

    public boolean isSameType( EntityId id ) {
        AgentType otherType = ed.getComponent(id, AgentType.class);
        // Entities without an AgentType never count as the same type.
        if( otherType == null ) {
            return false;
        }
        if( log.isTraceEnabled() ) {
            log.trace("isSameType(" + id + "):" + otherType.toString(ed) + "  us:" + objectType.toString(ed));
        }
        return agentType.getTypeId() == otherType.getTypeId();
    }

    /**
     * A missing property starts at 0.0, so adjusting "hunger" by 0.1 twice from nothing gives 0.2.
     */
    public double adjustProperty( String name, double delta ) {
        double value = getProperty(name, 0.0);
        value += delta;
        setProperty(name, value);
        return value;
    }

    public void signal( Signal signal ) {
        signals.add(signal);
    }

    public void signal( String signal, Object... args ) {
        if( log.isTraceEnabled() ) {
            log.trace("signal(" + signal + ", " + Arrays.asList(args) + ")");
        }

        // Translate the named external signals into queued signals that
        // the signal handlers can react to.
        if( "Talking".equals(signal) ) {
            // args[0] must be the EntityId of the other party for Talking, Done Talking and Pet.
            EntityId converser = (EntityId)args[0];
            log.info("Stand still and face:" + converser);
            signals.add(new Signal("Talk", converser));
        } else if( "Done Talking".equals(signal) ) {
            // The optional second argument is spoken before TalkStop is queued.
            if( args.length > 1 ) {
                log.info("Saying:" + args[1]);
                say(String.valueOf(args[1]));
            }
            EntityId converser = (EntityId)args[0];
            signals.add(new Signal("TalkStop", converser));
        } else if( "Pet".equals(signal) ) {
            EntityId petter = (EntityId)args[0];
            signals.add(new Signal("Pet", petter));
        } else if( "Reset".equals(signal) ) {
            // Reset reloads only the home position and leaves behaviors and handlers as they are.
            loadSettings();
        } else {
            log.info("Unhandled signal:" + signal);
        }
    }

    public void setAgentType( String type, int level ) {
        if( log.isTraceEnabled() ) {
            log.trace("setAgentType(" + type + ", " + level + ")");
        }

        if( "Gaefen".equals(type) ) {
            BrainConfigurations.configureGaefen(this);
        } else if( "Bird".equals(type) ) {
            BrainConfigurations.configureBird(this);
        } else if( "Butterfly".equals(type) ) {
            BrainConfigurations.configureButterfly(this);
        } else if( "Dog".equals(type) ) {
            BrainConfigurations.configureDog(this);
        } else {
            BrainConfigurations.configureNpc(this);
        }
        // Settings load after configuration, so the home property is set whatever the type.
        loadSettings();
    }

    protected void loadSettings() {
        // Load up the home/initial position from the location
        // relationship whose source is this agent.
        EntityId agentId = agent.getEntityId();
        EntityId homeId = ed.findEntity(LocationRelationship.sourceFilter(agentId),
                                         LocationRelationship.class );

        if( homeId != null ) {
            setProperty( "home", ed.getComponent(homeId, LocationRelationship.class).getLocation() );
        } else {
            setProperty("home", null);
        }
        log.info("Setting home to:" + getProperty("home", (Vec3d)null));
    }

    protected void setDebugText( String debugText ) {
        // The component is only written when the text changes, because update calls this every
        // frame.
        if( Objects.equals(this.debugText, debugText) ) {
            return;
        }
        this.debugText = debugText;
        ed.setComponent(agent.getEntityId(), new DebugText(debugText));
    }

    public void say( String text ) {
        agent.getChatProvider().say(text);
        // The chat text and the status text share lastFrameTime as their start and last 4 seconds.
        say(text, lastFrameTime, 4);
    }

    protected void say( String text, long startTime, double duration ) {
        // Status type 0 is used for speech, and the text is wrapped in quotes.
        setStatusText(0, "\"" + text + "\"", startTime, duration);
    }

    protected void setStatusText( int type, String text, long startTime, double duration ) {
        if( log.isTraceEnabled() ) {
            log.trace(agent.getEntityId() + " - setStatusText(" + type + ", " + text + ", " + startTime + ", " + duration + ")");
        }
        ed.setComponent(agent.getEntityId(), new StatusText(type, text, startTime, duration));
    }

    public Mob getMob( EntityId entityId ) {
        return BodyPositionMob.create(ed, entityId);
    }

    public void addSignalGenerator( SignalGenerator generator ) {
        this.signalGenerators.add(generator);
    }

    public void onSignal( Signal<?> signalExample, SignalHandler handler ) {
        // Handlers are keyed by the example's class and type string, so one example signal
        // registers for all signals with that class and type.
        this.signalHandlers.addDelegate(signalExample.getClass(), signalExample.getType(), handler);
    }

    public void onSignal( String type, SignalHandler handler ) {
        this.signalHandlers.addDelegate(type, handler);
    }

    public <T> void onSignal( Class<Signal<T>> signalClass, String type, SignalHandler<T> handler ) {
        this.signalHandlers.addDelegate(signalClass, type, handler);
    }

    /**
     *  Sets a new default behavior and clears the current behavior, if it
     *  was still running the default behavior.
     */
    public void setDefaultBehavior( Behavior defaultBehavior ) {
        if( this.defaultBehavior == defaultBehavior ) {
            return;
        }
        // Only a running default is replaced at once. Any other current behavior keeps running,
        // and the new default starts once it finishes.
        boolean isRunning = (this.defaultBehavior != null && this.defaultBehavior == this.currentBehavior);
        this.defaultBehavior = defaultBehavior;
        if( isRunning ) {
            setCurrentBehavior(null);
        }
    }

    public Behavior getDefaultBehavior() {
        return this.defaultBehavior;
    }

    /**
     *  Sets a specific, running behavior for the agent.  A null reference
     *  can be passed to signal that the defaultBehavior should be run
     *  again.
     */
    public void setCurrentBehavior( Behavior currentBehavior ) {
        // Passing the behavior that is already running neither stops nor restarts it.
        if( this.currentBehavior != null && this.currentBehavior == currentBehavior ) {
            return;
        }

        // The old behavior is always stopped before the new one is started.
        if( this.currentBehavior != null ) {
            this.currentBehavior.stop();
        }
        // A reaction that sets a behavior supplies its own name before calling this, so the name
        // is reset only when falling back to the default.
        if( currentBehavior == null ) {
            behaviorName = "default";
        }
        this.currentBehavior = currentBehavior == null ? this.defaultBehavior : currentBehavior;
        if( this.currentBehavior != null ) {
            this.currentBehavior.start(this);
        }
    }

    public Behavior getCurrentBehavior() {
        return this.currentBehavior;
    }

    protected boolean isIdle() {
        return this.currentBehavior == null || this.currentBehavior == this.defaultBehavior;
    }

    protected Reaction generateReaction( Signal signal ) {
        // The running non-default behavior gets first chance at a signal; only if it returns null
        // do the registered handlers react. The default behavior never generates reactions itself.
        if( this.currentBehavior != this.defaultBehavior && this.currentBehavior != null ) {
            Reaction reaction = this.currentBehavior.generateReaction(this, signal);
            if( reaction != null ) {
                return reaction;
            }
        }
        return this.signalHandlers.generateReaction(this, signal);
    }

    /**
     *  Sets the behavior defined from the reaction and returns true if the
     *  reaction included a new behavior.
     */
    protected boolean setReaction( Reaction reaction ) {
        Behavior newBehavior = reaction.getBehavior();
        if( newBehavior == null ) {
            return false;
        }
        this.behaviorName = reaction.getDebugName();
        setCurrentBehavior(newBehavior);
        return true;
    }

    protected void generateSignals( long frameTime, double step ) {
        for( SignalGenerator gen : signalGenerators.getArray() ) {
            gen.generateSignals(this, frameTime, step);
        }
    }

    protected void processSignals() {
        // Process all pending signals
        while( !signals.isEmpty() ) {
            Signal signal = signals.poll();
            Reaction reaction = generateReaction(signal);
            if( reaction != null ) {
                if( setReaction(reaction) ) {
                    // Reaction command changed so we're done processing
                    // signals for this frame.
                    break;
                }
            }
        }

        // If we are idling then we should generate one more reaction
        // per frame with the special Idle signal.  This is different than
        // using the default behavior because different actions can
        // listen for the IDLE signal, that can also take us out of
        // idle.
        if( isIdle() ) {
            // The Idle signal is raised at most once per frame, and only if no queued signal
            // switched away from the default behavior.
            Reaction reaction = generateReaction(Signal.IDLE);
            if( reaction != null ) {
                setReaction(reaction);
            }
        }
    }

    /**
     *  Verifies that any short term memory are populated only
     *  with current data or expired.
     */
    protected void expireShortTermMemory( double time, double tpf ) {
        for( ShortTermMemory mem : memoryArray.getArray() ) {
            mem.update(time, tpf);
        }
    }

    public double getBrainTime() {
        return brainTime;
    }

    public void update( long frameTime, double tpf ) {

        this.lastFrameTime = frameTime;
        // Brain time is the sum of tpf, not frameTime. Three frames of 0.016 advance it to 0.048.
        brainTime += tpf;

        // This is a maintenance first thing.
        expireShortTermMemory(brainTime, tpf);

        // Okay, next, we need to generate signals as appropriate.
        generateSignals(frameTime, tpf);

        // Then we need to run through currently processing signals
        // and check for reactions to them until someone acts on something
        // permanently.
        processSignals();

        // Fall back to the default behavior if nothing else is
        // currently running.
        if( currentBehavior == null ) {
            // Before any behavior has been set, such as on the first update, this installs the
            // default behavior.
            setCurrentBehavior(null);
        }

        // Just run the current behavior
        if( !currentBehavior.update(frameTime, tpf) ) {
            setCurrentBehavior(null);
        }

        // Make a condition string...
        String s = String.format("H:%.02f L:%.02f",
                    getProperty("hunger", 0.0),
                    getProperty("lonely", 0.0) );
        setDebugText( behaviorName + ":" + agent.getDefaultAction() + ":" + s ) ;
    }

}
