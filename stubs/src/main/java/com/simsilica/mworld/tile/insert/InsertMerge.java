// Stand-in for the world engine: combines an existing value with the value an insert brings.
package com.simsilica.mworld.tile.insert;

public interface InsertMerge {

    public int merge( int existing, int inserted );
}
