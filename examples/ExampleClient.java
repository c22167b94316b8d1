/*
 * Walks a client through a session with a running server, printing each call and each answer:
 * connect, knock, create an account, fail and then pass login, create and update a character,
 * enter the world, use the shell, save a blueprint and read it back. Server callbacks run on
 * network threads and go through answer(), which prints them and releases a permit on a semaphore
 * kept per callback name. main blocks in await() on that name, for up to 10 seconds, before its
 * next step. Blocking calls are also used so that earlier one-way calls are handled before their
 * results are read. Arguments are host, port, user and password.
 */
import com.jme3.network.Client;
import com.jme3.network.ClientStateListener;
import com.jme3.network.ClientStateListener.DisconnectInfo;
import com.jme3.network.Network;
import com.jme3.network.service.rmi.RmiClientService;
import com.jme3.network.service.rpc.RpcClientService;
import com.simsilica.action.Option;
import com.simsilica.action.PromptType;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.client.EntityDataClientService;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import zenratia.es.BlueprintInfo;
import zenratia.es.HairColor;
import zenratia.es.OwnedBy;
import zenratia.net.AccountListener;
import zenratia.net.AccountSession;
import zenratia.net.BlueprintData;
import zenratia.net.GameSessionListener;
import zenratia.net.client.CharacterClientService;
import zenratia.net.client.GameSessionClientService;
import zenratia.server.GameServer;

/**
 * A game client's part, step by step, printing each answer of the server:
 *
 *     java -cp 002_server/target/zenratia-server.jar examples/ExampleClient.java HOST PORT USER PASSWORD
 */
public class ExampleClient {

    /**
     * Held in a static field because java.util.logging keeps loggers only weakly, and a collected
     * logger would lose the level set in main.
     */
    static final Logger JME_LOG = Logger.getLogger("com.jme3.network");

    /** One permit per callback received, by callback name: main waits on them. */
    static final Map<String, Semaphore> received = new ConcurrentHashMap<>();

    /**
     * Permits add up, so a callback that comes before main waits on it isn't lost; computeIfAbsent
     * gives answer and await the same semaphore, whichever runs first.
     */
    static void answer( String name, Object... values ) {
        System.out.println("  <- " + name + " " + List.of(values));
        received.computeIfAbsent(name, k -> new Semaphore(0)).release();
    }

    /**
     * Takes one permit, so two awaits on one name need two callbacks, as with the two loginStatus
     * answers.
     */
    static void await( String name ) throws InterruptedException {
        if( !received.computeIfAbsent(name, k -> new Semaphore(0)).tryAcquire(10, TimeUnit.SECONDS) ) {
            throw new IllegalStateException("No " + name + " from the server");
        }
    }

