/*
 * Tests VersionedExpression, which fills $name and ${...} placeholders from a map of value
 * suppliers, raises its version when the joined text changes, and serves that text to
 * VersionedReferences.
 */
package zenratia.text;

import com.simsilica.lemur.core.VersionedReference;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class VersionedExpressionTest {

    @Test
    public void referenceSeesEachChangeOfTheJoinedText() {
        VersionedExpression expr = new VersionedExpression("Hello $name, you have ${coin count} coins.");
        VersionedReference<String> ref = expr.createReference();
        // A one-element array lets the supplier lambda read the count after the test changes it.
        int[] coins = { 3 };
        Map<String, Supplier<Object>> values = new HashMap<>();
        values.put("name", () -> "Ana");
        values.put("coin count", () -> coins[0]);

        // The first update builds the text and reports a change; running it again with equal
        // values reports none.
        assertTrue(expr.update(values));
        assertTrue(ref.update());
        assertEquals("Hello Ana, you have 3 coins.", ref.get());
        assertFalse(expr.update(values));
        assertFalse(ref.update());

        long version = expr.getVersion();
        coins[0] = 4;
        values.put("name", () -> "Bo");
        assertTrue(expr.update(values));
        // Two changed values in one update raise the version by exactly one.
        assertEquals(version + 1, expr.getVersion());
        assertEquals("Hello Bo, you have 4 coins.", expr.getObject());
    }

    @Test
    public void escapedMissingAdjacentAndChangedExpressions() {
        VersionedExpression expr = new VersionedExpression("\\$cost \\${cost} is $a$b");
        // Placeholders escaped with a backslash are left as written, backslash included. $a and $b
        // next to each other are filled separately, and b, which has no supplier, becomes "null".
        assertTrue(expr.update(Map.of("a", () -> 1)));
        assertEquals("\\$cost \\${cost} is 1null", expr.getObject());
        assertTrue(expr.update(Map.of("a", () -> 1, "b", () -> 2, "cost", () -> 9)));
        assertEquals("\\$cost \\${cost} is 12", expr.getObject());

        long version = expr.getVersion();
        // Setting the same expression keeps the version. A new expression is joined at once, with
        // no update call, and its unsupplied value is shown as null.
        expr.setExpression("\\$cost \\${cost} is $a$b");
        assertEquals(version, expr.getVersion());
        expr.setExpression("[$a]");
        assertEquals(version + 1, expr.getVersion());
        assertEquals("[null]", expr.getObject());
    }
}
