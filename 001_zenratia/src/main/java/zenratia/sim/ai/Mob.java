package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;

/**
 *  Another entity as an agent's behaviors see it.
 */
public interface Mob {

    public EntityId getId();

    public Vec3d getLocation();
}
