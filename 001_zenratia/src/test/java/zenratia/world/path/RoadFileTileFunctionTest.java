/*
 * Checks that RoadFileTileFunction reads roads from a JSON file and adds them to the morphology
 * layers of the tiles they cross, and that the column processor then paves them. One road runs
 * along z 5 from x 2 to x 2000 at height 20 with width 4. A tile at x 1500 gets exactly one entry,
 * while a tile at z 3000 gets none. Paving puts a cobble cube at the road's height and clears the
 * cell placed above it.
 */
package zenratia.world.path;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.io.BlockTypeData;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.morph.MorphologyColumnProcessor;
import com.simsilica.mworld.tile.morph.MorphologyLayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class RoadFileTileFunctionTest {

    @Test
    public void roadsFromTheFileArePavedIntoTheTilesTheyReach( @TempDir File dir ) throws Exception {
        File file = new File(dir, "7-roads.json");
        Files.writeString(file.toPath(), "[{\"start\":{\"x\":2,\"y\":20,\"z\":5},\"end\":{\"x\":2000,\"y\":20,\"z\":5},\"width\":4}]");
        RoadFileTileFunction roads = new RoadFileTileFunction(file);
        Tile reached = new Tile(TileId.fromWorld(1500, 0, 0), Resolution.High);
        Tile missed = new Tile(TileId.fromWorld(0, 0, 3000), Resolution.High);
        for( Tile tile : new Tile[] { reached, missed } ) {
            tile.put(MorphologyLayer.class, new MorphologyLayer(tile.getTileId()));
            roads.apply(tile);
            // Applied twice so that the one-entry check shows a repeated apply adds no second
            // entry.
            roads.apply(tile);
        }
        assertEquals(1, reached.get(MorphologyLayer.class).getEntries().size());
        assertTrue(missed.get(MorphologyLayer.class).getEntries().isEmpty());

        // Block types are loaded only for the paving check and reset in finally, so the global
        // index does not keep them after this test.
        BlockTypeIndex.initialize(BlockTypeData.load("/blocks.bset"));
        try {
            ColumnData column = new ColumnData(ColumnId.fromWorld(1500, 0, 0), 64);
            // A solid cell above the road, at y 30, which the processor is expected to clear to 0.
            column.getCells().setCell(0, 30, 5, 1);
            new MorphologyColumnProcessor().apply(reached, column);
            assertEquals(BlockTypeIndex.findType(new BlockName("cobble", "cube"), -1), column.getCells().getCell(0, 20, 5));
            assertEquals(0, column.getCells().getCell(0, 30, 5));
        } finally {
            BlockTypeIndex.reset();
        }
    }
}
