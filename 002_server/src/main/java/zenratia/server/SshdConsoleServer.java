/*
 * Gives SSH access to the game's command shells. An Apache SSHD server accepts public keys listed
 * in an authorized_keys file and, for each shell channel, builds an SshdShellAdapter bound to the
 * CommandShell stored in the ShellService under the session's user name. A user's shell is created
 * only on first lookup, and two open sessions for the same user share it. Each adapter also gets a
 * ChatForwarder registered with the game server, so chat activity is printed to that terminal.
 * cleanupShell runs when the adapter's reader thread ends; it unregisters the forwarder and
 * removes the shell if it is still the stored one. setPort must be called before start.
 */
package zenratia.server;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.es.EntityId;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.sim.GameSystemManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import zenratia.shell.AbstractShellCommand;
import zenratia.shell.CommandShell;
import zenratia.shell.Say;
import zenratia.shell.ShellService;
import zenratia.sim.Activator;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshdConsoleServer {

    static Logger log = LoggerFactory.getLogger(SshdConsoleServer.class);

    private ServerLauncher launcher;
    private GameServer gameServer;
    /**
     * The game server's system registry, used to look up the ShellService and the
     * ObjectTypeRegistry.
     */
    private GameSystemManager systems;

    private CommandShell adminShell;

    private SshServer sshd;

    /**
     * Lets cleanupShell find the forwarder that belongs to a closing adapter.
     */
    private Map<SshdShellAdapter, ChatForwarder> chatListeners = new HashMap<>();

    public SshdConsoleServer( ServerLauncher launcher,
                              GameServer gameServer,
                              CommandShell adminShell )
    {
        this.launcher = launcher;
        this.gameServer = gameServer;
        this.systems = gameServer.getSystems();

        this.sshd = SshServer.setUpDefaultServer();

        this.adminShell = adminShell;

        // The host key is kept in hostkey.ser relative to the working directory; the provider
        // generates the key when that file is absent.
        sshd.setKeyPairProvider( new SimpleGeneratorHostKeyProvider(Paths.get("hostkey.ser")) );
        File authorizedKeysFile = new File("authorized_keys");
        // Logins are checked only against the keys in authorized_keys in the working directory; no
        // password authenticator is set here.
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeysFile.toPath()));

        // Each shell channel gets a fresh adapter, keyed by the authenticated session user name.
        sshd.setShellFactory(channel -> {
            log.info("channel:" + channel);
            return createShellAdapter(channel.getSession().getUsername());
        });
    }

    public void setPort( int port )
    {
        sshd.setPort(port);
    }

    protected CommandShell getCommandShell( String userId )
    {
        ObjectTypeRegistry objectTypes = systems.get(ObjectTypeRegistry.class);
        ActionEnvironment<Activator, EntityId> actionEnv = new ActionEnvironment<>(objectTypes, null);

        // Create the shell
        CommandShell shell = systems.get(ShellService.class).getShell(userId);
        // A new shell is built only when the ShellService has none for this user, with the admin
        // shell passed as its first argument and then stored under userId.
        if (shell == null) {
            shell = new CommandShell(adminShell, actionEnv, null);
            systems.get(ShellService.class).setShell(userId, shell);

            // Add the say command for this shell
            Say say = new Say(text -> {
                // The typed text is posted to game chat under this userId.
                gameServer.postChatMessage(userId, text);
            });
            // These commands go on the user's shell, so each user's say posts as that user.
            shell.updateCommand("say", say);
            shell.updateCommand("'", say);

            // The "shutdown" command is placed on the admin shell again each time a new user shell
            // is built. It calls System.exit(0), which runs the launcher's shutdown hook.
            adminShell.updateCommand("shutdown", new AbstractShellCommand("gracefully shuts down this server") {
                @Override
                public Object execute(CommandShell shell, String args)
                {
                    System.exit(0);
                    return null;
                }
            });
        }
        return shell;
    }

    protected SshdShellAdapter createShellAdapter( String userId ) {
        CommandShell shell = getCommandShell(userId);
        // Every command is logged as "user>command" before it runs in the user's shell.
        Consumer<String> execute = cmd -> {
            log.info(String.format("%s>%s", userId, cmd));
            shell.execute(cmd);
        };
        // The close callback passes back the adapter, while the shell captured here tells
        // cleanupShell which shell this session used.
        SshdShellAdapter adapter = new SshdShellAdapter(execute, closed -> cleanupShell(userId, shell, closed));
        // Shell output is logged, then printed through the adapter, which redraws the prompt after
        // each line.
        shell.setOutput(o -> {
            log.info(String.format("%s:%s", userId, o));
            adapter.println(o);
        });

        ChatForwarder forwarder = new ChatForwarder(adapter);
        gameServer.addChatSessionListener(forwarder);
        // The forwarder is keyed by adapter so cleanupShell can find it and unregister it.
        chatListeners.put(adapter, forwarder);

        return adapter;
    }

    protected void cleanupShell( String userId, CommandShell shell, SshdShellAdapter adapter ) {
        // The forwarder is removed from the map before it is unregistered, so a second cleanup for
        // the same adapter finds nothing to do.
        ChatForwarder forwarder = chatListeners.remove(adapter);
        if (forwarder != null) {
            gameServer.removeChatSessionListener(forwarder);
        }
        CommandShell current = systems.get(ShellService.class).getShell(userId);
        // This is an identity comparison, so a different shell stored later under the same userId
        // is left in place.
        if (current == shell) {
            log.info("Closing shell for:" + userId);
            systems.get(ShellService.class).removeShell(userId);
        }
    }

    public void start()
    {
        try {
            // Start failures are only logged, so the game server keeps running without an SSH
            // console.
            sshd.start();
            log.info("SSH server started on port " + sshd.getPort());
        } catch( IOException e ) {
            log.error( "Error starting SSHD", e );
        }
    }

    public void stop()
    {
        try {
            log.info( "Shutting down SSHD" );
            sshd.stop();
        } catch( IOException e ) {
            log.error( "Error shutton down SSHD", e );
        }
    }

    private class ChatForwarder implements ChatSessionListener {
        private SshdShellAdapter shellAdapter;

        public ChatForwarder( SshdShellAdapter shellAdapter ) {
            this.shellAdapter = shellAdapter;
        }

        /**
         * For example, player "player" on client 3 gives "chat> player@3".
         */
        protected String prefix( int clientId, String playerName ) {
            return String.format("chat> %s@%d", playerName, clientId);
        }

        @Override
        public void playerJoined( int clientId, String playerName )
        {
            // Events with negative client ids are ignored in all three callbacks.
            if (clientId < 0) {
                return;
            }
            log.info(this + ":playerJoined(" + clientId + ", " + playerName + ")");
            shellAdapter.println(prefix(clientId,playerName) + " has joined.");
        }

        @Override
        public void newMessage( int clientId, String playerName, String message )
        {
            if (clientId < 0) {
                return;
            }
            shellAdapter.println(prefix(clientId,playerName) + " said:" + message);
        }

        @Override
        public void playerLeft( int clientId, String playerName )
        {
            if (clientId < 0) {
                return;
            }
            log.info(this + ":playerLeft(" + clientId + ", " + playerName + ")");
            shellAdapter.println(prefix(clientId,playerName) + " has left.");
        }
    }

}
