/*
 * Tracks clothing as a stack of cell values at each (x, y) position. The values are held in a
 * CellArray of xSize by ySize by layers, and levels[x][y] counts how many layers are filled from
 * index 0 upward. Values can be pushed on top (addValue, addSwatch), inserted under the rest
 * (insertValue), popped from the top (removeSwatch) or taken from the bottom (deleteValue).
 * Removals zero the slot they free and keep levels in step with the stack. clear resets the stacks
 * and addCells bulk-fills them.
 */
package zenratia.fabric;

import com.simsilica.mblock.CellArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Holds information about the clothes that are currently
 *  on a mob.
 */
public class DefaultClothingAccumulator implements ClothingAccumulator {

    static Logger log = LoggerFactory.getLogger( DefaultClothingAccumulator.class );

    private CellArray swatches;
    private int xSize;
    private int ySize;
    private int layers;
    /**
     * Per-position count of filled layers; the top value sits at layer levels[x][y]-1.
     */
    private int[][] levels;

    public DefaultClothingAccumulator( int xSize, int ySize, int layers ) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.layers = layers;
        this.swatches = new CellArray(xSize, ySize, layers);
        this.levels = new int[xSize][ySize];
    }

    public boolean isClear() {
        return swatches.isClear();
    }

    public int getSizeX() {
        return xSize;
    }

    public int getSizeY() {
        return ySize;
    }

    public void clear() {
        // Cell data and levels must be reset together, or later adds would write above stale
        // counts.
        swatches.clear(0);
        for( int i = 0; i < xSize; i++ )
            for( int j = 0; j < ySize; j++ )
                levels[i][j] = 0;
    }

    public int getValue( int x, int y, int layer ) {
        return swatches.getCell(x, y, layer);
    }

    public int getTopValue( int x, int y ) {
        // An empty stack reports 0 rather than reading layer -1.
        if( levels[x][y] <= 0 )
            return 0;
        return swatches.getCell(x, y, levels[x][y]-1);
    }

    public void addCells( CellArray source ) {
        for( int i = 0; i < xSize; i++ )
            for( int j = 0; j < ySize; j++ ){
                // Copies each source column bottom-up and stops at the first 0, treating it as the
                // end of that column. Values go through addValue, so a value equal to the current
                // top is skipped and a full stack drops the rest.
                for( int k = 0; k < layers; k++ ) {
                    int val = source.getCell( i, j, k );
                    if( val == 0 )
                        break;
                    addValue(i, j, val);
                }
            }
    }

    public CellArray getCells() {
        return swatches;
    }

    public int getLayer( int x, int y ) {
        return levels[x][y];
    }

    public int addSwatch( int x, int y, int shape, int fabric ) {
        int value = FabricUtils.toCell(shape, fabric);
        return addValue(x, y, value);
    }

    public int addValue( int x, int y, int value ) {
        if( x < 0 || x >= xSize )
            return -1;
        if( y < 0 || y >= ySize )
            return -1;
        int layer = levels[x][y];
        // A full stack returns 0 and leaves everything unchanged; out-of-range coordinates return
        // -1 instead.
        if( layer >= layers )
            return 0;
        // Pushing the same value as the current top is a no-op returning 0, e.g. adding 7 twice
        // leaves one layer holding 7.
        if( layer > 0 ) {
            if( swatches.getCell(x, y, layer-1) == value ) {
                // It's the same value so we don't need anything else
                return 0;
            }
        }
        swatches.setCell(x, y, layer, value);
        levels[x][y] = layer + 1;
        return value;
    }

    public int insertValue( int x, int y, int value ) {
        if( x < 0 || x >= xSize )
            return -1;
        if( y < 0 || y >= ySize )
            return -1;
        int layer = levels[x][y];
        if( layer >= layers )
            return 0;
        // Shifts each filled layer up by one, top first so nothing is overwritten: with [A, B] at
        // level 2, B moves to layer 2 and A to layer 1, then the new value lands at layer 0,
        // giving [value, A, B].
        for( int i = layer-1; i >= 0; i-- ) {
            int v = swatches.getCell(x, y, i);
            swatches.setCell(x, y, i+1, v);
        }
        swatches.setCell(x, y, 0, value);
        levels[x][y] = layer + 1;
        return value;
    }

    public int removeSwatch( int x, int y ) {
        // Unlike the other mutators this has no range check, so x and y must already be inside the
        // grid.
        int layer = levels[x][y];
        if( layer <= 0 )
            return 0;
        layer--;
        int existing = swatches.getCell(x, y, layer);
        if( existing != 0 )
            swatches.setCell(x, y, layer, 0);
        levels[x][y] = layer;
        return existing;
    }

    public int deleteValue( int x, int y ) {
        if( x < 0 || x >= xSize )
            return -1;
        if( y < 0 || y >= ySize )
            return -1;
        int layer = levels[x][y];
        if( layer == 0 )
            return 0;
        // Removes the bottom value: with [C, A, B] at level 3 it returns C, shifts A and B down to
        // layers 0 and 1, zeroes layer 2 and sets the level to 2.
        int existing = swatches.getCell(x, y, 0);
        layer--;
        for( int i = 0; i < layer; i++ ) {
            int v = swatches.getCell(x, y, i+1);
            swatches.setCell(x, y, i, v);
        }
        swatches.setCell(x, y, layer, 0);
        levels[x][y] = layer;
        return existing;
    }
}
