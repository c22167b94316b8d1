/*
 * Holds an immutable quest record as an entity component: who gave it, an optional parent quest,
 * who is doing it, a status code, and creation and status times kept as raw game seconds. Changes
 * never mutate an instance; createChild and updateStatus build a new Quest that a caller then sets
 * on the entity. The static filter factories match on the questGiver, quester and parentQuest
 * fields, so systems can query quests given by, held by, or nested under a specific entity.
 */
package zenratia.es.quest;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import zenratia.world.WorldTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Represents a quest that a quest giver gave to a player
 *  or a tracking quest in response to an event for example.
 */
public class Quest implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(Quest.class);

    private EntityId questGiver;
    private EntityId parentQuest;
    private EntityId quester;
    private double createdTime;
    private double statusTime;
    private int status;

    /**
     * Leaves every field at its default: null ids, zero times and status 0.
     */
    private Quest() {
    }

    public Quest( EntityId questGiver, WorldTime createdTime ) {
        this(questGiver, createdTime.getTotalGameSeconds());
    }

    /**
     * Starts a top-level quest: parentQuest and quester stay null, status is 0, and the status
     * time begins equal to the creation time.
     */
    public Quest( EntityId questGiver, double createdTime ) {
        this.questGiver = questGiver;
        this.createdTime = createdTime;
        this.statusTime = createdTime;
    }

    public Quest( EntityId questGiver, EntityId parentQuest, EntityId quester, WorldTime createdTime, WorldTime statusTime, int status ) {
        this(questGiver, parentQuest, quester, createdTime.getTotalGameSeconds(), statusTime.getTotalGameSeconds(), status);
    }

    public Quest( EntityId questGiver, EntityId parentQuest, EntityId quester, double createdTime, double statusTime, int status ) {
        this.questGiver = questGiver;
        this.parentQuest = parentQuest;
        this.quester = quester;
        this.createdTime = createdTime;
        this.statusTime = statusTime;
        this.status = status;
    }

    /**
     * The field names passed as strings must match the declared fields above, so renaming a field
     * breaks these filters without any compile error.
     */
    public static ComponentFilter<Quest> questGiverFilter( EntityId questGiver ) {
        return Filters.fieldEquals(Quest.class, "questGiver", questGiver);
    }

    public static ComponentFilter<Quest> questerFilter( EntityId quester ) {
        return Filters.fieldEquals(Quest.class, "quester", quester);
    }

    public static ComponentFilter<Quest> childFilter( EntityId parentQuest ) {
        return Filters.fieldEquals(Quest.class, "parentQuest", parentQuest);
    }

    /**
     * Narrows the child filter to one quester, so when several questers share a parent only that
     * quester's children match.
     */
    public static ComponentFilter<Quest> childFilter( EntityId parentQuest, EntityId quester ) {
        return Filters.and(Quest.class, childFilter(parentQuest), questerFilter(quester) );
    }

    public static ComponentFilter<Quest> specificQuestFilter( EntityId questGiver, EntityId quester ) {
        return Filters.and(Quest.class, questGiverFilter(questGiver), questerFilter(quester) );
    }

    /**
     * Copies this quest's giver and current status into a new quest under the given parent and
     * quester; the single createdTime value becomes both the creation and the status time.
     */
    public Quest createChild( EntityId parentQuest, EntityId quester, WorldTime createdTime ) {
        return new Quest(questGiver, parentQuest, quester, createdTime, createdTime, status );
    }

    /**
     * Returns a new Quest rather than changing this one; ids and creation time carry over, e.g.
     * status 0 at 100s updated to 2 at 250s keeps createdTime 100 and sets statusTime 250.
     */
    public Quest updateStatus( int status, WorldTime statusTime ) {
        return new Quest(questGiver, parentQuest, quester, createdTime, statusTime.getTotalGameSeconds(), status );
    }

    public EntityId getQuestGiver() {
        return questGiver;
    }

    public EntityId getParentQuest() {
        return parentQuest;
    }

    public EntityId getQuester() {
        return quester;
    }

    /**
     * Builds a new WorldTime from the stored seconds on each call; the component itself keeps only
     * the double.
     */
    public WorldTime getCreatedTime() {
        return new WorldTime(createdTime);
    }

    public WorldTime getStatusTime() {
        return new WorldTime(statusTime);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
            .add("questGiver", questGiver)
            .add("parentQuest", parentQuest)
            .add("quester", quester)
            .add("createdTime", createdTime)
            .add("statusTime", statusTime)
            .add("status", status)
            .toString();
    }
}
