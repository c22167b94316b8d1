/*
 * Identifies a feature by its class and a number, so it can serve as a map key. Equality needs the
 * same Class object and the same id, and the hash combines both. Instances come only from create,
 * and toString gives e.g. FeatureId[PointOfInterest:7].
 */
package zenratia.world.tile;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a feature by its type and a number unique within that type.
 */
public final class FeatureId<T> implements Serializable {

    private static final long serialVersionUID = 42L;

    private final Class<T> type;
    private final long id;

    private FeatureId( Class<T> type, long id ) {
        this.type = type;
        this.id = id;
    }

    public static <T> FeatureId<T> create( Class<T> type, long id ) {
        return new FeatureId<>(type, id);
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof FeatureId) ) {
            return false;
        }
        FeatureId<?> other = (FeatureId<?>)o;
        // Class objects are compared by reference, so equal numbers under different types stay
        // distinct ids.
        return other.type == type && other.id == id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return "FeatureId[" + type.getSimpleName() + ":" + id + "]";
    }
}
