// Stand-in for the entity-system library: one component set or removed.
package com.simsilica.es;

public class EntityChange {

    private final EntityId entityId;
    private final Class<? extends EntityComponent> type;
    private final EntityComponent component;

    /**
     * The component is null when it was removed.
     */
    public EntityChange( EntityId entityId, Class<? extends EntityComponent> type, EntityComponent component ) {
        this.entityId = entityId;
        this.type = type;
        this.component = component;
    }

    public EntityId getEntityId() {
        return entityId;
    }

    public Class<? extends EntityComponent> getComponentType() {
        return type;
    }

    public EntityComponent getComponent() {
        return component;
    }

    @Override
    public String toString() {
        return "EntityChange[" + entityId + ", " + type.getSimpleName() + ", " + component + "]";
    }
}
