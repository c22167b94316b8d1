// Stand-in for the entity-system library: what a client reads of the server's entity data over RMI.
package com.simsilica.es.server;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.StringIndex;

import java.util.List;
import java.util.Set;

/**
 * Types go by class name; a filter by its parts (null filterType for none).
 */
public interface RemoteEntityData extends StringIndex {

    public EntityComponent getComponent( EntityId id, String type );

    public Set<EntityId> findEntities( String filterType, String field, Object value, List<String> types );
}
