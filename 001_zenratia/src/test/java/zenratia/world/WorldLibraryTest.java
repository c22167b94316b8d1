/*
 * Tests that WorldLibrary lists only real worlds and stores and reloads a world's info.
 */
package zenratia.world;

import com.simsilica.mathd.Vec3d;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class WorldLibraryTest {

    @Test
    public void createdWorldIsListedAndStoresAndLoadsItsInfo( @TempDir File dir ) {
        WorldLibrary library = new WorldLibrary(dir);
        WorldInfo info = library.createWorldInfo("alpha", "default", 42);
        // This makes a directory named notes.txt; the count of 1 shows it is not listed as a
        // world.
        new File(dir, "notes.txt").mkdirs();
        library.refreshList();
        assertEquals(1, library.getWorlds().size());
        assertEquals("alpha", library.getWorlds().get(0).getName());

        info.setSpawnPoint(new Vec3d(1, 2, 3));
        WorldLibrary.store(info);
        // The world is loaded by file name, the world name plus ".world".
        WorldInfo loaded = library.loadWorldInfo("alpha.world");
        assertEquals(42, loaded.getSeed());
        assertEquals("default", loaded.getFractalName());
        assertEquals(new Vec3d(1, 2, 3), loaded.getSpawnPoint());
        assertEquals(info.getDirectory(), loaded.getDirectory());
    }
}
