/*
 * Runs the game server end to end over loopback: @BeforeAll loads a fresh world into a temp dir,
 * picks a free port and starts one GameServer that every test shares, and @AfterAll closes the
 * server and then the world. Each test opens Player clients that connect, register the client
 * services and share themselves as the account and game-session listener, so every server callback
 * becomes one line of text in a queue. Tests call the remote AccountSession, character and
 * game-session services, read the answers in arrival order with next(), and check the server's own
 * EntityData directly. Callbacks arrive asynchronously, so after one-way calls the tests make a
 * blocking call, which returns only once the earlier calls have been handled.
 */
package zenratia.server;

import com.jme3.network.Client;
import com.jme3.network.ClientStateListener;
import com.jme3.network.ClientStateListener.DisconnectInfo;
import com.jme3.network.Network;
import com.jme3.network.service.rmi.RmiClientService;
import com.jme3.network.service.rpc.RpcClientService;
import com.simsilica.action.Option;
import com.simsilica.action.PromptType;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.es.client.EntityDataClientService;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.net.ChatSessionListener;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.es.BlueprintInfo;
import zenratia.es.HairColor;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.OwnedBy;
import zenratia.es.Race;
import zenratia.net.AccountListener;
import zenratia.net.AccountSession;
import zenratia.net.BlueprintData;
import zenratia.net.GameSessionListener;
import zenratia.net.client.CharacterClientService;
import zenratia.net.client.GameSessionClientService;
import zenratia.world.WorldLibrary;
import zenratia.world.WorldManager;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Clients over loopback against one game server shared by the tests (each test signs in its own
 * user). One server per JVM: the first server to start locks jME's serializer registry, and a
 * second one then fails in its constructor.
 */
public class NetworkSessionsTest {

