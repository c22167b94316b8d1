// Stand-in for the physics extension: the mass of a body.
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;

public class Mass implements EntityComponent {

    private double mass;

    private Mass() {
    }

    public Mass( double mass ) {
        this.mass = mass;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName()).add("mass", mass).toString();
    }
}
