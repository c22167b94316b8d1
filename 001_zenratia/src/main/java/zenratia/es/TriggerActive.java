/*
 * Persistent entity component recording how one activator stands toward one trigger, with a filter
 * that finds the record for a given pair. The activator and trigger ids plus the latest Type make
 * up one record, and filter(activator, trigger) lets a caller query for the component that matches
 * that pair.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

/**
 * The latest state of one activator (a player) against one trigger.
 */
public class TriggerActive implements EntityComponent, PersistentComponent {

    public enum Type { Approaching, Entered, Exited }

    private EntityId activator;
    private EntityId trigger;
    private Type type;

    protected TriggerActive() {
    }

    public TriggerActive( EntityId activator, EntityId trigger, Type type ) {
        this.activator = activator;
        this.trigger = trigger;
        this.type = type;
    }

    /**
     * Matches by the field names "activator" and "trigger".
     */
    public static ComponentFilter<TriggerActive> filter( EntityId activator, EntityId trigger ) {
        // Filters.and requires both field matches, so only the component for exactly this
        // activator and trigger matches. fieldEquals looks the fields up by their string names, so
        // renaming either private field breaks the match.
        return Filters.and(TriggerActive.class,
                           Filters.fieldEquals(TriggerActive.class, "activator", activator),
                           Filters.fieldEquals(TriggerActive.class, "trigger", trigger));
    }

    public EntityId getActivator() {
        return activator;
    }

    public EntityId getTrigger() {
        return trigger;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("activator", activator)
                .add("trigger", trigger)
                .add("type", type)
                .toString();
    }
}
