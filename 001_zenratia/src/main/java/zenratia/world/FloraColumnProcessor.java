/*
 * Each column gets a Random seeded from the seed and the column id; for each x,z it finds the
 * highest filled cell below the top row and, if that cell is grass, places one flora cell above it
 * when the roll is under a tenth of the fractal's vegetation level there.
 */
package zenratia.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileColumnProcessor;

import java.util.Random;

/**
 * Puts flora cells on open grass, with a chance that grows with the vegetation level. The same
 * seed and column always give the same flora.
 */
public class FloraColumnProcessor implements TileColumnProcessor {

    private final long seed;
    private final WorldFractal fractal;
    private final int grassType = CellGenType.Terrain.getBits() | BlockTypeIndex.findType(new BlockName("grass", "cube"), 1);
    private final int floraType = CellGenType.Flora.getBits() | BlockTypeIndex.findType(new BlockName("flora", "cube"), 1);

    public FloraColumnProcessor( long seed, WorldFractal fractal ) {
        this.seed = seed;
        this.fractal = fractal;
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        Random rand = new Random(seed ^ column.getColumnId().getId());
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        BioInfo bio = new BioInfo();
        for( int z = 0; z < cells.getSizeZ(); z++ ) {
            for( int x = 0; x < cells.getSizeX(); x++ ) {
                // The roll is drawn before any skip, so every x,z uses exactly one value and later
                // cells' rolls stay the same whatever the terrain.
                double chance = rand.nextDouble();
                // Starting at sizeY - 2 keeps y + 1 inside the column when the flora is set.
                int y = cells.getSizeY() - 2;
                while( y > 0 && cells.getCell(x, y, z) == 0 ) {
                    y--;
                }
                if( cells.getCell(x, y, z) != grassType ) {
                    continue;
                }
                fractal.getBioInfo(c.x + x, y, c.z + z, bio);
                // For example, a vegetationLevel of 0.6 gives a cutoff of 0.06, so about six grass
                // cells in a hundred get flora.
                if( chance < bio.vegetationLevel * 0.1 ) {
                    cells.setCell(x, y + 1, z, floraType);
                }
            }
        }
    }
}
