package zenratia.world.tile;

/**
 * The kinds of region index.
 */
public enum RegionIndexType {

    /**
     * Land masses: samples above the sea (elevation over 0) are type 0, the sea is in no region.
     */
    LAND;

    /**
     * The region type of each sample, indexed [x][z]; -1 is no region.
     */
    public int[][] createTypes( SedectileData tile ) {
        int size = tile.getSize();
        int[][] result = new int[size][size];
        for( int x = 0; x < size; x++ ) {
            for( int z = 0; z < size; z++ ) {
                result[x][z] = tile.getElevation(x, z) > 0 ? 0 : -1;
            }
        }
        return result;
    }
}
