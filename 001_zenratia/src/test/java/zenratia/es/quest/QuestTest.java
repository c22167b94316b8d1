/*
 * Checks how a Quest keeps its creation and status times, how a child quest copies fields from its
 * parent, and that the two filters match on the player as well as the parent or giver.
 */
package zenratia.es.quest;

import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;

import java.util.Set;

import org.junit.jupiter.api.Test;

import zenratia.world.WorldTime;

import static org.junit.jupiter.api.Assertions.*;

public class QuestTest {

    @Test
    public void statusAndChildQuestsKeepTheirTimesAndAreFound() {
        DefaultEntityData ed = new DefaultEntityData();
        EntityId giver = ed.createEntity();
        EntityId player = ed.createEntity();
        EntityId parentId = ed.createEntity();
        // The status update keeps the creation time at 400 and sets the status time to 500.
        Quest done = new Quest(giver, new WorldTime(400.0)).updateStatus(2, new WorldTime(500.0));
        assertEquals(400.0, done.getCreatedTime().getTotalGameSeconds());
        assertEquals(500.0, done.getStatusTime().getTotalGameSeconds());

        // The child takes over the giver and the status 2; both of its times are set to its own
        // creation time, 600.
        Quest child = done.createChild(parentId, player, new WorldTime(600.0));
        assertEquals(giver, child.getQuestGiver());
        assertEquals(2, child.getStatus());
        assertEquals(600.0, child.getCreatedTime().getTotalGameSeconds());
        assertEquals(600.0, child.getStatusTime().getTotalGameSeconds());

        EntityId childId = ed.createEntity();
        ed.setComponent(parentId, done);
        ed.setComponent(childId, child);
        // This grandchild has the same parent and giver but a different player, so neither filter
        // below may find it.
        ed.setComponent(ed.createEntity(), child.createChild(parentId, ed.createEntity(), new WorldTime(700.0)));
        assertEquals(Set.of(childId), ed.findEntities(Quest.childFilter(parentId, player), Quest.class));
        assertEquals(Set.of(childId), ed.findEntities(Quest.specificQuestFilter(giver, player), Quest.class));
    }
}
