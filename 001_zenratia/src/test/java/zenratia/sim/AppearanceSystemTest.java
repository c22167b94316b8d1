/*
 * Runs AppearanceSystem in a GameSystemManager and checks how it rebuilds a person's ShapeInfo.
 * The system swaps in the body chosen from race and body type, and adds add-ons for hair color and
 * for clothing the person wears. The shared services are registered before initialize and start,
 * and each update applies pending component changes. Worn clothing is stored as cell arrays in a
 * temporary directory, and default clothing for a body is cached until a design's ClothingInfo is
 * set again.
 */
package zenratia.sim;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mblock.db.CellArrayStorage;
import com.simsilica.mworld.db.DefaultCellArrayStorage;
import com.simsilica.sim.GameSystemManager;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.character.BodyConfig;
import zenratia.character.BodyConfigIndex;
import zenratia.es.BodyType;
import zenratia.es.ClothingInfo;
import zenratia.es.HairColor;
import zenratia.es.Race;
import zenratia.es.WornBy;
import zenratia.shape.ShapeName;
import zenratia.world.WorldInfo;
import zenratia.world.WorldManager;

import static org.junit.jupiter.api.Assertions.*;

public class AppearanceSystemTest {

    @TempDir
    File dir;

    private final DefaultEntityData ed = new DefaultEntityData();
    private final GameSystemManager systems = new GameSystemManager();
    private final EntityId worldEntity = ed.createEntity();
    private CellArrayStorage storage;
    private AppearanceSystem appearance;

    @BeforeEach
    public void setUp() {
        storage = new DefaultCellArrayStorage(dir);
        WorldInfo info = new WorldInfo("test", "default", 0);
        info.setWorldEntity(worldEntity.getId());
        // Only the world entity and the cell array storage of a world are used.
        WorldManager world = new WorldManager(info, ed) {
            @Override
            public CellArrayStorage getCellArrayStorage() {
                return storage;
            }
        };
        BodyConfigIndex bodies = new BodyConfigIndex();
        // Race "human" with body type "male" gives body:male, while a null body type is the
        // fallback for any human; both use the "shirt" clothing.
        bodies.add("human", "male", new BodyConfig("body:male", "shirt"));
        bodies.add("human", null, new BodyConfig("body:human", "shirt"));
        systems.register(EntityData.class, ed);
        systems.register(WorldManager.class, world);
        systems.register(BodyConfigIndex.class, bodies);
        // The system finds its services by class, so they are registered before initialize and
        // start.
        appearance = systems.addSystem(new AppearanceSystem());
        systems.initialize();
        systems.start();
    }

    @AfterEach
    public void tearDown() {
        systems.stop();
    }

    private EntityId entity( EntityComponent... components ) {
        EntityId id = ed.createEntity();
        ed.setComponents(id, components);
        return id;
    }

    /**
     * Reads back the person's current shape as a parsed ShapeName.
     */
    private ShapeName shape( EntityId id ) {
        return ShapeName.parse(ed.getComponent(id, ShapeInfo.class).getShapeName(ed));
    }

    @Test
    public void hairAndWornClothingRecalculateTheShape() {
        EntityId person = entity(ShapeInfo.create("body:female", 1.5, ed));
        ed.setComponent(person, new HairColor(0xff3366cc));
        systems.update();
        // Hair color 0xff3366cc drops its top byte and shows as the hc add-on 3366cc.
        assertEquals("body:female+hc:3366cc", shape(person).toCompositeString());
        // Recalculation keeps the original scale of 1.5.
        assertEquals(1.5, ed.getComponent(person, ShapeInfo.class).getScale());

        CellArray cells = new CellArray(32, 32, 32);
        cells.setCell(1, 2, 0, 7);
        CellArrayId shirt = storage.store(cells);
        // The worn item's shape names the stored cell array, and WornBy ties it to the person.
        entity(ShapeInfo.create("fab:" + shirt.toIdString(), 1, ed), new WornBy(person, 1));
        ed.setComponent(person, new HairColor(0x800000ff));
        systems.update();

        ShapeName result = shape(person);
        assertEquals("hc:0000ff", result.getAddOns().get(0).toCompositeString(), "the old add-ons are replaced");
        ShapeName fab = result.findAddOnType("fab");
        assertEquals(2, result.getAddOns().size());
        // The fab add-on names a stored cell array that still holds the shirt's value 7 at (1, 2,
        // 0).
        assertEquals(7, storage.apply(CellArrayId.fromString(fab.getName())).getCell(1, 2, 0));
    }

    @Test
    public void aBodyTypeSetLaterRecalculatesWithTheRace() {
        EntityId person = entity(ShapeInfo.create("body:any", 1, ed), new Race(ed.getStrings().getStringId("human", true)));
        systems.update();
        // Only the race is known, so the fallback body replaces body:any.
        assertEquals("body:human", shape(person).toCompositeString());
        ed.setComponent(person, new BodyType(ed.getStrings().getStringId("male", true)));
        systems.update();
        // Setting the body type later makes the system switch to the male body.
        assertEquals("body:male", shape(person).toCompositeString());
    }

    @Test
    public void defaultClothingIsCachedUntilADesignChanges() {
        EntityId design = entity(new ClothingInfo(worldEntity, "shirt"), ShapeInfo.create("fab:1", 1, ed));
        Race human = new Race(ed.getStrings().getStringId("human", true));
        BodyType male = new BodyType(ed.getStrings().getStringId("male", true));
        // The design's ClothingInfo matches the "shirt" clothing of the male body, so its fab:1
        // shape is appended.
        assertEquals("body:male+fab:1", appearance.calculateBaseShape(human, male).toCompositeString());

        ed.setComponent(design, ShapeInfo.create("fab:2", 1, ed));
        // Changing only the design's ShapeInfo leaves the cached result at fab:1.
        assertEquals("body:male+fab:1", appearance.calculateBaseShape(human, male).toCompositeString());

        ed.setComponent(design, new ClothingInfo(worldEntity, "shirt"));
        // Setting the ClothingInfo again, even with the same values, drops the cache, and fab:2 is
        // picked up.
        assertEquals("body:male+fab:2", appearance.calculateBaseShape(human, male).toCompositeString());
    }
}
