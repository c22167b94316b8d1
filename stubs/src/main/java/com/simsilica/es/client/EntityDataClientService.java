// Stand-in for the entity-system library: the client's view of the server's entity data (its string index).
package com.simsilica.es.client;

import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.jme3.network.service.rmi.RmiClientService;
import com.simsilica.es.EntityData;
import com.simsilica.es.StringIndex;
import com.simsilica.es.server.EntityDataHostedService;

import java.lang.reflect.Proxy;

/**
 * Only getStrings() works on the returned EntityData: the other methods throw
 * UnsupportedOperationException. The strings are read from the server on each call.
 */
public class EntityDataClientService extends AbstractClientService {

    private RmiClientService rmi;
    private final StringIndex strings = new StringIndex() {
        @Override
        public int getStringId( String s, boolean add ) {
            return remoteStrings().getStringId(s, add);
        }

        @Override
        public String getString( int id ) {
            return remoteStrings().getString(id);
        }
    };
    private final EntityData ed = (EntityData)Proxy.newProxyInstance(EntityData.class.getClassLoader(),
            new Class<?>[] {EntityData.class}, (proxy, method, args) -> {
                if( method.getName().equals("getStrings") ) {
                    return strings;
                }
                throw new UnsupportedOperationException("Clients only read the string index, not:" + method.getName());
            });

    public EntityDataClientService() {
        EntityDataHostedService.registerSerializers();
    }

    public EntityData getEntityData() {
        return ed;
    }

    @Override
    protected void onInitialize( ClientServiceManager serviceManager ) {
        this.rmi = getService(RmiClientService.class);
        if( rmi == null ) {
            throw new RuntimeException(getClass().getSimpleName() + " requires an RMI service.");
        }
    }

    private StringIndex remoteStrings() {
        StringIndex result = rmi.getRemoteObject(StringIndex.class);
        if( result == null ) {
            throw new IllegalStateException("The server has not shared its string index yet");
        }
        return result;
    }
}
