// Stand-in for the entity-system library: an entity with its components of some types.
package com.simsilica.es;

import java.util.Arrays;

public class Entity {

    private final EntityId id;
    private final Class<?>[] types;
    final EntityComponent[] components;

    public Entity( EntityId id, Class<?>[] types, EntityComponent[] components ) {
        this.id = id;
        this.types = types;
        this.components = components;
    }

    public EntityId getId() {
        return id;
    }

    public <T extends EntityComponent> T get( Class<T> type ) {
        for( int i = 0; i < types.length; i++ ) {
            if( types[i] == type ) {
                return type.cast(components[i]);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Entity[" + id + ", " + Arrays.asList(components) + "]";
    }
}
