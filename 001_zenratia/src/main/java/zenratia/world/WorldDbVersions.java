package zenratia.world;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * The format versions of a world's stores, kept in world.info. A world opens only when its
 * versions equal GameConstants.WORLD_DB_VERSIONS. The no-arg form, all 0, stands for a world
 * written before versions were kept.
 */
public class WorldDbVersions {

    private int entityDb;
    private int columnDb;
    private int tileDb;

    public WorldDbVersions() {
    }

    public WorldDbVersions( int entityDb, int columnDb, int tileDb ) {
        this.entityDb = entityDb;
        this.columnDb = columnDb;
        this.tileDb = tileDb;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        WorldDbVersions other = (WorldDbVersions)o;
        return entityDb == other.entityDb && columnDb == other.columnDb && tileDb == other.tileDb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityDb, columnDb, tileDb);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("entityDb", entityDb)
                .add("columnDb", columnDb)
                .add("tileDb", tileDb)
                .toString();
    }
}
