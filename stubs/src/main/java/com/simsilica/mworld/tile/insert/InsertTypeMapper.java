// Stand-in for the world engine: maps an insert's block value to another type value.
package com.simsilica.mworld.tile.insert;

public interface InsertTypeMapper {

    /**
     * Returns the mapped type, or -1 for none.
     */
    public int mapType( int blockType );
}
