// Stand-in for the world engine: cell arrays kept one per file, named by id, in a directory.
package com.simsilica.mworld.db;

import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mblock.db.CellArrayStorage;
import com.simsilica.mworld.io.CellArrayProtocol;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class DefaultCellArrayStorage implements CellArrayStorage {

    private static final String EXT = ".cells";

    private final File dir;
    private long lastId = -1;

    public DefaultCellArrayStorage( File dir ) {
        this.dir = dir;
    }

    private File getFile( CellArrayId id ) {
        return new File(dir, id.toIdString() + EXT);
    }

    @Override
    public CellArray apply( CellArrayId id ) {
        File file = getFile(id);
        if( !file.exists() ) {
            return null;
        }
        try {
            return CellArrayProtocol.fromBytes(Files.readAllBytes(file.toPath()));
        } catch( IOException e ) {
            throw new UncheckedIOException("Error reading:" + file, e);
        }
    }

    /**
     * New ids continue after the highest one in the directory.
     */
    @Override
    public synchronized CellArrayId store( CellArray array ) {
        if( lastId < 0 ) {
            dir.mkdirs();
            lastId = 0;
            for( String name : dir.list() ) {
                if( name.endsWith(EXT) ) {
                    String id = name.substring(0, name.length() - EXT.length());
                    lastId = Math.max(lastId, CellArrayId.fromString(id).getId());
                }
            }
        }
        CellArrayId id = new CellArrayId(++lastId);
        try {
            Files.write(getFile(id).toPath(), CellArrayProtocol.toBytes(array));
        } catch( IOException e ) {
            throw new UncheckedIOException("Error storing:" + id, e);
        }
        return id;
    }
}
