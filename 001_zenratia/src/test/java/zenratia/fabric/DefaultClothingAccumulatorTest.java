/*
 * Checks how DefaultClothingAccumulator stacks cell values per (x, y) column into layers. It
 * checks the counts and codes returned by addValue and insertValue: the new layer count, 0 when
 * the column is full, and -1 when the position is out of range. It also checks that clear empties
 * every column.
 */
package zenratia.fabric;

import com.simsilica.mblock.CellArray;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class DefaultClothingAccumulatorTest {

    private final DefaultClothingAccumulator acc = new DefaultClothingAccumulator(32, 32, 32);

    /**
     * Builds a full 32-cube array whose column (x, y) holds the given values at layers 0, 1, 2 and
     * so on.
     */
    private static CellArray cells( int x, int y, int... stack ) {
        CellArray result = new CellArray(32, 32, 32);
        for( int k = 0; k < stack.length; k++ ) {
            result.setCell(x, y, k, stack[k]);
        }
        return result;
    }

    @Test
    public void wornCellArraysStackInTheOrderAdded() {
        int shirt = FabricUtils.toCell(1, 5);
        int vest = FabricUtils.toCell(2, 6);
        int coat = FabricUtils.toCell(3, 7);
        acc.addCells(cells(3, 4, shirt, vest));
        acc.addCells(cells(3, 4, coat));
        CellArray out = acc.getCells();
        assertEquals(shirt, out.getCell(3, 4, 0));
        assertEquals(vest, out.getCell(3, 4, 1));
        assertEquals(coat, out.getCell(3, 4, 2));
        // Three values were stacked in column (3, 4), so its layer count is 3.
        assertEquals(3, acc.getLayer(3, 4));
    }

    @Test
    public void stackRulesAtGapsRepeatsAndLimits() {
        // A gap in the source ends the cell; a value repeating the top is not stacked again
        acc.addCells(cells(0, 0, 9, 9, 0, 8));
        acc.addCells(cells(0, 0, 9));
        // Only the first 9 is kept: the second 9 repeats the top, the 0 ends the source column so
        // the 8 is never read, and the later 9 repeats the top again.
        assertEquals(1, acc.getLayer(0, 0));
        assertEquals(9, acc.getTopValue(0, 0));
        // An untouched column reports 0 as its top value.
        assertEquals(0, acc.getTopValue(1, 1));

        for( int i = 1; i <= 32; i++ ) {
            // Each add returns the new layer count, from 1 up to the depth of 32.
            assertEquals(i, acc.addValue(6, 6, i));
        }
        // With all 32 layers used, the add is refused and returns 0.
        assertEquals(0, acc.addValue(6, 6, 99));
        // x 32 lies past the last index of 31, so the add returns -1.
        assertEquals(-1, acc.addValue(32, 0, 1));

        acc.clear();
        assertTrue(acc.isClear());
        assertEquals(0, acc.getLayer(6, 6));
    }

    @Test
    public void smallerAccumulatorsKeepToTheirOwnSizes() {
        // Width 4, height 2 and depth 2, so valid x is 0..3, valid y is 0..1 and a column holds at
        // most two layers.
        DefaultClothingAccumulator small = new DefaultClothingAccumulator(4, 2, 2);
        assertEquals(-1, small.addValue(4, 0, 1));
        assertEquals(-1, small.insertValue(0, 2, 1));
        assertEquals(1, small.addValue(3, 1, 1));
        // insertValue also returns the new layer count.
        assertEquals(2, small.insertValue(3, 1, 2));
        assertEquals(0, small.addValue(3, 1, 3), "the stack is full at two layers");
        assertEquals(0, small.insertValue(3, 1, 3));
        small.clear();
        assertEquals(0, small.getLayer(3, 1));
    }
}
