/*
 * Persistent entity component naming the sound an entity plays; the name is fixed at construction.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * The sound an entity plays.
 */
public class SoundInfo implements EntityComponent, PersistentComponent {

    private String name;

    protected SoundInfo() {
    }

    public SoundInfo( String name ) {
        this.name = name;
    }

    @Override
    public String toString() {
        // A null name prints as name=null rather than failing.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .toString();
    }
}
