/*
 * Implements a line-editing terminal on an SSH channel. A reader thread decodes the client's bytes
 * as UTF-8 and passes each character to the current state of a small state machine. That state
 * either edits the command buffer and echoes the change with ANSI cursor codes, or decodes escape
 * sequences for the arrow keys, Home, End and Delete. Enter runs the buffered line through the
 * command processor and records it in a bounded history that Up and Down walk through. Other code
 * writes through println, which prints a line and redraws the prompt with the partial command.
 * setOutputStream must come before start, because start draws the prompt through the printer.
 */
package zenratia.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.ServerSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Adapts a CommandShell for use by an SSHD server shell.
 */
public class SshdShellAdapter implements Command {

    static Logger log = LoggerFactory.getLogger(SshdShellAdapter.class);

    /**
     * Names used as keys in the states map; transition looks them up.
     */
    private static final String STATE_COMMAND = "command";
    private static final String STATE_ANSI_PREFIX = "ansi-prefix";
    private static final String STATE_ANSI_CODE = "ansi-code";
    private static final String STATE_SWALLOW1 = "swallow1";

    private static final char CR = '\r';
    private static final char LF = '\n';
    private static final char ESCAPE = '\033';

    /**
     * Standard ANSI escape sequences: ESC [ D moves the cursor one column left, ESC [ C one column
     * right, and ESC [ K erases to the end of the line.
     */
    private static final char[] CURSOR_LEFT = new char[] { ESCAPE, '[', 'D' };
    private static final char[] CURSOR_RIGHT = new char[] { ESCAPE, '[', 'C' };
    private static final char[] ERASE_TO_EOL = new char[] { ESCAPE, '[', 'K' };

    private InputStream in;
    private OutputStream rawOut;
    private PrintWriter printer;
    private OutputStream err;

    private ExitCallback sshdExitCallback;

    private CommandThread thread;
    private ServerSession session;
    private Environment environment;
    /**
     * The line being edited. carat is the insertion index and stays in the range
     * 0..command.length().
     */
    private StringBuilder command = new StringBuilder();
    private int carat = 0;

    private Map<String,State> states = new HashMap<>();
    private State defaultState;
    /**
     * Replaced only by transition, which falls back to defaultState for unknown names.
     */
    private State currentState;

    private Consumer<String> commandProcessor;
    private Consumer<SshdShellAdapter> closeCallback;

    /**
     * History is stored oldest first. scrollback 0 means a new line is being edited, and n means
     * the nth most recent entry is shown. At most maxScrollback (500) entries are kept.
     */
    private List<String> history = new ArrayList<>();
    private int scrollback = 0;
    private int maxScrollback = 500;

    /**
     * While set, reprompt draws nothing, so output printed during a command does not interleave
     * prompts; lineFeed redraws the prompt once the command is done.
     */
    private boolean commandRunning = false;

    public SshdShellAdapter( Consumer<String> commandProcessor, Consumer<SshdShellAdapter> closeCallback )
    {
        this.commandProcessor = commandProcessor;
        this.closeCallback = closeCallback;

        this.defaultState = new CommandState();
        this.currentState = defaultState;

        // Create the state machine
        states.put( STATE_COMMAND, defaultState );
        // ESC moves to the prefix state, '[' moves to the code state, and a code letter acts. '1',
        // '3' and '4' (Home, Delete and End, sent as ESC [ 1 ~ and so on) then pass through the
        // swallow state, which drops the trailing character.
        states.put( STATE_ANSI_PREFIX, new AnsiPrefixState( STATE_COMMAND, STATE_ANSI_CODE ) );
        states.put( STATE_ANSI_CODE, new AnsiCodeState( STATE_COMMAND, STATE_SWALLOW1 ) );
        states.put( STATE_SWALLOW1, new SwallowState( STATE_COMMAND ) );
    }

    private interface State extends IntConsumer {};

    private class BaseState implements State {

        private Map<Integer,IntConsumer> handlers = new HashMap<>();
        private IntConsumer defaultHandler;

        protected BaseState( IntConsumer defaultHandler ) {
            this.defaultHandler = defaultHandler;
        }

        protected void setHandler( int c, IntConsumer handler ) {
            handlers.put( c, handler );
        }

        /**
         * A character with its own handler runs that handler; every other character goes to the
         * state's default handler.
         */
        public void accept( int c ) {
            IntConsumer handler = handlers.get(c);
            if (handler != null) {
                handler.accept( c );
            } else {
                defaultHandler.accept( c );
            }
        }
    }

