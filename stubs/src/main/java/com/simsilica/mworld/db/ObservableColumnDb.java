// Stand-in for the world engine: the column DB that world views read through.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnId;

public interface ObservableColumnDb extends ColumnDb {

    /**
     * Drops anything held for the column so that its next read comes from storage.
     */
    public void reloadColumn( ColumnId id );
}
