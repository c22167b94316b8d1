package zenratia.assembly.db;

import com.simsilica.mblock.CellArray;

/**
 * Stores subassemblies under ids.
 */
public interface SubassemblyStorage {

    /**
     * Stores the subassembly under a new id and returns that id.
     */
    public long store( CellArray subassembly );

    /**
     * Returns the subassembly stored under the id, or null.
     */
    public CellArray load( long id );
}
