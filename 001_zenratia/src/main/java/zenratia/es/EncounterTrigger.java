/*
 * Entity component tying an encounter entity to a numeric activation zone id, with a static filter
 * for finding triggers by zone and equality over both fields. Two triggers with the same
 * encounterId and zoneId are equal and hash alike, whichever instances hold them.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

/**
 * Starts the encounter entity encounterId while the activation zone zoneId is active.
 */
public class EncounterTrigger implements EntityComponent, PersistentComponent {

    private EntityId encounterId;
    private long zoneId;

    protected EncounterTrigger() {
    }

    public EncounterTrigger( EntityId encounterId, long zoneId ) {
        this.encounterId = encounterId;
        this.zoneId = zoneId;
    }

    /**
     * Matches by the field name "zoneId".
     */
    public static ComponentFilter<EncounterTrigger> zoneFilter( long zoneId ) {
        // The string must match the field name zoneId, since the filter looks the field up by that
        // name; renaming the field without changing this string breaks the filter.
        return Filters.fieldEquals(EncounterTrigger.class, "zoneId", zoneId);
    }

    public EntityId getEncounterId() {
        return encounterId;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        // Comparing exact classes keeps a subclass instance from equalling this class, so equals
        // stays symmetric.
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        EncounterTrigger other = (EncounterTrigger)o;
        return zoneId == other.zoneId && Objects.equals(encounterId, other.encounterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(encounterId, zoneId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("encounterId", encounterId)
                .add("zoneId", zoneId)
                .toString();
    }
}
