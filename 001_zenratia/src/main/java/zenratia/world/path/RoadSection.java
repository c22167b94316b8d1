/*
 * Describes one straight road segment as a morphology that rewrites terrain columns, along with
 * its bounding box. RoadFileTileFunction passes getMin and getMax to its base class. apply visits
 * each cell column and projects the column's center onto the segment in the x-z plane. It keeps
 * only columns within half the width, then lays cobble at the interpolated road level with empty
 * cells above.
 */
package zenratia.world.path;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.morph.Morphology;

/**
 * A straight stretch of cobbled road, width wide along the level line from start to end: the
 * cell at road level becomes cobble and everything above it is cleared. The road level runs from
 * start.y to end.y.
 */
public class RoadSection implements Morphology {

    private final Vec3d start;
    private final Vec3d end;
    private final double width;

    public RoadSection( Vec3d start, Vec3d end, double width ) {
        this.start = start;
        this.end = end;
        this.width = width;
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

    /**
     * The x and z sides are padded by half the width, while y takes the lower end's height
     * unpadded. For example, start (0,41,0), end (200,45,0) and width 4 give min (-2,41,-2) and
     * max (202,45,2).
     */
    public Vec3i getMin() {
        double r = width * 0.5;
        return new Vec3d(Math.min(start.x, end.x) - r, Math.min(start.y, end.y), Math.min(start.z, end.z) - r).floor();
    }

    public Vec3i getMax() {
        double r = width * 0.5;
        return new Vec3d(Math.max(start.x, end.x) + r, Math.max(start.y, end.y), Math.max(start.z, end.z) + r).floor();
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        int cobble = BlockTypeIndex.findType(new BlockName("cobble", "cube"), 1);
        // World position of the column's corner, which turns local cell indexes into world
        // coordinates.
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        double dx = end.x - start.x;
        double dz = end.z - start.z;
        double r = width * 0.5;
        for( int x = 0; x < cells.getSizeX(); x++ ) {
            for( int z = 0; z < cells.getSizeZ(); z++ ) {
                double px = c.x + x + 0.5;
                double pz = c.z + z + 0.5;
                // t is the column center's projection onto the segment, clamped so that 0 is start
                // and 1 is end. For example, start x 0, end x 200 and px 50.5 on z 0 give t =
                // 0.2525.
                double t = Math.max(0, Math.min(1, ((px - start.x) * dx + (pz - start.z) * dz) / (dx * dx + dz * dz)));
                double ox = px - (start.x + dx * t);
                double oz = pz - (start.z + dz * t);
                if( ox * ox + oz * oz > r * r ) {
                    continue;
                }
                // The road level interpolates y along t, so start.y 41, end.y 45 and t 0.2525 give
                // floor(42.01) = 42.
                int level = (int)Math.floor(start.y + (end.y - start.y) * t);
                // Every cell from the road level to the column top is rewritten, with cobble at
                // the level and 0 above. The clamp at 0 keeps a negative level from indexing below
                // the array.
                for( int y = Math.max(0, level); y < cells.getSizeY(); y++ ) {
                    cells.setCell(x, y, z, y == level ? cobble : 0);
                }
            }
        }
    }
}
