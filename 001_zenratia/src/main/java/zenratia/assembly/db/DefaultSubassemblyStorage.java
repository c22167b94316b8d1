package zenratia.assembly.db;

import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mworld.db.DefaultCellArrayStorage;

import java.io.File;

/**
 * Keeps each subassembly in its own file in dir, as the cell-array storage keeps cell arrays (a
 * subassembly is held as its block cells). New ids continue after the highest stored one.
 */
public class DefaultSubassemblyStorage implements SubassemblyStorage {

    private final DefaultCellArrayStorage cells;

    public DefaultSubassemblyStorage( File dir ) {
        this.cells = new DefaultCellArrayStorage(dir);
    }

    @Override
    public long store( CellArray subassembly ) {
        return cells.store(subassembly).getId();
    }

    @Override
    public CellArray load( long id ) {
        return cells.apply(new CellArrayId(id));
    }
}
