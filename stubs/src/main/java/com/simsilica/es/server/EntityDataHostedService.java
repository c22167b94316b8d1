// Stand-in for the entity-system library: shares the server's entity data with clients over RMI, read only.
package com.simsilica.es.server;

import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.FieldSerializer;
import com.jme3.network.service.AbstractHostedService;
import com.jme3.network.service.HostedServiceManager;
import com.jme3.network.service.rmi.RmiHostedService;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Add after the RmiHostedService and before the server starts (the constructor registers the
 * serializers, which the server sends to its clients when it starts).
 */
public class EntityDataHostedService extends AbstractHostedService {

    private final EntityData ed;

    public EntityDataHostedService( EntityData ed ) {
        this.ed = ed;
        registerSerializers();
    }

    /**
     * Registers the entity-system and maths classes that cross the network; does nothing for a
     * class already registered.
     */
    public static void registerSerializers() {
        for( Class<?> type : new Class<?>[] {EntityId.class, Name.class, CreatedBy.class, Vec3d.class, Vec3i.class, Quatd.class} ) {
            if( Serializer.getExactSerializerRegistration(type) == null ) {
                Serializer.registerClass(type, new FieldSerializer());
            }
        }
    }

    @Override
    protected void onInitialize( HostedServiceManager serviceManager ) {
        RmiHostedService rmi = getService(RmiHostedService.class);
        if( rmi == null ) {
            throw new RuntimeException(getClass().getSimpleName() + " requires an RMI service.");
        }
        // The stub shares one read-only object for all connections and answers single reads. The
        // library's hosted service also streams entity set changes to each client, which this stub
        // does not do.
        rmi.shareGlobal(new Reader(), RemoteEntityData.class);
    }

    private static Class<? extends EntityComponent> type( String name ) {
        try {
            return Class.forName(name).asSubclass(EntityComponent.class);
        } catch( ClassNotFoundException e ) {
            throw new IllegalArgumentException("Unknown component type:" + name, e);
        }
    }

    private class Reader implements RemoteEntityData {
        @Override
        public int getStringId( String s, boolean add ) {
            return ed.getStrings().getStringId(s, add);
        }

        @Override
        public String getString( int id ) {
            return ed.getStrings().getString(id);
        }

        @Override
        public EntityComponent getComponent( EntityId id, String type ) {
            return ed.getComponent(id, type(type));
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set<EntityId> findEntities( String filterType, String field, Object value, List<String> types ) {
            ComponentFilter filter = filterType == null ? null : Filters.fieldEquals(type(filterType), field, value);
            return new HashSet<>(ed.findEntities(filter, types.stream().map(t -> type(t)).toArray(Class[]::new)));
        }
    }
}
