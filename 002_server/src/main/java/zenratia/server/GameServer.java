/*
 * Wires a world's entity data into a game system manager, a trigger processor and a jME network
 * server, then drives the systems on its own fixed-rate thread. The constructor registers shared
 * services and systems, builds the admin shell, creates the server, registers serializers and adds
 * the hosted services. Nothing runs until start launches the loop thread and then the server.
 * close shuts the connections and the server, clears the running flag and waits for the loop to
 * stop and terminate the systems. Chat goes through an inner hub, registered as the
 * ChatSessionListener, which passes it to added listeners and to player consoles.
 */
package zenratia.server;

import com.google.common.base.Supplier;
import com.jme3.network.HostedConnection;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.ArraySerializer;
import com.jme3.network.serializing.serializers.EnumSerializer;
import com.jme3.network.serializing.serializers.FieldSerializer;
import com.jme3.network.service.rmi.RmiHostedService;
import com.jme3.network.service.rpc.RpcHostedService;
import com.simsilica.account.AccountManager;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.action.Option;
import com.simsilica.action.PromptType;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.es.server.EntityDataHostedService;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.sim.GameSystemManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import zenratia.character.BodyConfigIndex;
import zenratia.es.ClientComponents;
import zenratia.es.ObjectTypeInfo;
import zenratia.net.server.AccountHostedService;
import zenratia.net.server.CharacterHostedService;
import zenratia.net.server.GameSessionHostedService;
import zenratia.shell.CommandShell;
import zenratia.shell.ShellService;
import zenratia.sim.Activator;
import zenratia.sim.AppearanceSystem;
import zenratia.sim.GameActionSystem;
import zenratia.sim.HoldingSystem;
import zenratia.sim.TemporaryObjectSystem;
import zenratia.sim.ThreadPoolSystem;
import zenratia.sim.ai.AgentActivationSystem;
import zenratia.sim.ai.MobEncounterSystem;
import zenratia.sim.trigger.TriggerProcessor;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The network game server over a world: the jME server with its hosted services, the game
 * systems and their update loop, the admin shell, and the chat hub.
 */
public class GameServer {

    static Logger log = LoggerFactory.getLogger(GameServer.class);

    /**
     * A client must connect with the same game name and version.
     */
    public static final String GAME_NAME = "Zenratia";
    public static final int GAME_VERSION = 1;

    /**
     * One sixtieth of a second: 1,000,000,000 / 60 gives 16,666,666 ns after integer division, so
     * the loop aims at about 60 steps a second.
     */
    private static final long FRAME_NANOS = TimeUnit.SECONDS.toNanos(1) / 60;

    private final Server server;
    private final EntityData ed;
    private final GameSystemManager systems = new GameSystemManager();
    private final TriggerProcessor triggers;
    private final CommandShell adminShell;
    private final GameSessionHostedService gameSessions;
    /**
     * Copy-on-write, so the hub can iterate while other threads add or remove listeners, without
     * locking.
     */
    private final List<ChatSessionListener> chatListeners = new CopyOnWriteArrayList<>();
    private final String description;
    /**
     * Created here but started only by start; a Thread can be started once, so a closed GameServer
     * cannot be started again.
     */
    private final Thread loop = new Thread(this::runLoop, "GameLoop");
    /**
     * Volatile so the loop thread sees close clearing it.
     */
    private volatile boolean running;

