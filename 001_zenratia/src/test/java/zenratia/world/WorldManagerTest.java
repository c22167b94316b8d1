/*
 * Tests WorldManager against worlds created in temporary directories. Creating a world writes a
 * map preview and a spawn point on land. Loading a world twice finds the same world entity, claim,
 * claim corners and registered strings. Regenerating a column keeps a copy for each revision, and
 * an older one can be restored. Each manager is closed before the test reads its files or loads
 * the world again.
 */
package zenratia.world;

import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.db.ParentIdFileFunction;
import com.simsilica.mworld.db.RevisionedGeneratedColumnDb;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.morph.BoxFill;
import com.simsilica.mworld.tile.morph.MorphologyLayer;
import com.simsilica.mworld.util.RevisionFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import zenratia.GameConstants;
import zenratia.es.ClaimArea;
import zenratia.es.ClaimMarker;
import zenratia.es.ContainedIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class WorldManagerTest {

    @Test
    public void createWorldWritesThePreviewAndSpawnsOnLand( @TempDir File dir ) throws Exception {
        WorldInfo info = new WorldLibrary(dir).createWorldInfo("w2", "default", 1);
        // The world is closed before the preview file is read.
        WorldManager world = WorldManager.createWorld(info);
        world.close();

        BufferedImage preview = ImageIO.read(info.getFile(GameConstants.MAP_PREVIEW_IMAGE));
        assertEquals(GameConstants.MAP_PREVIEW_SIZE, preview.getWidth());
        WorldFractal fractal = WorldFractalFactory.create(info);
        // Running findSpawn again on the same fractal gives the stored spawn x and z, with land at
        // that point.
        Vec3d spawn = WorldUtils.findSpawn(fractal);
        assertTrue(fractal.getEstimatedElevation(spawn.x, spawn.z) >= 0);
        assertEquals(spawn.x, info.getSpawnPoint().x);
        assertEquals(spawn.z, info.getSpawnPoint().z);

        // The spawn dot, 7 rows below the far z edge, in the rows that run from that edge
        BufferedImage map = WorldUtils.createMapImage(fractal, spawn, 64, spawn.x - 3200, spawn.z - 5600, 6400);
        // With 64 pixels over 6400 units, one pixel covers 100 units, so spawn.x, 3200 past the
        // left edge, falls in column 32. The colour is opaque ARGB.
        assertEquals(0xffff3c00, map.getRGB(32, 7));
        // No land in sight gives the start point
        Vec3d wet = WorldUtils.findSpawn(new WorldFractal(1, 1, 1, 1) {
            public double getEstimatedElevation( double x, double z ) { return -10; }
        }, 100, 200, 64, 4);
        assertEquals(new Vec3d(100.5, -10, 200.5), wet);
    }

    @Test
    public void secondLoadFindsTheSameWorldEntityClaimAndCorners( @TempDir File dir ) throws Exception {
        WorldLibrary library = new WorldLibrary(dir);
        WorldInfo info = library.createWorldInfo("p4", "default", 7);
        // A strings file is written into the world before loading; the string id of at least 0
        // shows that load registered "Gate Keeper".
        File strings = info.getFile("text-db/" + WorldStringInitializer.WORLD_STRINGS);
        strings.getParentFile().mkdirs();
        Files.writeString(strings.toPath(), "# registered on load\nGate Keeper\n");
        WorldManager first = WorldManager.loadWorld(info);
        int stringId = first.getEntityData().getStrings().getStringId("Gate Keeper", false);
        assertTrue(stringId >= 0);
        EntityId worldEntity = first.getWorldEntity();
        // The world holds one claim area, and its corners are the ClaimMarker entities that point
        // at it.
        Set<EntityId> claims = first.findWorldItems(ContainedIn.class, ClaimArea.class);
        Set<EntityId> corners = corners(first.getEntityData(), claims.iterator().next());
        first.close();

        // The second load reads the world info back from disk, so the equal ids come from stored
        // data.
        WorldManager second = WorldManager.loadWorld(library.loadWorldInfo("p4.world"));
        assertEquals(worldEntity, second.getWorldEntity());
        assertEquals(1, claims.size());
        assertEquals(claims, second.findWorldItems(ContainedIn.class, ClaimArea.class));
        assertEquals(4, corners.size());
        assertEquals(corners, corners(second.getEntityData(), claims.iterator().next()));
        assertEquals(stringId, second.getEntityData().getStrings().getStringId("Gate Keeper", false));
        second.close();
    }

    private static Set<EntityId> corners( ObservableEntityData ed, EntityId claim ) {
        Set<EntityId> result = new HashSet<>(ed.findEntities(ClaimMarker.filter(claim), ClaimMarker.class));
        // The claim itself matches its own marker filter, so it is removed to leave only the
        // corners.
        result.remove(claim);
        return result;
    }

    @Test
    public void regeneratedColumnsAreKeptPerRevisionAndRecovered( @TempDir File dir ) {
        WorldInfo info = new WorldLibrary(dir).createWorldInfo("w3", "default", 3);
        WorldManager world = WorldManager.loadWorld(info);
        world.setEntityInitializer(id -> {});
        Vec3i spawn = info.getSpawnPoint().floor();
        ColumnId col = ColumnId.fromWorld(spawn.x, 0, spawn.z);
        // Subtracting the column's world origin turns the spawn position into cell coordinates
        // inside the column.
        Vec3i cell = spawn.subtract(col.getWorld(null));
        int stone = BlockTypeIndex.findType(new BlockName("stone", "cube"), 1);

        world.regenerateColumn(col);
        ColumnData column = readColumn(info, col);
        // The ground under the spawn point, and the roof of the spawn tower inserted over it
        assertEquals(CellGenType.Terrain.getBits(), CellGenType.getTypeBits(column.getCells().getCell(cell.x, spawn.y - 2, cell.z)));
        assertEquals(stone, column.getCells().getCell(cell.x, spawn.y - 1 + 11, cell.z));

        // A later revision with the spawn cell column dug out
        ((DefaultRevisionSupplier)world.getRevisionSupplier()).setBaseRevision(5);
        Vec3i max = spawn.add(0, 1000, 0);
        Vec3i min = new Vec3i(spawn.x, 0, spawn.z);
        // The box fills one cell column at spawn x and z, from y 0 up to 1000 above spawn, with 0,
        // which digs out the ground there.
        world.getTileManager().getTile(col.getTileId(), Resolution.High).get(MorphologyLayer.class)
             .addMorphology(new BoxFill(min, max, 0), min, max);
        world.regenerateColumn(col);
        assertEquals(0, readColumn(info, col).getCells().getCell(cell.x, spawn.y - 2, cell.z));
        // Both revisions, 0 and 5, are kept for the column.
        assertEquals(List.of(0L, 5L), world.getRevisions(col));

        // Recovering revision 0 brings back the first cells, so it returns true; repeating the
        // same recovery returns false.
        assertTrue(world.recoverColumn(col, 0));
        assertEquals(column.getCells(), readColumn(info, col).getCells());
        assertFalse(world.recoverColumn(col, 0));
        world.close();
    }

    private static ColumnData readColumn( WorldInfo info, ColumnId col ) {
        // Reads a column straight from world.db and the revisions directory. Its generator throws,
        // so the test fails unless the column was stored on disk.
        return new RevisionedGeneratedColumnDb(id -> { throw new AssertionError("not stored:" + id); },
                                               new ParentIdFileFunction(info.getFile("world.db"), "col"),
                                               new RevisionFiles(info.getDirectory(), info.getFile("revisions")),
                                               () -> 0L).getColumn(col);
    }
}
