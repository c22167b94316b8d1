// Stand-in for the object-action library: an action that an object type can run.
package com.simsilica.action;

@FunctionalInterface
public interface Action<A, I> {

    public Object run( ActionEnvironment<A, I> env, I target, Object... args );
}
