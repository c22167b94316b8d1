package zenratia.assembly.io;

import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.io.CellArrayProtocol;

/**
 * Turns a subassembly into bytes and back, for the network and for storage. A subassembly is held
 * as its block cells.
 */
public class SubassemblyProtocol {

    public static byte[] toBytes( CellArray subassembly ) {
        return CellArrayProtocol.toBytes(subassembly);
    }

    public static CellArray fromBytes( byte[] bytes ) {
        return CellArrayProtocol.fromBytes(bytes);
    }
}
