/*
 * Builds a two-part character name, a first name and a last name, each made of syllable clusters
 * from shared generators in NameGeneratorCache. The race only picks the set used for the first
 * name. It looks the race up in the supplied index and checks its subtype, and every race uses the
 * same last-name set.
 */
package zenratia.character;

import com.simsilica.namegen.Cluster;

import java.util.List;
import java.util.Random;
import java.util.function.Function;

import zenratia.world.name.NameGeneratorCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Generates character names.
 */
public class CharacterNameGenerator {

    static Logger log = LoggerFactory.getLogger(CharacterNameGenerator.class);

    public static final String HUMAN_NAMES = "races/human-name-stems.txt";    
    
    /**
     * Consulted on every call to read the race's subtype; it is set once, in the constructor.
     */
    private RaceTypeIndex races;
 
    private CharacterNameGenerator( RaceTypeIndex races ) {
        this.races = races;
    }
    
    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static CharacterNameGenerator create( RaceTypeIndex races, Function<String, String> textFunc ) {
        return new CharacterNameGenerator(races);        
    }

    @SuppressWarnings("unchecked") 
    public String[] generateName( String race, Random rand ) {
        // Note: the race only selects between the male and female
        // name sets.  There are no race-specific names yet.
        String key = NameGeneratorCache.RESOURCE_MALE_NAMES;
        // A null race, an unknown race or any subtype other than exactly "Female" (case-sensitive)
        // keeps the male set.
        if( race != null ) {
            RaceType type = races.getRace(race);
            if( type != null && "Female".equals(type.getSubtype()) ) {
                key = NameGeneratorCache.RESOURCE_FEMALE_NAMES;
            }
        }

        // Both parts draw from the same Random, so a seeded Random repeats a name pair only while
        // these two calls stay in this order; the bounds 2/8 and 2/10 go straight to the
        // generator.
        List<Cluster> first = NameGeneratorCache.getGenerator(key).generateWord(2, 8, rand);
        List<Cluster> last = NameGeneratorCache.getGenerator(NameGeneratorCache.RESOURCE_LAST_NAMES).generateWord(2, 10, rand);
        // Element 0 is the first name and element 1 the last name, each joined from its clusters.
        return new String[] { Cluster.toWords(first), Cluster.toWords(last) };
    } 
}
