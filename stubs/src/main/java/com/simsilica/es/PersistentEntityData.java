// Stand-in for the entity-system library: entity data that stores chosen component types.
package com.simsilica.es;

public interface PersistentEntityData extends EntityData {

    /**
     * Stores the type like a PersistentComponent.
     */
    public void markPersistentType( Class<? extends EntityComponent> type );
}
