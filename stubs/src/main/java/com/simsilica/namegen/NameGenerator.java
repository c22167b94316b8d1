// Stand-in for the name-generator library: random words built from a nameset's clusters.
package com.simsilica.namegen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A .nameset is UTF-8 text: one cluster per line under the headings [start], [middle] and [end],
 * each group non-empty; blank lines and lines starting with # are skipped. A word is one start
 * cluster, then middle clusters, then one end cluster.
 */
public class NameGenerator {

    private final List<Cluster> start;
    private final List<Cluster> middle;
    private final List<Cluster> end;

    private NameGenerator( List<Cluster> start, List<Cluster> middle, List<Cluster> end ) {
        this.start = start;
        this.middle = middle;
        this.end = end;
    }

    public static NameGenerator read( InputStream in ) throws IOException {
        Map<String, List<Cluster>> groups = new HashMap<>();
        groups.put("start", new ArrayList<>());
        groups.put("middle", new ArrayList<>());
        groups.put("end", new ArrayList<>());
        List<Cluster> current = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while( (line = reader.readLine()) != null ) {
            line = line.trim();
            if( line.isEmpty() || line.startsWith("#") ) {
                continue;
            }
            if( line.startsWith("[") && line.endsWith("]") ) {
                current = groups.get(line.substring(1, line.length() - 1));
                if( current == null ) {
                    throw new IOException("Unknown group:" + line);
                }
            } else if( current == null ) {
                throw new IOException("Cluster outside a group:" + line);
            } else {
                current.add(new Cluster(line));
            }
        }
        for( Map.Entry<String, List<Cluster>> e : groups.entrySet() ) {
            if( e.getValue().isEmpty() ) {
                throw new IOException("Empty group:" + e.getKey());
            }
        }
        return new NameGenerator(groups.get("start"), groups.get("middle"), groups.get("end"));
    }

    /**
     * A word of minClusters to maxClusters clusters (inclusive); one cluster is a start cluster alone.
     */
    public List<Cluster> generateWord( int minClusters, int maxClusters, Random rand ) {
        int count = minClusters + rand.nextInt(maxClusters - minClusters + 1);
        List<Cluster> result = new ArrayList<>();
        result.add(pick(start, rand));
        for( int i = 2; i < count; i++ ) {
            result.add(pick(middle, rand));
        }
        if( count > 1 ) {
            result.add(pick(end, rand));
        }
        return result;
    }

    private static Cluster pick( List<Cluster> list, Random rand ) {
        return list.get(rand.nextInt(list.size()));
    }
}
