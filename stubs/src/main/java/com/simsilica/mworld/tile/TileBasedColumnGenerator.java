// Stand-in for the world engine: makes a column from its High tile by running column processors in order.
package com.simsilica.mworld.tile;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;

import java.util.function.Function;

public class TileBasedColumnGenerator implements Function<ColumnId, ColumnData> {

    private final TileManager tiles;
    private final int height;
    private final TileColumnProcessor[] processors;

    /**
     * A column is leafCount leaves of 32 cells high.
     */
    public TileBasedColumnGenerator( TileManager tiles, int leafCount, TileColumnProcessor... processors ) {
        this.tiles = tiles;
        this.height = leafCount * ColumnId.SIZE;
        this.processors = processors;
    }

    @Override
    public ColumnData apply( ColumnId id ) {
        Tile tile = tiles.getTile(id.getTileId(), Resolution.High);
        ColumnData result = new ColumnData(id, height);
        for( TileColumnProcessor p : processors ) {
            p.apply(tile, result);
        }
        return result;
    }
}