    /**
     * A null entity data uses the world's; a null token supplier signs users in with accounts.
     */
    public GameServer( WorldManager world, ObservableEntityData ed, Supplier<String> tokenSupplier,
                       int port, String description, Map<String, Object> startupSettings ) throws IOException {
        // Falls back to the world's entity data when none is given; every service and system below
        // shares this one instance.
        ObservableEntityData data = ed != null ? ed : world.getEntityData();
        this.ed = data;
        this.description = description;
        log.info("Creating server:" + description + " port:" + port + " settings:" + startupSettings);

        systems.register(EntityData.class, data);
        systems.register(ObservableEntityData.class, data);
        systems.register(WorldManager.class, world);
        // An entity's type name is read from its ObjectTypeInfo component; an entity without one
        // maps to null.
        ObjectTypeRegistry<Activator, EntityId> objectTypes = new ObjectTypeRegistry<>(id -> {
            ObjectTypeInfo type = data.getComponent(id, ObjectTypeInfo.class);
            return type == null ? null : type.getTypeName(data);
        });
        systems.register(ObjectTypeRegistry.class, objectTypes);
        systems.register(ShellService.class, new ShellService());
        systems.register(BodyConfigIndex.class, new BodyConfigIndex());
        // Registered as a service so that systems reach chat through the manager; postChatMessage
        // uses the same lookup.
        systems.register(ChatSessionListener.class, new ChatHub());

        // Systems are only added here; the manager initializes, starts and updates them later, on
        // the loop thread.
        systems.addSystem(new ThreadPoolSystem("GamePool", 4, 1000));
        systems.addSystem(new TemporaryObjectSystem());
        systems.addSystem(new AppearanceSystem());
        systems.addSystem(new HoldingSystem());
        systems.addSystem(new GameActionSystem());
        systems.addSystem(new AgentActivationSystem());
        systems.addSystem(new MobEncounterSystem());
        // Not added to the manager: runLoop drives the trigger processor directly, next to the
        // systems.
        this.triggers = new TriggerProcessor(data);

        this.adminShell = new CommandShell(null, objectTypes.createEnvironment(null), null);

        // The same port number serves as both the TCP and the UDP port.
        this.server = Network.createServer(GAME_NAME, GAME_VERSION, port, port);
        registerSerializers();
        // Kept in a field so the chat hub can send console messages to game sessions.
        this.gameSessions = new GameSessionHostedService(systems);
        // The hosted services share this entity data; the character and session services get the
        // system manager and, through it, the registered services.
        server.getServices().addServices(new RpcHostedService(),
                                         new RmiHostedService(),
                                         new EntityDataHostedService(data),
                                         tokenSupplier == null ? new AccountHostedService(world, data, new AccountManager())
                                                               : new AccountHostedService(world, data, tokenSupplier),
                                         new CharacterHostedService(systems),
                                         gameSessions);
    }

    /**
     * The classes that cross RMI or sit in components sent to clients. Called after the server is
     * created: clients get these registrations from the server when they connect, and the
     * messages that carry them must keep the ids they have on a fresh client.
     */
    private static void registerSerializers() {
        ClientComponents.registerSerializers();
        EntityDataHostedService.registerSerializers();
        for( Class<?> type : new Class<?>[] {ShapeInfo.class, SpawnPosition.class, BodyPosition.class,
                                             Option.class, PromptType.class} ) {
            // A type that is already registered keeps its serializer; an unregistered enum gets an
            // EnumSerializer and any other type a FieldSerializer.
            if( Serializer.getExactSerializerRegistration(type) == null ) {
                Serializer.registerClass(type, type.isEnum() ? new EnumSerializer() : new FieldSerializer());
            }
        }
        // Arrays in the sessions' calls: the cell bytes and the components of a character
        Serializer.registerClass(byte[].class, new ArraySerializer());
        Serializer.registerClass(EntityComponent[].class, new ArraySerializer());
    }

    public GameSystemManager getSystems() {
        return systems;
    }

    public CommandShell getAdminShell() {
        return adminShell;
    }

    public void start() {
        // Set before the thread starts so the loop's while check cannot read false and exit at
        // once.
        running = true;
        loop.start();
        // The loop thread is launched before the network server opens to clients; the systems
        // initialize on that thread, possibly while the server is still starting.
        server.start();
        log.info("Server started:" + description);
    }

