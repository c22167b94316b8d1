// Stand-in for the entity-system library: entity data that reports component changes.
package com.simsilica.es;

public interface ObservableEntityData extends EntityData {

    public void addEntityComponentListener( EntityComponentListener l );

    public void removeEntityComponentListener( EntityComponentListener l );
}
