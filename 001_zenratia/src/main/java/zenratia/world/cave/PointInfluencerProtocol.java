/*
 * Binary form of a PointInfluencer: the id long, the center as three doubles, then the radius, 40
 * bytes in all. It also holds the Vec3d helpers that the line and wall protocols import, so the x,
 * y, z layout is the same in all three formats.
 */
package zenratia.world.cave;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PointInfluencerProtocol implements ObjectProtocol<PointInfluencer> {

    @Override
    public void write( PointInfluencer value, DataOutputStream out ) throws IOException {
        out.writeLong(value.getFeatureId().getId());
        writeVec3d(value.getCenter(), out);
        out.writeDouble(value.getRadius());
    }

    @Override
    public PointInfluencer read( DataInputStream in ) throws IOException {
        // Arguments are evaluated left to right, so the id, center and radius are read in the
        // order write used.
        return new PointInfluencer(in.readLong(), readVec3d(in), in.readDouble());
    }

    static void writeVec3d( Vec3d v, DataOutputStream out ) throws IOException {
        out.writeDouble(v.x);
        out.writeDouble(v.y);
        out.writeDouble(v.z);
    }

    static Vec3d readVec3d( DataInputStream in ) throws IOException {
        return new Vec3d(in.readDouble(), in.readDouble(), in.readDouble());
    }
}
