/*
 * Tests ServerLauncher as an admin runs it: a separate java process on the test's classpath,
 * working in a per-test temp dir, with stdout and stderr merged and drained by a background thread
 * and console lines fed on stdin. The tests cover the help text, -init writing the config, -create
 * making the world, running and restarting the server on the same world, and an admin shell over
 * SSH with a key pair generated here. createServer makes the config and world and swaps the
 * default ports for free ones; the SSH port it picks is kept in sshPort for Console. Every wait
 * polls output for expected text every 50 ms for up to 60 seconds.
 */
package zenratia.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs the launcher as the admin would, in a subprocess whose working directory is a temp dir.
 */
public class ServerLauncherTest {

    /**
     * Not static, so each test gets its own directory with its own config and world.
     */
    @TempDir
    File dir;
    /**
     * Set by createServer and read by Console, so createServer must run before any Console is
     * opened.
     */
    private int sshPort;

    @Test
    public void noArgumentsPrintsTheHelp() throws Exception {
        Launch run = new Launch();
        assertEquals(0, run.waitFor());
        assertTrue(run.output().contains("Zenratia-server [-init] <server name>"), run.output());
    }

    @Test
    public void initWritesTheConfig() throws Exception {
        Launch run = new Launch("-init", "demo");
        assertEquals(0, run.waitFor());
        String config = Files.readString(new File(dir, "demo.config").toPath());
        // The default config names demo.world and SSH port 2222; createServer later replaces that
        // port.
        assertTrue(config.contains("\"worldDir\": \"demo.world\"") && config.contains("\"sshd.port\": 2222"), config);
        assertTrue(run.output().contains("edit file:demo.config"), run.output());

        // Running a server name that has no config fails, and the output tells the admin to run
        // -init for it.
        Launch missing = new Launch("other");
        assertNotEquals(0, missing.waitFor());
        assertTrue(missing.output().contains("-init other"), missing.output());
    }

    @Test
    public void createMakesTheWorld() throws Exception {
        assertEquals(0, new Launch("-init", "-create", "demo").waitFor());
        assertTrue(new File(dir, "worlds/demo.world/world.info").isFile());
    }

    @Test
    public void runLoadsTheWorldAndRestartsOnTheSameWorld() throws Exception {
        int port = createServer();
        Launch run = new Launch("demo");
        run.await("SSH server started");
        // Only checks that the game port accepts a connection; the socket is closed at once.
        new Socket("localhost", port).close();
        // An unknown command and an empty line come before exit, so the console has to keep
        // reading after both.
        run.send("stats\nfrobnicate\n\nexit\n");
        assertEquals(0, run.waitFor());
        String out = run.output();
        assertTrue(out.contains("Loading world:") && out.contains("Generating world time offset"), out);
        assertTrue(out.contains("Connections:0") && out.contains("Triggers:active players:0"), out);
        assertTrue(out.contains("Unknown command:frobnicate") && out.contains("Game loop stopped"), out);
        // Kept to check that a restart leaves world.info unchanged.
        String info = Files.readString(new File(dir, "worlds/demo.world/world.info").toPath());

        Launch again = new Launch("demo");
        again.await("SSH server started");
        again.send("exit\n");
        assertEquals(0, again.waitFor());
        // The time offset is generated on the first run only; the second run must reuse the stored
        // world and find its existing spawn claim.
        assertFalse(again.output().contains("Generating world time offset"), again.output());
        assertTrue(again.output().contains("Found spawnClaim"), again.output());
        assertEquals(info, Files.readString(new File(dir, "worlds/demo.world/world.info").toPath()));
    }

