package zenratia.world.town;

import com.simsilica.mathd.Vec3i;

import java.io.Serializable;

/**
 * A named insert placed in the world: its min corner and its size.
 */
public class InsertInfo implements Serializable {

    private static final long serialVersionUID = 42L;

    private final String name;
    private final Vec3i location;
    private final Vec3i size;

    public InsertInfo( String name, Vec3i location, Vec3i size ) {
        this.name = name;
        this.location = location;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public Vec3i getLocation() {
        return location;
    }

    public Vec3i getSize() {
        return size;
    }
}
