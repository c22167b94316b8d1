// Stand-in for the world engine: what generated a raw cell value, kept in bits 24-27 of the value.
package com.simsilica.mworld;

public enum CellGenType {
    Terrain(1), Flora(2);

    private static final int MASK = 0x0f000000;

    private final int bits;

    private CellGenType( int value ) {
        this.bits = value << 24;
    }

    public int getBits() {
        return bits;
    }

    public static int getTypeBits( int rawCellValue ) {
        return rawCellValue & MASK;
    }
}
