// Stand-in for the entity-system library: a test on the component of one type.
package com.simsilica.es;

public interface ComponentFilter<T extends EntityComponent> {

    public Class<T> getComponentType();

    public boolean evaluate( EntityComponent c );
}
