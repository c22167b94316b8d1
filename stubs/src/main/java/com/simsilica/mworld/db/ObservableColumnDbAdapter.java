// Stand-in for the world engine: a column DB seen as observable; it holds no columns of its own.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;

public class ObservableColumnDbAdapter implements ObservableColumnDb {

    private final ColumnDb delegate;

    public ObservableColumnDbAdapter( ColumnDb delegate ) {
        this.delegate = delegate;
    }

    @Override
    public ColumnData getColumn( ColumnId id ) {
        return delegate.getColumn(id);
    }

    @Override
    public void resetColumn( ColumnId id ) {
        delegate.resetColumn(id);
    }

    /**
     * Nothing is cached here, so the next getColumn already reads the stored column.
     */
    @Override
    public void reloadColumn( ColumnId id ) {
    }
}
