/*
 * Runs a game server from the command line. main joins the non-flag arguments into a server name
 * and then takes one of three paths: with -init it writes a new config, with -create it writes a
 * new world description, and otherwise it runs the server. A running launcher follows a fixed
 * order: initialize loads the world, start builds and starts the game server and the SSH console
 * on top of it, stop closes both, and terminate closes the world. After start, main reads console
 * commands from standard input until "exit" or end of input. Both a shutdown hook and a finally
 * block call stop and terminate; each returns early with a warning once its object is already
 * null.
 */
package zenratia.server;

import com.simsilica.event.EventBus;
import com.simsilica.event.EventType;
import com.simsilica.sim.SimEvent;
import com.simsilica.util.LogAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import zenratia.GameConstants;
import zenratia.world.WorldInfo;
import zenratia.world.WorldLibrary;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLauncher {

    static Logger log = LoggerFactory.getLogger(ServerLauncher.class);

    /**
     * Printed by main when it is run with no arguments.
     */
    public final static String[] HELP = new String[] {
            "Zenratia-server [-init] <server name>",
            "",
            "Where:",
            "  [-init] - specifies that a new server config should be initialized",
            "            with the specified server name.",
            "  <server name> - The name of the server to load if already initialized",
            "            or to initialize if running -init mode.",
            "            The server name is used to look for a server name.config",
            "            file that contains the server settings, world info, etc..",
            "            -init will create this file."
    };

    /*
        Notes:
        ServerLauncher will own the GameServer and WorldManager
        and whatever else in the middle.  This will make it
        easier to manage the lifecycle.  Launcher methods will
        be: initialize(), start(), stop(), terminate().
     */

    private ServerConfig config;
    /**
     * Null before initialize and after terminate; initialize and terminate use it as the guard for
     * their lifecycle step.
     */
    private WorldManager world;
    /**
     * Set only between start and stop. logStats and execute use it without a null check, so they
     * are valid only in that window.
     */
    private GameServer server;

    /**
     * Read once from the config in the constructor and handed to the GameServer in start.
     */
    private Map<String,Object> startupSettings;

    /**
     * Created in start; stop checks for null so that a launcher whose start failed early can still
     * close the game server.
     */
    private SshdConsoleServer sshd;

    public ServerLauncher( ServerConfig config )
    {
        this.config = config;

        this.startupSettings = config.getStartupSettings();
    }

    public void initialize()
    {
        // The world is loaded at most once; a second call throws instead of replacing the loaded
        // world.
        if( world != null )
            throw new IllegalStateException( "Server already initialized." );

        // Create the world manager
        WorldLibrary library = new WorldLibrary( config.getWorldLibrary() );
        log.info( "Loading info for:" + config.getWorldDir() );
        // The world directory from the config is resolved through the world library, which
        // supplies the WorldInfo used to load the world.
        WorldInfo info = library.loadWorldInfo( config.getWorldDir() );
        log.info( "Loading world:" + info );
        this.world = WorldManager.loadWorld(info);

        // Make sure we don't get single player content
        world.getModManager().setGlobalBinding("singlePlayer", false);
    }

    public void start()
    {
        log.info( "start()" );
        // Pairs with the removeListener call in stop; simFailed below only logs the event.
        EventBus.addListener(this, SimEvent.simFailed);

        // Create and start the server
        try {
            // The IOException is wrapped as unchecked, so start declares no checked exceptions. In
            // main it propagates to the finally block, which terminates the world.
            this.server = new GameServer( world, null, null, config.getPort(), config.getServerDescription(), startupSettings );
        } catch( IOException e ) {
            throw new RuntimeException( "Error creating game server", e );
        }
        this.server.start();

        // The console receives the game server's admin shell, so it can only be built after the
        // server exists.
        sshd = new SshdConsoleServer(this, server, server.getAdminShell());
        // The port comes from the "sshd.port" startup setting, with 2222 passed as the default.
        int sshdPort = config.getStartupSettingInt("sshd.port", 2222);
        sshd.setPort(sshdPort);
        sshd.start();
    }

    public void stop()
    {
        if( server == null ) {
            log.warn( "Server already stopped or not started." );
            return;
        }

        log.info( "stop()" );

        if (sshd != null)
            sshd.stop();

        EventBus.removeListener(this, SimEvent.simFailed);
        this.server.close( "Server is shutting own." );
        // Clearing the reference makes a later stop, such as the shutdown hook's after "exit",
        // only log a warning.
        server = null;
    }

    public void logStats()
    {
        server.logStats();
    }

    public void terminate()
    {
        if( world == null ) {
            log.warn( "Server already terminated or not initialized." );
            return;
        }

        log.info( "terminate()" );
        this.world.close();
        // Clearing the world lets initialize pass its guard again and turns a repeated terminate
        // into a warning.
        this.world = null;
    }

    protected void simFailed( SimEvent event )
    {
        log.info("Simulation failed to start:" + event);
    }

    protected void execute( String cmd )
    {
        try {
            // Console lines go to the admin shell. A non-null result is logged, and any exception
            // is logged rather than thrown, so the stdin loop keeps running.
            Object result = server.getAdminShell().execute(cmd);
            if (result != null) {
                log.info("result:" + result);
            }
        } catch (Exception e) {
            log.error("Error executing:" + cmd, e);
        }
    }

    public static void print( String... lines )
    {
        for( String l : lines ) {
            System.out.println(l);
        }
    }

    public static void main(String... args) throws Exception
    {
        log.info("Zenratia Server Launcher");
        LogAdapter.initialize();

        if (args.length == 0) {
            print(HELP);
            return;
        }

        StringBuilder sb = new StringBuilder();
        boolean init = false;
        boolean create = false;
        // Flags may appear anywhere. All other arguments are joined with single spaces, so
        // {"-init", "My", "Server"} gives init=true and serverName "My Server".
        for( String s : args ) {
            if (s.equals("-init")) {
                init = true;
            } else if( s.equals("-create") ) {
                create = true;
            } else {
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(s);
            }
        }
        String serverName = sb.toString();

        if (init) {
            log.info( "Initializing server:" + serverName );
            // When only -init is given, this step returns. With -init and -create together,
            // execution falls through to load the config and create the world.
            ServerConfig config = ServerConfig.getInstance(serverName, init);
            log.info( "To setup the server, edit file:" + config.getConfigFile() );
            if( !create ) {
                log.info("Then for new worlds run with the -create option to create a new world config.");
                return;
            }
        }
        // Loads the existing config (init=false) for both the -create path and the normal run.
        ServerConfig config = ServerConfig.getInstance(serverName, false);
        log.info( "Running server with config:" + config.getConfigFile() );

        if( create ) {
            log.info( "Creating world directory and initial config..." );
            WorldLibrary library = new WorldLibrary(config.getWorldLibrary());
            // Builds a world description named after the server, stamps it with the current world
            // DB versions and stores it, then returns without starting anything.
            WorldInfo info = library.createWorldInfo(serverName, "default", 0);
            info.setWorldDbVersions( GameConstants.WORLD_DB_VERSIONS );
            WorldLibrary.store(info);
            log.info("To setup the world seed, etc. edit file:" + info.getDirectory() + "/world.info");
            return;
        }

        final ServerLauncher launcher = new ServerLauncher( config );
        launcher.initialize();

        // Setup a shutdown hook so we can terminate the server no matter what.
        log.info( "Registering shutdown hook..." );
        // The hook runs at JVM shutdown, including the System.exit(0) issued by the SSH console's
        // "shutdown" command. stop sits in try and terminate in finally, so the world is closed
        // even if stop throws.
        Runtime.getRuntime().addShutdownHook( new Thread() {
            @Override
            public void run()
            {
                try {
                    log.info( "ShutdownHook: Stopping server..." );
                    launcher.stop();
                } finally {
                    log.info( "ShutdownHook: terminating" );
                    launcher.terminate();
                }
            }
         });

        try {

            log.info( "Starting server..." );
            launcher.start();

            BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
            String line;
            // Blank lines are skipped, "exit" leaves the loop, and "stats" logs server stats.
            // Every other line goes to the admin shell. End of input (readLine returning null)
            // also ends the loop.
            while( (line = in.readLine()) != null ) {

                if( line.length() == 0 )
                    continue;

                if( "exit".equals(line) ) {
                    break;
                } else if( "stats".equals(line) ) {
                    launcher.logStats();
                    continue;
                }

                launcher.execute(line);

            }

            log.info( "Exiting server..." );
            launcher.stop();

        } finally {
            // Runs even if start threw. The shutdown hook later repeats stop and terminate, but
            // both only log a warning by then.
            launcher.terminate();
        }
    }

}
