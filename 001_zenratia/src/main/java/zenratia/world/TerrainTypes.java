package zenratia.world;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  All of the convenience methods and constants
 *  for working with the bit fields in the terrainType
 *  cell values.
 */
// Bit layout of a terrain type value:
//   0-2 Base type bits (8 terrain types)
//   3-4 Foliage level (4 foliage levels: none - dominant)
//   5-6 Wetness level (4 wetness levels: dry - flooded)
//   7   Frozen
//
public class TerrainTypes {

    static Logger log = LoggerFactory.getLogger(TerrainTypes.class);
 
    
    // Base types
    public static final byte TYPE_SAND   = 0;
    public static final byte TYPE_DIRT   = 1;
    public static final byte TYPE_STONE1 = 2;
    public static final byte TYPE_STONE2 = 3;
    public static final byte TYPE_STONE3 = 4;
    public static final byte TYPE_STONE4 = 5;
    public static final byte TYPE_STONE5 = 6;
    public static final byte TYPE_ICE    = 7;
    
    // Foliage levels
    public static final byte FOLIAGE0 = 0x0;
    public static final byte FOLIAGE1 = 0x8;
    public static final byte FOLIAGE2 = 0x10;
    public static final byte FOLIAGE3 = 0x18;
    
    // Wetness levels
    public static final byte WET0 = 0x0;
    public static final byte WET1 = 0x20;
    public static final byte WET2 = 0x40;
    public static final byte WET3 = 0x60;
    
    // Frozen
    public static final byte FROZEN = (byte)0x80;

    /**
     * Takes an int, so sign-extended bytes from the setters decode the same way.
     */
    public static int getBaseType( int type ) {
        return type & 0x07;
    }
    
    /**
     * Only the low three bits are replaced and newType is masked, so setBaseType(0x29, 7) gives
     * 0x2F.
     */
    public static byte setBaseType( int value, int newType ) {
        int result = value & ~0x07;
        result |= newType & 0x07;
        return (byte)result;
    }

    public static int getFoliageLevel( int type ) {
        // For example, 0x29 gives (0x08 >> 3) = 1.
        return (type & 0x18) >> 3;
    }
    
    public static byte setFoliageLevel( byte type, int level ) {
        int result = type & ~0x18;
        // The level is masked to 0..3, so a level of 4 becomes 0.
        result |= (level & 0x03) << 3;
        return (byte)result;
    }
    
    public static int getWetnessLevel( int type ) {
        return (type & 0x60) >> 5;
    }
    
    public static byte setWetnessLevel( byte type, int level ) {
        int result = type & ~0x60;
        result |= (level & 0x03) << 5;
        return (byte)result;
    }

    public static boolean isFrozen( int type ) {
        // Masking with ~0x7f also catches the sign-extended high bits of a negative byte.
        return (type & ~0x7f) != 0;  // any bit set in 0x80 frozen bit        
    }
    
    /**
     * frozen is a bit mask such as FROZEN, not a 0/1 flag: setFrozen(x, 1) clears the bit, because
     * 1 & ~0x7f is 0.
     */
    public static byte setFrozen( int type, int frozen ) {
        int result = type & 0x7f;
        result |= frozen & ~0x7f;
        return (byte)result;
    }
    
    
    /**
     * Builds the same bit layout from biome info, but returns a non-negative int (up to 0xFF) with
     * frozen as bit 7 rather than a sign-extended byte.
     */
    public static int fromBioInfo( BioInfo info, int elevation ) {

        // For now hardcoded
        int seaLevel = 128;
        int treeLine = 618;
        
        // What is the frozen temp?
        int frozen = 0;
        // Here frozen is 0 or 1 and is shifted into bit 7 at the end.
        if( info.temperature <= 0.28570 ) {
            frozen = 1;
        }
        
        // Now find the base type
        int baseType;
        // Order matters: sea level is checked before the tree line and the biome tests.
        if( elevation <= seaLevel ) {
            baseType = TYPE_SAND;
        } else if( elevation >= treeLine ) {
            baseType = TYPE_STONE4;
        } else if( info.vegetationLevel <= 0.1 && info.temperature > 0.5 ) {
            baseType = TYPE_SAND;
        } else if( frozen > 0 && info.precipitation > 0.5 ) {
            // iceFactor is 0 at the frozen threshold and 1 at temperature 0. With temperature 0.1
            // and precipitation 0.6, it is about 0.65, and 0.6 + 0.325 = 0.925 > 0.80 gives ice.
            double iceFactor = (0.28570 - info.temperature) / 0.28570;
            if( info.precipitation + iceFactor * 0.5 > 0.80 ) {
                // Icy            
                baseType = TYPE_ICE;
            } else {
                baseType = TYPE_DIRT;
            }
        } else {
            baseType = TYPE_DIRT;
        }
        
        // Next foliage
        int foliage = (int)Math.round(info.vegetationLevel * 3) & 0x3;
        
        // Next wetness
        int wetness = (int)Math.round(info.precipitation * 3) & 0x3;
        
        if( elevation > seaLevel ) {
            // Wet sand without foliage becomes dirt
            if( baseType == TYPE_SAND && wetness > 1 && foliage == 0 ) {
                baseType = TYPE_DIRT;
                wetness--;
            }
            // Runs after the sand-to-dirt step, so converted sand also gets its foliage from soil
            // quality.
            if( wetness > 0 && foliage == 0 && baseType == TYPE_DIRT ) {
                
                // Then we have to check soil quality
                foliage = (int)Math.round(info.soilQuality * 3) & 0x3;
                
                // Unfrozen ground loses a level of wetness
                if( frozen == 0 ) {
                    wetness--;
                }
            }
        }
        
        // And now, just back in the reverse
        int type = (baseType & 0x07) | ((foliage & 0x3) << 3) 
                       | ((wetness & 0x3) << 5) | (frozen << 7);
        
        return type;
    }
}
