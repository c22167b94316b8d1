/*
 * Hosts a GameSession for a connection only once a character enters the world, not when the
 * connection opens. startHostingOnConnection(conn, character) stops any earlier session, looks up
 * the client's GameSessionListener over RMI, and keeps the new GameSessionImpl both as a
 * connection attribute and in a shared set. It then shares the session as GameSession and starts
 * it, while stopHostingOnConnection takes it out of both places and closes it. Each session acts
 * for its character through an action environment and a command shell, reads and writes the
 * EntityData and the world's storage, and queues actions onto the GameSystemManager. onInitialize
 * must run before any session starts, because sessions use the services it caches.
 */
package zenratia.net.server;

import com.jme3.network.HostedConnection;
import com.jme3.network.service.AbstractHostedConnectionService;
import com.jme3.network.service.HostedServiceManager;
import com.jme3.network.service.rmi.RmiHostedService;
import com.jme3.network.service.rmi.RmiRegistry;
import com.simsilica.action.ActionEnvironment;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Rayd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mworld.BlockIterator;
import com.simsilica.mworld.io.CellArrayProtocol;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.sim.GameSystemManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import zenratia.GameConstants;
import zenratia.assembly.io.SubassemblyProtocol;
import zenratia.es.AssemblyBlueprintInfo;
import zenratia.es.BlueprintInfo;
import zenratia.es.ClothingInfo;
import zenratia.es.MovementInput;
import zenratia.es.ObjectName;
import zenratia.es.OwnedBy;
import zenratia.net.AssemblyBlueprintData;
import zenratia.net.BlueprintData;
import zenratia.net.ClothingData;
import zenratia.net.GameSession;
import zenratia.net.GameSessionListener;
import zenratia.shape.ShapeName;
import zenratia.shell.CommandShell;
import zenratia.shell.Say;
import zenratia.sim.Activator;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The server half of the GameSession: started for a character by
 *  AccountHostedService.enterWorld.  The character entity itself is the
 *  avatar, placed at the world's spawn point.
 */
public class GameSessionHostedService extends AbstractHostedConnectionService
{
    static Logger log = LoggerFactory.getLogger(GameSessionHostedService.class);

    /**
     * Keyed by this class's name, so the session attribute cannot collide with attributes that
     * other services keep on the same connection.
     */
    private static final String ATTRIBUTE_SESSION = GameSessionHostedService.class.getName();

    private RmiHostedService rmiService;
    private GameSystemManager systems;
    private EntityData ed;
    private WorldManager world;
    private ObjectTypeRegistry<Activator, EntityId> objectTypes;
    private ChatSessionListener chat;
    /**
     * A concurrent key set, so sendConsoleMessage can iterate while sessions are added or removed
     * without a ConcurrentModificationException.
     */
    private final Set<GameSessionImpl> sessions = ConcurrentHashMap.newKeySet();

