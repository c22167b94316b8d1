package zenratia.world.tile;

/**
 * A region that may span sedectiles, known by its id in its WorldRegionIndex.
 */
public class WorldRegion {

    private final long id;

    public WorldRegion( long id ) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "WorldRegion[" + id + "]";
    }
}
