// Stand-in for the world engine: a world view that game code is handed.
package com.simsilica.mworld;

public interface World {
}
