package zenratia.world;

import com.simsilica.es.StringIndex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the world's strings in the entity data's string index, so that they have ids before
 * anything asks for them.
 */
public class WorldStringInitializer {

    static Logger log = LoggerFactory.getLogger(WorldStringInitializer.class);

    /**
     * The text that lists the strings, one per line; blank lines and lines starting with # are
     * skipped.
     */
    public static final String WORLD_STRINGS = "world-strings.txt";

    public static void initializeStrings( WorldManager world ) {
        String text = world.getTextDb().getText(WORLD_STRINGS);
        if( text == null ) {
            log.info("No " + WORLD_STRINGS + " in:" + world.getTextDb());
            return;
        }
        StringIndex strings = world.getEntityData().getStrings();
        for( String line : text.split("\\R") ) {
            line = line.trim();
            if( !line.isEmpty() && !line.startsWith("#") ) {
                strings.getStringId(line, true);
            }
        }
    }
}
