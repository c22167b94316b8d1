/*
 * Entity component linking the entity that carries it to a target entity id, with a free-form
 * relationship string; both values are only stored and printed.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * How a character relates to another entity.
 */
public class CharacterRelationship implements EntityComponent, PersistentComponent {

    private EntityId target;
    private String relationship;

    protected CharacterRelationship() {
    }

    /**
     * Neither argument is checked, so a null target or relationship is kept as given.
     */
    public CharacterRelationship( EntityId target, String relationship ) {
        this.target = target;
        this.relationship = relationship;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("target", target)
                .add("relationship", relationship)
                .toString();
    }
}