    /**
     * Static, so JUnit makes one directory for the whole class, which holds the single shared
     * world.
     */
    @TempDir
    static File dir;
    static WorldManager world;
    static EntityData ed;
    static GameServer server;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // Keeping the world's EntityData lets tests check what the server stored without going
        // through a client.
        world = WorldManager.loadWorld(new WorldLibrary(dir).createWorldInfo("net", "default", 1));
        ed = world.getEntityData();
        // Binding port 0 makes the OS pick an unused port; the socket is closed at once so the
        // server can bind that number.
        try( ServerSocket free = new ServerSocket(0) ) {
            port = free.getLocalPort();
        }
        server = new GameServer(world, null, null, port, "test", Map.of());
        server.start();
    }

    @AfterAll
    static void stopServer() {
        // The server is closed before the world it runs on.
        server.close("done");
        world.close();
    }

    /**
     * Builds the credential map the account calls take, with the password under the key
     * "password", as a mutable HashMap rather than the immutable Map.of result.
     */
    static Map<String, Object> password( String password ) {
        return new HashMap<>(Map.of("password", password));
    }

    /**
     * Every account call is answered by a listener callback, so each step is followed by next(); a
     * successful login answers sessionAvailable before loginStatus.
     */
    @Test
    public void accountKnockCreateAndLogin() throws Exception {
        try( Player p = new Player() ) {
            p.account.knock();
            // The challenge carries a salt of non-space text and then the capability list, here
            // only password.
            assertTrue(p.next().matches("challenge \\S+ \\[password\\]"));
            p.account.createAccount("ann", password("pw"));
            assertEquals("accountStatus true null", p.next());
            // A second create under the same name fails whatever the password.
            p.account.createAccount("ann", password("other"));
            assertEquals("accountStatus false Account creation failed:Account already exists:ann", p.next());
            p.account.login("ann", password("bad"));
            assertEquals("loginStatus false Authentication failed.", p.next());
            p.account.login("ann", password("pw"));
            assertEquals("sessionAvailable", p.next());
            assertEquals("loginStatus true null", p.next());
            // The user entity seen by the client must be the server entity whose Name is the
            // account name.
            assertEquals(ed.findEntity(Filters.fieldEquals(Name.class, "name", "ann"), Name.class), p.account.getUserEntity());
            assertEquals(world.getWorldEntity(), p.account.getWorldEntity());
        }
    }

    @Test
    public void characterCreateUpdatePreviewAndActions() throws Exception {
        // Two users, so the test can check that one player's update leaves the other player's
        // character alone.
        try( Player other = new Player().login("bea"); Player p = new Player().login("bob") ) {
            ShapeInfo shape = ShapeInfo.create("human", 1, p.ed);
            EntityId theirs = other.characters.createCharacter("Bea", shape);
            EntityId mine = p.characters.createCharacter("Bob", shape);
            assertEquals(p.account.getUserEntity(), ed.getComponent(mine, CreatedBy.class).getCreatorId());
            assertEquals("PlayerCharacter", ed.getComponent(mine, ObjectTypeInfo.class).getTypeName(ed));

            // Bob updates Bea's character; the assertion below expects Bea's character to still
            // have no HairColor.
            p.characters.updateCharacter(theirs, new HairColor(0xff0000));
            p.characters.updateCharacter(mine, new HairColor(0xff0000));
            // Answered after the updates before it
            assertEquals("human+hc:00ff00", p.characters.getCharacterPreviewShapeId(shape, new HairColor(0x00ff00)));
            assertNull(ed.getComponent(theirs, HairColor.class));
            assertEquals(0xff0000, ed.getComponent(mine, HairColor.class).getColorArgb());

            // An unknown action name comes back to the caller as an IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> p.characters.runCharacterAction(mine, mine, "no such action"));
        }
    }

    @Test
    public void gameSessionAvatarShellChatAndBlueprints() throws Exception {
        // Chat events are raised on server threads, so each one is awaited with poll for up to 10
        // seconds rather than read at once.
        BlockingQueue<String> chat = new LinkedBlockingQueue<>();
        server.addChatSessionListener(new ChatSessionListener() {
            public void playerJoined( int clientId, String playerName ) { chat.add(playerName + " has joined."); }
            public void newMessage( int clientId, String playerName, String message ) { chat.add(playerName + " said:" + message); }
            public void playerLeft( int clientId, String playerName ) { chat.add(playerName + " has left."); }
        });
        try( Player p = new Player().login("cid") ) {
            EntityId mine = p.characters.createCharacter("Cid", ShapeInfo.create("human", 1, p.ed));
            p.account.enterWorld(mine);
            assertEquals("setAvatar " + mine, p.next());
            assertEquals(mine, p.game.getAvatar());

            p.game.executeShell("help");
            p.game.executeShell("say hello");
            // Both shell commands answer through newConsoleMessage: help gives one line per
            // command, and say echoes the text after the character's name.
            assertEquals(List.of("console ' - says the text to everyone in the game", "console help - lists the commands",
                                 "console say - says the text to everyone in the game", "console Cid: hello"),
                         List.of(p.next(), p.next(), p.next(), p.next()));
            // Entering the world joins the chat, so the join is queued before the message.
            assertEquals("Cid has joined.", chat.poll(10, TimeUnit.SECONDS));
            assertEquals("Cid said:hello", chat.poll(10, TimeUnit.SECONDS));
            // The words after the command are joined with a space into the message, so "hello" and
            // "all" are said as "hello all".
            p.game.executeCommand("say", null, "hello", "all");
            assertEquals("console Cid: hello all", p.next());
            assertEquals("Cid said:hello all", chat.poll(10, TimeUnit.SECONDS));
            assertThrows(IllegalArgumentException.class, () -> p.game.executeCommand("nosuchcommand", null));

            // A 2x2x2 array with a single set cell, enough to tell the round trip apart from an
            // empty array.
            CellArray cells = new CellArray(2, 2, 2);
            cells.setCell(1, 1, 1, 7);
            p.game.saveBlueprintData(new BlueprintData(null, "bp", cells));
            // Answered after the save before it
            p.game.getCharacter();
            // The saved blueprint is the entity owned by the character that has a BlueprintInfo;
            // its cell array id is stored as a string and parsed back.
            EntityId bp = p.ed.findEntities(OwnedBy.filter(mine), BlueprintInfo.class).iterator().next();
            CellArrayId saved = CellArrayId.fromString(p.ed.getComponent(bp, BlueprintInfo.class).getCellArrayId());
            CellArray back = p.game.getCellArray(saved);
            assertEquals(cells, back);
            // The test expects a second fetch of the same id to return the same instance as the
            // first.
            assertSame(back, p.game.getCellArray(saved));
        }
        // Closing the client ends the session, and the server reports the player as having left.
        assertEquals("Cid has left.", chat.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Checks that an exception thrown by a system in one frame of the server loop doesn't stop
     * later frames.
     */
    @Test
    public void gameLoopGoesOnAfterAFailingFrame() throws Exception {
        try( Player p = new Player().login("dan") ) {
            ShapeInfo shape = ShapeInfo.create("human", 1, p.ed);
            EntityId mine = p.characters.createCharacter("Dan", shape);
            // No body config exists for the race, so the appearance system throws in the next frame
            p.characters.updateCharacter(mine, new Race(p.ed.getStrings().getStringId("elf", true)));
            // Answered after the update before it
            p.characters.getCharacterPreviewShapeId(shape);
            // The first task runs at the latest in the failing frame, the second in a later one
            server.getSystems().enqueue(() -> null).get(10, TimeUnit.SECONDS);
            // If the loop had stopped after the failing frame, this task would never run and get
            // would time out.
            assertEquals("next", server.getSystems().enqueue(() -> "next").get(10, TimeUnit.SECONDS));
        }
    }

    /**
     * A connected client with the game's client services; every callback is queued as text.
     */
    static class Player implements AccountListener, GameSessionListener, AutoCloseable {
        /**
         * Each callback appends one line; next() takes them in arrival order, so tests must read
         * every answer they cause.
         */
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        final CharacterClientService characters = new CharacterClientService();
        final GameSessionClientService game = new GameSessionClientService();
        final EntityDataClientService entities = new EntityDataClientService();
        /**
         * The client-side view of the server's entities, kept up to date through the entity data
         * service.
         */
        final EntityData ed = entities.getEntityData();
        final Client client;
        final AccountSession account;

        Player() throws Exception {
            // Connects without starting, so services and listeners are in place before any message
            // is handled.
            client = Network.connectToServer(GameServer.GAME_NAME, GameServer.GAME_VERSION, "localhost", port);
            client.getServices().addServices(new RpcClientService(), new RmiClientService(), entities, characters, game);
            RmiClientService rmi = client.getServices().getService(RmiClientService.class);
            // Shares this object under AccountListener so the server can call its account
            // callbacks over RMI.
            rmi.share(this, AccountListener.class);
            // sessionAvailable arrives through the character service listener, not the account
            // listener.
            characters.addCharacterListener(() -> answers.add("sessionAvailable"));
            game.addGameSessionListener(this);
            // Connected once the services have started and sent their shares
            CountDownLatch connected = new CountDownLatch(1);
            client.addClientStateListener(new ClientStateListener() {
                public void clientConnected( Client c ) { connected.countDown(); }
                public void clientDisconnected( Client c, DisconnectInfo info ) {}
            });
            client.start();
            // The remote account object is looked up only after the connection is up, waiting at
            // most 10 seconds.
            assertTrue(connected.await(10, TimeUnit.SECONDS));
            account = rmi.getRemoteObject(AccountSession.class);
        }

        /**
         * Creates the user with password pw and logs in, consuming all three answers; an existing
         * name fails the accountStatus check, so each test on the shared server signs in a user of
         * its own.
         */
        Player login( String user ) throws InterruptedException {
            account.createAccount(user, password("pw"));
            assertEquals("accountStatus true null", next());
            account.login(user, password("pw"));
            assertEquals("sessionAvailable", next());
            assertEquals("loginStatus true null", next());
            return this;
        }

        /**
         * Waits up to 10 seconds for the next callback and fails the test instead of returning
         * null.
         */
        String next() throws InterruptedException {
            String answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull(answer, "no answer from the server");
            return answer;
        }

        @Override
        public void close() {
            client.close();
        }

        public void challenge( String salt, List<String> caps ) { answers.add("challenge " + salt + " " + caps); }
        public void loginStatus( boolean loggedIn, String message ) { answers.add("loginStatus " + loggedIn + " " + message); }
        public void accountStatus( boolean success, String message ) { answers.add("accountStatus " + success + " " + message); }
        public void setAvatar( EntityId avatar ) { answers.add("setAvatar " + avatar); }
        public void newConsoleMessage( String msg ) { answers.add("console " + msg); }
        /**
         * Prompt, option and container callbacks are ignored; no test here checks them.
         */
        public void showPrompt( EntityId target, PromptType type, String prompt ) {}
        public void showOptions( EntityId target, List<Option<EntityId>> options ) {}
        public void showOptions( EntityId target, List<Option<EntityId>> options, Option<EntityId> close ) {}
        public void openContainer( EntityId container ) {}
        public void closeContainer( EntityId container ) {}
    }
}
