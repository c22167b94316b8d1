// Stand-in for the block engine: the process-wide block types; id 0 is empty, then one per listed name.
package com.simsilica.mblock;

import com.simsilica.mblock.io.BlockTypeData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockTypeIndex {

    private static BlockType[] types = new BlockType[1];
    private static Map<BlockName, Integer> ids = new HashMap<>();

    public static synchronized void reset() {
        types = new BlockType[1];
        ids = new HashMap<>();
    }

    public static synchronized void initialize( BlockTypeData data ) {
        List<String> names = data.getNames();
        BlockType[] array = new BlockType[names.size() + 1];
        Map<BlockName, Integer> index = new HashMap<>();
        for( int i = 0; i < names.size(); i++ ) {
            array[i + 1] = new BlockType(BlockName.parse(names.get(i)));
            index.put(array[i + 1].getName(), i + 1);
        }
        types = array;
        ids = index;
    }

    public static synchronized int findType( BlockName name, int defaultId ) {
        return ids.getOrDefault(name, defaultId);
    }

    /**
     * Indexed by block type id; slot 0 is null.
     */
    public static synchronized BlockType[] getTypes() {
        return types;
    }
}
