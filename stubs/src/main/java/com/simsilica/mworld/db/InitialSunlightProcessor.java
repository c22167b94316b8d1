// Stand-in for the world engine: the initial sunlight step, which the server skips.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;

public class InitialSunlightProcessor implements ColumnPostProcessor {

    @Override
    public void apply( ColumnData column ) {
    }
}
