// Stand-in for the body-position library: the large-object grid cell an entity is in.
package com.simsilica.bpos;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;

public class LargeGridCell implements EntityComponent {

    private long cellId;

    private LargeGridCell() {
    }

    public LargeGridCell( long cellId ) {
        this.cellId = cellId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName()).add("cellId", cellId).toString();
    }
}
