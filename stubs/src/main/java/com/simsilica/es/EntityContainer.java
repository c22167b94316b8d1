// Stand-in for the entity-system library: keeps one object per entity that matches, updated on update().
package com.simsilica.es;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the entities that have all of the types and pass the filter. Changes are collected
 * from the entity data's listener on any thread and applied on the thread that calls update().
 */
public abstract class EntityContainer<T> {

    private final EntityData ed;
    private final Class<? extends EntityComponent>[] types;
    private final Map<EntityId, Entity> entities = new LinkedHashMap<>();
    private final Map<EntityId, T> objects = new LinkedHashMap<>();
    private final Set<EntityId> dirty = ConcurrentHashMap.newKeySet();
    private final EntityComponentListener listener = this::componentChange;
    private volatile ComponentFilter filter;
    private volatile boolean filterChanged;
    private T[] array;

    @SafeVarargs
    protected EntityContainer( EntityData ed, Class<? extends EntityComponent>... types ) {
        this.ed = ed;
        this.types = types;
    }

    /**
     * Takes effect on the next update(), or at start().
     */
    protected void setFilter( ComponentFilter filter ) {
        this.filter = filter;
        this.filterChanged = true;
    }

    /**
     * This stub casts the entity data to ObservableEntityData, so any other EntityData fails here
     * with a ClassCastException. Zay-ES's container instead reads an EntitySet from whatever
     * EntityData it is given.
     */
    public void start() {
        ((ObservableEntityData)ed).addEntityComponentListener(listener);
        filterChanged = false;
        for( EntityId id : ed.findEntities(filter, types) ) {
            apply(id);
        }
    }

    /**
     * Returns true when any object was added, updated or removed.
     */
    public boolean update() {
        Set<EntityId> check = new HashSet<>();
        if( filterChanged ) {
            filterChanged = false;
            check.addAll(entities.keySet());
            check.addAll(ed.findEntities(filter, types));
        }
        for( EntityId id : dirty ) {
            dirty.remove(id);
            check.add(id);
        }
        boolean changed = false;
        for( EntityId id : check ) {
            changed |= apply(id);
        }
        return changed;
    }

    public void stop() {
        ((ObservableEntityData)ed).removeEntityComponentListener(listener);
        for( Map.Entry<EntityId, T> e : objects.entrySet() ) {
            removeObject(e.getValue(), entities.get(e.getKey()));
        }
        objects.clear();
        entities.clear();
        dirty.clear();
        array = null;
    }

    public int size() {
        return objects.size();
    }

    @SuppressWarnings("unchecked")
    protected T[] getArray() {
        if( array == null ) {
            array = objects.values().toArray((T[])Array.newInstance(elementType(), objects.size()));
        }
        return array;
    }

    protected abstract T addObject( Entity e );

    protected abstract void updateObject( T object, Entity e );

    protected abstract void removeObject( T object, Entity e );

    private void componentChange( EntityChange change ) {
        ComponentFilter f = filter;
        if( Arrays.asList(types).contains(change.getComponentType())
            || (f != null && f.getComponentType() == change.getComponentType()) ) {
            dirty.add(change.getEntityId());
        }
    }

    private boolean apply( EntityId id ) {
        Entity current = ed.getEntity(id, types);
        boolean matches = !Arrays.asList(current.components).contains(null);
        if( matches && filter != null ) {
            EntityComponent c = ed.getComponent(id, filter.getComponentType());
            matches = c != null && filter.evaluate(c);
        }
        Entity existing = entities.get(id);
        if( matches && existing == null ) {
            entities.put(id, current);
            objects.put(id, addObject(current));
        } else if( matches ) {
            if( Arrays.equals(existing.components, current.components) ) {
                return false;
            }
            System.arraycopy(current.components, 0, existing.components, 0, types.length);
            updateObject(objects.get(id), existing);
        } else if( existing != null ) {
            entities.remove(id);
            removeObject(objects.remove(id), existing);
        } else {
            return false;
        }
        array = null;
        return true;
    }

    /**
     * The T of the subclass's declaration, so that getArray() can return a real T[].
     */
    private Class<?> elementType() {
        Class<?> c = getClass();
        while( c.getSuperclass() != EntityContainer.class ) {
            c = c.getSuperclass();
        }
        Type t = ((ParameterizedType)c.getGenericSuperclass()).getActualTypeArguments()[0];
        return t instanceof ParameterizedType ? (Class<?>)((ParameterizedType)t).getRawType() : (Class<?>)t;
    }
}
