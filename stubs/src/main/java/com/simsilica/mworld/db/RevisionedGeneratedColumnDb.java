// Stand-in for the world engine: generates columns on demand and keeps them in files, with a copy per revision.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.util.RevisionFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class RevisionedGeneratedColumnDb implements ColumnDb {

    private final Function<ColumnId, ColumnData> generator;
    private final Function<ColumnId, File> files;
    private final RevisionFiles revisions;
    private final Supplier<Long> revision;

    public RevisionedGeneratedColumnDb( Function<ColumnId, ColumnData> generator, Function<ColumnId, File> files,
                                        RevisionFiles revisions, Supplier<Long> revision ) {
        this.generator = generator;
        this.files = files;
        this.revisions = revisions;
        this.revision = revision;
    }

    @Override
    public synchronized ColumnData getColumn( ColumnId id ) {
        File file = files.apply(id);
        if( file.exists() ) {
            try( ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file))) ) {
                return (ColumnData)in.readObject();
            } catch( IOException | ClassNotFoundException e ) {
                throw new RuntimeException("Error reading column:" + id + " from:" + file, e);
            }
        }
        ColumnData result = generator.apply(id);
        store(id, result);
        return result;
    }

    @Override
    public synchronized void resetColumn( ColumnId id ) {
        store(id, generator.apply(id));
    }

    /**
     * Makes the stored revision current again; false when there is no such revision or it is
     * already current.
     */
    public synchronized boolean recoverColumn( ColumnId id, long rev ) {
        File file = files.apply(id);
        File old = revisions.getFile(file, rev);
        try {
            if( !old.exists() ) {
                return false;
            }
            byte[] bytes = Files.readAllBytes(old.toPath());
            if( file.exists() && Arrays.equals(bytes, Files.readAllBytes(file.toPath())) ) {
                return false;
            }
            Files.write(file.toPath(), bytes);
            return true;
        } catch( IOException e ) {
            throw new UncheckedIOException("Error recovering column:" + id, e);
        }
    }

    public List<Long> getRevisions( ColumnId id ) {
        return revisions.getRevisions(files.apply(id));
    }

    private void store( ColumnId id, ColumnData column ) {
        File file = files.apply(id);
        File copy = revisions.getFile(file, revision.get());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try( ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes)) ) {
                out.writeObject(column);
            }
            for( File f : new File[] { file, copy } ) {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), bytes.toByteArray());
            }
        } catch( IOException e ) {
            throw new UncheckedIOException("Error storing column:" + id, e);
        }
    }
}
