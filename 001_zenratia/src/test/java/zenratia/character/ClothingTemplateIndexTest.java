/*
 * Loads clothing templates from JSON and expands each fabric option against the registered fabric
 * types. A fabric named without a variation is replaced in place by every registered variation of
 * that fabric, in registration order. A fabric that names a variation is kept as given. The tests
 * also check that a JSON round trip gives an equal template and that a later template with the
 * same name replaces an earlier one. FabricTypeIndex is static, so it is reset after each test to
 * keep tests independent.
 */
package zenratia.character;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenratia.fabric.FabricType;
import zenratia.fabric.FabricTypeIndex;
import zenratia.fabric.io.FabricTypeData;

import static org.junit.jupiter.api.Assertions.*;

public class ClothingTemplateIndexTest {

    /**
     * One "shirt" template with one "body" option: "wool" has no variation and so is expanded,
     * while "silk" names "red" and is kept.
     */
    private static final String JSON = """
            {"templates": [{"name": "shirt", "infoName": "Shirt", "options": [{"name": "body",
              "targetFabric": {"name": "cloth", "variation": "white"},
              "fabrics": [{"name": "wool"}, {"name": "silk", "variation": "red"}]}]}]}
            """;

    @AfterEach
    public void resetIndex() {
        FabricTypeIndex.reset();
    }

    @Test
    public void templatesLoadExpandAndSaveAgain() {
        FabricTypeIndex.initialize(new FabricTypeData(new FabricType[] {
                new FabricType("wool", "red"), new FabricType("silk", "red"), new FabricType("wool", "blue") }));
        // The loader returns the JSON only for the index's own resource name and null for any
        // other name.
        ClothingTemplateIndex index = ClothingTemplateIndex.create(
                name -> ClothingTemplateIndex.CLOTHING_TEMPLATE_INDEX_JSON.equals(name) ? JSON : null);
        index.expand();

        ClothingTemplate shirt = index.getTemplate("shirt");
        FabricOption body = shirt.getOptions().get(0);
        assertEquals(new FabricName("cloth", "white"), body.getTargetFabric());
        // Wool without a variation becomes wool red then wool blue, in the order they were
        // registered, and keeps its place before silk red.
        assertEquals(List.of(new FabricName("wool", "red"), new FabricName("wool", "blue"), new FabricName("silk", "red")),
                     body.getFabrics());
        assertEquals(shirt, ClothingTemplateIndex.create(index.toJson()).getTemplate("shirt"));
    }

    @Test
    public void laterNamesWinAndUnknownFabricsExpandToNothing() {
        ClothingTemplate hat = new ClothingTemplate("hat", "Hat");
        ClothingTemplate cap = new ClothingTemplate("hat", "Cap");
        // Both templates are named "hat", so the later one, cap, is the one stored under that
        // name.
        ClothingTemplateIndex index = ClothingTemplateIndex.initialize(new ArrayList<>(List.of(hat, cap)));
        assertSame(cap, index.getTemplate("hat"));
        assertNull(index.getTemplate("boots"));

        FabricOption trim = new FabricOption("trim", new FabricName("cloth", null));
        trim.getFabrics().add(new FabricName("linen", null));
        trim.getFabrics().add(new FabricName("silk", "red"));
        cap.getOptions().add(trim);
        index.expand();
        // No fabric types are registered in this test, so linen, which has no variation, expands
        // to nothing, while silk red names its variation and stays.
        assertEquals(List.of(new FabricName("silk", "red")), trim.getFabrics());
    }
}
