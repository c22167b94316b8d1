// Stand-in for the world engine: a source of columns.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;

public interface ColumnDb {

    public ColumnData getColumn( ColumnId id );

    /**
     * Throws away the column's stored cells so that it is generated again.
     */
    public void resetColumn( ColumnId id );
}
