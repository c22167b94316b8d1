// Stand-in for the world engine: an InsertLayer as data.
package com.simsilica.mworld.tile.insert;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class InsertLayerProtocol implements ObjectProtocol<InsertLayer> {

    @Override
    public void write( InsertLayer layer, DataOutputStream out ) throws IOException {
        out.writeLong(layer.getTileId().getId());
        List<InsertLayer.Insert> inserts = layer.getInserts();
        out.writeInt(inserts.size());
        for( InsertLayer.Insert i : inserts ) {
            out.writeUTF(i.getName());
            for( Vec3i v : new Vec3i[] { i.getLocation(), i.getSize() } ) {
                out.writeInt(v.x);
                out.writeInt(v.y);
                out.writeInt(v.z);
            }
        }
    }

    @Override
    public InsertLayer read( DataInputStream in ) throws IOException {
        InsertLayer result = new InsertLayer(new TileId(in.readLong()));
        for( int n = in.readInt(); n > 0; n-- ) {
            String name = in.readUTF();
            Vec3i location = new Vec3i(in.readInt(), in.readInt(), in.readInt());
            result.addInsert(name, location, new Vec3i(in.readInt(), in.readInt(), in.readInt()));
        }
        return result;
    }
}
