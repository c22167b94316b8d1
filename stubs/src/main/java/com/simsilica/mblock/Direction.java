// Stand-in for the block engine: the four horizontal directions and their mask bits.
package com.simsilica.mblock;

public enum Direction {
    North(1), South(2), East(4), West(8);

    private final int bitMask;

    private Direction( int bitMask ) {
        this.bitMask = bitMask;
    }

    public int getBitMask() {
        return bitMask;
    }
}
