/*
 * Entity component that persists a blueprint's name together with the numeric id of its stored
 * subassembly; it only holds these two values and lists them in its debug string.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Describes a saved assembly blueprint: its name and the id of its stored subassembly.
 */
public class AssemblyBlueprintInfo implements EntityComponent, PersistentComponent {

    private String name;
    private long subassemblyId;

    /**
     * Leaves name null and subassemblyId at zero; the public constructor is the one that sets
     * both.
     */
    protected AssemblyBlueprintInfo() {
    }

    public AssemblyBlueprintInfo( String name, long subassemblyId ) {
        this.name = name;
        this.subassemblyId = subassemblyId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("subassemblyId", subassemblyId)
                .toString();
    }
}
