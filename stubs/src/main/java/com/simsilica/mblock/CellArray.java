// Stand-in for the block engine: a dense 3-D array of int cells.
package com.simsilica.mblock;

import java.io.Serializable;
import java.util.Arrays;

public class CellArray implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int sizeX;
    private int sizeY;
    private int sizeZ;
    private int[] cells;

    public CellArray( int sizeX, int sizeY, int sizeZ ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.cells = new int[sizeX * sizeY * sizeZ];
    }

    private int index( int x, int y, int z ) {
        return (y * sizeZ + z) * sizeX + x;
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public int getSizeZ() {
        return sizeZ;
    }

    public int getCell( int x, int y, int z ) {
        return cells[index(x, y, z)];
    }

    public void setCell( int x, int y, int z, int value ) {
        cells[index(x, y, z)] = value;
    }

    public void clear( int value ) {
        Arrays.fill(cells, value);
    }

    /**
     * True when every cell is 0.
     */
    public boolean isClear() {
        for( int c : cells ) {
            if( c != 0 ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public CellArray clone() {
        CellArray result = new CellArray(sizeX, sizeY, sizeZ);
        System.arraycopy(cells, 0, result.cells, 0, cells.length);
        return result;
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof CellArray) ) {
            return false;
        }
        CellArray other = (CellArray)o;
        return sizeX == other.sizeX && sizeY == other.sizeY && sizeZ == other.sizeZ
                && Arrays.equals(cells, other.cells);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(cells);
    }

    @Override
    public String toString() {
        return "CellArray[" + sizeX + "x" + sizeY + "x" + sizeZ + "]";
    }
}
