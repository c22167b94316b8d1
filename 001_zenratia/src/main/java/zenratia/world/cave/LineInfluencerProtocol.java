/*
 * Binary form of a LineInfluencer: the id long, then start and end as three doubles each, then the
 * radius, 64 bytes in all. Java evaluates constructor arguments left to right, so read consumes
 * the fields in the same order that write produced them.
 */
package zenratia.world.cave;

import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static zenratia.world.cave.PointInfluencerProtocol.readVec3d;
import static zenratia.world.cave.PointInfluencerProtocol.writeVec3d;

public class LineInfluencerProtocol implements ObjectProtocol<LineInfluencer> {

    @Override
    public void write( LineInfluencer value, DataOutputStream out ) throws IOException {
        out.writeLong(value.getFeatureId().getId());
        writeVec3d(value.getStart(), out);
        writeVec3d(value.getEnd(), out);
        out.writeDouble(value.getRadius());
    }

    @Override
    public LineInfluencer read( DataInputStream in ) throws IOException {
        return new LineInfluencer(in.readLong(), readVec3d(in), readVec3d(in), in.readDouble());
    }
}
