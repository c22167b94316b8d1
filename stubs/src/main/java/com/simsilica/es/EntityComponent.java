// Stand-in for the entity-system library: marks a component value.
package com.simsilica.es;

public interface EntityComponent {
}
