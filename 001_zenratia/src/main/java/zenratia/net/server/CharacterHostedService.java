/*
 * Hosts per-connection character sessions over RMI, created only after an account has logged in
 * rather than when the connection opens. It listens on the EventBus for accountLoggedOn and
 * accountLoggedOff. On login it builds a CharacterSessionImpl that captures the user entity from
 * the account session, stores it on the connection, shares it as CharacterSession, and then tells
 * the client through its CharacterListener that the session is available. Through the session the
 * client can create characters owned by that user and tagged with the "PlayerCharacter" object
 * type, update characters it owns, ask for appearance preview shapes, and run actions. Actions are
 * queued onto the game systems through an ObjectTypeRegistry environment. The session is dropped
 * on logoff or when the connection stops.
 */
package zenratia.net.server;

import com.jme3.network.HostedConnection;
import com.jme3.network.MessageConnection;
import com.jme3.network.service.AbstractHostedConnectionService;
import com.jme3.network.service.HostedServiceManager;
import com.jme3.network.service.rmi.RmiHostedService;
import com.jme3.network.service.rmi.RmiRegistry;
import com.simsilica.action.ActionEnvironment;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.event.EventBus;
import com.simsilica.event.EventType;
import com.simsilica.event.PlayerEntityEvent;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Rayd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.BlockIterator;
import com.simsilica.sim.GameSystemManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import zenratia.es.ObjectTypeInfo;
import zenratia.net.AccountEvent;
import zenratia.net.CharacterListener;
import zenratia.net.CharacterSession;
import zenratia.shape.ShapeName;
import zenratia.sim.Activator;
import zenratia.sim.AppearanceSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages the character session set of RMI interfaces.
 *
 */
public class CharacterHostedService extends AbstractHostedConnectionService
{
    static Logger log = LoggerFactory.getLogger(CharacterHostedService.class);

    /**
     * Attribute key holding this connection's CharacterSessionImpl; getSession reads it back.
     */
    private static final String ATTRIBUTE_SESSION = CharacterHostedService.class.getName();

    private RmiHostedService rmiService;
    private int channel;
    private GameSystemManager systems;
    private EntityData ed;
    /**
     * Taken from the game systems during onInitialize. Each action run builds its
     * ActionEnvironment from this registry.
     */
    private ObjectTypeRegistry<Activator, EntityId> objectTypes;

    public CharacterHostedService( GameSystemManager systems ) {
        this(systems, MessageConnection.CHANNEL_DEFAULT_RELIABLE);
    }

    /**
     * The EntityData is not resolved here but in onInitialize, so sessions depend on the service
     * having been initialized.
     */
    public CharacterHostedService( GameSystemManager systems, int channel ) {
        this.systems = systems;
        this.channel = channel;

        // Sessions are created by the logged on listener
        // so we don't want to auto host it.
        setAutoHost(false);
    }

    protected CharacterSessionImpl getSession( HostedConnection conn ) {
        return conn.getAttribute(ATTRIBUTE_SESSION);
    }

    /**
     * Protected hook run as the last step of onInitialize, after the EntityData has been resolved.
     */
    protected void setupObjectTypes() {
        objectTypes = systems.get(ObjectTypeRegistry.class);
    }

    @Override
    protected void onInitialize( HostedServiceManager serviceManager ) {
        this.rmiService = getService(RmiHostedService.class);
        if( rmiService == null ) {
            throw new RuntimeException(getClass().getSimpleName() + " requires an RMI service.");
        }
        this.ed = systems.get(EntityData.class, true);

        // For now, to keep things simple, we're going to associate
        // the session service with the login and logout event.
        EventBus.addListener(this, new EventType[]{AccountEvent.accountLoggedOn, AccountEvent.accountLoggedOff});

        setupObjectTypes();
    }

    @Override
    public void terminate( HostedServiceManager serviceManager ) {
        super.terminate(serviceManager);
        EventBus.removeListener(this, new EventType[]{AccountEvent.accountLoggedOn, AccountEvent.accountLoggedOff});
    }

    @Override
    public void startHostingOnConnection( HostedConnection conn ) {
        // We cannot just start hosting when a connection is established.
        throw new UnsupportedOperationException("Autohosting not supported");
    }

