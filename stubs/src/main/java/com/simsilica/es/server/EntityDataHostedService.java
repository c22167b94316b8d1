// Stand-in for the entity-system library: shares the server's string index with clients over RMI.
package com.simsilica.es.server;

import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.FieldSerializer;
import com.jme3.network.service.AbstractHostedService;
import com.jme3.network.service.HostedServiceManager;
import com.jme3.network.service.rmi.RmiHostedService;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.es.StringIndex;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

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
        rmi.shareGlobal(ed.getStrings(), StringIndex.class);
    }
}
