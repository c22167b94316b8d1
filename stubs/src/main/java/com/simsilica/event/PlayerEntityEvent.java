// Stand-in for the event library: a player's entity was created on a connection.
package com.simsilica.event;

import com.jme3.network.HostedConnection;
import com.simsilica.es.EntityId;

public class PlayerEntityEvent {

    public static final EventType<PlayerEntityEvent> playerEntityCreated = EventType.create("playerEntityCreated", PlayerEntityEvent.class);

    private final EntityId entityId;
    private final HostedConnection connection;

    public PlayerEntityEvent( EntityId entityId, HostedConnection connection ) {
        this.entityId = entityId;
        this.connection = connection;
    }

    public EntityId getEntityId() {
        return entityId;
    }

    public HostedConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "PlayerEntityEvent[" + entityId + ", " + connection + "]";
    }
}