    @Override
    public void stopHostingOnConnection( HostedConnection conn ) {
        log.debug("stopHostingOnConnection(" + conn + ")");
        // Reached both from the account logoff event and when the service manager stops hosting
        // the connection. The null check makes a second call harmless.
        CharacterSessionImpl session = getSession(conn);
        if( session != null ) {
            session.close();
            conn.setAttribute(ATTRIBUTE_SESSION, null);
        }
    }

    protected void accountLoggedOn( AccountEvent event ) {
        log.info("accountLoggedOn(" + event + ")");
        HostedConnection conn = event.getConnection();

        // The constructor reads the user entity from the account session. That works because
        // AccountHostedService marks the session logged in before publishing accountLoggedOn.
        CharacterSessionImpl session = new CharacterSessionImpl(conn);
        conn.setAttribute(ATTRIBUTE_SESSION, session);
        RmiRegistry rmi = rmiService.getRmiRegistry(conn);
        // The session is shared before initialize tells the client that it is available.
        rmi.share((byte)channel, session, CharacterSession.class);

        session.initialize(rmi);
    }

    protected void accountLoggedOff( AccountEvent event ) {
        log.info("accountLoggedOff(" + event + ")");
        stopHostingOnConnection(event.getConnection());
    }

    private class CharacterSessionImpl implements CharacterSession, CharacterListener
    {
        private HostedConnection conn;
        private CharacterListener callback;
        /**
         * Captured once at creation. It becomes the CreatedBy owner of new characters and is the
         * owner that checkCharacter requires.
         */
        private EntityId userEntity;

        public CharacterSessionImpl( HostedConnection conn ) {
            this.conn = conn;
            this.userEntity = AccountHostedService.getUserEntity(conn);
        }

        /**
         * Fetches the client's CharacterListener and then calls sessionAvailable on it. It throws
         * if the client has not shared that listener.
         */
        public void initialize( RmiRegistry rmi ) {
            this.callback = rmi.getRemoteObject(CharacterListener.class);
            if( callback == null ) {
                throw new RuntimeException("Unable to locate client callback for CharacterListener");
            }
             // Let the client know the session is available.
            callback.sessionAvailable();
        }

        public void close() {}

        protected CharacterListener getCallback() {
            return callback;
        }

        /**
         * Follows the same ownership rule as the account session: the character's CreatedBy
         * creator must equal this session's userEntity.
         */
        protected void checkCharacter( EntityId character ) {
            // Make sure the user has this character... the only way to do this
            // is to look for a 'created by' field.
            CreatedBy creator = ed.getComponent(character, CreatedBy.class);
            if( creator == null ) throw new RuntimeException("Invalid character:" + character);
            log.info("  owner:" + creator);
            if( !Objects.equals(userEntity, creator.getCreatorId()) ) {
                throw new RuntimeException("Invalid character:" + character + " for player:" + userEntity);
            }
        }

        @Override
        public EntityId createCharacter( String name, EntityComponent... components ) {

            // The client's components go on first, and then Name, CreatedBy and ObjectTypeInfo are
            // set. The later calls overwrite any components of the same type the client sent, so
            // the owner and type always come from the server.
            EntityId character = ed.createEntity();
            ed.setComponents(character, components);
            ed.setComponents(character, new Name(name), new CreatedBy(userEntity));
 
            // The character needs to have an object type set so actions can run on them
            ed.setComponents(character, ObjectTypeInfo.create("PlayerCharacter", ed));
            
            // No ownership check is needed because the entity is brand new. Listeners learn of it
            // through playerEntityCreated along with the connection.
            EventBus.publish(PlayerEntityEvent.playerEntityCreated, new PlayerEntityEvent(character, conn));
            
            return character;
        }        

        @Override
        public void updateCharacter( EntityId character, EntityComponent... components ) {
            // Ownership is checked before any change. Setting ObjectTypeInfo again after the
            // client's components stops an update from changing the character's type.
            checkCharacter(character);
            ed.setComponents(character, components);
 
            // Doesn't seem to hurt to make sure the ObjectTypeInfo is set
            // whenever we alter a character.
            ed.setComponents(character, ObjectTypeInfo.create("PlayerCharacter", ed));
        }
 
