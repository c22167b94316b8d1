// Stand-in for the entity-system library: in-memory entity data, safe to use from several threads.
package com.simsilica.es.base;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityComponentListener;
import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.es.PersistentComponent;
import com.simsilica.es.PersistentEntityData;
import com.simsilica.es.StringIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Changes are made under this object's lock; listeners are called after it is released, on the
 * changing thread.
 */
public class DefaultEntityData implements ObservableEntityData, PersistentEntityData {

    private final Map<Class<?>, Map<EntityId, EntityComponent>> components = new ConcurrentHashMap<>();
    private final List<EntityComponentListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Class<?>> persistentTypes = ConcurrentHashMap.newKeySet();
    private final Strings strings = new Strings();
    protected final AtomicLong lastEntityId = new AtomicLong();

    @Override
    public StringIndex getStrings() {
        return strings;
    }

    @Override
    public EntityId createEntity() {
        return new EntityId(lastEntityId.incrementAndGet());
    }

    @Override
    public void removeEntity( EntityId id ) {
        for( Map.Entry<Class<?>, Map<EntityId, EntityComponent>> e : components.entrySet() ) {
            if( e.getValue().containsKey(id) ) {
                removeComponent(id, e.getKey().asSubclass(EntityComponent.class));
            }
        }
    }

    @Override
    public void setComponent( EntityId id, EntityComponent component ) {
        synchronized( this ) {
            typeMap(component.getClass()).put(id, component);
            componentStored(id, component);
        }
        fire(new EntityChange(id, component.getClass(), component));
    }

    @Override
    public void setComponents( EntityId id, EntityComponent... components ) {
        for( EntityComponent c : components ) {
            setComponent(id, c);
        }
    }

    @Override
    public <T extends EntityComponent> T getComponent( EntityId id, Class<T> type ) {
        return type.cast(typeMap(type).get(id));
    }

    @Override
    public boolean removeComponent( EntityId id, Class<? extends EntityComponent> type ) {
        synchronized( this ) {
            if( typeMap(type).remove(id) == null ) {
                return false;
            }
            componentRemoved(id, type);
        }
        fire(new EntityChange(id, type, null));
        return true;
    }

    @Override
    public EntityId findEntity( ComponentFilter filter, Class<? extends EntityComponent>... types ) {
        Set<EntityId> result = find(filter, types, true);
        return result.isEmpty() ? null : result.iterator().next();
    }

    @Override
    public Set<EntityId> findEntities( ComponentFilter filter, Class<? extends EntityComponent>... types ) {
        return find(filter, types, false);
    }

    @Override
    public Entity getEntity( EntityId id, Class<? extends EntityComponent>... types ) {
        EntityComponent[] values = new EntityComponent[types.length];
        for( int i = 0; i < types.length; i++ ) {
            values[i] = getComponent(id, types[i]);
        }
        return new Entity(id, types, values);
    }

    @Override
    public void addEntityComponentListener( EntityComponentListener l ) {
        listeners.add(l);
    }

    @Override
    public void removeEntityComponentListener( EntityComponentListener l ) {
        listeners.remove(l);
    }

    @Override
    public void markPersistentType( Class<? extends EntityComponent> type ) {
        persistentTypes.add(type);
    }

    protected boolean isPersistent( Class<?> type ) {
        return PersistentComponent.class.isAssignableFrom(type) || persistentTypes.contains(type);
    }

    @Override
    public void close() {
    }

    /**
     * Called under the lock after a component is set.
     */
    protected void componentStored( EntityId id, EntityComponent component ) {
    }

    /**
     * Called under the lock after a component is removed.
     */
    protected void componentRemoved( EntityId id, Class<? extends EntityComponent> type ) {
    }

    /**
     * Called under the string index's lock after a string is added.
     */
    protected void stringAdded( int id, String s ) {
    }

    private Map<EntityId, EntityComponent> typeMap( Class<?> type ) {
        return components.computeIfAbsent(type, k -> new ConcurrentHashMap<>());
    }

    private Set<EntityId> find( ComponentFilter filter, Class<? extends EntityComponent>[] types, boolean first ) {
        Set<EntityId> result = new LinkedHashSet<>();
        if( filter == null && types.length == 0 ) {
            return result;
        }
        Class<?> scan = filter != null ? filter.getComponentType() : types[0];
        for( Map.Entry<EntityId, EntityComponent> e : typeMap(scan).entrySet() ) {
            if( matches(e.getKey(), filter, types) ) {
                result.add(e.getKey());
                if( first ) {
                    break;
                }
            }
        }
        return result;
    }

    private boolean matches( EntityId id, ComponentFilter filter, Class<? extends EntityComponent>[] types ) {
        for( Class<? extends EntityComponent> type : types ) {
            if( getComponent(id, type) == null ) {
                return false;
            }
        }
        if( filter == null ) {
            return true;
        }
        EntityComponent c = getComponent(id, filter.getComponentType());
        return c != null && filter.evaluate(c);
    }

    private void fire( EntityChange change ) {
        for( EntityComponentListener l : listeners ) {
            l.componentChange(change);
        }
    }

    private class Strings implements StringIndex {
        private final Map<String, Integer> ids = new HashMap<>();
        private final List<String> values = new ArrayList<>();

        @Override
        public synchronized int getStringId( String s, boolean add ) {
            Integer id = ids.get(s);
            if( id != null ) {
                return id;
            }
            if( !add ) {
                return -1;
            }
            values.add(s);
            ids.put(s, values.size() - 1);
            stringAdded(values.size() - 1, s);
            return values.size() - 1;
        }

        @Override
        public synchronized String getString( int id ) {
            return id >= 0 && id < values.size() ? values.get(id) : null;
        }
    }
}
