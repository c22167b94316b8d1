// Stand-in for the block engine: keeps a world's copy of a data set up to date with the global one.
package com.simsilica.mblock.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DataUpdater<T extends UpdateableData<T>> {

    private final File worldCopy;
    private T data;

    public DataUpdater( File worldCopy ) {
        this.worldCopy = worldCopy;
    }

    public abstract T read( InputStream in ) throws IOException;

    public abstract void write( T data, OutputStream out ) throws IOException;

    /**
     * Reads the world copy and merges global into it, or takes global when there is no copy yet.
     * The copy is rewritten when it changed, and the result says whether it did.
     */
    public boolean update( T global ) throws IOException {
        boolean changed;
        if( worldCopy.exists() ) {
            try( InputStream in = new BufferedInputStream(new FileInputStream(worldCopy)) ) {
                data = read(in);
            }
            changed = data.update(global);
        } else {
            data = global;
            changed = true;
        }
        if( changed ) {
            try( OutputStream out = new BufferedOutputStream(new FileOutputStream(worldCopy)) ) {
                write(data, out);
            }
        }
        return changed;
    }

    public T getData() {
        return data;
    }
}
