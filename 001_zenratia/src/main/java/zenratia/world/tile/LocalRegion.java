/*
 * Collects the points of one region within a sedectile: its sedectile, a local id, a type and a
 * growing list of points. getPoints returns the live list, so callers that change it change the
 * region itself.
 */
package zenratia.world.tile;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A connected set of same-type sample cells of one sedectile; points are local cells (x, 0, z).
 */
public class LocalRegion {

    private final SedectileId sedectileId;
    /**
     * This field is not final because setLocalId can renumber the region after it is created.
     */
    private int localId;
    private final int type;
    private final List<Vec3i> points = new ArrayList<>();

    public LocalRegion( SedectileId sedectileId, int localId, int type ) {
        this.sedectileId = sedectileId;
        this.localId = localId;
        this.type = type;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId( int localId ) {
        this.localId = localId;
    }

    public int getType() {
        return type;
    }

    public void addPoint( Vec3i p ) {
        points.add(p);
    }

    public void addAllPoints( Collection<Vec3i> p ) {
        points.addAll(p);
    }

    public List<Vec3i> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "LocalRegion[" + sedectileId + ", id:" + localId + ", type:" + type + ", points:" + points.size() + "]";
    }
}
