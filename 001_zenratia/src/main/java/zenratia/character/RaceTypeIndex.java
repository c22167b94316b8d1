package zenratia.character;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The race definitions by name, registered from Java. Empty when created.
 */
public class RaceTypeIndex {

    private final Map<String, RaceType> races = new ConcurrentHashMap<>();

    public RaceTypeIndex() {
    }

    public void add( RaceType race ) {
        races.put(race.getName(), race);
    }

    /**
     * Returns null for an unknown race.
     */
    public RaceType getRace( String raceName ) {
        return races.get(raceName);
    }
}
