/*
 * Holds the full list of fabric types and moves it between object streams, resources and a text
 * index. load reads the format version long and then the object that store writes after it. update
 * merges a newer set into this one by full name, and writeIndex lists each non-null type with its
 * array position. Because positions are ids, update only sets existing slots or appends new ones.
 */
package zenratia.fabric.io;

import com.google.common.base.Charsets;
import com.simsilica.mblock.io.UpdateableData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import zenratia.fabric.FabricType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The fabric types saved to disk as object data.  A type's position in
 *  the array is its id, so updates only replace or append.
 */
public class FabricTypeData implements UpdateableData<FabricTypeData>, Serializable {

    private static final long serialVersionUID = 42;

    /**
     *  The version of the stored format, written as a long at the front
     *  of the stream.
     */
    public final static long formatVersion = 1;

    static Logger log = LoggerFactory.getLogger(FabricTypeData.class);

    /**
     * Slots may be null; update, indexOf and writeIndex all skip null entries.
     */
    public FabricType[] types;

    public FabricTypeData() {
    }

    public FabricTypeData( FabricType[] types ) {
        this.types = types;
    }

    /**
     *  Replaces the types whose full name matches one in the update but that
     *  differ from it, and appends the update's new types.  Types the update
     *  lacks are kept.  Returns true if anything changed.
     */
    @Override
    public boolean update( FabricTypeData update ) {
        // update works on a copy, so types is only swapped at the end. Example: with types [A, B]
        // and update [null, B2, C], where B2 has B's full name but differs from it, the null is
        // skipped, B2 replaces B at index 1 and C is appended at index 2. The result is [A, B2, C]
        // and the method returns true.
        List<FabricType> newTypes = new ArrayList<>(Arrays.asList(types));
        boolean changed = false;
        for( FabricType type : update.types ) {
            if( type == null )
                continue;
            int i = indexOf(newTypes, type.getFullName());
            if( i < 0 ) {
                log.info("New fabric:" + type.getFullName());
                newTypes.add(type);
                changed = true;
            } else if( !Objects.equals(type, newTypes.get(i)) ) {
                log.info("Replacing:" + type.getFullName());
                newTypes.set(i, type);
                changed = true;
            }
        }
        types = newTypes.toArray(new FabricType[0]);
        return changed;
    }

    /**
     * Linear scan that returns the first non-null entry with that full name, or -1.
     */
    private static int indexOf( List<FabricType> list, String fullName ) {
        for( int i = 0; i < list.size(); i++ ) {
            if( list.get(i) != null && list.get(i).getFullName().equals(fullName) )
                return i;
        }
        return -1;
    }

    public static FabricTypeData load( InputStream rawIn ) throws IOException {
        // Closing the ObjectInputStream also closes rawIn. The version long must be read first
        // because store writes it ahead of the object.
        try( ObjectInputStream in = new ObjectInputStream(rawIn) ) {
            long version = in.readLong();
            log.info("version:" + version);
            return (FabricTypeData)in.readObject();
        } catch( ClassNotFoundException e ) {
            throw new IOException("Error resolving fabric types", e);
        }
    }

    public static FabricTypeData load( String resource ) throws IOException {
        URL u = FabricTypeData.class.getResource(resource);
        if( u == null ) {
            // A missing resource gives null rather than an exception, which leaves the fallback to
            // the caller.
            return null;
        }
        return load(u.openStream());
    }

    public static void store( FabricTypeData data, OutputStream rawOut ) throws IOException {
        try( ObjectOutputStream out = new ObjectOutputStream(rawOut) ) {
            out.writeLong(formatVersion);
            out.writeObject(data);
        }
    }

    public void writeIndex( File f ) throws IOException {
        FileOutputStream fOut = new FileOutputStream(f);
        try( PrintWriter out = new PrintWriter(new OutputStreamWriter(fOut, Charsets.UTF_8)) ) {
            // The header carries a year-month-day hour:minute:second timestamp. Each following
            // line is the bracketed array index and then the full name, and null slots leave gaps
            // in the numbering.
            out.println("# Generated:" + String.format("%1$tF %1$tT", new Date()));
            for( int i = 0; i < types.length; i++ ) {
                if( types[i] != null ) {
                    out.println("[" + i + "] " + types[i].getFullName());
                }
            }
        }
    }
}
