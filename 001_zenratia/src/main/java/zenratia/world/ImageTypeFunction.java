/*
 * Turns a block type painted onto a terrain cell into that cell's new terrain-type byte, using the
 * bit layout from TerrainTypes. Cells whose raw value carries non-terrain generation bits, and
 * block types without a rule here, give -1. When the cell already has the matching base type, the
 * existing value comes back untouched, so its foliage, wetness and frozen bits survive. Otherwise
 * only the fields the block implies are rewritten. Block type ids are looked up once per instance
 * through BlockTypeIndex.
 */
package zenratia.world;

import com.simsilica.mblock.BlockName;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.tile.TerrainTypeFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageTypeFunction implements TerrainTypeFunction {

    static Logger log = LoggerFactory.getLogger(ImageTypeFunction.class);

    /**
     * Each id is resolved once, when the object is created, and then compared against blockType in
     * apply.
     */
    private final int sandType = BlockTypeIndex.findType(new BlockName("sand", "cube"), 1);
    private final int dirtType = BlockTypeIndex.findType(new BlockName("dirt", "cube"), 1);
    private final int grassType = BlockTypeIndex.findType(new BlockName("grass", "cube"), 1);
    private final int dryGrassType = BlockTypeIndex.findType(new BlockName("dry-grass", "cube"), 1);

    private final int stone1Type = BlockTypeIndex.findType(new BlockName("sandstone", "cube"), 1);
    private final int stone2Type = BlockTypeIndex.findType(new BlockName("dark-granite", "cube"), 1);
    private final int stone3Type = BlockTypeIndex.findType(new BlockName("bmarble", "cube"), 1);
    private final int stone4Type = BlockTypeIndex.findType(new BlockName("stone", "cube"), 1);
    private final int stone5Type = BlockTypeIndex.findType(new BlockName("wmarble", "cube"), 1);

    private final int snowType = BlockTypeIndex.findType(new BlockName("snow", "cube"), 1);
    private final int iceType = BlockTypeIndex.findType(new BlockName("ice", "cube"), 1);

    private final int TERRAIN_BITS = CellGenType.Terrain.getBits();
        
    @Override
    public int apply( int existingTerrainType, int rawCellValue, int blockType ) {
        int typeBits = CellGenType.getTypeBits(rawCellValue);
        
        // We only change terrain... flora has its own rules
        if( typeBits != TERRAIN_BITS ) {
            return -1;
        }
        
        int baseType = TerrainTypes.getBaseType(existingTerrainType);
        // The guard means the hex strings are built only when trace logging is on.
        if( log.isTraceEnabled() ) {
            log.trace("existing:" + Integer.toHexString(existingTerrainType) + "  baseType:" + Integer.toHexString(baseType) + "  block:" + blockType);
        }       
        if( blockType == sandType ) {
            if( baseType == TerrainTypes.TYPE_SAND  ) {
                log.trace("   using existing sand");
                return existingTerrainType;
            }
            // setBaseType replaces only the low three bits; for example, an existing 0x29 (dirt,
            // foliage 1, wetness 1) becomes 0x28, which is sand with the same foliage and wetness.
            return TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_SAND);
        } else if( blockType == stone1Type ) {
            if( baseType == TerrainTypes.TYPE_STONE1 ) {
                log.trace("   using existing stone1");
                return existingTerrainType;
            }
            return TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_STONE1);
        } else if( blockType == stone2Type ) {
            if( baseType == TerrainTypes.TYPE_STONE2 ) {
                log.trace("   using existing stone2");
                return existingTerrainType;
            }
            return TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_STONE2);
        } else if( blockType == stone3Type ) {
            if( baseType == TerrainTypes.TYPE_STONE3 ) {
                log.trace("   using existing stone3");
                return existingTerrainType;
            }
            return TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_STONE3);
        } else if( blockType == stone4Type ) {
            if( baseType == TerrainTypes.TYPE_STONE4 ) {
                log.trace("   using existing stone4");
                return existingTerrainType;
            }
            return TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_STONE4);
        } else if( blockType == stone5Type ) {
            if( baseType == TerrainTypes.TYPE_STONE5 ) {
                log.trace("   using existing stone5");
                return existingTerrainType;
            }
            return TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_STONE5);
        } else if( blockType == iceType ) {
            // Ice is left alone only when it has both the ice base and the frozen bit; otherwise
            // both are set and foliage and wetness are kept.
            if( baseType == TerrainTypes.TYPE_ICE && TerrainTypes.isFrozen(existingTerrainType) ) {
                log.trace("   using existing ice");
                return existingTerrainType;
            }
            byte result = TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_ICE);
            return TerrainTypes.setFrozen(result, TerrainTypes.FROZEN);
        } else if( blockType == snowType ) {
            // Snow never changes the base type; it only sets the frozen bit, which TopBlockType
            // reads as snow only when wetness is non-zero.
            if( TerrainTypes.isFrozen(existingTerrainType) ) {
                // The snow will be topped by normal dirt or whatever if any
                return existingTerrainType;
            }
             
            return TerrainTypes.setFrozen(existingTerrainType, TerrainTypes.FROZEN);
         } else if( blockType == dirtType ) {
             if( baseType == TerrainTypes.TYPE_DIRT ) {
                 // The dirt is placed blindly so if the existing one
                 // is a foliage level 0 then that's just what we want to place.
                 int foliage = TerrainTypes.getFoliageLevel(existingTerrainType);
                 // Existing dirt with foliage is not kept, because plain dirt here means no
                 // foliage; wetness and frozen bits stay as they were in either case.
                 if( foliage == 0 ) {
                    log.trace("   using existing dirt");
                    return existingTerrainType;
                 }
             }
    
             // Else we need to start from a clean slate
             byte result = TerrainTypes.setBaseType(existingTerrainType, TerrainTypes.TYPE_DIRT); 
             if( log.isTraceEnabled() ) {
                log.trace("   changing foliage to 0");
             }
             // Clearing foliage makes TopBlockType read the cell as plain dirt rather than grass.
             result = TerrainTypes.setFoliageLevel(result, 0);
             if( log.isTraceEnabled() ) {
                 log.trace("   result:" + Integer.toHexString(result));
             }
             return result;
        } else if( blockType == grassType ) {
            // Grass keeps the existing foliage and wetness but raises each to at least 1, since
            // TopBlockType shows dirt with foliage and non-zero wetness as grass.
            int foliage = TerrainTypes.getFoliageLevel(existingTerrainType);
            if( foliage == 0 ) {
                if( log.isTraceEnabled() ) {
                    log.trace("   changing foliage to 1");
                }
                foliage = 1;
            }
            int wetness = TerrainTypes.getWetnessLevel(existingTerrainType);
            if( wetness < 1 ) {
                if( log.isTraceEnabled() ) {
                    log.trace("   changing wetness to 1");
                }
                wetness = 1;
            }

            // We always change the base type wholesale       
            byte result = TerrainTypes.TYPE_DIRT; 
            // Starting from bare TYPE_DIRT drops the old base type and the frozen bit; from an
            // existing 0x00 the result is 1 | 1<<3 | 1<<5 = 0x29.
            result = TerrainTypes.setFoliageLevel(result, foliage);
            result = TerrainTypes.setWetnessLevel(result, wetness);
            if( log.isTraceEnabled() ) {
                log.trace("   result:" + Integer.toHexString(result));
            }
            return result;
        } else if( blockType == dryGrassType ) {
            int foliage = TerrainTypes.getFoliageLevel(existingTerrainType);
            if( foliage == 0 ) {
                if( log.isTraceEnabled() ) {
                    log.trace("   changing foliage to 1");
                }
                foliage = 1;
            }
            int wetness = TerrainTypes.getWetnessLevel(existingTerrainType);
            // Dry grass is dirt with foliage and zero wetness, the case TopBlockType shows as dry
            // grass; from an existing 0x00 the result is 0x09.
            if( wetness > 0 ) {
                if( log.isTraceEnabled() ) {
                    log.trace("   changing wetness to 0");
                }
                wetness = 0;
            }
            
            // We always change the base type wholesale       
            byte result = TerrainTypes.TYPE_DIRT; 
            result = TerrainTypes.setFoliageLevel(result, foliage);
            result = TerrainTypes.setWetnessLevel(result, wetness);
            if( log.isTraceEnabled() ) {
                log.trace("   result:" + Integer.toHexString(result));
            }
            return result;        
        }
        // Reached only for a block type that has no rule above.
        return -1;
    }
}
