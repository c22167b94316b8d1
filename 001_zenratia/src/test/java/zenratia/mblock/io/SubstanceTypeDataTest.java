/*
 * Checks that SubstanceTypeData merges by name, appending only names it lacks so existing indices
 * stay fixed, and that it round-trips through byte streams.
 */
package zenratia.mblock.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenratia.mblock.SubstanceTypeConfig;
import zenratia.mblock.SubstanceTypeIndex;

import static org.junit.jupiter.api.Assertions.*;

public class SubstanceTypeDataTest {

    @AfterEach
    public void resetIndex() {
        SubstanceTypeIndex.reset();
    }

    @Test
    public void updateAppendsOnlyNewNames() {
        // Index 0 holds no name.
        SubstanceTypeData world = new SubstanceTypeData(new String[] { null, "dirt", "clay" });
        // Only "stone" is new, so it goes to index 3; dirt and clay keep their places.
        assertTrue(world.update(new SubstanceTypeData(new String[] { null, "stone", "dirt" })));
        assertArrayEquals(new String[] { null, "dirt", "clay", "stone" }, world.names);
        // "clay" is already known, so nothing changes and the merge returns false.
        assertFalse(world.update(new SubstanceTypeData(new String[] { null, "clay" })));
    }

    @Test
    public void storeAndLoadRoundTrip() throws Exception {
        SubstanceTypeData data = SubstanceTypeConfig.initialize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SubstanceTypeData.store(data, out);
        assertArrayEquals(data.names, SubstanceTypeData.load(new ByteArrayInputStream(out.toByteArray())).names);
    }
}