    public void close( String reason ) {
        log.info("close(" + reason + ")");
        // Each client is closed with the reason before the server itself closes.
        for( HostedConnection conn : server.getConnections() ) {
            conn.close(reason);
        }
        server.close();
        // Clearing running lets the loop finish its current frame, then stop and terminate the
        // systems; join waits for that to happen.
        running = false;
        try {
            loop.join();
        } catch( InterruptedException e ) {
            // Restores the interrupt flag instead of swallowing it; close then returns without
            // waiting further.
            Thread.currentThread().interrupt();
        }
    }

    public void logStats() {
        log.info("Connections:" + server.getConnections().size());
        for( HostedConnection conn : server.getConnections() ) {
            log.info("  " + conn + " user:" + conn.getAttribute(AccountHostedService.ATTRIBUTE_USER_ID));
        }
        log.info("Sim time:" + systems.getStepTime());
        // Players are entities typed PlayerCharacter that have a body position; bodies counts
        // every entity with a BodyPosition.
        log.info("Players in world:" + ed.findEntities(ObjectTypeInfo.typeFilter("PlayerCharacter", ed),
                                                       ObjectTypeInfo.class, BodyPosition.class).size()
                 + " bodies:" + ed.findEntities(null, BodyPosition.class).size());
        log.info("Triggers:" + triggers.getDiagnostics());
    }

    /**
     * Posts chat from a console user, who is not a connected client.
     */
    public void postChatMessage( String userId, String text ) {
        // Client id -1 marks a sender with no connection; the message then goes through the hub
        // like client chat.
        systems.get(ChatSessionListener.class).newMessage(-1, userId, text);
    }

    public void addChatSessionListener( ChatSessionListener l ) {
        chatListeners.add(l);
    }

    public void removeChatSessionListener( ChatSessionListener l ) {
        chatListeners.remove(l);
    }

    /**
     * Initializes, starts, steps at a fixed rate, then stops and terminates the systems, all on
     * this one thread. A frame that fails is logged and the next one runs.
     */
    protected void runLoop() {
        try {
            systems.initialize();
            systems.start();
            triggers.onStart();
            // next is the target time of the coming frame; advancing it by FRAME_NANOS, rather
            // than timing from the end of each frame, keeps the rate from drifting by each frame's
            // work time.
            long next = System.nanoTime();
            while( running ) {
                try {
                    systems.update();
                    triggers.onIterate();
                } catch( RuntimeException e ) {
                    log.error("Error in game frame", e);
                }
                next += FRAME_NANOS;
                long wait = next - System.nanoTime();
                if( wait > 0 ) {
                    // Example: a frame that ends 5 ms into its 16.67 ms slot sleeps for about
                    // 11.67 ms.
                    TimeUnit.NANOSECONDS.sleep(wait);
                } else {
                    // A late frame resets the target to now, so the loop runs no burst of catch-up
                    // frames.
                    next = System.nanoTime();
                }
            }
            // Reached only after running turns false; shutdown runs in reverse order of startup:
            // triggers, then stop, then terminate.
            triggers.onStop();
            systems.stop();
            systems.terminate();
        } catch( Exception e ) {
            log.error("Game loop failed", e);
        }
        log.info("Game loop stopped");
    }

    /**
     * Passes chat and players joining and leaving on to the listeners; chat also goes to every
     * player's console.
     */
    private class ChatHub implements ChatSessionListener {
        @Override
        public void playerJoined( int clientId, String playerName ) {
            log.info("chat> " + playerName + "@" + clientId + " has joined.");
            chatListeners.forEach(l -> l.playerJoined(clientId, playerName));
        }

        @Override
        public void newMessage( int clientId, String playerName, String message ) {
            log.info("chat> " + playerName + "@" + clientId + " said:" + message);
            chatListeners.forEach(l -> l.newMessage(clientId, playerName, message));
            // Chat also reaches the game sessions' consoles as "name: text"; joins and departures
            // do not.
            gameSessions.sendConsoleMessage(playerName + ": " + message);
        }

        @Override
        public void playerLeft( int clientId, String playerName ) {
            log.info("chat> " + playerName + "@" + clientId + " has left.");
            chatListeners.forEach(l -> l.playerLeft(clientId, playerName));
        }
    }
}
