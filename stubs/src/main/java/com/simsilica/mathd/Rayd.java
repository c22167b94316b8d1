// Stand-in for the double-precision maths library: a ray.
package com.simsilica.mathd;

public class Rayd {

    public Vec3d origin;
    public Vec3d direction;

    public Rayd( Vec3d origin, Vec3d direction ) {
        this.origin = origin;
        this.direction = direction;
    }
}
