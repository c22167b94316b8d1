/*
 * Checks parsing and printing of ShapeName composite strings. In these strings, "type:name" parts
 * are joined by "+", and an add-on that has add-ons of its own is wrapped in parentheses.
 */
package zenratia.shape;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class ShapeNameTest {

    @Test
    public void compositeStringRoundTripsWithNestedAddOns() {
        ShapeName name = new ShapeName("body", "male");
        name.getAddOns().add(new ShapeName("hc", "3366cc"));
        ShapeName fab = new ShapeName("fab", "17");
        fab.getAddOns().add(new ShapeName("acc", "18"));
        name.getAddOns().add(fab);
        name.getAddOns().add(new ShapeName("sv", "2"));

        String s = name.toCompositeString();
        // fab carries its own add-on acc, so it prints as the group "(fab:17+acc:18)".
        assertEquals("body:male+hc:3366cc+(fab:17+acc:18)+sv:2", s);

        ShapeName parsed = ShapeName.parse(s);
        assertEquals(s, parsed.toCompositeString());
        assertEquals("18", parsed.findAddOnType("fab").findAddOnType("acc").getName());
        // findAddOnType searches only the direct add-ons, so acc is found through fab but not on
        // the outer name.
        assertNull(parsed.findAddOnType("acc"));
    }

    @Test
    public void nameWithoutTypeRoundTrips() {
        // Text with no colon gives a null type and uses the whole text before the "+" as the name.
        ShapeName parsed = ShapeName.parse("/Models/body.blocks+fx:1");
        assertNull(parsed.getType());
        assertEquals("/Models/body.blocks", parsed.getName());
        assertEquals("/Models/body.blocks+fx:1", parsed.toCompositeString());
    }

    @Test
    public void clearAddOnsLeavesTheOriginal() {
        ShapeName parsed = ShapeName.parse("body:male+hc:000000");
        // clearAddOns returns a copy without add-ons; the parsed original still holds its one
        // add-on.
        assertEquals("body:male", parsed.clearAddOns().toCompositeString());
        assertEquals(1, parsed.getAddOns().size());
    }

    @Test
    public void unbalancedTextIsRejected() {
        // An unclosed parenthesis, or a closing one with no opening, makes parse throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ShapeName.parse("body:male+(fab:1+acc:2"));
        assertThrows(IllegalArgumentException.class, () -> ShapeName.parse("body:male)"));
    }
}
