// Stand-in for the world engine: the stored insert layers of tiles.
package com.simsilica.mworld.tile.insert;

import com.simsilica.mworld.tile.TileLayerDb;

import java.io.File;

public class InsertLayerDb extends TileLayerDb<InsertLayer> {

    public InsertLayerDb( File tileRoot, InsertLayerProtocol protocol ) {
        super(tileRoot, "inserts", InsertLayer.class, protocol, InsertLayer::new);
    }
}
