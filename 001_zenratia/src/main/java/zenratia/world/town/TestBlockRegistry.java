/*
 * Builds the cell layouts of two test inserts once, in the constructor, using block type ids
 * looked up there. getBlocks hands a layout out by name, and getSize reads its dimensions back
 * from its cell array.
 */
package zenratia.world.town;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.tile.insert.InsertBlocksFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The blocks of the test inserts, built in code from the current block types: a spawn tower
 * (four stone pillars under a stone roof) and a wooden test house with a door.
 */
public class TestBlockRegistry implements InsertBlocksFunction {

    public static final String SPAWN_TOWER = "spawn-tower";
    public static final String TEST_HOUSE = "test-house";

    private final Map<String, CellArray> inserts = new HashMap<>();

    public TestBlockRegistry() {
        int stone = BlockTypeIndex.findType(new BlockName("stone", "cube"), 1);
        int wood = BlockTypeIndex.findType(new BlockName("wood", "cube"), 1);

        // The tower is 9 wide, 12 tall and 9 deep. Stone fills the four corner columns over the
        // full height and the whole top layer y 11, leaving the inside open.
        CellArray tower = new CellArray(9, 12, 9);
        for( int x = 0; x < 9; x++ ) {
            for( int z = 0; z < 9; z++ ) {
                boolean pillar = (x == 0 || x == 8) && (z == 0 || z == 8);
                for( int y = 0; y < 12; y++ ) {
                    if( pillar || y == 11 ) {
                        tower.setCell(x, y, z, stone);
                    }
                }
            }
        }
        inserts.put(SPAWN_TOWER, tower);

        CellArray house = new CellArray(7, 5, 7);
        for( int x = 0; x < 7; x++ ) {
            for( int z = 0; z < 7; z++ ) {
                for( int y = 0; y < 5; y++ ) {
                    // The shell is every boundary cell of the 7x5x7 box, floor and roof included.
                    boolean shell = x == 0 || x == 6 || z == 0 || z == 6 || y == 0 || y == 4;
                    // The door is a two-cell gap at x 3 in the z 0 wall, just above the floor.
                    boolean door = x == 3 && z == 0 && (y == 1 || y == 2);
                    if( shell && !door ) {
                        house.setCell(x, y, z, wood);
                    }
                }
            }
        }
        inserts.put(TEST_HOUSE, house);
    }

    @Override
    public CellArray getBlocks( String name ) {
        // An unknown name gives null.
        return inserts.get(name);
    }

    /**
     * The size of a known insert.
     */
    public Vec3i getSize( String name ) {
        // The name has to be one of the two constants, since only those have a cell array here.
        CellArray cells = inserts.get(name);
        return new Vec3i(cells.getSizeX(), cells.getSizeY(), cells.getSizeZ());
    }
}
