// Stand-in for the object-action library: a named object type with its actions and type variables.
package com.simsilica.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectType<A, I> {

    private final String name;
    private final Map<String, Action<A, I>> actions = new ConcurrentHashMap<>();
    private final Map<String, Object> typeVars = new ConcurrentHashMap<>();

    ObjectType( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAction( String actionName, Action<A, I> action ) {
        actions.put(actionName, action);
    }

    public Action<A, I> findAction( String actionName ) {
        return actions.get(actionName);
    }

    @SuppressWarnings("unchecked")
    public <T> T getTypeVar( String varName, T defaultValue ) {
        Object value = typeVars.get(varName);
        return value == null ? defaultValue : (T)value;
    }

    public void setTypeVar( String varName, Object value ) {
        typeVars.put(varName, value);
    }

    @Override
    public String toString() {
        return "ObjectType[" + name + "]";
    }
}
