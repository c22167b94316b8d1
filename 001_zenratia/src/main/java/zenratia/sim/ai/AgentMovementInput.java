package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

/**
 *  The movement an agent is asked for, kept from frame to frame: move.x
 *  turns toward the agent's local +x (1 is full speed), move.y is vertical
 *  speed and move.z forward speed, both as a fraction of full speed.
 */
public class AgentMovementInput {

    public final Vec3d move = new Vec3d();
}
