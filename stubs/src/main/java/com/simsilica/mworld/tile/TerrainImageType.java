// Stand-in for the world engine: the kinds of terrain image of a tile.
package com.simsilica.mworld.tile;

public enum TerrainImageType {
    Terrain
}
