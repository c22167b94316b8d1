package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Debug text shown over an entity, for example an agent's current behavior.
 */
public class DebugText implements EntityComponent, PersistentComponent {

    private String text;

    protected DebugText() {
    }

    public DebugText( String text ) {
        this.text = text;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("text", text)
                .toString();
    }
}
