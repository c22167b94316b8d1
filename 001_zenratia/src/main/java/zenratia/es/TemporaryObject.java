package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Marks an entity that must not outlive the server run: TemporaryObjectSystem removes every such
 * entity on start and on stop. Persistent so that one left by a crash is still found.
 */
public class TemporaryObject implements EntityComponent, PersistentComponent {

    public TemporaryObject() {
    }

    @Override
    public String toString() {
        return "TemporaryObject[]";
    }
}
