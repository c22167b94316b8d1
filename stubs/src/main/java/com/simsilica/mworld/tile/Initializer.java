// Stand-in for the world engine: something that needs setting up before use.
package com.simsilica.mworld.tile;

public interface Initializer {

    public void initialize();
}
