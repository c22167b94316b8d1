/*
 * Tests how world types are encoded: TerrainTypes.fromBioInfo picks a terrain type from climate
 * and elevation, ImageTypeFunction folds a placed block into an existing terrain value, and
 * PointTypeMapping finds point indexes for cells that are not terrain. The block type index is
 * global, so it is loaded from /blocks.bset before each test and reset after it.
 */
package zenratia.world;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.io.BlockTypeData;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.tile.pc.PointIndex;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class TypeMappingTest {

    /**
     * Cell values combine these CellGenType bits with a block type, as in TERRAIN |
     * block("stone").
     */
    private static final int TERRAIN = CellGenType.Terrain.getBits();
    private static final int FLORA = CellGenType.Flora.getBits();

    @BeforeEach
    public void loadBlocks() throws Exception {
        BlockTypeIndex.initialize(BlockTypeData.load("/blocks.bset"));
    }

    @AfterEach
    public void resetBlocks() {
        BlockTypeIndex.reset();
    }

    /**
     * Looks up the cube variant of a block, with -1 when none is found.
     */
    private static int block( String base ) {
        return BlockTypeIndex.findType(new BlockName(base, "cube"), -1);
    }

    private static BioInfo bio( double temperature, double precipitation, double soil, double vegetation ) {
        BioInfo bio = new BioInfo();
        bio.temperature = temperature;
        bio.precipitation = precipitation;
        bio.soilQuality = soil;
        bio.vegetationLevel = vegetation;
        return bio;
    }

    @Test
    public void terrainTypesFollowClimateAndElevation() {
        // Cold and wet inland: frozen ice, wetness 2
        assertEquals(TerrainTypes.TYPE_ICE | TerrainTypes.WET2 | 0x80, TerrainTypes.fromBioInfo(bio(0.1, 0.6, 0, 0), 300));
        // At or below sea level: sand, with foliage 2 and wetness 1 kept
        assertEquals(TerrainTypes.TYPE_SAND | TerrainTypes.FOLIAGE2 | TerrainTypes.WET1, TerrainTypes.fromBioInfo(bio(0.7, 0.2, 0.5, 0.5), 100));
    }

    @Test
    public void imageTypesFoldPlacedBlocksIntoTerrain() {
        ImageTypeFunction types = new ImageTypeFunction();
        int grassy = TerrainTypes.TYPE_DIRT | TerrainTypes.FOLIAGE1 | TerrainTypes.WET1;
        // A grass block on a terrain cell turns sand into dirt with FOLIAGE1 and WET1.
        assertEquals(grassy, types.apply(TerrainTypes.TYPE_SAND, TERRAIN, block("grass")));
        // A sand block over that grassy value keeps FOLIAGE1 and WET1 but drops TYPE_DIRT.
        assertEquals(TerrainTypes.FOLIAGE1 | TerrainTypes.WET1, types.apply(grassy, TERRAIN, block("sand")));
        // A flora cell gives -1, and so does a wood block on a terrain cell.
        assertEquals(-1, types.apply(grassy, FLORA, block("sand")));
        assertEquals(-1, types.apply(grassy, TERRAIN, block("wood")));
    }

    @Test
    public void pointTypesSkipTerrainAndCoverOtherCells() {
        PointTypeMapping points = new PointTypeMapping();
        PointIndex target = new PointIndex();
        // A terrain cell gives no point index. A flora cell fills and returns the given target,
        // and a null target yields a new index.
        assertNull(points.getPointIndex(TERRAIN | block("stone"), block("stone"), target));
        assertSame(target, points.getPointIndex(FLORA | block("flora"), block("flora"), target));
        assertNotNull(points.getPointIndex(block("stone"), block("stone"), null));
    }
}
