/*
 * Immutable pair of a race name and a subtype string, with getters and a debug string; both final
 * fields are set only by the constructor, which checks neither, so either may be null.
 */
package zenratia.character;

import com.google.common.base.MoreObjects;

/**
 * A race definition; the subtype carries the sex variant ("Male" or "Female").
 */
public class RaceType {

    private final String name;
    private final String subtype;

    public RaceType( String name, String subtype ) {
        this.name = name;
        this.subtype = subtype;
    }

    public String getName() {
        return name;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("subtype", subtype)
                .toString();
    }
}
