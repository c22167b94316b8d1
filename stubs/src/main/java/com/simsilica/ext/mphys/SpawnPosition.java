// Stand-in for the physics extension: where a body starts, and the grid cell (bin) that holds it.
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;

public class SpawnPosition implements EntityComponent, PersistentComponent {

    private long binId;
    private Vec3d location;

    private SpawnPosition() {
    }

    public SpawnPosition( Grid grid, Vec3d location ) {
        this.binId = grid.worldToId(location);
        this.location = location;
    }

    public long getBinId() {
        return binId;
    }

    public Vec3d getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("binId", binId)
                .add("location", location)
                .toString();
    }
}
