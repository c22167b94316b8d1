package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

/**
 * The kind of AI agent an entity is, with its level; the pair is what Brain.setAgentType takes.
 * typeId is an id from the EntityData string table.
 */
public class AgentType implements EntityComponent, PersistentComponent {

    private int typeId;
    private int level;

    protected AgentType() {
    }

    public AgentType( int typeId, int level ) {
        this.typeId = typeId;
        this.level = level;
    }

    public static AgentType create( String typeName, int level, EntityData ed ) {
        return new AgentType(ed.getStrings().getStringId(typeName, true), level);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName( EntityData ed ) {
        return ed.getStrings().getString(typeId);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return toString(null);
    }

    public String toString( EntityData ed ) {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("typeId", ed == null ? String.valueOf(typeId) : getTypeName(ed))
                .add("level", level)
                .toString();
    }
}
