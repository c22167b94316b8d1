// Stand-in for the world engine: maps a cell to the point it shows as.
package com.simsilica.mworld.tile.pc;

public interface PointIndexFunction {

    /**
     * Fills target (or a new index when it is null) and returns it, or returns null for no point.
     */
    public PointIndex getPointIndex( int rawType, int blockType, PointIndex target );
}
