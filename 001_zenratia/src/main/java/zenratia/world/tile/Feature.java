package zenratia.world.tile;

import com.simsilica.mworld.TileId;

import java.io.Serializable;
import java.util.Collection;

/**
 * Something generated in a workspace and kept by the sedectiles it belongs to.
 */
public interface Feature<T> extends Serializable {

    public FeatureId<T> getFeatureId();

    /**
     * The tiles that decide which sedectiles own this feature.
     */
    public Collection<TileId> getAffectedTiles();
}
