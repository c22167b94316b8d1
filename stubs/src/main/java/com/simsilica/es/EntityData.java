// Stand-in for the entity-system library: the entity store.
package com.simsilica.es;

import java.util.Set;

public interface EntityData {

    public StringIndex getStrings();

    public EntityId createEntity();

    public void removeEntity( EntityId id );

    public void setComponent( EntityId id, EntityComponent component );

    public void setComponents( EntityId id, EntityComponent... components );

    public <T extends EntityComponent> T getComponent( EntityId id, Class<T> type );

    public boolean removeComponent( EntityId id, Class<? extends EntityComponent> type );

    /**
     * Returns one entity that has all of the types and whose component of the filter's type
     * passes the filter (a null filter passes all), or null.
     */
    public EntityId findEntity( ComponentFilter filter, Class<? extends EntityComponent>... types );

    public Set<EntityId> findEntities( ComponentFilter filter, Class<? extends EntityComponent>... types );

    /**
     * Returns the entity with its current components of the types, null where it has none.
     */
    public Entity getEntity( EntityId id, Class<? extends EntityComponent>... types );

    public void close();
}
