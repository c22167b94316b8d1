/*
 * Names one cell of a world-wide grid whose cells are SIZE meters wide in x and z, as a single
 * long produced by the grid. The fromWorld factories shift world x and z by OFFSET before asking
 * the grid for an id, and getWorld subtracts it again, so a world position and its tile's corner
 * agree in both directions. Equality and hashing use only that long.
 */
package zenratia.world.tile;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.GridCell;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.GridBasedId;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Identifies megatiles in a large grid that is flat in the Y
 *  of the world space.
 *
 */
public class MegatileId implements GridBasedId, Serializable {

    static Logger log = LoggerFactory.getLogger( MegatileId.class );
    
    /**
     *  The megatile width and depth in meters.
     */   
    public static final int SIZE = 40 * 8192;
    
    public static final Grid MEGATILE_GRID = new Grid(SIZE, 1024, SIZE);
    public static final Grid GRID = MEGATILE_GRID;

    /**
     * With SIZE at 327680 this is 163840. Because getWorld subtracts it from the grid corner, cell
     * 0 starts at world -163840 rather than at the origin.
     */
    public static final int OFFSET = SIZE/2;
        
    private static final long serialVersionUID = 42L;
    
    private long id;
    
    public MegatileId( long id ) {
        this.id = id;
    }
    
    public static MegatileId fromWorld( Vec3i v ) {
        return fromWorld(v.x, v.y, v.z);
    }
    
    public static MegatileId fromWorld( Vec3d v ) {
        return fromWorld(v.x, v.y, v.z);
    }
    
    public static MegatileId fromWorld( double x, double y, double z ) {
        long id = GRID.worldToId(x+OFFSET, y, z+OFFSET);
        return new MegatileId( id );
    }
    
    public static MegatileId fromWorld( int x, int y, int z ) {
        long id = GRID.worldToId(x+OFFSET, y, z+OFFSET);
        return new MegatileId( id );
    }
    
    public static MegatileId fromCell( int xCell, int zCell ) {
        // y is fixed at 0 because the tiles are flat in y.
        long id = GRID.cellToId(xCell, 0, zCell);
        return new MegatileId( id );
    }

    public long getId() {
        return id;
    }

    public Vec3i getWorld( Vec3i store ) {
        Vec3i loc = GRID.idToCell( id, store );
        // The cell is first turned into its corner in grid space, then OFFSET is removed from x
        // and z to give true world coordinates.
        loc = GRID.cellToWorld( loc, loc );
        loc.addLocal(-OFFSET, 0, -OFFSET);
        return loc;
    }
    
    public Vec3i getCell( Vec3i store ) {
        return GRID.idToCell( id, store );
    }
 
    @Override
    public GridCell getGridCell() {
        // Uses the grid-space corner, without the OFFSET shift, to look up the containing cell.
        return getGrid().getContainingCell( GRID.cellToWorld(getCell(null), null) );
    }   

    @Override
    public Grid getGrid() {
        return GRID;
    }    

    @Override
    public Grid getParentGrid() {
        return null;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override   
    public boolean equals( Object o ) {
        if( o == this ) return true;
        // Requires an exact class match, so a subclass instance never equals a MegatileId even
        // when it has the same id.
        if( o == null || o.getClass() != getClass() ) return false;
        
        MegatileId other = (MegatileId)o;
        if( other.id != id ) return false;
        return true;
    }

    @Override   
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
