/*
 * Checks lookups and transforms on the static SwatchShapeIndex filled from the default shape
 * configuration. Shapes are looked up by full names made of the base name, the variation and the
 * edge mask. A transform maps a shape to the shape in its named group and mirrors the edge mask.
 * Because the index is global and refuses a second initialize, it is reset before and after each
 * test.
 */
package zenratia.fabric;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zenratia.fabric.io.SwatchShapeData;

import static org.junit.jupiter.api.Assertions.*;

public class SwatchShapeIndexTest {

    /**
     * The default shape data is built once and shared by every test.
     */
    private static final SwatchShapeData DEFAULTS = ShapeConfig.initialize();

    private static int shape( String fullName ) {
        return SwatchShapeIndex.findShape(fullName);
    }

    @BeforeEach
    public void initIndex() {
        // The reset must come first, because initialize throws IllegalStateException when the
        // index is already set up.
        SwatchShapeIndex.reset();
        SwatchShapeIndex.initialize(DEFAULTS);
    }

    @AfterEach
    public void resetIndex() {
        SwatchShapeIndex.reset();
    }

    @Test
    public void lookupsFindBaseShapesEdgeMasksAndTheBadShape() {
        // No base shape exists for edge with variation "middle", so the lookup returns -1.
        assertEquals(-1, SwatchShapeIndex.findBaseShape("edge", "middle"));
        Set<Integer> masks = new TreeSet<>();
        for( SwatchShape s : SwatchShapeIndex.getEdgeMasks("edge", "top") ) {
            masks.add(s.getEdgeMask());
        }
        // Every subset of the open edges north (1), east (4) and west (8)
        assertEquals(Set.of(0, 1, 4, 5, 8, 9, 12, 13), masks);

        SwatchShape bad = SwatchShapeIndex.get(SwatchShapeIndex.getBadShapeIndex());
        // An index one past the end of the shape array gives the bad shape.
        assertSame(bad, SwatchShapeIndex.get(DEFAULTS.shapes.length));
        assertThrows(IllegalStateException.class, () -> SwatchShapeIndex.initialize(DEFAULTS));
    }

    @Test
    public void reflectionMapsTheNameAndMirrorsTheEdgeMask() {
        // Reflecting in Y turns "top" into "bottom" and mask 5 into mask 6.
        assertEquals(shape("edge-bottom-6"), SwatchShapeIndex.transform(Transform.ReflectY, shape("edge-top-5"), 1));
        // Direction -1 gives the same result, since applying a reflection twice gives back the
        // original.
        assertEquals(shape("edge-bottom-6"), SwatchShapeIndex.transform(Transform.ReflectY, shape("edge-top-5"), -1));
        // No ReflectX group for "top": the name stays and only the mask mirrors
        assertEquals(shape("edge-top-9"), SwatchShapeIndex.transform(Transform.ReflectX, shape("edge-top-5"), 1));
        // Both the name and the mask change: left becomes right, and west (8) becomes east (4), so
        // 9 becomes 5.
        assertEquals(shape("angle-top-right-5"), SwatchShapeIndex.transform(Transform.ReflectX, shape("angle-top-left-9"), 1));
        // Every diagonal lace has a mirror image in both directions
        assertEquals(shape("diagonal-laces-rise-right-0"), SwatchShapeIndex.transform(Transform.ReflectY, shape("diagonal-laces-fall-right-0"), 1));
        assertEquals(shape("diagonal-laces-fall-bottom-0"), SwatchShapeIndex.transform(Transform.ReflectX, shape("diagonal-laces-rise-bottom-0"), 1));
    }
}
