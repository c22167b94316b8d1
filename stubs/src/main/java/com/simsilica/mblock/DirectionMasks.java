// Stand-in for the block engine: tests the Direction bits of a mask.
package com.simsilica.mblock;

public class DirectionMasks {

    public static boolean hasNorth( int mask ) {
        return (mask & Direction.North.getBitMask()) != 0;
    }

    public static boolean hasSouth( int mask ) {
        return (mask & Direction.South.getBitMask()) != 0;
    }

    public static boolean hasEast( int mask ) {
        return (mask & Direction.East.getBitMask()) != 0;
    }

    public static boolean hasWest( int mask ) {
        return (mask & Direction.West.getBitMask()) != 0;
    }
}
