// Stand-in for the block engine: the process-wide fluid types, ids from 1 in list order.
package com.simsilica.mblock;

import com.simsilica.mblock.io.FluidTypeData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FluidTypeIndex {

    private static Map<String, Integer> ids = new HashMap<>();

    public static synchronized void reset() {
        ids = new HashMap<>();
    }

    public static synchronized void initialize( FluidTypeData data ) {
        Map<String, Integer> index = new HashMap<>();
        List<String> names = data.getNames();
        for( int i = 0; i < names.size(); i++ ) {
            index.put(names.get(i), i + 1);
        }
        ids = index;
    }

    public static synchronized int findType( String name, int defaultId ) {
        return ids.getOrDefault(name, defaultId);
    }
}
