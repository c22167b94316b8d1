package zenratia.world;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileColumnProcessor;
import com.simsilica.mworld.tile.TileManager;

/**
 * Fills a column with ground from its tile's images: stone up to the elevation (at least one
 * cell, since the column starts at y 0) topped by the block of the cell's terrain type. Cells are
 * terrain-generated block ids.
 */
public class BaseColumnProcessor implements TileColumnProcessor {

    /**
     * The top blocks by TopBlockType type.
     */
    private static final String[] TOP_BLOCKS = { "sand", "dirt", "grass", "dry-grass", "sandstone",
                                                  "dark-granite", "bmarble", "stone", "wmarble", "ice" };

    private final int terrain = CellGenType.Terrain.getBits();
    private final int[] topTypes = new int[TOP_BLOCKS.length];
    private final int stoneType = terrain | BlockTypeIndex.findType(new BlockName("stone", "cube"), 1);
    private final int snowType = terrain | BlockTypeIndex.findType(new BlockName("snow", "cube"), 1);

    /**
     * The column's tile comes with the column, so the fractal and tile manager are not needed.
     */
    public BaseColumnProcessor( WorldFractal fractal, TileManager tiles ) {
        for( int i = 0; i < TOP_BLOCKS.length; i++ ) {
            topTypes[i] = terrain | BlockTypeIndex.findType(new BlockName(TOP_BLOCKS[i], "cube"), 1);
        }
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        short[] elevations = tile.get(short[].class);
        byte[] types = tile.get(byte[].class);
        Vec3i c = column.getColumnId().getWorld(null);
        Vec3i t = tile.getTileId().getWorld(null);
        CellArray cells = column.getCells();
        TopBlockType top = new TopBlockType();
        for( int z = 0; z < cells.getSizeZ(); z++ ) {
            for( int x = 0; x < cells.getSizeX(); x++ ) {
                int i = (c.z - t.z + z) * TileId.SIZE + (c.x - t.x + x);
                int height = Math.min(Math.max(elevations[i], 1), cells.getSizeY());
                top.configure(height, types[i], 0, 1);
                for( int y = 0; y < height - 1; y++ ) {
                    cells.setCell(x, y, z, stoneType);
                }
                cells.setCell(x, height - 1, z, top.snow ? snowType : topTypes[top.type]);
            }
        }
    }
}
