// Stand-in for the body-position library: marks an entity as a large object.
package com.simsilica.bpos;

import com.simsilica.es.EntityComponent;

public class LargeObject implements EntityComponent {

    public LargeObject() {
    }

    @Override
    public String toString() {
        return "LargeObject[]";
    }
}
