// Stand-in for the physics engine: an array-backed list that is cheap to iterate.
package com.simsilica.mphys;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class DynArray<T> {

    private final Class<T> type;
    private final List<T> list = new ArrayList<>();
    private T[] array;

    public DynArray( Class<T> type ) {
        this.type = type;
    }

    public void add( T value ) {
        list.add(value);
        array = null;
    }

    public boolean remove( T value ) {
        array = null;
        return list.remove(value);
    }

    public int size() {
        return list.size();
    }

    /**
     * A snapshot of the elements, with the element class as its runtime type.
     */
    @SuppressWarnings("unchecked")
    public T[] getArray() {
        if( array == null ) {
            array = list.toArray((T[])Array.newInstance(type, list.size()));
        }
        return array;
    }
}
