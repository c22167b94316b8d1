package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 * A player's movement input as sent by the client: the move direction and speed, the facing, and
 * flag bits.
 */
public class MovementInput implements EntityComponent {

    private Vec3d move;
    private Quatd facing;
    private byte flags;

    protected MovementInput() {
    }

    public MovementInput( Vec3d move, Quatd facing, byte flags ) {
        this.move = move;
        this.facing = facing;
        this.flags = flags;
    }

    public Quatd getFacing() {
        return facing;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("move", move)
                .add("facing", facing)
                .add("flags", flags)
                .toString();
    }
}
