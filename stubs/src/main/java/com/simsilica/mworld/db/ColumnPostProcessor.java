// Stand-in for the world engine: a step that changes each column a DB hands out.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;

public interface ColumnPostProcessor {

    public void apply( ColumnData column );
}
