package zenratia.shell;

import com.simsilica.action.ActionEnvironment;
import com.simsilica.es.EntityId;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import zenratia.sim.Activator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs command lines: the first word names the command, the rest is its argument text. A command
 * is looked up in this shell, then in its parent. Unknown commands and command errors are
 * reported on the output, never thrown.
 */
public class CommandShell {

    static Logger log = LoggerFactory.getLogger(CommandShell.class);

    private final CommandShell parent;
    private final ActionEnvironment<Activator, EntityId> actionEnv;
    private final Map<String, AbstractShellCommand> commands = new ConcurrentHashMap<>();
    private volatile Consumer<String> output;

    /**
     * A null output logs what the shell prints.
     */
    public CommandShell( CommandShell parent, ActionEnvironment<Activator, EntityId> actionEnv, Consumer<String> output ) {
        this.parent = parent;
        this.actionEnv = actionEnv;
        this.output = output != null ? output : log::info;
        commands.put("help", new AbstractShellCommand("lists the commands") {
            @Override
            public Object execute( CommandShell shell, String args ) {
                Map<String, AbstractShellCommand> all = new TreeMap<>();
                shell.collect(all);
                all.forEach((name, cmd) -> shell.println(name + " - " + cmd.getDescription()));
                return null;
            }
        });
    }

    public void setOutput( Consumer<String> output ) {
        this.output = output;
    }

    /**
     * For commands: prints to this shell's output.
     */
    public void println( String line ) {
        output.accept(line);
    }

    public void updateCommand( String name, AbstractShellCommand command ) {
        commands.put(name, command);
    }

    public Object execute( String line ) {
        String[] parts = line.trim().split("\\s+", 2);
        AbstractShellCommand command = find(parts[0]);
        if( command == null ) {
            println("Unknown command:" + parts[0]);
            return null;
        }
        try {
            return command.execute(this, parts.length > 1 ? parts[1] : "");
        } catch( RuntimeException e ) {
            log.error("Error executing:" + line, e);
            println("Error executing:" + line + " " + e);
            return null;
        }
    }

    /**
     * The names of this shell's commands and its parent's.
     */
    public Set<String> getCommandNames() {
        Map<String, AbstractShellCommand> all = new TreeMap<>();
        collect(all);
        return all.keySet();
    }

    private AbstractShellCommand find( String name ) {
        AbstractShellCommand result = commands.get(name);
        return result != null || parent == null ? result : parent.find(name);
    }

    /**
     * Own commands replace the parent's of the same name.
     */
    private void collect( Map<String, AbstractShellCommand> all ) {
        if( parent != null ) {
            parent.collect(all);
        }
        all.putAll(commands);
    }
}