    public GameSessionHostedService( GameSystemManager systems ) {
        this.systems = systems;
        // Sessions are started by enterWorld, not by the connection.
        setAutoHost(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onInitialize( HostedServiceManager serviceManager ) {
        // getService gives null when no RmiHostedService was added to the manager. Failing here
        // stops startup, instead of failing at the first enterWorld.
        this.rmiService = getService(RmiHostedService.class);
        if( rmiService == null ) {
            throw new RuntimeException(getClass().getSimpleName() + " requires an RMI service.");
        }
        // These are cached once; every GameSessionImpl and AvatarActivator reads them through the
        // outer instance.
        this.ed = systems.get(EntityData.class, true);
        this.world = systems.get(WorldManager.class, true);
        this.objectTypes = systems.get(ObjectTypeRegistry.class, true);
        this.chat = systems.get(ChatSessionListener.class, true);
    }

    /**
     * Shows the message on every player's console.
     */
    public void sendConsoleMessage( String msg ) {
        for( GameSessionImpl session : sessions ) {
            // The callback methods are asynchronous, so a slow client does not hold up the rest of
            // this loop.
            session.callback.newConsoleMessage(msg);
        }
    }

    @Override
    public void startHostingOnConnection( HostedConnection conn ) {
        // A session needs a character, so the connection-only entry point is refused; with
        // auto-hosting off, the base class does not call it on its own.
        throw new UnsupportedOperationException("Autohosting not supported");
    }

    public void startHostingOnConnection( HostedConnection conn, EntityId character ) {
        log.info("startHostingOnConnection(" + conn + ", " + character + ")");
        // Entering again replaces the session
        stopHostingOnConnection(conn);
        RmiRegistry rmi = rmiService.getRmiRegistry(conn);
        // This is null when the client has not shared its GameSessionListener over RMI, and in
        // that case no session is registered.
        GameSessionListener callback = rmi.getRemoteObject(GameSessionListener.class);
        if( callback == null ) {
            throw new RuntimeException("Unable to locate client callback for GameSessionListener");
        }
        GameSessionImpl session = new GameSessionImpl(conn, character, callback);
        // The session is stored on the connection before it is shared and started, so a later
        // stopHostingOnConnection can find and close it.
        conn.setAttribute(ATTRIBUTE_SESSION, session);
        sessions.add(session);
        rmi.share(session, GameSession.class);
        // start runs last, once the session can be found through both the attribute and the set.
        session.start();
    }

    @Override
    public void stopHostingOnConnection( HostedConnection conn ) {
        // A connection that never entered the world has no attribute, so the call does nothing;
        // startHostingOnConnection relies on this when no session exists yet.
        GameSessionImpl session = conn.getAttribute(ATTRIBUTE_SESSION);
        if( session != null ) {
            log.info("stopHostingOnConnection(" + conn + ")");
            sessions.remove(session);
            conn.setAttribute(ATTRIBUTE_SESSION, null);
            session.close();
        }
    }

    private class GameSessionImpl implements GameSession {
        private final HostedConnection conn;
        private final EntityId character;
        private final GameSessionListener callback;
        private final ActionEnvironment<Activator, EntityId> actionEnv;
        private final CommandShell shell;
        private final String playerName;

        public GameSessionImpl( HostedConnection conn, EntityId character, GameSessionListener callback ) {
            this.conn = conn;
            this.character = character;
            this.callback = callback;
            // The environment runs every action with an AvatarActivator for this character as the
            // actor.
            this.actionEnv = objectTypes.createEnvironment(new AvatarActivator(character));
            // Shell output goes straight to the client's console through the callback.
            this.shell = new CommandShell(null, actionEnv, callback::newConsoleMessage);
            Name name = ed.getComponent(character, Name.class);
            // Without a Name component, the player appears in chat under the EntityId's string
            // form.
            this.playerName = name == null ? String.valueOf(character) : name.getName();
            Say say = new Say(text -> chat.newMessage(conn.getId(), playerName, text));
            // One Say instance answers to both "say" and the "'" shorthand, and each posts to chat
            // under this connection's id and player name.
            shell.updateCommand("say", say);
            shell.updateCommand("'", say);
            // The client sends a command by the id of its name in the string index
            shell.getCommandNames().forEach(cmd -> ed.getStrings().getStringId(cmd, true));
        }

        public void start() {
            Vec3d spawn = world.getInfo().getSpawnPoint();
            // SpawnPosition and BodyPosition each get their own Vec3d, with BodyPosition starting
            // at the spawn point; both are set before setAvatar is sent.
            ed.setComponents(character, new SpawnPosition(GameConstants.PHYSICS_GRID, spawn),
                                        new BodyPosition(new Vec3d(spawn.x, spawn.y, spawn.z)));
            callback.setAvatar(character);
            // playerJoined here pairs with playerLeft in close, and both use the same connection
            // id and name.
            chat.playerJoined(conn.getId(), playerName);
        }

        public void close() {
            // Only BodyPosition and MovementInput are removed; the character entity and its
            // SpawnPosition remain.
            ed.removeComponent(character, BodyPosition.class);
            ed.removeComponent(character, MovementInput.class);
            chat.playerLeft(conn.getId(), playerName);
        }

        @Override
        public EntityId getCharacter() {
            return character;
        }

        @Override
        public EntityId getAvatar() {
            // The character entity serves directly as the avatar, so getCharacter and getAvatar
            // return the same id.
            return character;
        }

        @Override
        public void setMovementInput( MovementInput input ) {
            // This replaces any earlier MovementInput; AvatarActivator.getOrientation reads its
            // facing.
            ed.setComponent(character, input);
        }

        @Override
        public void executeShell( String cmd ) {
            shell.execute(cmd);
        }

        @Override
        public void executeCommand( int cmdId, EntityId subject, Object... parm ) {
            // The id is turned back into a command name through the EntityData string table; the
            // constructor registers every command name there, so each name has an id.
            executeCommand(ed.getStrings().getString(cmdId), subject, parm);
        }

        /**
         * Runs the shell command of that name with the parameters as its argument text.
         */
        @Override
        public void executeCommand( String cmd, EntityId subject, Object... parm ) {
            // The subject is not passed on. Example: executeCommand("say", subject, "hi", 3) runs
            // "say hi 3". A null parameter becomes "null", and no parameters leave "say " with a
            // trailing space.
            shell.execute(cmd + " " + Arrays.stream(parm).map(String::valueOf).collect(Collectors.joining(" ")));
        }

        @Override
        public void runAction( EntityId target, int actionId, Object... parms ) {
            runAction(target, ed.getStrings().getString(actionId), parms);
        }

        @Override
        public void runAction( EntityId target, String actionName, Object... parms ) {
            run(target, actionName, false, parms);
        }

        @Override
        public void runActionIfExists( EntityId target, int actionId, Object... parms ) {
            runActionIfExists(target, ed.getStrings().getString(actionId), parms);
        }

        @Override
        public void runActionIfExists( EntityId target, String actionName, Object... parms ) {
            run(target, actionName, true, parms);
        }

        /**
         * Runs on the sim thread; errors are logged.
         */
        protected void run( EntityId target, String actionName, boolean ifExists, Object... parms ) {
            // The queued callable returns null only because enqueue expects a result, and the
            // caller returns before the action runs.
            systems.enqueue(() -> {
                // With ifExists set, a target whose object type has no such action is skipped
                // quietly; without it, the missing action is left to runAction.
                if( ifExists && objectTypes.getType(target).findAction(actionName) == null ) {
                    return null;
                }
                try {
                    actionEnv.runAction(target, actionName, parms);
                } catch( RuntimeException e ) {
                    log.error("Error running action:" + actionName + " on target:" + target + " with:" + Arrays.asList(parms), e);
                }
                return null;
            });
        }

        @Override
        public byte[] getCellArrayBytes( long id ) {
            CellArray array = getCellArray(new CellArrayId(id));
            // The long is wrapped as a CellArrayId, and when storage has no array for it the
            // method returns null instead of bytes.
            return array == null ? null : CellArrayProtocol.toBytes(array);
        }

        @Override
        public CellArray getCellArray( CellArrayId id ) {
            return world.getCellArrayStorage().apply(id);
        }

        @Override
        public void saveBlueprintData( BlueprintData bpData, byte[] cellArray ) {
            // The bytes are decoded and stored, and the blueprint records the returned id in its
            // string form.
            CellArrayId id = world.getCellArrayStorage().store(CellArrayProtocol.fromBytes(cellArray));
            save(bpData.blueprintId, new BlueprintInfo(bpData.name, id.toIdString()));
        }

        @Override
        public void saveBlueprintData( BlueprintData bpData ) {
            // The array field is transient, so it is encoded here and the call continues as the
            // bytes overload.
            saveBlueprintData(bpData, CellArrayProtocol.toBytes(bpData.array));
        }

        @Override
        public void saveAssemblyBlueprintData( AssemblyBlueprintData bpData, byte[] bytes ) {
            // Subassemblies go to their own storage, which returns a long id that
            // AssemblyBlueprintInfo keeps.
            long id = world.getSubassemblyStorage().store(SubassemblyProtocol.fromBytes(bytes));
            save(bpData.blueprintId, new AssemblyBlueprintInfo(bpData.name, id));
        }

        @Override
        public void saveAssemblyBlueprintData( AssemblyBlueprintData bpData ) {
            saveAssemblyBlueprintData(bpData, SubassemblyProtocol.toBytes(bpData.subassembly));
        }

        /**
         * The clothing's shape names its stored cells, with the second array as an "acc" add-on.
         */
        @Override
        public void saveClothingData( ClothingData cData, byte[] cellArray, byte[] cellArray2 ) {
            ShapeName shape = new ShapeName("fab", world.getCellArrayStorage().store(CellArrayProtocol.fromBytes(cellArray)).toIdString());
            // An empty second array means no add-on; the one-argument overload passes new byte[0]
            // when array2 is null.
            if( cellArray2.length > 0 ) {
                CellArrayId id2 = world.getCellArrayStorage().store(CellArrayProtocol.fromBytes(cellArray2));
                shape.getAddOns().add(new ShapeName("acc", id2.toIdString()));
            }
            // The ClothingInfo records this character, and save creates the entity or checks its
            // ownership before the ObjectName is added.
            EntityId entity = save(cData.clothingId, new ClothingInfo(character, cData.name),
                                   ShapeInfo.create(shape.toCompositeString(), 1, ed));
            if( cData.objectName != null ) {
                ed.setComponent(entity, ObjectName.create(cData.objectName, ed));
            }
        }

        @Override
        public void saveClothingData( ClothingData cData ) {
            byte[] bytes2 = cData.array2 == null ? new byte[0] : CellArrayProtocol.toBytes(cData.array2);
            saveClothingData(cData, CellArrayProtocol.toBytes(cData.array), bytes2);
        }

        /**
         * Sets the components on the entity, or on a new one owned by the character when the id
         * is null. An existing entity must be owned by the character.
         */
        protected EntityId save( EntityId entity, EntityComponent... components ) {
            if( entity == null ) {
                // A new entity gets OwnedBy before its components, so it passes the ownership
                // check on later saves.
                entity = ed.createEntity();
                ed.setComponent(entity, new OwnedBy(character));
            } else {
                OwnedBy owner = ed.getComponent(entity, OwnedBy.class);
                // A missing OwnedBy fails the check too, and the throw happens before any
                // component is written.
                if( owner == null || !Objects.equals(owner.getOwner(), character) ) {
                    throw new RuntimeException("Entity:" + entity + " is not owned by:" + character);
                }
            }
            ed.setComponents(entity, components);
            return entity;
        }
    }

    /**
     * The character as the actor of its actions: its position and the facing of its last
     * movement input.
     */
    private class AvatarActivator implements Activator {
        private final EntityId entity;
        /**
         * Properties live only in this map for the life of the session and are never written to
         * the entity data.
         */
        private final Map<String, Object> vars = new HashMap<>();

        public AvatarActivator( EntityId entity ) {
            this.entity = entity;
        }

        @Override
        public EntityId getId() {
            return entity;
        }

        @Override
        public Vec3d getEyePos() {
            // Eye position equals body position, with no height offset; both are null once close
            // has removed BodyPosition.
            return getPos();
        }

        @Override
        public Vec3d getPos() {
            BodyPosition pos = ed.getComponent(entity, BodyPosition.class);
            return pos == null ? null : pos.getLastLocation();
        }

        @Override
        public Vec3d getLookDir() {
            return getDir();
        }

        @Override
        public Vec3d getDir() {
            // Rotates +Z by the facing; with no MovementInput or no facing, the identity
            // quaternion gives (0, 0, 1).
            return getOrientation().mult(Vec3d.UNIT_Z);
        }

        @Override
        public Quatd getLookOrientation() {
            return getOrientation();
        }

        @Override
        public Quatd getOrientation() {
            MovementInput input = ed.getComponent(entity, MovementInput.class);
            return input == null || input.getFacing() == null ? new Quatd() : input.getFacing();
        }

        @Override
        public Iterator<BlockIterator.Intersection> pick() {
            // Picking is not supported for this actor, so any action that picks throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<BlockIterator.Intersection> pick( Rayd ray, double limit ) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T extends EntityComponent> T getAt( Class<T> type ) {
            // Reads the component from the character itself rather than from anything at its
            // position.
            return ed.getComponent(entity, type);
        }

        @Override
        public Object getProperty( String name ) {
            return vars.get(name);
        }

        @Override
        public void setProperty( String name, Object newValue ) {
            vars.put(name, newValue);
        }
    }
}
