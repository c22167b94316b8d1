package zenratia.shell;

/**
 * A named shell command. execute gets the shell that runs it, which for a command inherited from
 * a parent shell is the child shell, so its output goes to the child's output.
 */
public abstract class AbstractShellCommand {

    private final String description;

    protected AbstractShellCommand( String description ) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public abstract Object execute( CommandShell shell, String args );
}
