// Stand-in for the world engine: the stored tree layers of tiles.
package com.simsilica.mworld.tile.tree;

import com.simsilica.mworld.tile.TileLayerDb;

import java.io.File;

public class TreeLayerDb extends TileLayerDb<TreeLayer> {

    public TreeLayerDb( File tileRoot, TreeLayerProtocol protocol ) {
        super(tileRoot, "trees", TreeLayer.class, protocol, TreeLayer::new);
    }
}
