/*
 * Keeps the command shell of each user id in a concurrent map, so shells are set, found and
 * removed by id from any thread.
 */
package zenratia.shell;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The command shells of the console users, by user id.
 */
public class ShellService {

    private final Map<String, CommandShell> shells = new ConcurrentHashMap<>();

    public CommandShell getShell( String userId ) {
        return shells.get(userId);
    }

    public void setShell( String userId, CommandShell shell ) {
        shells.put(userId, shell);
    }

    /**
     * Returns the shell that was removed, or null when the user had none.
     */
    public CommandShell removeShell( String userId ) {
        return shells.remove(userId);
    }
}
