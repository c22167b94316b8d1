// Stand-in for the entity-system library: the entity that created this one.
package com.simsilica.es;

import com.google.common.base.MoreObjects;

public class CreatedBy implements EntityComponent, PersistentComponent {

    private EntityId creatorId;

    private CreatedBy() {
    }

    public CreatedBy( EntityId creatorId ) {
        this.creatorId = creatorId;
    }

    public EntityId getCreatorId() {
        return creatorId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                      .add("creatorId", creatorId)
                      .toString();
    }
}