    @Test
    public void sshConsoleRunsTheShell() throws Exception {
        int port = createServer();
        // The public key is written to authorized_keys in the launcher's working dir before start;
        // the consoles then log in with the matching private key.
        KeyPair key = KeyPairGenerator.getInstance("EC").generateKeyPair();
        Files.writeString(new File(dir, "authorized_keys").toPath(), PublicKeyEntry.toString(key.getPublic()) + "\n");
        Launch run = new Launch("demo");
        run.await("SSH server started");

        SshClient client = SshClient.setUpDefaultClient();
        client.start();
        try {
            // Two consoles for alice and one for bob, so closing one of alice's must leave the
            // others working.
            Console first = new Console(client, key, "alice");
            Console bob = new Console(client, key, "bob");
            Console console = new Console(client, key, "alice");
            // The user's first console closes while the second one stays open
            first.type("exit\r");
            first.await("Exiting.");
            // Commands end with a carriage return as a terminal sends them; waiting for the é text
            // means UTF-8 input comes back intact.
            console.type("help\rsay hi\rsay h\u00e9llo\r");
            console.await("say h\u00e9llo");
            assertTrue(console.shown().contains("say - says the text to everyone in the game"), console.shown());
            // Chat said in a console also shows in the launcher's own output.
            run.await("chat> alice@-1 said:hi");

            // A player's chat shows in the consoles still open
            Process player = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                                new File("../examples/ExampleClient.java").getAbsolutePath(),
                                                "localhost", String.valueOf(port), "zed", "pw")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The example client's path is resolved against the test JVM's working dir; it logs in
            // as zed and says hello, which must then reach alice's open console.
            assertTrue(player.waitFor(60, TimeUnit.SECONDS));
            console.await("said:hello");

            // A console of another user shuts the server down, after which the launcher must exit
            // with 0.
            bob.type("shutdown\r");
            assertEquals(0, run.waitFor());
            assertTrue(run.output().contains("Game loop stopped"), run.output());
        } finally {
            client.stop();
        }
    }

    /**
     * Writes the config and the world, on free ports; returns the game port.
     */
    private int createServer() throws Exception {
        assertEquals(0, new Launch("-init", "-create", "demo").waitFor());
        int port = freePort();
        sshPort = freePort();
        File config = new File(dir, "demo.config");
        // Swaps the default game and SSH ports for free ones by plain text replacement in the
        // config.
        Files.writeString(config.toPath(), Files.readString(config.toPath())
                .replace("4280", String.valueOf(port)).replace("2222", String.valueOf(sshPort)));
        return port;
    }

    /**
     * Asks the OS for an unused port and releases it, so the launcher can bind it later.
     */
    private static int freePort() throws IOException {
        try( ServerSocket s = new ServerSocket(0) ) {
            return s.getLocalPort();
        }
    }

    /**
     * A shell opened for the user, once it shows its prompt.
     */
    private class Console {
        /**
         * Collects everything the shell writes, with its error stream merged in.
         */
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Written by type(); it is the channel's inverted input, the stream that feeds the remote
         * shell.
         */
        private final OutputStream in;

        Console( SshClient client, KeyPair key, String user ) throws Exception {
            ClientSession session = client.connect(user, "localhost", sshPort).verify(Duration.ofSeconds(10)).getSession();
            session.addPublicKeyIdentity(key);
            session.auth().verify(Duration.ofSeconds(10));
            ChannelShell channel = session.createShellChannel();
            channel.setOut(out);
            channel.setRedirectErrorStream(true);
            channel.open().verify(Duration.ofSeconds(10));
            in = channel.getInvertedIn();
            // The console is ready only once the shell prints its prompt, and nothing may be shown
            // before it.
            await("\r>");
            assertTrue(shown().startsWith("\r>"), shown());
        }

        void type( String input ) throws IOException {
            in.write(input.getBytes(StandardCharsets.UTF_8));
            in.flush();
        }

        String shown() {
            return out.toString(StandardCharsets.UTF_8);
        }

        void await( String text ) throws InterruptedException {
            waitUntil(() -> shown().contains(text), this::shown);
        }
    }

    /**
     * Polls done every 50 ms and fails with the text shown so far once 60 seconds have passed.
     */
    private static void waitUntil( Supplier<Boolean> done, Supplier<String> shown ) throws InterruptedException {
        for( long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); !done.get(); Thread.sleep(50) ) {
            assertTrue(System.nanoTime() < end, "Timed out, got:" + shown.get());
        }
    }

    /**
     * The launcher in a subprocess in the temp dir, with the test's classpath.
     */
    private class Launch {
        private final Process process;
        private final Thread reader;
        /**
         * StringBuffer because the reader thread appends while the test thread reads.
         */
        private final StringBuffer output = new StringBuffer();

        Launch( String... args ) throws IOException {
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                                                       "-cp", System.getProperty("java.class.path"),
                                                       ServerLauncher.class.getName()));
            cmd.addAll(List.of(args));
            // The working dir is the temp dir, so the relative config and worlds paths land there.
            process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
            // Drains the output as it comes so the child can't block on a full pipe; a read error
            // is appended to the output.
            reader = new Thread(() -> {
                try( InputStream in = process.getInputStream() ) {
                    byte[] buffer = new byte[8192];
                    for( int n; (n = in.read(buffer)) >= 0; ) {
                        output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    }
                } catch( IOException e ) {
                    output.append(e);
                }
            });
            // A daemon, so a reader still blocked doesn't keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        String output() {
            return output.toString();
        }

        void await( String text ) throws InterruptedException {
            // Also stops when the process has exited, so a crash fails at once with its output
            // instead of after 60 seconds.
            waitUntil(() -> output().contains(text) || !process.isAlive(), this::output);
            assertTrue(output().contains(text), output());
        }

        void send( String lines ) throws IOException {
            process.getOutputStream().write(lines.getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        }

        int waitFor() throws InterruptedException {
            // A launcher still running after 60 seconds is killed and the test fails with what it
            // printed.
            if( !process.waitFor(60, TimeUnit.SECONDS) ) {
                process.destroyForcibly();
                fail("Still running, output:" + output());
            }
            // Lets the reader collect the last output, for up to 5 seconds, before the exit value
            // is returned.
            reader.join(5000);
            return process.exitValue();
        }
    }
}
