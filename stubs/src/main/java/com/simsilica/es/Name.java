// Stand-in for the entity-system library: the name of an entity.
package com.simsilica.es;

import com.google.common.base.MoreObjects;

public class Name implements EntityComponent, PersistentComponent {

    private String name;

    private Name() {
    }

    public Name( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                      .add("name", name)
                      .toString();
    }
}
