// Stand-in for the physics extension: a linear impulse to apply to a body.
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Vec3d;

public class Impulse implements EntityComponent {

    private Vec3d linear;

    private Impulse() {
    }

    public Impulse( Vec3d linear ) {
        this.linear = linear;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName()).add("linear", linear).toString();
    }
}