    public static void main( String... args ) throws Exception {
        // Quiet the networking library's info log so that the answers stand out
        JME_LOG.setLevel(Level.WARNING);

        String user = args[2];
        // No serializer registration here: the server sends its registrations when we connect.
        Client client = Network.connectToServer(GameServer.GAME_NAME, GameServer.GAME_VERSION, args[0], Integer.parseInt(args[1]));
        // All services are added before start, so the listeners below are in place once the client
        // connects.
        client.getServices().addServices(new RpcClientService(), new RmiClientService(), new EntityDataClientService(),
                                         new CharacterClientService(), new GameSessionClientService());
        RmiClientService rmi = client.getServices().getService(RmiClientService.class);
        CharacterClientService characters = client.getServices().getService(CharacterClientService.class);
        GameSessionClientService game = client.getServices().getService(GameSessionClientService.class);

        rmi.share(new AccountListener() {
            public void challenge( String salt, List<String> caps ) { answer("challenge", salt, caps); }
            // String.valueOf turns a null message into the text "null" for printing.
            public void loginStatus( boolean loggedIn, String message ) { answer("loginStatus", loggedIn, String.valueOf(message)); }
            public void accountStatus( boolean success, String message ) { answer("accountStatus", success, String.valueOf(message)); }
        }, AccountListener.class);
        characters.addCharacterListener(() -> answer("sessionAvailable"));
        game.addGameSessionListener(new GameSessionListener() {
            public void setAvatar( EntityId avatar ) { answer("setAvatar", avatar); }
            public void newConsoleMessage( String msg ) { answer("newConsoleMessage", msg); }
            public void showPrompt( EntityId target, PromptType type, String prompt ) {}
            public void showOptions( EntityId target, List<Option<EntityId>> options ) {}
            public void showOptions( EntityId target, List<Option<EntityId>> options, Option<EntityId> close ) {}
            public void openContainer( EntityId container ) {}
            public void closeContainer( EntityId container ) {}
        });
        // Connected once our services have started and sent our shares: calls made earlier could
        // reach the server before the listeners they answer to
        CountDownLatch connected = new CountDownLatch(1);
        client.addClientStateListener(new ClientStateListener() {
            public void clientConnected( Client c ) { connected.countDown(); }
            public void clientDisconnected( Client c, DisconnectInfo info ) {}
        });
        client.start();
        // Waits with no timeout until the connection is up.
        connected.await();
        AccountSession account = rmi.getRemoteObject(AccountSession.class);
        System.out.println("knock()");
        account.knock();
        await("challenge");
        System.out.println("createAccount(" + user + ")");
        // The answer is awaited but not checked, so with an account left from an earlier run the
        // failure is printed and login still goes ahead.
        account.createAccount(user, new HashMap<>(Map.of("password", args[3])));
        await("accountStatus");
        System.out.println("login(" + user + ", wrong password)");
        // A wrong password first, so the failed loginStatus is printed too.
        account.login(user, new HashMap<>(Map.of("password", args[3] + "-wrong")));
        await("loginStatus");
        System.out.println("login(" + user + ", password)");
        account.login(user, new HashMap<>(Map.of("password", args[3])));
        await("loginStatus");
        // A successful login answers both loginStatus and sessionAvailable; the character calls
        // follow the latter.
        await("sessionAvailable");

        // Without Race or BodyType the character's look is the shape named by its ShapeInfo
        EntityData ed = client.getServices().getService(EntityDataClientService.class).getEntityData();
        // The ShapeInfo also serves as the base for the preview id below.
        ShapeInfo shape = ShapeInfo.create("human", 1, ed);
        EntityId character = characters.createCharacter(user + "-hero", shape);
        System.out.println("createCharacter -> " + character);
        characters.updateCharacter(character, new HairColor(0xff3366cc));
        System.out.println("updateCharacter(" + character + ", hair color)");
        System.out.println("getCharacterPreviewShapeId -> "
                           + characters.getCharacterPreviewShapeId(shape, new HairColor(0xff3366cc)));

        System.out.println("enterWorld(" + character + ")");
        account.enterWorld(character);
        // Entering the world is answered by setAvatar, after which getAvatar returns the chosen
        // character.
        await("setAvatar");
        System.out.println("getAvatar -> " + game.getAvatar());

        System.out.println("executeShell(help), executeShell(say hello)");
        game.executeShell("help");
        game.executeShell("say hello");
        // A blocking call returns after the replies to the calls before it
        System.out.println("getCharacter -> " + game.getCharacter());

        CellArray cells = new CellArray(2, 2, 2);
        cells.setCell(1, 1, 1, 7);
        game.saveBlueprintData(new BlueprintData(null, "example", cells));
        System.out.println("saveBlueprintData(example, " + cells + ")");
        // A blocking call, so the save has been handled before the blueprint entities are
        // searched.
        game.getCharacter();
        // The saved blueprints are the entities owned by the character with a BlueprintInfo
        for( EntityId bp : ed.findEntities(OwnedBy.filter(character), BlueprintInfo.class) ) {
            BlueprintInfo info = ed.getComponent(bp, BlueprintInfo.class);
            // Each blueprint's cell array id is stored as a string and parsed back to fetch the
            // cells.
            CellArray saved = game.getCellArray(CellArrayId.fromString(info.getCellArrayId()));
            System.out.println("getCellArray(" + info.getCellArrayId() + ") -> " + saved + " cell(1,1,1):" + saved.getCell(1, 1, 1));
        }

        // Closing ends the session on the server as well.
        client.close();
        System.out.println("closed");
    }
}