    private class CommandState extends BaseState {
        public CommandState() {
            super( c -> { insert(c); } );
            // CR is Enter and 127 is DEL, which the backspace key sends. Every other code is
            // inserted into the command.
            setHandler( CR, c -> { lineFeed(); } );
            // ESC is not inserted; it starts an escape sequence.
            setHandler( ESCAPE, c -> { transition( STATE_ANSI_PREFIX ); } );
            setHandler( 127, c -> { backspace(); } );
        }
    }

    private class SwallowState extends BaseState {

        public SwallowState( String nextState ) {
            // The swallowed character is discarded whatever it is, and control returns to command
            // editing.
            super( c -> { transition( nextState ); } );
        }
    }

    private class AnsiPrefixState extends BaseState {
        public AnsiPrefixState( String returnState, String nextState ) {
            // After ESC, any character other than '[' returns to command editing and is echoed raw
            // together with the ESC, without entering the buffer.
            super( c -> {
                log.info( "Unknown prefix:" + c );
                transition( returnState );
                printer.print( ESCAPE );
                printer.print( (char) c );
            } );
            setHandler( '[', c -> { transition( nextState ); } );
        }
    }

    private class AnsiCodeState extends BaseState {
        public AnsiCodeState( String returnState, String swallowState ) {
            super( c -> {
                log.info( "Unknown ANSI code:" + c );
                transition( returnState );
            } );
            setHandler( 'D', c -> { left(); transition( returnState ); } );
            setHandler( 'C', c -> { right(); transition( returnState ); } );

            setHandler( '1', c -> { home(); transition( swallowState ); } );
            setHandler( '4', c -> { end(); transition( swallowState ); } );
            setHandler( '3', c -> { delete(); transition( swallowState ); } );

            setHandler( 'A', c -> { up(); transition( returnState ); } );
            setHandler( 'B', c -> { down(); transition( returnState ); } );
        }
    }

    public void setInputStream( InputStream in ) {
        this.in = in;
    }

    public void setOutputStream( OutputStream out ) {
        this.rawOut = out;

        // Output is encoded as UTF-8 and buffered. The reader thread flushes after each character,
        // and reprompt flushes on its own.
        this.printer = new PrintWriter( new OutputStreamWriter(out, StandardCharsets.UTF_8) );
    }

    public void setErrorStream( OutputStream err ) {
        this.err = err;
    }

    public void setExitCallback( ExitCallback sshdExitCallback ) {
        this.sshdExitCallback = sshdExitCallback;
    }

    public void start( ChannelSession channel, Environment env ) {
        this.session = channel.getServerSession();
        this.environment = env;
        // The reader thread starts before the first prompt is drawn, and the thread reads from the
        // stream set by setInputStream.
        thread = new CommandThread();
        thread.start();
        reprompt();
    }

    public void println( String s ) {
        // The leading CR returns to column 0, so the line overwrites the prompt; reprompt then
        // redraws the prompt and partial command below it.
        printer.println(CR + s);
        reprompt();
    }

    protected void reprompt() {
        if (commandRunning) {
            return;
        }
        // Redraws ">" and the buffer, then moves left (length - carat) times. For example, "look"
        // with carat 1 prints ">look" and then three cursor-lefts, leaving the cursor after "l".
        printer.print(CR + ">");
        printer.print(ERASE_TO_EOL);
        if (command.length() > 0) {
            printer.print(command);
            for( int i = carat; i < command.length(); i++ ) {
                printer.print(CURSOR_LEFT);
            }
        }
        printer.flush();
    }

    protected void setCommand( String cmd ) {
        command.setLength(0);
        command.append(cmd);
        carat = command.length();
        reprompt();
    }

    protected void execute( String command ) {

        // Blank or whitespace-only lines are neither run nor recorded.
        if (command.trim().length() == 0) {
            return;
        }

        // Only an exact "exit" ends the session. The reader loop stops before its next read, and
        // its finally block then calls the exit and close callbacks.
        if( "exit".equals(command) ) {
            log.info("exiting");
            printer.println("Exiting.");
            thread.exit();
            return;
        }

        commandRunning = true;
        try {
            scrollback = 0;
            // Consecutive duplicates are stored once, so typing "look" twice adds one entry. The
            // oldest entries are dropped beyond maxScrollback.
            if( history.isEmpty() || !command.equals(history.get(history.size()-1)) ) {
                history.add(command);
                while( history.size() > maxScrollback ) {
                    history.remove(0);
                }
            }

            // Exceptions from the command are logged and their text is printed to the terminal;
            // the flag is cleared in any case.
            commandProcessor.accept(command);
        } catch (Exception e) {
            log.error("Error running:" + command, e);
            printer.println(String.valueOf(e));
        } finally {
            commandRunning = false;
        }
    }

