/*
 * Checks that LocalVars stores named int and string values for one owner entity, with a given
 * default returned when a value is absent.
 */
package zenratia.es.vars;

import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class LocalVarsTest {

    private final DefaultEntityData ed = new DefaultEntityData();
    private final EntityId owner = ed.createEntity();

    @Test
    public void intStoresLoadAndOverwriteOneEntity() {
        LocalVars vars = LocalVars.get(owner, ed);
        // Nothing has been stored yet, so the default -1 comes back.
        assertEquals(-1, vars.loadInt("count", -1));
        vars.storeInt("count", 3);
        vars.storeInt("count", 4);
        assertEquals(4, LocalVars.get(owner, ed).loadInt("count", -1));
        // Overwriting reuses the one IntVariable entity instead of creating a second one.
        assertEquals(1, ed.findEntities(null, IntVariable.class).size());
    }

    @Test
    public void stringIsKeptPerOwnerAndType() {
        EntityId other = ed.createEntity();
        LocalVars.get(owner, ed).storeString("title", "Warden");
        LocalVars.get(other, ed).storeString("title", "Smith");
        assertEquals("Warden", LocalVars.get(owner, ed).loadString("title", null));
        assertEquals("Smith", LocalVars.get(other, ed).loadString("title", null));
        // "title" holds only a string, so loading it as an int gives back the default 7.
        assertEquals(7, LocalVars.get(owner, ed).loadInt("title", 7));
    }
}
