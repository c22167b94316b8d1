// Stand-in for the world engine: the block masks step, which the server skips.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;

public class MaskPostProcessor implements ColumnPostProcessor {

    @Override
    public void apply( ColumnData column ) {
    }
}
