/*
 * Holds the shape array, the bad shape index and the per-transform name tables, and persists them
 * through Java object serialization. Streams carry a leading long format version, so load can also
 * read the older layout of a bare shape array followed by an int. update merges another data set
 * into this one by shape full name, keeping existing positions and appending new shapes.
 * writeIndex dumps a readable index-to-name listing.
 */
package zenratia.fabric.io;

import com.google.common.base.Charsets;
import com.simsilica.mblock.io.UpdateableData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import zenratia.fabric.SwatchName;
import zenratia.fabric.SwatchShape;
import zenratia.fabric.Transform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The shapes index saved to disk as object data.
 */
public class SwatchShapeData implements UpdateableData<SwatchShapeData>, Serializable {
 
    /**
     * Pins the serialized class identity so stored files stay readable as long as the fields keep
     * compatible types.
     */
    private static final long serialVersionUID = 42;
 
    /**
     *  The version of the stored format, written as a long at the front
     *  of the stream.
     */
    public final static long formatVersion = 43;
 
    static Logger log = LoggerFactory.getLogger(SwatchShapeData.class);                                                    
 
    /**
     * Position in shapes of the fallback shape; -1 after update when the update's bad shape cannot
     * be found in the merged list.
     */
    public int badShapeIndex;
    public SwatchShape[] shapes;
    /**
     * Keyed by transform, then by swatch name, giving the ordered list of names that transform
     * cycles through.
     */
    public Map<Transform, Map<SwatchName, List<SwatchName>>> transforms;
 
    public SwatchShapeData() {
    }
 
    public SwatchShapeData( SwatchShape[] shapes, int badShapeIndex, 
                            Map<Transform, Map<SwatchName, List<SwatchName>>> transforms ) {
        this.shapes = shapes;
        this.badShapeIndex = badShapeIndex;
        this.transforms = transforms;
    }
 
    /**
     * Returns false with nothing changed when the shape lists match element by element and the
     * transforms are equal; otherwise merges and returns true.
     */
    @Override
    public boolean update( SwatchShapeData update ) {
        // Check for shapes equality
        if( Arrays.asList(shapes).equals(Arrays.asList(update.shapes)) && Objects.equals(transforms, update.transforms) )
            return false;
         
        // Bad shapes are compared by full name rather than by index, because the two arrays may
        // order their shapes differently.
        String updateBadShape = null;
        if( update.badShapeIndex >= 0 && update.badShapeIndex < update.shapes.length ) {
            SwatchShape bt = update.shapes[update.badShapeIndex];
            updateBadShape = bt != null ? bt.getFullName() : null;
        }

        String badShape = null;
        if( badShapeIndex >= 0 && badShapeIndex < shapes.length ) {
            SwatchShape bt = shapes[badShapeIndex];
            badShape = bt != null ? bt.getFullName() : null;
        }

        // Index the existing shapes by full name
        Map<String,SwatchShape> index = new HashMap<>();
        // Maps full name to shape so each update entry can be matched to the shape it replaces.
        for( SwatchShape shape : shapes ) {
            if( shape != null )
                index.put( shape.getFullName(), shape );
        }
         
        // Existing shapes keep their positions, so indexes already handed out stay valid; only new
        // names are appended. Example: current [A, B], update [B2, C] where B2 has B's name but
        // differs, giving [A, B2, C].
        List<SwatchShape> newShapes = new ArrayList<>(Arrays.asList(shapes));
        for( SwatchShape shape : update.shapes ) {
            if( shape == null )
                continue;
             
            SwatchShape existing = index.get(shape.getFullName());
            if(  existing == null ) {
                // New, just add it to the end
                log.info("New shape:" + shape.getFullName());
                newShapes.add(shape);
                index.put( shape.getFullName(), shape );
            } else if( !Objects.equals(shape, existing) ) {
                log.info("Replacing:" + existing.getFullName());
                // indexOf searches with equals, so this finds the slot holding the shape recorded
                // in the name index.
                int i = newShapes.indexOf(existing);
                if( i < 0 ) {
                    throw new RuntimeException("Data format error: existing shape not found in shape list, shape:" + existing.getFullName() );
                }
                newShapes.set(i, shape);
                // Refreshing the name index keeps the bad shape lookup below pointed at the
                // replacement.
                index.put( shape.getFullName(), shape );
            }
        }
        
        // Only changes the index when the named bad shape differs; otherwise the old index still
        // points at the same name.
        if( !Objects.equals( badShape, updateBadShape ) ) {
            // Point at the update's bad shape
            log.info("Updating bad shape index, old shape:" + badShape + " new shape:" + updateBadShape);
            SwatchShape bad = updateBadShape == null ? null : index.get(updateBadShape);
            // Looked up in the merged list, so the index reflects any appended or replaced shapes.
            badShapeIndex = newShapes.indexOf(bad);
            log.info("New bad shape index:" + badShapeIndex);
        }
         
        shapes = newShapes.toArray(new SwatchShape[0]);
        
        // Merge the transforms
        if( update.transforms != null ) {
            if( transforms != null ) {
                // Per transform, putAll lets the update's entries overwrite same-named entries
                // while keeping the rest; this mutates the existing map in place.
                for( Transform xform : update.transforms.keySet() ) {
                    Map<SwatchName, List<SwatchName>> values = update.transforms.get(xform);
                    Map<SwatchName, List<SwatchName>> existing = transforms.get(xform);
                    if( existing != null ) {
                        existing.putAll(values);
                    } else {
                        transforms.put(xform, values);
                    }
                }
            } else {
                transforms = update.transforms;
            }
            log.info("Latest transforms:" + transforms);
        }
         
        return true;
    }
 