        @Override
        public String getCharacterPreviewShapeId( EntityComponent... components ) {
            // Get the AppearanceSystem to provide the composite shape
            ShapeName shape = systems.get(AppearanceSystem.class, true).calculateBaseShape(components);
 
            // Return the composite shape as a string ID
            return shape.toCompositeString();
        }

        @Override
        public void runCharacterAction( EntityId character, EntityId target, int actionId, Object... parms ) {

            // The numeric action id is turned into the action name through the EntityData string
            // index, and then the call goes to the name-based overload.
            String cmd = ed.getStrings().getString(actionId);
            runCharacterAction(character, target, cmd, parms);
        }

        @Override
        public void runCharacterAction( EntityId character, EntityId target, String actionName, Object... parms ) {

            // Ownership is checked first, and then the object type must be exactly
            // "PlayerCharacter". A missing ObjectTypeInfo is refused as well.
            checkCharacter(character);

            // For now... as a safety measure, we will only allow characters of this
            // type to run actions
            ObjectTypeInfo type = ed.getComponent(character, ObjectTypeInfo.class);
            if( type == null || !"PlayerCharacter".equals(type.getTypeName(ed)) ) {
                throw new RuntimeException("Not a 'PlayerCharacter', id:" + character + " type:" + type);
            }

            // We need the right 'actor' for the action... which is probably the character entity.
            CharacterActivator activator = new CharacterActivator(character);
            final ActionEnvironment<Activator, EntityId> actionEnv
                    = objectTypes.createEnvironment(activator);

            // Enqueue the action so we don't potentially do something stupid with
            // our thread.
            systems.enqueue(()->{
                try {
                    actionEnv.runAction(target, actionName, parms);
                } catch( RuntimeException e ) {
                    log.error("Error running action:" + actionName + " on target:" + target + " with:" + Arrays.asList(parms), e);
                }
                // The queued task returns null because nothing uses its result.
                return null;
            });
        }

        @Override
        public void sessionAvailable() {
            getCallback().sessionAvailable();
        }
    }

    /**
     * Activator whose actor is the character entity. It supports only the id, component lookup and
     * a property map; the position and orientation getters return null and both pick methods
     * throw.
     */
    private class CharacterActivator implements Activator
    {
        private EntityId entity;
        /**
         * Backs getProperty and setProperty; a name that was never set reads as null.
         */
        private Map<String, Object> vars = new HashMap<>();

        public CharacterActivator( EntityId entity ) {
            this.entity = entity;
        }

        @Override
        public EntityId getId() {
            return entity;
        }

        @Override
        public Vec3d getEyePos() {
            return null;    // for now
        }

        @Override
        public Vec3d getPos() {
            return null;    // for now
        }

        @Override
        public Vec3d getLookDir() {
            return null;    // for now
        }

        @Override
        public Vec3d getDir() {
            return null;    // for now
        }

        @Override
        public Quatd getLookOrientation() {
            return null;    // for now
        }

        @Override
        public Quatd getOrientation() {
            return null;    // for now
        }

        @Override
        public Iterator<BlockIterator.Intersection> pick() {
            throw new UnsupportedOperationException();
        }
 
        @Override
        public Iterator<BlockIterator.Intersection> pick( Rayd ray, double limit ) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T extends EntityComponent> T getAt( Class<T> type ) {
            // Reads the component straight from the EntityData and casts it to the requested type.
            return type.cast(ed.getComponent(entity, type));
        }
 
        @Override
        public String toString() {
            // Example: an entity whose id is 42 prints as CharacterActivator[42].
            return getClass().getSimpleName() + "[" + entity.getId() + "]";
        }
        
        @Override
        public Object getProperty( String name ) {
            if( log.isDebugEnabled() ) {
                log.debug("getProperty(" + name + ")");
            }
            return vars.get(name);
        }

        @Override
        public void setProperty( String name, Object newValue ) {
            if( log.isDebugEnabled() ) {
                log.debug("setProperty(" + name + ", " + newValue + ")");
            }
            vars.put(name, newValue);
        }
    }
}
