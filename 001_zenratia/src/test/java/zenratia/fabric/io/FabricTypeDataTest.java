/*
 * Checks FabricTypeData merging, byte-stream storage, and the per-fabric variation lists of the
 * static FabricTypeIndex. update replaces a type whose name and variation match one already held,
 * and appends any other at the end, so existing positions stay the same. The index is reset after
 * each test because it is global.
 */
package zenratia.fabric.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenratia.fabric.FabricConfig;
import zenratia.fabric.FabricTexture;
import zenratia.fabric.FabricType;
import zenratia.fabric.FabricTypeIndex;

import static org.junit.jupiter.api.Assertions.*;

public class FabricTypeDataTest {

    /**
     * Builds a fabric type with a diffuse texture, so two types with the same name and variation
     * can still differ.
     */
    private static FabricType fabric( String name, String variation, String texture ) {
        return new FabricType(name, variation).diffuse(new FabricTexture(texture));
    }

    @AfterEach
    public void resetIndex() {
        FabricTypeIndex.reset();
    }

    @Test
    public void updateReplacesChangedAndAppendsNewKeepingIds() {
        FabricTypeData world = new FabricTypeData(new FabricType[] {
                fabric("wool", "red", "a.png"), fabric("silk", "red", "b.png") });
        FabricTypeData global = new FabricTypeData(new FabricType[] {
                fabric("silk", "red", "c.png"), fabric("wool", "blue", "d.png") });

        // silk red is replaced in place by its new texture, wool blue is appended at position 2,
        // and wool red stays at 0.
        assertTrue(world.update(global));
        assertEquals(3, world.types.length);
        assertEquals(fabric("wool", "red", "a.png"), world.types[0]);
        assertEquals(fabric("silk", "red", "c.png"), world.types[1]);
        assertEquals(fabric("wool", "blue", "d.png"), world.types[2]);

        // A second merge of the same data changes nothing and returns false.
        assertFalse(world.update(global));
    }

    @Test
    public void storeAndLoadRoundTrip() throws Exception {
        FabricTypeData data = FabricConfig.initialize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FabricTypeData.store(data, out);
        FabricTypeData loaded = FabricTypeData.load(new ByteArrayInputStream(out.toByteArray()));
        assertArrayEquals(data.types, loaded.types);
    }

    @Test
    public void indexListsTheVariationsOfAFabric() {
        FabricTypeIndex.initialize(new FabricTypeData(new FabricType[] {
                fabric("wool", "red", "a.png"), fabric("silk", "red", "b.png"), fabric("wool", "blue", "c.png") }));
        List<String> variations = new ArrayList<>();
        for( FabricType type : FabricTypeIndex.getVariations("wool") ) {
            variations.add(type.getVariation());
        }
        // Variations come back in registration order, and an unknown fabric gives an empty list,
        // not null.
        assertEquals(List.of("red", "blue"), variations);
        assertTrue(FabricTypeIndex.getVariations("linen").isEmpty());
    }
}
