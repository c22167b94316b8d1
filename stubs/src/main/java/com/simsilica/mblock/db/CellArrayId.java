// Stand-in for the block engine: the id of a stored CellArray.
package com.simsilica.mblock.db;

import java.io.Serializable;

public class CellArrayId implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private CellArrayId() {
    }

    public CellArrayId( long id ) {
        this.id = id;
    }

    /**
     * Parses the form toIdString() writes.
     */
    public static CellArrayId fromString( String s ) {
        return new CellArrayId(Long.parseLong(s));
    }

    public long getId() {
        return id;
    }

    public String toIdString() {
        return Long.toString(id);
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof CellArrayId && ((CellArrayId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "CellArrayId[" + id + "]";
    }
}
