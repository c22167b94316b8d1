// Stand-in for the world engine: a TreeLayer as data.
package com.simsilica.mworld.tile.tree;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.io.ObjectProtocol;
import com.simsilica.mworld.tile.morph.MorphologyLayerProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class TreeLayerProtocol implements ObjectProtocol<TreeLayer> {

    @Override
    public void write( TreeLayer layer, DataOutputStream out ) throws IOException {
        out.writeLong(layer.getTileId().getId());
        List<Vec3i> trees = layer.getTrees();
        out.writeInt(trees.size());
        for( Vec3i v : trees ) {
            MorphologyLayerProtocol.writeVec3i(v, out);
        }
    }

    @Override
    public TreeLayer read( DataInputStream in ) throws IOException {
        TreeLayer result = new TreeLayer(new TileId(in.readLong()));
        for( int n = in.readInt(); n > 0; n-- ) {
            result.getTrees().add(MorphologyLayerProtocol.readVec3i(in));
        }
        return result;
    }
}
