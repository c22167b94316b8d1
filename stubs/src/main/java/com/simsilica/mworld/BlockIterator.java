// Stand-in for the world engine: ray traversal through blocks (the server does not pick).
package com.simsilica.mworld;

public class BlockIterator {

    /**
     * One block hit by a ray.
     */
    public static class Intersection {
    }
}
