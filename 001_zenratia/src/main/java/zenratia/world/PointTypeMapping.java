/*
 * Builds a table at construction that maps each block type index to a point-type byte by matching
 * the block's base name, and uses it in getPointIndex to describe a cell as a point. Terrain cells
 * give null. Flora cells, and anything whose value ends at 0, give a PointIndex with no type.
 * Every other block gets the shared defaultType with its mapped byte. Block types whose base name
 * has no branch keep their own index as the byte. The table is filled from
 * BlockTypeIndex.getTypes() only in the constructor, so blocks registered later are not remapped.
 */
package zenratia.world;

import com.simsilica.mblock.BlockType;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mworld.CellGenType;
import com.simsilica.mworld.tile.pc.PointIndex;
import com.simsilica.mworld.tile.pc.PointIndexFunction;
import com.simsilica.mworld.tile.pc.PointType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointTypeMapping implements PointIndexFunction {

    static Logger log = LoggerFactory.getLogger(PointTypeMapping.class);   
    
    private final int TERRAIN_BITS = CellGenType.Terrain.getBits();
    private final int FLORA_BITS = CellGenType.Flora.getBits();
    
    /**
     * One PointType instance is shared by every returned index; only the byte differs between
     * them.
     */
    private PointType defaultType = new PointType((byte)0);
    /**
     * Keyed by position in the array from getTypes and looked up with the block type passed to
     * getPointIndex.
     */
    private Map<Integer, Integer> typeMap = new HashMap<Integer,Integer>();
    
    public PointTypeMapping() {
        // These locals are aliases, so several base names end up with equal values; for example,
        // wood, brown and dirt all hold 8.
        int wood = 8;
        int leather = 7;
        int grey2 = 5;
        int marble2 = 2;
        int grey3 = 0;
        int tan = 36;   
        int brown = wood;
        int brownEdge = 38;
        int dirt = brown;
        int sand = marble2;
        int yellow = 37;
        int green = 32;
        int slate = 40;
        int slate2 = 49;
        int grayTan = 39;
        int mortar = grey2;
        int grey4 = 58;
        int grey5 = 59;
        int silver = 42;
        int ice = 44;
        // Anything mapped to 0, such as glass through grey3, later hits the type 0 check in
        // getPointIndex and gets no point type.
        int nebulaDark = 0;
    
        BlockType[] types = BlockTypeIndex.getTypes();
        // Null slots in the registry are skipped. Names are compared exactly, so each variant such
        // as leaves2 or rock-capped needs its own branch.
        for( int i = 0; i < types.length; i++ ) {
            BlockType type = types[i];
            if( type == null ) {
                continue;
            }
            String base = type.getName().getBase();
            if( "W&D".equals(base) ) {
                typeMap.put(i, tan);
            } else if( "aura".equals(base) ) {
                typeMap.put(i, nebulaDark);
            } else if( "awning".equals(base) ) {
                typeMap.put(i, tan);
            } else if( "bad".equals(base) ) {
                typeMap.put(i, 22);
            } else if( "bladder".equals(base) ) {
                typeMap.put(i, tan);
            } else if( "bladder-low".equals(base) ) {
                typeMap.put(i, tan);
            } else if( "bmarble".equals(base) ) {
                typeMap.put(i, 50);
            } else if( "clay".equals(base) ) {
                typeMap.put(i, grey4);
            } else if( "clay-brick".equals(base) ) {
                typeMap.put(i, brown);
            } else if( "clay-brick-stucco".equals(base) ) {
                typeMap.put(i, marble2);
            } else if( "mud-brick".equals(base) ) {
                typeMap.put(i, brown);
            } else if( "mud-brick-stucco".equals(base) ) {
                typeMap.put(i, marble2);
            } else if( "cobble".equals(base) ) {
                typeMap.put(i, grey4);
            } else if( "corn".equals(base) ) {
            	typeMap.put(i, 64);
            } else if( "dark-granite".equals(base) ) {
                typeMap.put(i, slate2);
            } else if( "dirt".equals(base) ) {
                typeMap.put(i, dirt);
            } else if( "dry-grass".equals(base) ) {
                typeMap.put(i, yellow);
            } else if( "fire".equals(base) ) {
                typeMap.put(i, 18);
            } else if( "flora".equals(base) ) {
            	typeMap.put(i, 64);
            } else if( "glass".equals(base) ) {
                typeMap.put(i, grey3);
            } else if( "grass".equals(base) ) {
                typeMap.put(i, green);
            } else if( "hedge".equals(base) ) {
                typeMap.put(i, green);
            } else if( "ice".equals(base) ) {
                typeMap.put(i, ice);
            } else if( "iron".equals(base) ) {
                typeMap.put(i, 50);
            } else if( "jack-o-lantern".equals(base) ) {
                typeMap.put(i, 9);
            } else if( "leather".equals(base) ) {
                typeMap.put(i, leather);
            } else if( "leaves".equals(base) ) {
                typeMap.put(i, 29);
            } else if( "leaves2".equals(base) ) {
                typeMap.put(i, 31);
            } else if( "light".equals(base) ) {
                typeMap.put(i, nebulaDark);
            } else if( "log".equals(base) ) {
                typeMap.put(i, wood);
            } else if( "magic-blue".equals(base) ) {
                typeMap.put(i, nebulaDark);
            } else if( "magic-green".equals(base) ) {
                typeMap.put(i, nebulaDark);
            } else if( "magic-red".equals(base) ) {
                typeMap.put(i, nebulaDark);
            } else if( "magic-white".equals(base) ) {
                typeMap.put(i, nebulaDark);
            } else if( "mud-stone".equals(base) ) {
                typeMap.put(i, slate);
            } else if( "pine".equals(base) ) {
                typeMap.put(i, green);
            } else if( "pumpkin".equals(base) ) {
                typeMap.put(i, 9);
            } else if( "rock".equals(base) ) {
                typeMap.put(i, 51);
            } else if( "rock-capped".equals(base) ) {
                typeMap.put(i, 51);
            } else if( "sand".equals(base) ) {
                typeMap.put(i, sand);
            } else if( "sandstone".equals(base) ) {
                typeMap.put(i, 20);
            } else if( "sandstone-cobble".equals(base) ) {
                typeMap.put(i, mortar);
            } else if( "shingles".equals(base) ) {
                typeMap.put(i, grayTan);
            } else if( "shrub".equals(base) ) {
                typeMap.put(i, green);
            } else if( "snow".equals(base) ) {
                typeMap.put(i, 41);
            } else if( "steel".equals(base) ) {
                typeMap.put(i, 43);
            } else if( "steel-black".equals(base) ) {                                                                                                                                                           
                typeMap.put(i, slate2);
            } else if( "steel-light".equals(base) ) {
                typeMap.put(i, 42);
            } else if( "stone".equals(base) ) {
                typeMap.put(i, grey5);
            } else if( "thatch".equals(base) ) {
                typeMap.put(i, yellow);
            } else if( "trunk".equals(base) ) {
                typeMap.put(i, brownEdge);
            } else if( "waddle".equals(base) ) {
                typeMap.put(i, brown);
            } else if( "wmarble".equals(base) ) {
                typeMap.put(i, silver);
            } else if( "wood".equals(base) ) {
                typeMap.put(i, brown);
            } else if( "wood-frame".equals(base) ) {
                typeMap.put(i, nebulaDark);
            }
        }
    }
    
    /**
     * A given target is filled and returned. A new PointIndex is made only when target is null,
     * and never for terrain cells, which return null before that check.
     */
    public PointIndex getPointIndex( int rawType, int type, PointIndex target ) {
        // The type here is the block type.  The cell gen type bits
        // (terrain, flora) come from rawType.
        
        int typeBits = CellGenType.getTypeBits(rawType);                             
        if( typeBits == TERRAIN_BITS ) {
            // Terrain cells get no point info
            return null;
        }
        if( target == null ) {
            target = new PointIndex();            
        }
        
        // Flora gets an empty index even though typeMap has entries for flora names; those entries
        // apply only when the raw bits are neither terrain nor flora.
        if( typeBits == FLORA_BITS ) {
            target.set(null, (byte)0);
            return target;
        }

        // Unmapped types fall through unchanged, so the block index itself becomes the point byte.
        Integer remap = typeMap.get(type);
        if( remap != null ) {
            type = remap;
        }
                    
        // This check runs after remapping, so it catches both block index 0 and names mapped to 0.
        if( type == 0 ) {
            // No point type for type 0
            target.set(null, (byte)0);
            return target;
        }
        
        // Get a local point type for this...
        target.set(defaultType, (byte)type);
        return target;    
    }
}
