// Stand-in for the block engine: a block type name, "base/shape".
package com.simsilica.mblock;

import java.util.Objects;

public class BlockName {

    private final String base;
    private final String shape;

    public BlockName( String base, String shape ) {
        this.base = base;
        this.shape = shape;
    }

    /**
     * Parses "base/shape"; a name without a slash has a null shape.
     */
    public static BlockName parse( String name ) {
        int split = name.lastIndexOf('/');
        if( split < 0 ) {
            return new BlockName(name, null);
        }
        return new BlockName(name.substring(0, split), name.substring(split + 1));
    }

    public String getBase() {
        return base;
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof BlockName) ) {
            return false;
        }
        BlockName other = (BlockName)o;
        return Objects.equals(base, other.base) && Objects.equals(shape, other.shape);
    }

    @Override
    public int hashCode() {
        return Objects.hash(base, shape);
    }

    @Override
    public String toString() {
        return shape == null ? base : base + "/" + shape;
    }
}
