/*
 * Decodes one terrain-type value into its base, foliage and wetness fields and picks a top-block
 * category for it. Everything is stored in public fields that each configure call overwrites, so
 * one instance can be reused cell after cell.
 */
package zenratia.world;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TopBlockType {

    static Logger log = LoggerFactory.getLogger(TopBlockType.class);

    public static final int TYPE_SAND = 0;
    public static final int TYPE_DIRT = 1;
    public static final int TYPE_GRASS = 2;
    public static final int TYPE_DRY_GRASS = 3;
    
    public static final int TYPE_STONE1 = 4;
    public static final int TYPE_STONE2 = 5;
    public static final int TYPE_STONE3 = 6;
    public static final int TYPE_STONE4 = 7;
    public static final int TYPE_STONE5 = 8;

    public static final int TYPE_ICE = 9;
    
    public int type;
    
    public int baseType;
    public int foliage;
    public int wetness;
    public boolean snow;
    
    public TopBlockType() {
    }
    
    public void configure( int elevation, int terrainType, int fluidLevel, int fluidType ) {
        // Extract the parts
        baseType = TerrainTypes.getBaseType(terrainType);
        foliage  = TerrainTypes.getFoliageLevel(terrainType);
        wetness  = TerrainTypes.getWetnessLevel(terrainType);
        snow     = wetness != 0 && TerrainTypes.isFrozen(terrainType); 
        // Frozen without any wetness means no snow.
        
        switch( baseType ) {
            case TerrainTypes.TYPE_SAND:
                // Sand ignores foliage and wetness when choosing the category, though both stay
                // readable in the fields.
                type = TYPE_SAND;
                break; 
            case TerrainTypes.TYPE_DIRT:
                // Dirt splits three ways: no foliage is bare dirt, foliage with wetness 0 is dry
                // grass, and foliage with any wetness is grass; these are the values
                // ImageTypeFunction writes for its dirt, dry-grass and grass blocks.
                if( foliage == 0 ) {
                    type = TYPE_DIRT;
                } else {
                    if( wetness < 1 ) {
                        type = TYPE_DRY_GRASS;
                    } else {
                        type = TYPE_GRASS;
                    }
                }
                break;
            case TerrainTypes.TYPE_STONE1:
                type = TYPE_STONE1;
                break;
            case TerrainTypes.TYPE_STONE2:
                type = TYPE_STONE2;
                break;
            case TerrainTypes.TYPE_STONE3:
                type = TYPE_STONE3;
                break;
            case TerrainTypes.TYPE_STONE4:
                type = TYPE_STONE4;
                break;
            case TerrainTypes.TYPE_ICE:
                type = TYPE_ICE;
                break;
            // getBaseType masks to the range 0 to 7 and every other value in that range has a
            // case, so 6 is the only value that arrives here.
            default:
                // Everything else, including stone5
                type = TYPE_STONE5;
                break;
        }        
    }
}
