// Stand-in for the physics engine: a body with an id and a position.
package com.simsilica.mphys;

import com.simsilica.mathd.Vec3d;

public abstract class AbstractBody<K, S> {

    public K id;
    public Vec3d position;

    protected AbstractBody( K id, Vec3d position ) {
        this.id = id;
        this.position = position;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + position + "]";
    }
}
