/*
 * Exercises AbstractLocalSpaceValue through a subclass whose value is the basis string plus the
 * current cell, and which counts each load. Moving invalidates the value. The tests check that
 * loading waits for a read, and that an invalid basis keeps the old value with no loads. They also
 * check that loading resumes once the basis is valid again with a new version, and that repeated
 * moves raise the value's version by one.
 */
package zenratia.world.local;

import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class AbstractLocalSpaceValueTest {

    /**
     * Stub basis whose fields the tests set directly to switch data, validity and version.
     */
    private static class Biomes implements BasisData<String> {
        String data = "grass";
        boolean invalid;
        long version;

        public String getData() { return data; }
        public boolean isInvalid() { return invalid; }
        public long getVersion() { return version; }
    }

    private static class CellBiome extends AbstractLocalSpaceValue<String, String> {
        Vec3i cell;
        int loads;

        CellBiome( BasisData<String> basis ) {
            super(basis, "none");
        }

        @Override
        public void updatePosition( Vec3d location, Vec3i cell, Vec3d offset ) {
            this.cell = cell;
            // Only marks the value stale; loadValue runs later, when the value is read.
            invalidate();
        }

        @Override
        protected String loadValue() {
            loads++;
            return getData() + cell;
        }
    }

    private final Biomes basis = new Biomes();
    private final CellBiome value = new CellBiome(basis);

    private void moveTo( int x, int y, int z ) {
        value.updatePosition(new Vec3d(x, y, z), new Vec3i(x, y, z), new Vec3d());
    }

    @Test
    public void movingToAnotherCellReloadsOnTheNextRead() {
        VersionedReference<String> ref = value.createReference();
        moveTo(1, 0, 2);
        assertTrue(ref.update());
        // update() reported a change without loading the value yet.
        assertEquals(0, value.loads);
        assertEquals("grass" + new Vec3i(1, 0, 2), ref.get());
        // A second get reuses the loaded value, so loads stays at 1.
        ref.get();
        assertEquals(1, value.loads);
    }

    @Test
    public void whileTheBasisIsInvalidTheOldValueIsKept() {
        moveTo(0, 0, 0);
        String first = value.getObject();
        VersionedReference<String> ref = value.createReference();

        basis.invalid = true;
        moveTo(5, 0, 0);
        moveTo(6, 0, 0);
        // While the basis is invalid, the moves neither change what the reference sees nor trigger
        // a load.
        assertFalse(ref.update());
        assertEquals(first, value.getObject());
        assertEquals(1, value.loads);

        basis.data = "sand";
        basis.version++;
        basis.invalid = false;
        assertTrue(ref.update());
        assertEquals("sand" + new Vec3i(6, 0, 0), value.getObject());
        assertEquals(2, value.loads);

        long version = value.getVersion();
        moveTo(7, 0, 0);
        moveTo(8, 0, 0);
        // Two moves in a row before any read raise the version by one, not two.
        assertEquals(version + 1, value.getVersion());
    }
}
