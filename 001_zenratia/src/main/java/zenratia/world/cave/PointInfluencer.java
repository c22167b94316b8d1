/*
 * A sphere chamber: its bounds are the center minus and plus the radius on each axis.
 */
package zenratia.world.cave;

import com.simsilica.mathd.Vec3d;

/**
 * A round cave chamber.
 */
public class PointInfluencer extends Influencer<PointInfluencer> {

    private static final long serialVersionUID = 42L;

    private final Vec3d center;
    private final double radius;

    public PointInfluencer( long id, Vec3d center, double radius ) {
        super(PointInfluencer.class, id, center.subtract(radius, radius, radius), center.add(new Vec3d(radius, radius, radius)));
        this.center = center;
        this.radius = radius;
    }

    public Vec3d getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    protected boolean contains( double x, double y, double z ) {
        // Squared distances are compared, which avoids a square root. With radius 4, a point at
        // offset (3,2,0) has distSq 13, which is no more than 16, so it is inside.
        return center.distanceSq(new Vec3d(x, y, z)) <= radius * radius;
    }
}
