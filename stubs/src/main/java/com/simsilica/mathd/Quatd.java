// Stand-in for the double-precision maths library: a rotation quaternion.
package com.simsilica.mathd;

import java.util.Objects;

public class Quatd {

    public double x;
    public double y;
    public double z;
    public double w = 1;

    public Quatd() {
    }

    private Quatd( double x, double y, double z, double w ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Sets this to the rotation about x, then z, then y (radians) and returns this.
     */
    public Quatd fromAngles( double xAngle, double yAngle, double zAngle ) {
        Quatd qx = new Quatd(Math.sin(xAngle / 2), 0, 0, Math.cos(xAngle / 2));
        Quatd qy = new Quatd(0, Math.sin(yAngle / 2), 0, Math.cos(yAngle / 2));
        Quatd qz = new Quatd(0, 0, Math.sin(zAngle / 2), Math.cos(zAngle / 2));
        Quatd q = qy.mult(qz).mult(qx);
        x = q.x;
        y = q.y;
        z = q.z;
        w = q.w;
        return this;
    }

    /**
     * Returns this * q: q's rotation applied first, then this one.
     */
    public Quatd mult( Quatd q ) {
        return new Quatd(w * q.x + x * q.w + y * q.z - z * q.y,
                         w * q.y - x * q.z + y * q.w + z * q.x,
                         w * q.z + x * q.y - y * q.x + z * q.w,
                         w * q.w - x * q.x - y * q.y - z * q.z);
    }

    public Vec3d mult( Vec3d v ) {
        return mult(v, null);
    }

    /**
     * Rotates v into store (a new vector when null); store may be v.
     */
    public Vec3d mult( Vec3d v, Vec3d store ) {
        if( store == null ) {
            store = new Vec3d();
        }
        // v + w*t + q x t, with t = 2 (q x v)
        double tx = 2 * (y * v.z - z * v.y);
        double ty = 2 * (z * v.x - x * v.z);
        double tz = 2 * (x * v.y - y * v.x);
        return store.set(v.x + w * tx + (y * tz - z * ty),
                         v.y + w * ty + (z * tx - x * tz),
                         v.z + w * tz + (x * ty - y * tx));
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof Quatd) ) {
            return false;
        }
        Quatd other = (Quatd)o;
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0
                && Double.compare(z, other.z) == 0 && Double.compare(w, other.w) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z, w);
    }

    @Override
    public String toString() {
        return "Quatd[" + x + ", " + y + ", " + z + ", " + w + "]";
    }
}
