// Stand-in for the world engine: the tree locations of a tile.
package com.simsilica.mworld.tile.tree;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeLayer {

    private final TileId tileId;
    private final List<Vec3i> trees = new CopyOnWriteArrayList<>();

    public TreeLayer( TileId tileId ) {
        this.tileId = tileId;
    }

    public TileId getTileId() {
        return tileId;
    }

    /**
     * The world locations of the tree bases; callers add to it.
     */
    public List<Vec3i> getTrees() {
        return trees;
    }
}
