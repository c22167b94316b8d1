package zenratia.world.tile;

/**
 * One step of generating a sedectile, run on the workspace centered on it. An implementation may
 * also be an Initializer and/or AutoCloseable; SedectileManager then initializes and closes it.
 */
public interface WorkspaceFunction {

    public void accept( Workspace t );
}
