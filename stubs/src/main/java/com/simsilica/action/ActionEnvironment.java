// Stand-in for the object-action library: runs named actions on objects for one activator.
package com.simsilica.action;

public class ActionEnvironment<A, I> {

    private final ObjectTypeRegistry<A, I> registry;
    private final A activator;

    public ActionEnvironment( ObjectTypeRegistry<A, I> registry, A activator ) {
        this.registry = registry;
        this.activator = activator;
    }

    public A getActivator() {
        return activator;
    }

    public Object runAction( I target, String name, Object... args ) {
        ObjectType<A, I> type = registry.getType(target);
        Action<A, I> action = type.findAction(name);
        if( action == null ) {
            throw new IllegalArgumentException("No action '" + name + "' for type " + type.getName() + " of:" + target);
        }
        return action.run(this, target, args);
    }
}
