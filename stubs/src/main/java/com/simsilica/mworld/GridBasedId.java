// Stand-in for the world engine: an id of a cell in a Grid.
package com.simsilica.mworld;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.GridCell;

public interface GridBasedId {

    public GridCell getGridCell();

    public Grid getGrid();

    /**
     * The grid of the enclosing cells, or null.
     */
    public Grid getParentGrid();
}
