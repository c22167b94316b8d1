/*
 * Drives TriggerProcessor directly through onStart, onIterate and onStop over a DefaultEntityData,
 * with no system manager. Each trigger is an entity with a TriggerInfo (tile, size, approach
 * distance) and a SpawnPosition. The player is an entity with a PlayerCharacter type, a shape and
 * a BodyPosition. moveTo changes the player's location in place, runs one iteration and reads the
 * TriggerActive state for that player and trigger: Approaching, Entered, Exited, or none.
 */
package zenratia.sim.trigger;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

import org.junit.jupiter.api.Test;

import zenratia.GameConstants;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.TriggerActive;
import zenratia.es.TriggerInfo;

import static org.junit.jupiter.api.Assertions.*;

public class TriggerProcessorTest {

    private final DefaultEntityData ed = new DefaultEntityData();
    private final TriggerProcessor processor = new TriggerProcessor(ed);
    /**
     * The player entity exists from construction, but each test adds its components itself, before
     * or after onStart.
     */
    private final EntityId player = ed.createEntity();

    private EntityId trigger( int x, int y, int z, Vec3i size, int approach ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, new TriggerInfo(TileId.fromWorld(x, y, z), size, approach, null),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, new Vec3d(x, y, z)));
        return id;
    }

    /**
     * Moves the player, runs one iteration and returns the TriggerActive type, or null when the
     * player has none for the trigger.
     */
    private String moveTo( double x, double y, double z, EntityId trigger ) {
        // Changes the existing BodyPosition in place, so the player must already have one; the
        // next iteration sees the new location.
        ed.getComponent(player, BodyPosition.class).setLocation(new Vec3d(x, y, z));
        processor.onIterate();
        EntityId active = ed.findEntity(TriggerActive.filter(player, trigger), TriggerActive.class);
        if( active == null ) {
            return null;
        }
        String s = ed.getComponent(active, TriggerActive.class).toString();
        // Takes the text after "type=" up to, but not including, the last character of the
        // component's string form.
        return s.substring(s.indexOf("type=") + 5, s.length() - 1);
    }

    @Test
    public void playersApproachEnterExitAndLeaveTriggers() {
        ed.setComponents(player, ObjectTypeInfo.create("PlayerCharacter", ed), ShapeInfo.create("player", 1, ed),
                         new BodyPosition(new Vec3d(0, 10, 0)));
        // At x=104 the player is 4 from the centre, outside radius 3 but within the approach
        // distance, which gives Approaching. At 101 it is inside, giving Entered. At 104.5 it has
        // left the sphere after entering, giving Exited. At 120 it is out of range and the state
        // is removed.
        EntityId sphere = trigger(100, 10, 100, new Vec3i(3, 0, 0), 2);    // radius 3, approach 2
        // The box has no approach distance; its tests show z=203 counts as inside and z=204 as
        // outside.
        EntityId box = trigger(200, 10, 200, new Vec3i(4, 3, 4), 0);
        processor.onStart();

        assertNull(moveTo(120, 10, 100, sphere));
        assertEquals("Approaching", moveTo(104, 10, 100, sphere));
        assertEquals("Entered", moveTo(101, 10, 100, sphere));
        assertEquals("Exited", moveTo(104.5, 10, 100, sphere));
        assertNull(moveTo(120, 10, 100, sphere), "leaving the approach distance removes it");

        assertNull(moveTo(198, 10, 198, box));
        assertEquals("Entered", moveTo(202, 10, 203, box));
        assertNull(moveTo(202, 10, 204, box), "a box without approach distance is removed on exit");

        moveTo(101, 10, 100, sphere);
        // Removing the whole player entity, while it is inside, must also remove its TriggerActive
        // on the next iteration.
        ed.removeEntity(player);
        processor.onIterate();
        assertNull(ed.findEntity(TriggerActive.filter(player, sphere), TriggerActive.class),
                   "a player that goes is taken out of its triggers");
        processor.onStop();
    }

    @Test
    public void moreActiveTriggersThanTheCacheHoldsAreAllRemoved() {
        ed.setComponents(player, ObjectTypeInfo.create("PlayerCharacter", ed), ShapeInfo.create("player", 1, ed),
                         new BodyPosition(new Vec3d(0, 10, 0)));
        // All 1100 triggers share one spot, so a single move puts the player near every one of
        // them at once.
        for( int i = 0; i < 1100; i++ ) {
            trigger(100, 10, 100, new Vec3i(3, 0, 0), 2);
        }
        processor.onStart();
        ed.getComponent(player, BodyPosition.class).setLocation(new Vec3d(104, 10, 100));
        processor.onIterate();
        assertEquals(1100, ed.findEntities(null, TriggerActive.class).size());
        ed.getComponent(player, BodyPosition.class).setLocation(new Vec3d(120, 10, 100));
        processor.onIterate();
        // The count must fall from 1100 to 0 when the player moves away.
        assertEquals(0, ed.findEntities(null, TriggerActive.class).size(), "evicted pairs are removed too");
        processor.onStop();
    }

    @Test
    public void playersOfANewWorldAreFoundAfterStart() {
        EntityId sphere = trigger(100, 10, 100, new Vec3i(3, 0, 0), 2);
        // On a new world no character exists yet when the processor starts
        processor.onStart();
        // The player's components are added only after onStart, yet the next iteration still finds
        // the player.
        ed.setComponents(player, ObjectTypeInfo.create("PlayerCharacter", ed), ShapeInfo.create("player", 1, ed),
                         new BodyPosition(new Vec3d(120, 10, 100)));

        assertEquals("Approaching", moveTo(104, 10, 100, sphere));
        assertEquals("Entered", moveTo(101, 10, 100, sphere));
        // Going straight from Entered to beyond the approach distance leaves no state at all.
        assertNull(moveTo(120, 10, 100, sphere));
        processor.onStop();
    }
}
