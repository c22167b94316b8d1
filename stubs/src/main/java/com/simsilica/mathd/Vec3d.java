// Stand-in for the double-precision maths library: a mutable 3-D vector.
package com.simsilica.mathd;

import java.io.Serializable;
import java.util.Objects;

public class Vec3d implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Vec3d UNIT_X = new Vec3d(1, 0, 0);
    public static final Vec3d UNIT_Y = new Vec3d(0, 1, 0);
    public static final Vec3d UNIT_Z = new Vec3d(0, 0, 1);

    public double x;
    public double y;
    public double z;

    public Vec3d() {
    }

    public Vec3d( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3d set( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3d add( Vec3d v ) {
        return new Vec3d(x + v.x, y + v.y, z + v.z);
    }

    public Vec3d add( Vec3i v ) {
        return new Vec3d(x + v.x, y + v.y, z + v.z);
    }

    public Vec3d addLocal( double dx, double dy, double dz ) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Vec3d subtract( Vec3d v ) {
        return new Vec3d(x - v.x, y - v.y, z - v.z);
    }

    public Vec3d subtract( double dx, double dy, double dz ) {
        return new Vec3d(x - dx, y - dy, z - dz);
    }

    public Vec3d mult( double s ) {
        return new Vec3d(x * s, y * s, z * s);
    }

    public double dot( Vec3d v ) {
        return x * v.x + y * v.y + z * v.z;
    }

    public double lengthSq() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSq());
    }

    public double distanceSq( Vec3d v ) {
        double dx = x - v.x;
        double dy = y - v.y;
        double dz = z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance( Vec3d v ) {
        return Math.sqrt(distanceSq(v));
    }

    /**
     * A zero vector stays zero.
     */
    public Vec3d normalizeLocal() {
        double len = length();
        if( len != 0 ) {
            x /= len;
            y /= len;
            z /= len;
        }
        return this;
    }

    public Vec3d normalize() {
        return new Vec3d(x, y, z).normalizeLocal();
    }

    /**
     * The cell that contains this point: -0.5 gives -1.
     */
    public Vec3i floor() {
        return new Vec3i((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof Vec3d) ) {
            return false;
        }
        Vec3d other = (Vec3d)o;
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0
                && Double.compare(z, other.z) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Vec3d[" + x + ", " + y + ", " + z + "]";
    }
}
