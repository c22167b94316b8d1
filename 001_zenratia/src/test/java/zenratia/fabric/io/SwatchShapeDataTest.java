/*
 * Checks the SwatchShapeData file format, the generated index listing, and merging one data set
 * into another. A stored file loads back with its transform groups intact, and it can feed
 * SwatchShapeIndex. The index is reset after each test because it is global.
 */
package zenratia.fabric.io;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenratia.fabric.ShapeConfig;
import zenratia.fabric.SwatchName;
import zenratia.fabric.SwatchShape;
import zenratia.fabric.SwatchShapeIndex;
import zenratia.fabric.Transform;

import static org.junit.jupiter.api.Assertions.*;

public class SwatchShapeDataTest {

    /**
     * Builds an edge shape carrying a one-byte data payload, so shapes with the same name can
     * still differ.
     */
    private static SwatchShape edge( String variation, int data ) {
        SwatchShape result = new SwatchShape("edge", variation, 0);
        result.updateData(new byte[] { (byte)data });
        return result;
    }

    @AfterEach
    public void resetIndex() {
        SwatchShapeIndex.reset();
    }

    @Test
    public void defaultShapesStoreLoadWriteTheIndexAndLookUp( @TempDir File dir ) throws Exception {
        File file = new File(dir, "swatch.shapes");
        // Loading a file that does not exist returns null.
        assertNull(SwatchShapeData.load(file));
        SwatchShapeData.store(ShapeConfig.initialize(), file);
        SwatchShapeData data = SwatchShapeData.load(file);
        SwatchName top = new SwatchName("edge", "top");
        // The ReflectY group for edge "top" lists top first and bottom second.
        assertEquals(List.of(top, new SwatchName("edge", "bottom")), data.transforms.get(Transform.ReflectY).get(top));
        assertEquals(new SwatchName("bar", "right-left"), data.transforms.get(Transform.Rotation).get(new SwatchName("bar", "top-bottom")).get(1));

        File index = new File(dir, "swatch.index");
        data.writeIndex(index);
        List<String> lines = Files.readAllLines(index.toPath());
        assertTrue(lines.get(0).startsWith("# Generated:"));
        // Below the generated header, each line reads "[index] full name", starting at index 1.
        assertEquals(List.of("[1] square-full-0", "[2] square-full-1"), lines.subList(1, 3));

        SwatchShapeIndex.initialize(data);
        // The default bad shape is square-full-0.
        assertEquals("square-full-0", SwatchShapeIndex.get(data.badShapeIndex).getFullName());
        assertEquals("edge-top-0", SwatchShapeIndex.get(SwatchShapeIndex.findBaseShape("edge", "top")).getFullName());
    }

    @Test
    public void updateReplacesAppendsFollowsTheBadShapeAndMergesTransforms() {
        // Slot 0 is empty in both data sets, and the world's bad shape index 1 points at edge top.
        SwatchShapeData world = new SwatchShapeData(new SwatchShape[] { null, edge("top", 1), edge("left", 0) }, 1,
                                                    new HashMap<>(Map.of(Transform.ReflectY, new HashMap<>())));
        SwatchShapeData global = new SwatchShapeData(new SwatchShape[] { null, edge("top", 2), edge("bottom", 0) }, 2,
                                                     Map.of(Transform.ReflectX, Map.of()));
        assertTrue(world.update(global));
        // edge top takes the new data, edge left is kept, and edge bottom is appended at index 3.
        assertArrayEquals(new SwatchShape[] { null, edge("top", 2), edge("left", 0), edge("bottom", 0) }, world.shapes);
        // The global bad shape, edge bottom at index 2, now sits at index 3, and the bad shape
        // index follows it there.
        assertEquals(3, world.badShapeIndex);
        // The world's transform map is a mutable HashMap, because the merge adds the global
        // ReflectX key to it.
        assertEquals(Set.of(Transform.ReflectX, Transform.ReflectY), world.transforms.keySet());

        // Merging identical shapes with the same bad index and transforms changes nothing and
        // returns false.
        assertFalse(world.update(new SwatchShapeData(world.shapes.clone(), 3, world.transforms)));
    }
}
