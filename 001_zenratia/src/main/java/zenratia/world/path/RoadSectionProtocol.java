/*
 * Writes and reads a road section as seven doubles in a fixed order: start x, y, z, then end x, y,
 * z, then width. read consumes them in exactly the order write produces them, so both methods must
 * change together.
 */
package zenratia.world.path;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RoadSectionProtocol implements ObjectProtocol<RoadSection> {

    @Override
    public void write( RoadSection value, DataOutputStream out ) throws IOException {
        for( Vec3d v : new Vec3d[] { value.getStart(), value.getEnd() } ) {
            out.writeDouble(v.x);
            out.writeDouble(v.y);
            out.writeDouble(v.z);
        }
        out.writeDouble(value.getWidth());
    }

    @Override
    public RoadSection read( DataInputStream in ) throws IOException {
        Vec3d start = new Vec3d(in.readDouble(), in.readDouble(), in.readDouble());
        Vec3d end = new Vec3d(in.readDouble(), in.readDouble(), in.readDouble());
        // The width is the seventh double read.
        return new RoadSection(start, end, in.readDouble());
    }
}
