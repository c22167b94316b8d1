package zenratia.character;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The body configs by race and body type, registered from Java. Empty when created.
 */
public class BodyConfigIndex {

    private final Map<List<String>, BodyConfig> index = new ConcurrentHashMap<>();

    public BodyConfigIndex() {
    }

    /**
     * Either id may be null, to match a lookup with that id missing.
     */
    public void add( String raceId, String bodyId, BodyConfig config ) {
        index.put(Arrays.asList(raceId, bodyId), config);
    }

    /**
     * Returns the config registered for exactly this pair, or null.
     */
    public BodyConfig find( String raceId, String bodyId ) {
        return index.get(Arrays.asList(raceId, bodyId));
    }
}
