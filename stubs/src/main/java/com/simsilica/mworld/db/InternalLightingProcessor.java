// Stand-in for the world engine: the internal lighting step, which the server skips.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;

public class InternalLightingProcessor implements ColumnPostProcessor {

    @Override
    public void apply( ColumnData column ) {
    }
}
