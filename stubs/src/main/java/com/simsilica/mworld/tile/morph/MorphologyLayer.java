// Stand-in for the world engine: the morphologies that reach into a tile, each with its world bounds.
package com.simsilica.mworld.tile.morph;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class MorphologyLayer {

    private final TileId tileId;
    private final List<Entry> entries = new ArrayList<>();

    public MorphologyLayer( TileId tileId ) {
        this.tileId = tileId;
    }

    public TileId getTileId() {
        return tileId;
    }

    /**
     * Adds a morphology that reaches the world box [min, max].
     */
    public synchronized void addMorphology( Morphology morphology, Vec3i min, Vec3i max ) {
        entries.add(new Entry(morphology, min, max));
    }

    public synchronized List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }

    public synchronized boolean hasMorphology( Class<?> type ) {
        for( Entry e : entries ) {
            if( type.isInstance(e.morphology) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bins of the tile's columns that the morphologies reach.
     */
    public synchronized Collection<Short> getActiveBinIds() {
        Collection<Short> result = new TreeSet<>();
        for( Entry e : entries ) {
            result.addAll(tileId.getBins(e.min.x, e.min.z, e.max.x, e.max.z));
        }
        return result;
    }

    public static class Entry {
        private final Morphology morphology;
        private final Vec3i min;
        private final Vec3i max;

        public Entry( Morphology morphology, Vec3i min, Vec3i max ) {
            this.morphology = morphology;
            this.min = min;
            this.max = max;
        }

        public Morphology getMorphology() {
            return morphology;
        }

        public Vec3i getMin() {
            return min;
        }

        public Vec3i getMax() {
            return max;
        }
    }
}
