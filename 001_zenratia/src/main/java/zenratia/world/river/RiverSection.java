package zenratia.world.river;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.morph.Morphology;

/**
 * A straight stretch of river bed: along the level line from start to end, the ground is cut
 * away down to a bed that is depth below the water line in the middle and rises to it at the
 * banks, width apart. The water line runs from start.y to end.y.
 */
public class RiverSection implements Morphology {

    private final Vec3d start;
    private final Vec3d end;
    private final double width;
    private final double depth;

    public RiverSection( Vec3d start, Vec3d end, double width, double depth ) {
        this.start = start;
        this.end = end;
        this.width = width;
        this.depth = depth;
    }

    public Vec3d getStart() {
        return start;
    }

    public Vec3d getEnd() {
        return end;
    }

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }

    public Vec3i getMin() {
        double r = width * 0.5;
        return new Vec3d(Math.min(start.x, end.x) - r, Math.min(start.y, end.y) - depth, Math.min(start.z, end.z) - r).floor();
    }

    public Vec3i getMax() {
        double r = width * 0.5;
        return new Vec3d(Math.max(start.x, end.x) + r, Math.max(start.y, end.y), Math.max(start.z, end.z) + r).floor();
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        double dx = end.x - start.x;
        double dz = end.z - start.z;
        double r = width * 0.5;
        for( int x = 0; x < cells.getSizeX(); x++ ) {
            for( int z = 0; z < cells.getSizeZ(); z++ ) {
                double px = c.x + x + 0.5;
                double pz = c.z + z + 0.5;
                double t = Math.max(0, Math.min(1, ((px - start.x) * dx + (pz - start.z) * dz) / (dx * dx + dz * dz)));
                double ox = px - (start.x + dx * t);
                double oz = pz - (start.z + dz * t);
                double d = Math.sqrt(ox * ox + oz * oz) / r;
                if( d > 1 ) {
                    continue;
                }
                double bed = start.y + (end.y - start.y) * t - depth * (1 - d * d);
                for( int y = Math.max(0, (int)Math.ceil(bed)); y < cells.getSizeY(); y++ ) {
                    cells.setCell(x, y, z, 0);
                }
            }
        }
    }
}
