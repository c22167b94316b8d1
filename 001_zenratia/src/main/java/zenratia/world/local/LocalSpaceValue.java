package zenratia.world.local;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

/**
 * A value that depends on where in the world it is looked at.
 */
public interface LocalSpaceValue<T> {

    /**
     * Moves the point of view: the world location, the cell it is in, and its offset in that cell.
     */
    public void updatePosition( Vec3d location, Vec3i cell, Vec3d offset );
}
