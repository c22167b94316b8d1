// Stand-in for the entity-system library: the shared table of string ids.
package com.simsilica.es;

public interface StringIndex {

    /**
     * Returns the string's id, adding the string when add is true; -1 when it is unknown and not
     * added.
     */
    public int getStringId( String s, boolean add );

    public String getString( int id );
}
