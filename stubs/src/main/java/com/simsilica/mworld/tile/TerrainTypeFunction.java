// Stand-in for the world engine: folds a placed block into a terrain type value.
package com.simsilica.mworld.tile;

public interface TerrainTypeFunction {

    /**
     * Returns the new terrain type, or -1 when the block does not change it.
     */
    public int apply( int existingTerrainType, int rawCellValue, int blockType );
}
