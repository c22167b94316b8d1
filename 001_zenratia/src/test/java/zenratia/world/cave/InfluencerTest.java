/*
 * Checks that point, line and wall influencers still carve the same cells after they are written
 * through the morphology layer protocol and read back into a tile. Each influencer is added to a
 * layer for tile (0,0,0) by its bounds. The layer is serialized, deserialized and put on a tile.
 * The column processor then applies it to a column filled with terrain below y 30. The assertions
 * check for carved air inside each shape, terrain left just outside it, and a non-terrain cell
 * left untouched.
 */
package zenratia.world.cave;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.morph.MorphologyColumnProcessor;
import com.simsilica.mworld.tile.morph.MorphologyLayer;
import com.simsilica.mworld.tile.morph.MorphologyLayerProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class InfluencerTest {

    @Test
    public void storedInfluencersCarveTheSameTerrainCells() throws Exception {
        MorphologyLayerProtocol protocol = new MorphologyLayerProtocol();
        // Registers a protocol for each influencer class the layer will hold.
        protocol.registerProtocol(PointInfluencer.class, new PointInfluencerProtocol());
        protocol.registerProtocol(LineInfluencer.class, new LineInfluencerProtocol());
        protocol.registerProtocol(WallInfluencer.class, new WallInfluencerProtocol());
        TileId tileId = TileId.fromWorld(0, 0, 0);
        MorphologyLayer layer = new MorphologyLayer(tileId);
        for( Influencer<?> i : new Influencer<?>[] {
                new PointInfluencer(1, new Vec3d(8, 10, 8), 4),
                new LineInfluencer(2, new Vec3d(8, 10, 8), new Vec3d(24, 10, 8), 2),
                new WallInfluencer(3, new Vec3d(6, 10, 20), new Vec3d(10, 40, 20), 2) } ) {
            // Guards the setup: each shape must touch tile (0,0,0) for its carving to show in this
            // column.
            assertTrue(i.getAffectedTiles().contains(tileId));
            layer.addMorphology(i, i.getMin(), i.getMax());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        protocol.write(layer, new DataOutputStream(bytes));
        Tile tile = new Tile(tileId, Resolution.High);
        tile.put(MorphologyLayer.class, protocol.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

        ColumnData column = new ColumnData(ColumnId.fromWorld(0, 0, 0), 64);
        CellArray cells = column.getCells();
        // Terrain value is the terrain generation type bits combined with block 1, so it differs
        // from the plain value 1 used for the placed block.
        int ground = CellGenType.Terrain.getBits() | 1;
        for( int x = 0; x < 32; x++ ) {
            for( int z = 0; z < 32; z++ ) {
                for( int y = 0; y < 30; y++ ) {
                    cells.setCell(x, y, z, ground);
                }
            }
        }
        // Lies one cell from the chamber's center, well inside radius 4, yet keeps its value
        // because it lacks the terrain bits.
        cells.setCell(9, 10, 8, 1);  // a placed block, not terrain
        new MorphologyColumnProcessor().apply(tile, column);
        // Two cells above the point center at (8,10,8), within radius 4.
        assertEquals(0, cells.getCell(8, 12, 8));   // chamber
        assertEquals(1, cells.getCell(9, 10, 8));
        assertEquals(0, cells.getCell(20, 10, 8));  // tunnel
        // (20,10,8) lies on the tunnel axis along z 8; z 12 is 4 off the axis, beyond radius 2, so
        // terrain remains.
        assertEquals(ground, cells.getCell(20, 10, 12));
        // The wall spans y 10 to 40 at z 20, so it reaches the top filled layer, y 29.
        assertEquals(0, cells.getCell(8, 29, 20));  // cleft up to the surface
        // y 5 is five below the wall's lower end at y 10, more than its thickness of 2.
        assertEquals(ground, cells.getCell(8, 5, 20));
    }
}
