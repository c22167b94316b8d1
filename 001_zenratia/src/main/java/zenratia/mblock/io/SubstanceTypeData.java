/*
 * Holds the substance names and moves them between object streams, resources and a text index.
 * load reads the format version long and then the object that store writes after it. update
 * appends names not yet present, and writeIndex lists each non-null name with its position, which
 * is its id.
 */
package zenratia.mblock.io;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The substance type names saved to disk as object data.  A name's position
 *  in the array is its substance id (0 is "no substance" and stays null), so
 *  updates only append.
 */
public class SubstanceTypeData implements UpdateableData<SubstanceTypeData>, Serializable {

    private static final long serialVersionUID = 42;

    /**
     *  The version of the stored format, written as a long at the front
     *  of the stream.
     */
    public final static long formatVersion = 1;

    static Logger log = LoggerFactory.getLogger(SubstanceTypeData.class);

    public String[] names;

    public SubstanceTypeData() {
    }

    public SubstanceTypeData( String[] names ) {
        this.names = names;
    }

    /**
     *  Appends the update's names that this data lacks.  Returns true if
     *  anything was added.
     */
    @Override
    public boolean update( SubstanceTypeData update ) {
        // Example: with names [null, dirt, sand] and update [null, sand, stone, stone], the null
        // and sand are skipped and the first stone is appended. The second stone is then found by
        // contains, giving [null, dirt, sand, stone] and a result of true.
        List<String> newNames = new ArrayList<>(Arrays.asList(names));
        for( String name : update.names ) {
            // contains compares with String.equals, so names match case-sensitively and an
            // existing name never moves.
            if( name != null && !newNames.contains(name) ) {
                log.info("New substance:" + name);
                newNames.add(name);
            }
        }
        // Names are only ever appended, so an unchanged size means nothing was added, and names
        // keeps its old array.
        if( newNames.size() == names.length )
            return false;
        names = newNames.toArray(new String[0]);
        return true;
    }

    public static SubstanceTypeData load( InputStream rawIn ) throws IOException {
        // Closing the ObjectInputStream also closes rawIn; the version long is read before the
        // object to match store.
        try( ObjectInputStream in = new ObjectInputStream(rawIn) ) {
            long version = in.readLong();
            log.info("version:" + version);
            return (SubstanceTypeData)in.readObject();
        } catch( ClassNotFoundException e ) {
            throw new IOException("Error resolving substance types", e);
        }
    }

    public static SubstanceTypeData load( String resource ) throws IOException {
        URL u = SubstanceTypeData.class.getResource(resource);
        if( u == null ) {
            // A missing resource gives null, which leaves the choice of fallback to the caller.
            return null;
        }
        return load(u.openStream());
    }

    public static void store( SubstanceTypeData data, OutputStream rawOut ) throws IOException {
        try( ObjectOutputStream out = new ObjectOutputStream(rawOut) ) {
            out.writeLong(formatVersion);
            out.writeObject(data);
        }
    }

    public void writeIndex( File f ) throws IOException {
        FileOutputStream fOut = new FileOutputStream(f);
        try( PrintWriter out = new PrintWriter(new OutputStreamWriter(fOut, Charsets.UTF_8)) ) {
            // Each line after the header is the bracketed id and then the name; slot 0 and any
            // other null slots are skipped.
            out.println("# Generated:" + String.format("%1$tF %1$tT", new Date()));
            for( int i = 0; i < names.length; i++ ) {
                if( names[i] != null ) {
                    out.println("[" + i + "] " + names[i]);
                }
            }
        }
    }
}
