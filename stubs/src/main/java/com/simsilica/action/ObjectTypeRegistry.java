// Stand-in for the object-action library: object types registered from Java, looked up by name or by object.
package com.simsilica.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ObjectTypeRegistry<A, I> {

    private final Function<I, String> typeOf;
    private final Map<String, ObjectType<A, I>> types = new ConcurrentHashMap<>();

    /**
     * typeOf gives an object's type name, or null when it has none.
     */
    public ObjectTypeRegistry( Function<I, String> typeOf ) {
        this.typeOf = typeOf;
    }

    /**
     * Returns the type of that name, creating it on first registration.
     */
    public ObjectType<A, I> registerType( String name ) {
        return types.computeIfAbsent(name, ObjectType::new);
    }

    /**
     * Null when no type of that name is registered.
     */
    public ObjectType<A, I> getType( String name ) {
        return types.get(name);
    }

    /**
     * Never null: an object whose type is unnamed or unregistered gets an empty type.
     */
    public ObjectType<A, I> getType( I id ) {
        String name = typeOf.apply(id);
        ObjectType<A, I> result = name == null ? null : types.get(name);
        return result != null ? result : new ObjectType<>(name);
    }

    public ActionEnvironment<A, I> createEnvironment( A activator ) {
        return new ActionEnvironment<>(this, activator);
    }
}
