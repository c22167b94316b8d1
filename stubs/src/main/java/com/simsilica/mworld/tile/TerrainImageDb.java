// Stand-in for the world engine: stores each tile's terrain types (its byte[] image) under the tile root.
package com.simsilica.mworld.tile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class TerrainImageDb {

    private final File dir;

    public TerrainImageDb( File tileRoot ) {
        this.dir = new File(tileRoot, "terrain");
    }

    public TileFunction getSaveFunction() {
        return tile -> {
            byte[] types = tile.get(byte[].class);
            if( types == null ) {
                return;
            }
            dir.mkdirs();
            File file = new File(dir, tile.getTileId().getId() + "-" + tile.getResolution() + ".types");
            try {
                Files.write(file.toPath(), types);
            } catch( IOException e ) {
                throw new UncheckedIOException("Error storing:" + file, e);
            }
        };
    }
}
