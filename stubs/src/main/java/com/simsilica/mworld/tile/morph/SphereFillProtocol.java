// Stand-in for the world engine: a SphereFill as data.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SphereFillProtocol implements ObjectProtocol<SphereFill> {

    @Override
    public void write( SphereFill fill, DataOutputStream out ) throws IOException {
        out.writeDouble(fill.getCenter().x);
        out.writeDouble(fill.getCenter().y);
        out.writeDouble(fill.getCenter().z);
        out.writeDouble(fill.getRadius());
        out.writeInt(fill.getValue());
    }

    @Override
    public SphereFill read( DataInputStream in ) throws IOException {
        Vec3d center = new Vec3d(in.readDouble(), in.readDouble(), in.readDouble());
        return new SphereFill(center, in.readDouble(), in.readInt());
    }
}
