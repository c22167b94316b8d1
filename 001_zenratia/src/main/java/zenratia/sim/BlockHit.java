package zenratia.sim;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

/**
 * A pick that hit a block: the block cell and the world point of the hit.
 */
public class BlockHit {

    private Vec3i block;
    private Vec3d point;

    protected BlockHit() {
    }

    public BlockHit( Vec3i block, Vec3d point ) {
        this.block = block;
        this.point = point;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("block", block)
                .add("point", point)
                .toString();
    }
}
