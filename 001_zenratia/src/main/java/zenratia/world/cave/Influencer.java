/*
 * Base for cave shapes: a subclass gives world-space bounds and a contains test, and this class
 * floors the bounds, works out the tiles they reach and does the carving. apply handles one column
 * at a time and clears only the terrain cells whose centers the subclass's contains accepts.
 */
package zenratia.world.cave;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.morph.Morphology;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import zenratia.world.tile.Feature;
import zenratia.world.tile.FeatureId;

/**
 * A cave shape that carves the terrain cells whose centers are inside it out to air. It is a
 * feature of the sedectile it was made in and a morphology of the tiles it reaches.
 */
public abstract class Influencer<T> implements Feature<T>, Morphology {

    private static final long serialVersionUID = 42L;

    private final FeatureId<T> id;
    private final Vec3i min;
    private final Vec3i max;
    private final Set<TileId> tiles = new HashSet<>();

    /**
     * min and max bound the shape in world space.
     */
    protected Influencer( Class<T> type, long id, Vec3d min, Vec3d max ) {
        // Flooring maps, for example, min -2.5 to -3 and max 5.9 to 5, and the loops in apply then
        // include cell 5.
        this.id = FeatureId.create(type, id);
        this.min = min.floor();
        this.max = max.floor();
        // floorDiv assigns negative coordinates to the right tile, so x -1 falls in tile -1 and
        // not tile 0. Tiles are taken at y 0, which means the set depends only on the x/z extent.
        for( int x = Math.floorDiv(this.min.x, TileId.SIZE); x <= Math.floorDiv(this.max.x, TileId.SIZE); x++ ) {
            for( int z = Math.floorDiv(this.min.z, TileId.SIZE); z <= Math.floorDiv(this.max.z, TileId.SIZE); z++ ) {
                tiles.add(TileId.fromWorld(x * TileId.SIZE, 0, z * TileId.SIZE));
            }
        }
    }

    protected abstract boolean contains( double x, double y, double z );

    @Override
    public FeatureId<T> getFeatureId() {
        return id;
    }

    /**
     * All the tiles that the bounds reach.
     */
    @Override
    public Collection<TileId> getAffectedTiles() {
        // This returns the set built in the constructor itself, not a copy.
        return tiles;
    }

    public Vec3i getMin() {
        return min;
    }

    public Vec3i getMax() {
        return max;
    }

    @Override
    public void apply( Tile tile, ColumnData column ) {
        Vec3i c = column.getColumnId().getWorld(null);
        CellArray cells = column.getCells();
        int terrain = CellGenType.Terrain.getBits();
        // x and z are clipped to where the bounds meet this column's ColumnId.SIZE range; if they
        // don't meet, the loop body never runs.
        for( int x = Math.max(min.x, c.x); x <= Math.min(max.x, c.x + ColumnId.SIZE - 1); x++ ) {
            for( int z = Math.max(min.z, c.z); z <= Math.min(max.z, c.z + ColumnId.SIZE - 1); z++ ) {
                // y is clipped to the column's cell rows, so any part of the shape below 0 or
                // above the top is ignored.
                for( int y = Math.max(min.y, 0); y <= Math.min(max.y, cells.getSizeY() - 1); y++ ) {
                    // Only cells whose type bits are terrain get cleared, and the test point is
                    // the cell center, hence the +0.5.
                    if( CellGenType.getTypeBits(cells.getCell(x - c.x, y, z - c.z)) == terrain
                        && contains(x + 0.5, y + 0.5, z + 0.5) ) {
                        cells.setCell(x - c.x, y, z - c.z, 0);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", min:" + min + ", max:" + max + "]";
    }
}
