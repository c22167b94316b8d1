// Stand-in for the entity-system library: the id of an entity.
package com.simsilica.es;

import java.io.Serializable;

public final class EntityId implements Serializable, Comparable<EntityId> {

    private long id;

    private EntityId() {
    }

    public EntityId( long id ) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public int compareTo( EntityId other ) {
        return Long.compare(id, other.id);
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof EntityId && ((EntityId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "EntityId[" + id + "]";
    }
}
