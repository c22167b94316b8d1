/*
 * A flat upright slab. Its bounds are the x/z box of start and end grown by the full thickness,
 * and in y they run exactly from start.y to end.y. contains rejects heights outside that span and
 * then measures only the horizontal distance to the segment.
 */
package zenratia.world.cave;

import com.simsilica.mathd.Vec3d;

/**
 * A narrow upright cleft: the cells within half the thickness of the level line from start to
 * end, between the heights of start and end.
 */
public class WallInfluencer extends Influencer<WallInfluencer> {

    private static final long serialVersionUID = 42L;

    private final Vec3d start;
    private final Vec3d end;
    private final double thickness;

    public WallInfluencer( long id, Vec3d start, Vec3d end, double thickness ) {
        super(WallInfluencer.class, id,
              new Vec3d(Math.min(start.x, end.x) - thickness, Math.min(start.y, end.y), Math.min(start.z, end.z) - thickness),
              new Vec3d(Math.max(start.x, end.x) + thickness, Math.max(start.y, end.y), Math.max(start.z, end.z) + thickness));
        this.start = start;
        this.end = end;
        this.thickness = thickness;
    }

    public Vec3d getStart() {
        return start;
    }

    public Vec3d getEnd() {
        return end;
    }

    public double getThickness() {
        return thickness;
    }

    @Override
    protected boolean contains( double x, double y, double z ) {
        if( y < Math.min(start.y, end.y) || y > Math.max(start.y, end.y) ) {
            return false;
        }
        double dx = end.x - start.x;
        double dz = end.z - start.z;
        // t is the horizontal projection clamped to 0..1, so the slab's ends are rounded in plan
        // view.
        double t = Math.max(0, Math.min(1, ((x - start.x) * dx + (z - start.z) * dz) / (dx * dx + dz * dz)));
        double ox = x - (start.x + dx * t);
        double oz = z - (start.z + dz * t);
        // The comparison is with half the thickness squared, so thickness 2 keeps points within 1
        // m of the line. For example, a point 0.8 m to the side gives 0.64, which is no more than
        // 1, so it is inside.
        return ox * ox + oz * oz <= thickness * thickness * 0.25;
    }
}
