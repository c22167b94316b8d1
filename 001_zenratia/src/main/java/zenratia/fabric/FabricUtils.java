/*
 * Packs a shape id and a fabric id into one int cell value, and rewrites the fabric ids in a
 * CellArray through a lookup map. toCell, toShape and toFabric define the bit layout, and remap
 * uses it to change a cell's fabric while keeping its shape.
 */
package zenratia.fabric;

import com.simsilica.mblock.CellArray;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Utility methods built around fabric info used in blocks and cells.
 */
public class FabricUtils {

    static Logger log = LoggerFactory.getLogger(FabricUtils.class);

    /**
     * Shape goes in the upper 16 bits and fabric in the lower 16; e.g. shape 3 and fabric 7 give
     * 0x00030007, which is 196615. Shape bits above the lowest 16 are shifted out.
     */
    public static int toCell(int shape, int fabric) {
        return (shape << 16) | (fabric & 0xffff);
    }

    public static int toShape(int value) {
        // The mask after the shift undoes sign extension, so a stored shape of 0x8000 reads back
        // as 32768 rather than a negative number.
        return (value >> 16) & 0xffff;
    }

    public static int toFabric(int value) {
        return value & 0xffff;
    }

    /**
     * Reads from source and writes only into the clone, so source is left unchanged. Cells holding
     * 0, and cells whose fabric is not a key in the map, keep their value.
     */
    public static CellArray remap(CellArray source, Map<Integer, Integer> remap) {
        CellArray result = source.clone();
        int xSize = source.getSizeX();
        int ySize = source.getSizeY();
        int zSize = source.getSizeZ();
        for (int x = 0; x < xSize; x++) {
            for (int y = 0; y < ySize; y++) {
                for (int z = 0; z < zSize; z++) {
                    int val = source.getCell(x, y, z);
                    if (val == 0) {
                        continue;
                    }
                    int fab = toFabric(val);
                    Integer r = remap.get(fab);
                    if (r != null) {
                        int shape = toShape(val);
                        val = toCell(shape, r);
                        result.setCell(x, y, z, val);
                    }
                }
            }
        }
        return result;
    }

}