    public static SwatchShapeData load( InputStream rawIn ) throws IOException {        
        // Both the ObjectInputStream and the caller's stream are closed when loading ends, whether
        // or not it succeeds.
        try( rawIn; ObjectInputStream in = new ObjectInputStream(rawIn) ) {
            SwatchShapeData result = new SwatchShapeData();
             
            long version = in.readLong();
            log.info("version:" + version);
 
            // Streams older than format 43 carry no transforms, so result.transforms stays null
            // for them.
            if( version < 43 ) {
                // Older versions wrote the shapes array followed by the
                // bad shape index.
                try {
                    result.shapes = (SwatchShape[])in.readObject();
                } catch( ClassNotFoundException e ) {
                    throw new IOException("Error resolving shapes", e);
                }
                result.badShapeIndex = in.readInt();
            } else {
                try {
                    // Format 43 and later stores the whole object after the version, which is how
                    // store writes it.
                    result = (SwatchShapeData)in.readObject();
                } catch( ClassNotFoundException e ) {
                    throw new IOException("Error resolving shapes", e);
                }
            }
            return result;
        }                
    }
    
    /**
     * Resolved through Class.getResource, so a name without a leading slash is relative to this
     * package; returns null if the resource is absent.
     */
    public static SwatchShapeData load( String resource ) throws IOException {                
        URL u = SwatchShapeData.class.getResource(resource);
        if( u == null ) {
            return null;
        }
        return load(u.openStream());
    }
 
    /**
     * Returns null rather than throwing when the file does not exist.
     */
    public static SwatchShapeData load( File f ) throws IOException {                
        if( !f.exists() )
            return null;
        return load(new FileInputStream(f));
    }
    
    /**
     * Wraps IOException in an unchecked exception, since the byte source itself cannot fail to
     * read.
     */
    public static SwatchShapeData fromBytes( byte[] bytes ) {
        try( ByteArrayInputStream in = new ByteArrayInputStream(bytes) ) {
            return load( in );
        } catch( IOException e ) {
            throw new RuntimeException( "Error converting bytes to SwatchShapeData", e );
        }
    }
     
    public static void store( SwatchShapeData data, File f ) throws IOException {
        store( data, new FileOutputStream(f) );
    }
    
    public static void store( SwatchShapeData data, OutputStream rawOut ) throws IOException {
        // Closing the ObjectOutputStream also closes the caller's stream, including the file
        // stream opened by store(File).
        try( ObjectOutputStream out = new ObjectOutputStream(rawOut) ) {
            out.writeLong( formatVersion );
            out.writeObject( data );
        }    
    }
    
    public static byte[] toBytes( SwatchShapeData data ) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            store( data, bos );
            bos.close();
            return bos.toByteArray();            
        } catch( IOException e ) {
            throw new RuntimeException( "Error converting SwatchShapeData to bytes", e );
        }       
    }
     
    public void writeIndex( File f ) throws IOException {
        FileOutputStream fOut = new FileOutputStream(f);
        try( PrintWriter out = new PrintWriter(new OutputStreamWriter(fOut, Charsets.UTF_8)) ) {
            // The first line holds a generation timestamp in date and time format, prefixed with a
            // hash.
            out.println("# Generated:" + String.format("%1$tF %1$tT", new Date()));
            for( int i = 0; i < shapes.length; i++ ) {
                SwatchShape shape = shapes[i];
                // Null slots are skipped, so gaps in the bracketed numbers mark empty array
                // positions.
                if( shape != null ) {
                    out.println("[" + i + "] " + shape.getFullName() );
                }
            }
        }
    } 
}
