/*
 * Tests CommandShell lookup, output and errors across a parent and a child shell. The child looks
 * up its own commands first and then falls back to the parent. A command runs against the shell
 * that called it and prints through that shell's output. Unknown commands and thrown exceptions
 * are reported on the output and return null.
 */
package zenratia.shell;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class CommandShellTest {

    private final List<String> parentOut = new ArrayList<>();
    private final List<String> childOut = new ArrayList<>();
    /**
     * Each shell prints into its own list, so the tests can see where output went.
     */
    private final CommandShell parent = new CommandShell(null, null, parentOut::add);
    private final CommandShell child = new CommandShell(parent, null, childOut::add);

    /**
     * The echo command prints its prefix followed by the argument text, and returns the same
     * string.
     */
    private static AbstractShellCommand echo( String prefix ) {
        return new AbstractShellCommand("echoes with " + prefix) {
            @Override
            public Object execute( CommandShell shell, String args ) {
                shell.println(prefix + args);
                return prefix + args;
            }
        };
    }

    @Test
    public void ownCommandsComeBeforeTheParents() {
        parent.updateCommand("a", echo("parent:"));
        parent.updateCommand("b", echo("parent:"));
        child.updateCommand("a", echo("child:"));
        // The command name ends at the first space and the following spaces are dropped, but
        // spacing inside the arguments is kept, giving "x  y".
        assertEquals("child:x  y", child.execute("a   x  y"));
        // "b" exists only in the parent, yet its output goes to the child, because the command
        // receives the calling shell.
        assertEquals("parent:", child.execute("b"));
        assertEquals("parent:x", parent.execute("a x"));
        assertEquals(List.of("child:x  y", "parent:"), childOut);
        assertEquals(List.of("parent:x"), parentOut);
    }

    @Test
    public void helpListsEveryCommandOnTheCallersOutput() {
        parent.updateCommand("a", echo("parent:"));
        child.updateCommand("say", new Say(childOut::add));
        child.execute("help");
        // help lists the commands of the shell and its parent by name, with their descriptions, in
        // this order.
        assertEquals(List.of("a - echoes with parent:", "help - lists the commands",
                             "say - says the text to everyone in the game"), childOut);
        assertTrue(parentOut.isEmpty());
        child.execute("say hello  world");
        // Say prints the text with its inner spacing kept, after the three help lines already in
        // the list.
        assertEquals("hello  world", childOut.get(3));
    }

    @Test
    public void unknownCommandsAndErrorsAreReported() {
        parent.updateCommand("boom", new AbstractShellCommand("fails") {
            @Override
            public Object execute( CommandShell shell, String args ) {
                throw new IllegalStateException("broken " + args);
            }
        });
        assertNull(child.execute("nope 1"));
        assertNull(child.execute("boom now"));
        // The unknown command is reported by name alone, without its arguments.
        assertEquals("Unknown command:nope", childOut.get(0));
        // The thrown exception is caught, and its class and message are printed to the caller's
        // output.
        assertTrue(childOut.get(1).contains("IllegalStateException: broken now"), childOut.get(1));
    }
}
