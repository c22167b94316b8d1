/*
 * Pairs a culture type with its distance from a point and orders first by distance, nearest first,
 * then by type. The first element of a sorted set of these is therefore the closest culture.
 */
package zenratia.world.name;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Just associates a cultural type with a distance
 *  from a point.
 *
 */
public class CulturalInfluence implements Comparable<CulturalInfluence> {

    static Logger log = LoggerFactory.getLogger(CulturalInfluence.class);

    public CultureType type;
    public double distance;

    private CulturalInfluence() {
    }

    public CulturalInfluence( CultureType type, double distance ) {
        this.type = type;
        this.distance = distance;
    }

    @Override
    public int compareTo( CulturalInfluence other ) {
        int test = Double.compare( distance, other.distance );
        if( test != 0 )
            return test;

        return type.compareTo( other.type );
    }
}
