// Stand-in for the world engine: the id of a 32 x 32 m column of cells (full height) inside a tile.
package com.simsilica.mworld;

public class ColumnId extends FlatCellId {

    private static final long serialVersionUID = 1L;

    public static final int SIZE = 32;

    public ColumnId( long id ) {
        super(id);
    }

    public static ColumnId fromWorld( int x, int y, int z ) {
        return new ColumnId(toId(Math.floorDiv(x, SIZE), Math.floorDiv(z, SIZE)));
    }

    @Override
    protected int getSize() {
        return SIZE;
    }

    public TileId getTileId() {
        return TileId.fromWorld(getCellX() * SIZE, 0, getCellZ() * SIZE);
    }

    /**
     * The column's index inside its tile, z * 32 + x in column units.
     */
    public short getBinId() {
        int perTile = TileId.SIZE / SIZE;
        return (short)(Math.floorMod(getCellZ(), perTile) * perTile + Math.floorMod(getCellX(), perTile));
    }
}
