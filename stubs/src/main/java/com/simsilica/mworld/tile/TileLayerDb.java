// Stand-in for the world engine: keeps one layer object per tile in a file under the tile root.
package com.simsilica.mworld.tile;

import com.simsilica.mworld.TileId;
import com.simsilica.mworld.io.ObjectProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

public abstract class TileLayerDb<L> {

    private final File dir;
    private final Class<L> type;
    private final ObjectProtocol<L> protocol;
    private final Function<TileId, L> factory;

    protected TileLayerDb( File tileRoot, String name, Class<L> type, ObjectProtocol<L> protocol,
                           Function<TileId, L> factory ) {
        this.dir = new File(tileRoot, name);
        this.type = type;
        this.protocol = protocol;
        this.factory = factory;
    }

    public ObjectProtocol<L> getProtocol() {
        return protocol;
    }

    public void initialize() {
        dir.mkdirs();
    }

    /**
     * Nothing is pending: the save function writes at once.
     */
    public void terminate() {
    }

    private File getFile( Tile tile ) {
        return new File(dir, tile.getTileId().getId() + "-" + tile.getResolution() + ".layer");
    }

    /**
     * Puts the stored layer into the tile, or a new empty one when none is stored.
     */
    public TileFunction getLoadFunction() {
        return tile -> {
            if( tile.get(type) != null ) {
                return;
            }
            File file = getFile(tile);
            if( !file.exists() ) {
                tile.put(type, factory.apply(tile.getTileId()));
                return;
            }
            try( DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))) ) {
                tile.put(type, protocol.read(in));
            } catch( IOException e ) {
                throw new UncheckedIOException("Error reading:" + file, e);
            }
        };
    }

    public TileFunction getSaveFunction() {
        return tile -> {
            L layer = tile.get(type);
            if( layer == null ) {
                return;
            }
            File file = getFile(tile);
            dir.mkdirs();
            try( DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))) ) {
                protocol.write(layer, out);
            } catch( IOException e ) {
                throw new UncheckedIOException("Error writing:" + file, e);
            }
        };
    }
}
