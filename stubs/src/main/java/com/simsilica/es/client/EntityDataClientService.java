// Stand-in for the entity-system library: the client's read-only view of the server's entity data.
package com.simsilica.es.client;

import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.jme3.network.service.rmi.RmiClientService;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.StringIndex;
import com.simsilica.es.server.EntityDataHostedService;
import com.simsilica.es.server.RemoteEntityData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The returned EntityData reads from the server on each call: getStrings(), getComponent() and
 * findEntities() with no filter or a field filter. Other methods throw
 * UnsupportedOperationException.
 */
public class EntityDataClientService extends AbstractClientService {

    private RmiClientService rmi;
    private final StringIndex strings = new StringIndex() {
        @Override
        public int getStringId( String s, boolean add ) {
            return remote().getStringId(s, add);
        }

        @Override
        public String getString( int id ) {
            return remote().getString(id);
        }
    };
    /**
     * Only getStrings, getComponent and findEntities reach the server in this stub. The library's
     * client view also serves entity sets that the server keeps up to date; those calls throw
     * here.
     */
    private final EntityData ed = (EntityData)Proxy.newProxyInstance(EntityData.class.getClassLoader(),
            new Class<?>[] {EntityData.class}, (proxy, method, args) -> {
                switch( method.getName() ) {
                    case "getStrings":
                        return strings;
                    case "getComponent":
                        return remote().getComponent((EntityId)args[0], ((Class<?>)args[1]).getName());
                    case "findEntities":
                        Filters.FieldFilter<?> f = (Filters.FieldFilter<?>)args[0];
                        List<String> types = new ArrayList<>();
                        for( Class<?> type : (Class<?>[])args[1] ) {
                            types.add(type.getName());
                        }
                        return remote().findEntities(f == null ? null : f.getComponentType().getName(),
                                                     f == null ? null : f.getField(), f == null ? null : f.getValue(), types);
                    default:
                        throw new UnsupportedOperationException("Clients only read the entity data, not:" + method.getName());
                }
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

    private RemoteEntityData remote() {
        RemoteEntityData result = rmi.getRemoteObject(RemoteEntityData.class);
        if( result == null ) {
            throw new IllegalStateException("The server has not shared its entity data yet");
        }
        return result;
    }
}
