/*
 * Checks that generated place and character names begin with one of the start clusters listed in
 * the bundled nameset resources. Place names come from a CultureManager seeded with 5. A second
 * manager with the same seed must give the same name for the same location. Character names come
 * from CharacterNameGenerator: a null race gives a first name from the male set, the human-female
 * race one from the female set, and the second element comes from the last-name set.
 */
package zenratia.world.name;

import com.simsilica.mathd.Vec3i;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zenratia.character.CharacterNameGenerator;
import zenratia.character.RaceType;
import zenratia.character.RaceTypeIndex;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class NameGenerationTest {

    @Test
    public void placeNamesComeFromThePlaceNamesets() throws Exception {
        CultureManager cultures = new CultureManager(5);
        Vec3i location = new Vec3i(1000, 0, 2000);
        String name = cultures.getRandomPlaceName(location, 2, 4);
        assertEquals(name, new CultureManager(5).getRandomPlaceName(location, 2, 4));
        List<String> starts = new ArrayList<>();
        // Any of the 19 place language sets may supply the name, so their start clusters are
        // pooled.
        for( int i = 1; i <= 19; i++ ) {
            starts.addAll(startClusters("/places/lang" + i + ".nameset"));
        }
        assertTrue(startsWithOne(name, starts), name);
    }

    @Test
    public void characterNamesComeFromThePeopleNamesets() throws Exception {
        RaceTypeIndex races = new RaceTypeIndex();
        races.add(new RaceType("human-female", "Female"));
        CharacterNameGenerator names = CharacterNameGenerator.create(races, null);
        String[] male = names.generateName(null, new Random(1));
        String[] female = names.generateName("human-female", new Random(1));
        assertTrue(startsWithOne(male[0], startClusters("/people/all-male.nameset")), male[0]);
        assertTrue(startsWithOne(female[0], startClusters("/people/all-female.nameset")), female[0]);
        assertTrue(startsWithOne(male[1], startClusters("/people/all-last.nameset")), male[1]);
    }

    private static boolean startsWithOne( String name, List<String> starts ) {
        // The name is lowercased to match the clusters, which startClusters stores in lower case.
        return starts.stream().anyMatch(s -> name.toLowerCase().startsWith(s));
    }

    private static List<String> startClusters( String resource ) throws Exception {
        List<String> result = new ArrayList<>();
        try( BufferedReader in = new BufferedReader(new InputStreamReader(
                NameGenerationTest.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) ) {
            // True only while inside a [start] section; any other bracketed header ends it, and
            // blank lines and # comment lines inside it are skipped.
            boolean start = false;
            for( String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if( line.startsWith("[") ) {
                    start = line.equals("[start]");
                } else if( start && !line.isEmpty() && !line.startsWith("#") ) {
                    result.add(line.toLowerCase());
                }
            }
        }
        return result;
    }
}
