// Stand-in for the world engine: one step of building a tile.
package com.simsilica.mworld.tile;

@FunctionalInterface
public interface TileFunction {

    public void apply( Tile tile );
}
