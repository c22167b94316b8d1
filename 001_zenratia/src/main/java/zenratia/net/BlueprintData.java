package zenratia.net;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.CellArray;

/**
 * A blueprint to be saved: its id (null for a new one), its name, and its cells.
 */
public class BlueprintData {

    public EntityId blueprintId;
    public String name;

    /**
     * Transient, so serializers skip it; GameSession.saveBlueprintData carries it as bytes.
     */
    public transient CellArray array;

    public BlueprintData() {
    }

    public BlueprintData( EntityId blueprintId, String name, CellArray array ) {
        this.blueprintId = blueprintId;
        this.name = name;
        this.array = array;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
            .add("blueprintId", blueprintId)
            .add("name", name)
            .add("array", array)
            .toString();
    }
}
