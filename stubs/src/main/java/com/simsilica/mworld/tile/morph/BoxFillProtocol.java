// Stand-in for the world engine: a BoxFill as data.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BoxFillProtocol implements ObjectProtocol<BoxFill> {

    @Override
    public void write( BoxFill fill, DataOutputStream out ) throws IOException {
        MorphologyLayerProtocol.writeVec3i(fill.getMin(), out);
        MorphologyLayerProtocol.writeVec3i(fill.getMax(), out);
        out.writeInt(fill.getValue());
    }

    @Override
    public BoxFill read( DataInputStream in ) throws IOException {
        return new BoxFill(MorphologyLayerProtocol.readVec3i(in), MorphologyLayerProtocol.readVec3i(in), in.readInt());
    }
}
