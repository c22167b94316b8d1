package zenratia.sim;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Rayd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.BlockIterator;

import java.util.Iterator;

/**
 *  The actor on whose behalf an action runs: its identity, where it is
 *  and looks, block picking along its view, and variables kept for the
 *  length of the activation.
 */
public interface Activator {

    public EntityId getId();

    public Vec3d getEyePos();

    public Vec3d getPos();

    public Vec3d getLookDir();

    public Vec3d getDir();

    public Quatd getLookOrientation();

    public Quatd getOrientation();

    public Iterator<BlockIterator.Intersection> pick();

    public Iterator<BlockIterator.Intersection> pick( Rayd ray, double limit );

    public <T extends EntityComponent> T getAt( Class<T> type );

    public Object getProperty( String name );

    public void setProperty( String name, Object newValue );
}
