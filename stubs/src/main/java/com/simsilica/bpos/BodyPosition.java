// Stand-in for the body-position library: the last known location of a moving body.
package com.simsilica.bpos;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Vec3d;

public class BodyPosition implements EntityComponent {

    private Vec3d location;

    private BodyPosition() {
    }

    public BodyPosition( Vec3d location ) {
        this.location = location;
    }

    /**
     * Null until the body's first position is known.
     */
    public Vec3d getLastLocation() {
        return location;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName()).add("location", location).toString();
    }
}