    @Override
    public void destroy(ChannelSession channel) {
        log.info("destroy(" + channel + ")");
        // The reader thread is interrupted if it was started.
        if (thread != null)
            thread.interrupt();
    }

    protected void left() {
        if( carat <= 0 ) return;
        carat--;
        printer.print(CURSOR_LEFT);
    }

    protected void right() {
        if( carat >= command.length() ) return;
        carat++;
        printer.print(CURSOR_RIGHT);
    }

    protected void home() {
        while( carat > 0 ) {
            printer.print(CURSOR_LEFT);
            carat--;
        }
    }

    protected void end() {
        while( carat < command.length() ) {
            printer.print(CURSOR_RIGHT);
            carat++;
        }
    }

    protected void insert( int c ) {
        // Inserts at carat, echoes the character, then redraws the tail. Example: "lok" with carat
        // 2, typing 'o' gives "look" with carat 3, echoes 'o', prints "k" and moves left once.
        command.insert(carat++, (char)c);
        printer.print((char)c);
        reprintFrom(carat);
    }

    protected void delete() {
        if( carat >= command.length() ) return;
        // The character under the cursor is removed and the cursor stays put; the line is erased
        // from the cursor and the tail reprinted.
        command.deleteCharAt(carat);
        printer.print(ERASE_TO_EOL);
        reprintFrom(carat);
    }

    protected void backspace() {
        if( carat <= 0 ) return;
        // Removes the character before the cursor. Example: "look" with carat 4 becomes "loo" with
        // carat 3; the cursor moves left, the old 'k' is erased, and there is no tail to reprint.
        carat--;
        command.deleteCharAt(carat);
        printer.print(CURSOR_LEFT);
        printer.print(ERASE_TO_EOL);
        reprintFrom(carat);
    }

    /**
     * Prints command[pos..] and then moves back the same number of columns, so the cursor ends
     * where it started.
     */
    protected void reprintFrom( int pos ) {
        if( pos < command.length() ) {
            int backup = 0;
            for( int i = pos; i < command.length(); i++ ) {
                printer.print(command.charAt(i));
                backup++;
            }
            for( int i = 0; i < backup; i++ ) {
                printer.print(CURSOR_LEFT);
            }
        }
    }

    protected void up() {
        log.info("up");
        // Each Up steps one entry older, up to the oldest. With history [a, b, c], the first Up
        // shows c (index 3-1) and the second shows b.
        if( scrollback < history.size() ) {
            scrollback++;
            setCommand(history.get(history.size() - scrollback));
        }
    }

    protected void down() {
        log.info("down");
        // Down steps one entry newer; reaching 0 clears the line back to an empty new command.
        if( scrollback <= 0 ) {
            // ignore
            return;
        }
        scrollback--;
        if( scrollback == 0 ) {
            setCommand("");
        } else {
            setCommand(history.get(history.size() - scrollback));
        }
    }

    protected void lineFeed() {
        printer.print(CR);
        printer.print(LF);
        String cmd = command.toString();
        // The buffer is cleared before execute, so any println during the command redraws an empty
        // line, and the reprompt afterwards starts fresh.
        command.setLength(0);
        carat = 0;
        execute(cmd);
        reprompt();
    }

    protected void transition( String stateName ) {
        State state = states.get(stateName);
        if( state != null ) {
            currentState = state;
        } else {
            currentState = defaultState;
        }
    }

    private class CommandThread extends Thread {

        /**
         * Cleared by exit and checked before each read, so exit takes effect after the current
         * character is handled.
         */
        private AtomicBoolean go = new AtomicBoolean(true);

        public CommandThread()
        {
        }

        public void exit()
        {
            go.set(false);
        }

        @Override
        public void run() {
            try {

                int c;
                // The client sends UTF-8, so a character of several bytes is read as one.
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);

                // A read of -1 (end of stream) ends the loop as well.
                while( go.get() && (c = reader.read()) >= 0 ) {
                    currentState.accept(c);
                    printer.flush();
                }

            } catch( IOException e ) {
                // An IOException after exit was requested is not logged.
                if( go.get() ) {
                    log.error("error reading/writing", e);
                }
            } finally {
                log.info("thread exiting");
                // Exit status 0 is reported to SSHD for every way the loop can end.
                if (sshdExitCallback != null) {
                    sshdExitCallback.onExit(0);
                }
                if (closeCallback != null) {
                    closeCallback.accept(SshdShellAdapter.this);
                }
            }
        }
    }
}
