// Stand-in for the world engine: the detail level a tile is built at.
package com.simsilica.mworld.tile;

public enum Resolution {
    High
}
