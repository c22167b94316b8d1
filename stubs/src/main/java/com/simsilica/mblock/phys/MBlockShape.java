// Stand-in for the block physics engine: the collision shape type of a body.
package com.simsilica.mblock.phys;

public class MBlockShape {
}
