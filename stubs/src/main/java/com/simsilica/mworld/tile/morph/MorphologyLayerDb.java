// Stand-in for the world engine: the stored morphology layers of tiles.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mworld.tile.TileLayerDb;

import java.io.File;

public class MorphologyLayerDb extends TileLayerDb<MorphologyLayer> {

    public MorphologyLayerDb( File tileRoot, MorphologyLayerProtocol protocol ) {
        super(tileRoot, "morphology", MorphologyLayer.class, protocol, MorphologyLayer::new);
    }

    @Override
    public MorphologyLayerProtocol getProtocol() {
        return (MorphologyLayerProtocol)super.getProtocol();
    }
}
