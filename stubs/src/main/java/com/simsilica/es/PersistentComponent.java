// Stand-in for the entity-system library: marks a component that persistent entity data stores.
package com.simsilica.es;

public interface PersistentComponent {
}
