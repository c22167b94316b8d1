/*
 * Checks the query helpers of claim, protection, attachment and wear components against a real
 * DefaultEntityData. Each helper builds a filter that findEntity or findEntities applies, and the
 * entities that must not match are set up beside the ones that must. ClaimArea bounds take only X
 * and Z into account, include both corners and accept them in any order. A whole cell counts as
 * inside, so a corner cell at 10 covers x from 10 up to 11.
 */
package zenratia.es;

import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class ComponentHelpersTest {

    private static final String CORNER = "/Models/symbols/property-corner.blocks";

    /**
     * Each test gets a new, empty entity data, because JUnit creates a new instance for every test
     * method.
     */
    private final DefaultEntityData ed = new DefaultEntityData();

    @Test
    public void spawnClaimIsFoundByItsZoneAndMarkers() {
        EntityId claim = ed.createEntity();
        EntityId corner = ed.createEntity();
        ed.setComponents(claim, new ClaimArea(new Vec3i(-10, 64, -10), new Vec3i(10, 64, 10)),
                         ClaimMarker.create(claim, "/Models/symbols/property-marker.blocks", ed));
        ed.setComponents(corner, ClaimMarker.create(claim, CORNER, ed));
        // This corner marker belongs to a different claim, so the marker filter must leave it out.
        ed.setComponents(ed.createEntity(), ClaimMarker.create(ed.createEntity(), CORNER, ed));

        // World point (0, 64, 0) lies inside the claim spanning -10..10 in X and Z, so that claim
        // owns its zone.
        long zone = ClaimArea.calculateZoneId(new Vec3d(0, 64, 0));
        assertEquals(claim, ed.findEntity(ClaimArea.zoneFilter(zone), ClaimArea.class));
        assertEquals(Set.of(claim, corner), ed.findEntities(ClaimMarker.filter(claim), ClaimMarker.class));
        assertEquals(CORNER, ed.getComponent(corner, ClaimMarker.class).getTypeName(ed));
        // Y 300 is far from the claim's height of 64, yet the point counts as inside, because only
        // X and Z are tested.
        assertTrue(ed.getComponent(claim, ClaimArea.class).contains(new Vec3d(9.5, 300, -10)));
    }

    @Test
    public void containsAndIntersectsUseInclusiveXZBoundsInAnyCornerOrder() {
        // The corners are given largest first; the area still covers x 0..10 and z 2..8.
        ClaimArea area = new ClaimArea(new Vec3i(10, 0, 8), new Vec3i(0, 5, 2));
        assertTrue(area.contains(new Vec3i(0, -100, 2)));
        assertFalse(area.contains(new Vec3i(11, 0, 5)));
        // x -0.5 falls in cell -1, just outside the west edge at 0.
        assertFalse(area.contains(new Vec3d(-0.5, 0, 5)));
        // x 10.9 and z 8.9 still lie in the corner cell (10, 8), which is inside.
        assertTrue(area.contains(new Vec3d(10.9, 0, 8.9)));

        // The two areas share only the column at x 10, z 8, and that is enough to intersect.
        assertTrue(area.intersects(new ClaimArea(new Vec3i(10, 0, 8), new Vec3i(20, 0, 20))));
        // This area starts at x 11, one past the edge at 10, so it does not touch.
        assertFalse(area.intersects(new ClaimArea(new Vec3i(11, 0, 0), new Vec3i(20, 0, 20))));
        assertFalse(area.intersects(null));
    }

    @Test
    public void protectedAreaIsFoundByEachCornerTile() {
        EntityId id = ed.createEntity();
        // The area spans x 10..1500 and z -20..2100, and its tile filter must match the tile of
        // each of the four corners.
        ed.setComponent(id, ProtectedArea.create(new Vec3d(1500, 0, 2100), new Vec3d(10, 0, -20), 1));
        for( double[] xz : new double[][] { {10, -20}, {1500, -20}, {10, 2100}, {1500, 2100} } ) {
            long tile = TileId.fromWorld(xz[0], 0, xz[1]).getId();
            assertEquals(id, ed.findEntity(ProtectedArea.filterTileId(tile), ProtectedArea.class));
        }
        // The tile at (5000, 5000) lies outside the area, so no entity matches.
        assertNull(ed.findEntity(ProtectedArea.filterTileId(TileId.fromWorld(5000.0, 0, 5000).getId())));
    }

    @Test
    public void attachedToAndWornByFiltersMatchOnlyTheirTarget() {
        EntityId actor = ed.createEntity();
        EntityId sword = ed.createEntity();
        EntityId torch = ed.createEntity();
        ed.setComponent(sword, AttachedTo.create(actor, "hand.right", new Vec3d(0, 1, 0), new Quatd(), ed));
        // This attachment uses the left hand, so it is absent from both hand.right queries.
        ed.setComponent(ed.createEntity(), AttachedTo.create(actor, "hand.left", ed));
        // The torch hangs on another parent, so it matches the name-only filter but not the filter
        // that also names the actor.
        ed.setComponent(torch, AttachedTo.create(ed.createEntity(), "hand.right", ed));

        assertEquals(Set.of(sword), ed.findEntities(AttachedTo.filter(actor, "hand.right", ed), AttachedTo.class));
        assertEquals(Set.of(sword, torch), ed.findEntities(AttachedTo.filter("hand.right", ed), AttachedTo.class));
        assertTrue(ed.findEntities(AttachedTo.filter(actor, "back", ed), AttachedTo.class).isEmpty());
        assertEquals("hand.right", ed.getComponent(torch, AttachedTo.class).getAttachmentName(ed));
        // An AttachedTo built without an attachment name reports null.
        assertNull(new AttachedTo(actor, new Vec3d(), new Quatd()).getAttachmentName(ed));

        ed.setComponent(sword, new WornBy(actor, 0));
        ed.setComponent(torch, new WornBy(ed.createEntity(), 0));
        assertEquals(Set.of(sword), ed.findEntities(WornBy.filter(actor), WornBy.class));
    }

    @Test
    public void visionEffectsDifferByStartLocation() {
        // Equality includes the start location, so two effects of the same type differ when their
        // locations differ.
        VisionEffect blind = new VisionEffect(VisionEffect.FX_PORTAL_BLINDNESS, new Vec3i(1, 2, 3));
        assertEquals(blind, new VisionEffect(VisionEffect.FX_PORTAL_BLINDNESS, new Vec3i(1, 2, 3)));
        assertNotEquals(blind, new VisionEffect(VisionEffect.FX_PORTAL_BLINDNESS, new Vec3i(1, 2, 4)));
    }
}
