/*
 * Writes and reads a pond as five doubles: center x, y, z, then radius, then depth. It reuses
 * RiverSectionProtocol's vector helpers, and the constructor's left-to-right argument order
 * matches write.
 */
package zenratia.world.river;

import com.simsilica.mworld.io.ObjectProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static zenratia.world.river.RiverSectionProtocol.readVec3d;
import static zenratia.world.river.RiverSectionProtocol.writeVec3d;

public class WaterBodyProtocol implements ObjectProtocol<WaterBody> {

    @Override
    public void write( WaterBody value, DataOutputStream out ) throws IOException {
        writeVec3d(value.getCenter(), out);
        out.writeDouble(value.getRadius());
        out.writeDouble(value.getDepth());
    }

    @Override
    public WaterBody read( DataInputStream in ) throws IOException {
        return new WaterBody(readVec3d(in), in.readDouble(), in.readDouble());
    }
}
