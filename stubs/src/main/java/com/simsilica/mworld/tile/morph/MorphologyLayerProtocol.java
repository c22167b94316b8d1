// Stand-in for the world engine: a MorphologyLayer as data, each morphology written by its registered protocol.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MorphologyLayerProtocol implements ObjectProtocol<MorphologyLayer> {

    private final Map<String, ObjectProtocol<?>> protocols = new ConcurrentHashMap<>();

    public <T> void registerProtocol( Class<T> type, ObjectProtocol<T> protocol ) {
        protocols.put(type.getName(), protocol);
    }

    private ObjectProtocol<Object> getProtocol( String type ) {
        @SuppressWarnings("unchecked")
        ObjectProtocol<Object> result = (ObjectProtocol<Object>)protocols.get(type);
        if( result == null ) {
            throw new IllegalArgumentException("No protocol registered for:" + type);
        }
        return result;
    }

    @Override
    public void write( MorphologyLayer layer, DataOutputStream out ) throws IOException {
        out.writeLong(layer.getTileId().getId());
        List<MorphologyLayer.Entry> entries = layer.getEntries();
        out.writeInt(entries.size());
        for( MorphologyLayer.Entry e : entries ) {
            String type = e.getMorphology().getClass().getName();
            out.writeUTF(type);
            writeVec3i(e.getMin(), out);
            writeVec3i(e.getMax(), out);
            getProtocol(type).write(e.getMorphology(), out);
        }
    }

    @Override
    public MorphologyLayer read( DataInputStream in ) throws IOException {
        MorphologyLayer result = new MorphologyLayer(new TileId(in.readLong()));
        for( int n = in.readInt(); n > 0; n-- ) {
            String type = in.readUTF();
            Vec3i min = readVec3i(in);
            Vec3i max = readVec3i(in);
            result.addMorphology((Morphology)getProtocol(type).read(in), min, max);
        }
        return result;
    }

    public static void writeVec3i( Vec3i v, DataOutputStream out ) throws IOException {
        out.writeInt(v.x);
        out.writeInt(v.y);
        out.writeInt(v.z);
    }

    public static Vec3i readVec3i( DataInputStream in ) throws IOException {
        return new Vec3i(in.readInt(), in.readInt(), in.readInt());
    }
}
