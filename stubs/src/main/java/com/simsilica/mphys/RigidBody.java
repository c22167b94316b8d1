// Stand-in for the physics engine: a moving body.
package com.simsilica.mphys;

import com.simsilica.mathd.Vec3d;

public class RigidBody<K, S> extends AbstractBody<K, S> {

    private final Vec3d linearVelocity = new Vec3d();

    public RigidBody( K id, Vec3d position ) {
        super(id, position);
    }

    /**
     * The live velocity vector; callers that move the body set it in place.
     */
    public Vec3d getLinearVelocity() {
        return linearVelocity;
    }
}
