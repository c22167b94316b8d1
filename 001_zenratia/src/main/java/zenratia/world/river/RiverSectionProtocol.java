/*
 * Writes and reads a river section as eight doubles: start and end (each as x, y, z), then width,
 * then depth. The package-level helpers writeVec3d and readVec3d also serve WaterBodyProtocol, so
 * changing their layout changes both formats.
 */
package zenratia.world.river;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RiverSectionProtocol implements ObjectProtocol<RiverSection> {

    @Override
    public void write( RiverSection value, DataOutputStream out ) throws IOException {
        writeVec3d(value.getStart(), out);
        writeVec3d(value.getEnd(), out);
        out.writeDouble(value.getWidth());
        out.writeDouble(value.getDepth());
    }

    @Override
    public RiverSection read( DataInputStream in ) throws IOException {
        // Java evaluates arguments left to right, so the two readVec3d calls take start and then
        // end, matching write.
        return new RiverSection(readVec3d(in), readVec3d(in), in.readDouble(), in.readDouble());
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
