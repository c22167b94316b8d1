package zenratia.world.tile;

import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.TileId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A 16384 m square of the world: its sampled terrain data, the features it owns, and which of its
 * eight neighbour directions have been worked on. It is complete once it has been the center of a
 * workspace, which sets all eight in-flags.
 */
public class Sedectile implements Serializable {

    private static final long serialVersionUID = 42L;

    private static final int ALL_DIRECTIONS = 0xff;

    private final SedectileId id;
    private SedectileData data;
    private int inFlags;
    private int outFlags;
    private final Map<FeatureId<?>, Feature<?>> features = new LinkedHashMap<>();

    public Sedectile( SedectileId id ) {
        this.id = id;
    }

    /**
     * One bit per neighbour direction, dx and dz each -1..1 but not both 0.
     */
    public static int getDirMask( int dx, int dz ) {
        int bit = (dz + 1) * 3 + (dx + 1);
        return 1 << (bit > 4 ? bit - 1 : bit);
    }

    public SedectileId getSedectileId() {
        return id;
    }

    public boolean isComplete() {
        return (inFlags & ALL_DIRECTIONS) == ALL_DIRECTIONS;
    }

    /**
     * The flags accumulate: a workspace only adds to what earlier ones set.
     */
    public void setInFlags( int flags ) {
        inFlags |= flags;
    }

    public void setOutFlags( int flags ) {
        outFlags |= flags;
    }

    public SedectileData getData() {
        return data;
    }

    public void setData( SedectileData data ) {
        this.data = data;
    }

    /**
     * Keeps the feature when one of its affected tiles lies in this sedectile; a feature with the
     * same id replaces the one kept before.
     */
    public synchronized <T extends Feature> boolean addFeature( Feature<T> feature ) {
        for( TileId tile : feature.getAffectedTiles() ) {
            if( tile.getSedectileId().equals(id) ) {
                features.put(feature.getFeatureId(), feature);
                return true;
            }
        }
        return false;
    }

    public synchronized Collection<Feature<?>> getFeatures() {
        return new ArrayList<>(features.values());
    }

    @Override
    public String toString() {
        return "Sedectile[" + id + ", in:" + Integer.toHexString(inFlags) + ", out:" + Integer.toHexString(outFlags)
                + ", features:" + features.size() + "]";
    }
}
