package zenratia.net;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.CellArray;

/**
 * An assembly blueprint to be saved: its id (null for a new one), its name, and its subassembly.
 */
public class AssemblyBlueprintData {

    public EntityId blueprintId;
    public String name;

    /**
     * Transient, so serializers skip it; GameSession.saveAssemblyBlueprintData carries it as bytes
     * (see SubassemblyProtocol).
     */
    public transient CellArray subassembly;

    public AssemblyBlueprintData() {
    }

    public AssemblyBlueprintData( EntityId blueprintId, String name, CellArray subassembly ) {
        this.blueprintId = blueprintId;
        this.name = name;
        this.subassembly = subassembly;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
            .add("blueprintId", blueprintId)
            .add("name", name)
            .add("subassembly", subassembly)
            .toString();
    }
}
