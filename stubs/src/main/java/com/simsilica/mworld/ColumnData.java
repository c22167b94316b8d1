// Stand-in for the world engine: the cells of one column.
package com.simsilica.mworld;

import com.simsilica.mblock.CellArray;

import java.io.Serializable;

/**
 * Cell (x, y, z) is the world cell (column min x + x, y, column min z + z).
 */
public class ColumnData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ColumnId columnId;
    private final CellArray cells;

    public ColumnData( ColumnId columnId, int sizeY ) {
        this.columnId = columnId;
        this.cells = new CellArray(ColumnId.SIZE, sizeY, ColumnId.SIZE);
    }

    public ColumnId getColumnId() {
        return columnId;
    }

    public CellArray getCells() {
        return cells;
    }

    @Override
    public String toString() {
        return "ColumnData[" + columnId + ", " + cells + "]";
    }
}
