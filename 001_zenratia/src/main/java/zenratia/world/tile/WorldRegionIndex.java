package zenratia.world.tile;

import java.util.HashMap;
import java.util.Map;

/**
 * The world regions of one index type, with ids from 1 in order of creation.
 */
public class WorldRegionIndex {

    private final Map<Long, WorldRegion> regions = new HashMap<>();
    private long lastId;

    public WorldRegionIndex() {
    }

    public synchronized WorldRegion createRegion() {
        WorldRegion result = new WorldRegion(++lastId);
        regions.put(lastId, result);
        return result;
    }

    public synchronized WorldRegion getRegion( long id ) {
        return regions.get(id);
    }
}
