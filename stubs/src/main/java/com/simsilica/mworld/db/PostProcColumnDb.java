// Stand-in for the world engine: runs a post processor on each column of another DB.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;

public class PostProcColumnDb implements ColumnDb {

    private final ColumnDb delegate;
    private final ColumnPostProcessor processor;

    public PostProcColumnDb( ColumnDb delegate, ColumnPostProcessor processor ) {
        this.delegate = delegate;
        this.processor = processor;
    }

    @Override
    public ColumnData getColumn( ColumnId id ) {
        ColumnData result = delegate.getColumn(id);
        processor.apply(result);
        return result;
    }

    @Override
    public void resetColumn( ColumnId id ) {
        delegate.resetColumn(id);
    }
}
