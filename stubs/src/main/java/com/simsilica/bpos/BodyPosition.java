// Stand-in for the body-position library: the last known location of a moving body.
package com.simsilica.bpos;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Vec3d;

public class BodyPosition implements EntityComponent {

    private volatile Vec3d location;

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

    /**
     * Moves the body in place: holders of this component see the new location without an
     * entity change, as they do when the physics moves a body.
     */
    public void setLocation( Vec3d location ) {
        this.location = location;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName()).add("location", location).toString();
    }
}
