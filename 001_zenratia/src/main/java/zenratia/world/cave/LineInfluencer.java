/*
 * A capsule-shaped tunnel. The bounds are the segment's box grown by the radius on every axis, and
 * contains measures the distance from a point to the nearest point on the segment.
 */
package zenratia.world.cave;

import com.simsilica.mathd.Vec3d;

/**
 * A round cave tunnel from start to end.
 */
public class LineInfluencer extends Influencer<LineInfluencer> {

    private static final long serialVersionUID = 42L;

    private final Vec3d start;
    private final Vec3d end;
    private final double radius;

    public LineInfluencer( long id, Vec3d start, Vec3d end, double radius ) {
        super(LineInfluencer.class, id,
              new Vec3d(Math.min(start.x, end.x) - radius, Math.min(start.y, end.y) - radius, Math.min(start.z, end.z) - radius),
              new Vec3d(Math.max(start.x, end.x) + radius, Math.max(start.y, end.y) + radius, Math.max(start.z, end.z) + radius));
        this.start = start;
        this.end = end;
        this.radius = radius;
    }

    public Vec3d getStart() {
        return start;
    }

    public Vec3d getEnd() {
        return end;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    protected boolean contains( double x, double y, double z ) {
        Vec3d dir = end.subtract(start);
        Vec3d p = new Vec3d(x, y, z);
        // The projection t is clamped to 0..1, so beyond an end the distance is taken to that
        // endpoint, which gives round caps. Example: start (0,0,0), end (10,0,0), point (12,1,0)
        // gives t 1.2, clamped to 1, so distSq is 5 and the point is outside radius 2.
        double t = Math.max(0, Math.min(1, p.subtract(start).dot(dir) / dir.lengthSq()));
        return start.add(dir.mult(t)).distanceSq(p) <= radius * radius;
    }
}
