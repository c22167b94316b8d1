/*
 * Describes a round pond as a morphology, along with its bounding box. apply carves each cell
 * column whose center lies within radius of the center in x-z. Its bed follows a paraboloid, depth
 * below center.y in the middle and rising to center.y at the rim, and every cell from the bed up
 * is emptied.
 */
package zenratia.world.river;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.morph.Morphology;

/**
 * A pond: a round bowl with its water line at center.y, depth deep in the middle and rising to
 * the water line at the radius. The ground above the bowl is cut away.
 */
public class WaterBody implements Morphology {

    private final Vec3d center;
    private final double radius;
    private final double depth;

    public WaterBody( Vec3d center, double radius, double depth ) {
        this.center = center;
        this.radius = radius;
        this.depth = depth;
    }

    public Vec3d getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public double getDepth() {
        return depth;
    }

    /**
     * The box reaches depth below the water line but not above it. For example, center
     * (100,40,100), radius 20 and depth 4 give min (80,36,80) and max (120,40,120).
     */
    public Vec3i getMin() {
        return center.subtract(radius, depth, radius).floor();
    }

    public Vec3i getMax() {
        return center.add(new Vec3d(radius, 0, radius)).floor();
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        for( int x = 0; x < cells.getSizeX(); x++ ) {
            for( int z = 0; z < cells.getSizeZ(); z++ ) {
                double dx = c.x + x + 0.5 - center.x;
                double dz = c.z + z + 0.5 - center.z;
                // d is the distance from the center as a fraction of the radius, and columns
                // beyond 1 lie outside the pond.
                double d = Math.sqrt(dx * dx + dz * dz) / radius;
                if( d > 1 ) {
                    continue;
                }
                // With depth 4, d 0.5 puts the bed 3 below center.y, and at d 1 the bed equals
                // center.y.
                double bed = center.y - depth * (1 - d * d);
                // Rounding the bed up leaves the cell containing it solid, and the clamp at 0
                // keeps a low bed from indexing under the array.
                for( int y = Math.max(0, (int)Math.ceil(bed)); y < cells.getSizeY(); y++ ) {
                    cells.setCell(x, y, z, 0);
                }
            }
        }
    }
}
