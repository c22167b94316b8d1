// Stand-in for the double-precision maths library: a mutable 3-D integer vector.
package com.simsilica.mathd;

import java.io.Serializable;
import java.util.Objects;

public class Vec3i implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int z;

    public Vec3i() {
    }

    public Vec3i( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3i( Vec3i v ) {
        this(v.x, v.y, v.z);
    }

    public Vec3i set( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3i add( int dx, int dy, int dz ) {
        return new Vec3i(x + dx, y + dy, z + dz);
    }

    public Vec3i add( Vec3i v ) {
        return add(v.x, v.y, v.z);
    }

    public Vec3i addLocal( int dx, int dy, int dz ) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Vec3i subtract( int dx, int dy, int dz ) {
        return new Vec3i(x - dx, y - dy, z - dz);
    }

    public Vec3i subtract( Vec3i v ) {
        return subtract(v.x, v.y, v.z);
    }

    public Vec3i minLocal( Vec3i v ) {
        return set(Math.min(x, v.x), Math.min(y, v.y), Math.min(z, v.z));
    }

    public Vec3i maxLocal( Vec3i v ) {
        return set(Math.max(x, v.x), Math.max(y, v.y), Math.max(z, v.z));
    }

    public double distanceSq( Vec3i v ) {
        double dx = x - v.x;
        double dy = y - v.y;
        double dz = z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3d toVec3d() {
        return new Vec3d(x, y, z);
    }

    @Override
    public Vec3i clone() {
        return new Vec3i(x, y, z);
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof Vec3i) ) {
            return false;
        }
        Vec3i other = (Vec3i)o;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Vec3i[" + x + ", " + y + ", " + z + "]";
    }
}
