package zenratia.assembly.db;

import com.simsilica.mblock.CellArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import zenratia.assembly.io.SubassemblyProtocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps each subassembly in its own file, dir/&lt;id&gt;.sub. New ids continue after the highest
 * file found when the storage is opened.
 */
public class DefaultSubassemblyStorage implements SubassemblyStorage {

    static Logger log = LoggerFactory.getLogger(DefaultSubassemblyStorage.class);

    private static final String EXTENSION = ".sub";

    private final File dir;
    private long lastId;

    public DefaultSubassemblyStorage( File dir ) {
        this.dir = dir;
        String[] names = dir.list();
        if( names != null ) {
            for( String name : names ) {
                if( name.endsWith(EXTENSION) ) {
                    try {
                        lastId = Math.max(lastId, Long.parseLong(name.substring(0, name.length() - EXTENSION.length())));
                    } catch( NumberFormatException e ) {
                        log.warn("Ignoring file:" + name + " in:" + dir);
                    }
                }
            }
        }
    }

    @Override
    public synchronized long store( CellArray subassembly ) {
        long id = ++lastId;
        dir.mkdirs();
        try {
            Files.write(getFile(id).toPath(), SubassemblyProtocol.toBytes(subassembly));
        } catch( IOException e ) {
            throw new RuntimeException("Error storing subassembly:" + id + " in:" + dir, e);
        }
        return id;
    }

    @Override
    public CellArray load( long id ) {
        File f = getFile(id);
        if( !f.exists() ) {
            return null;
        }
        try {
            return SubassemblyProtocol.fromBytes(Files.readAllBytes(f.toPath()));
        } catch( IOException e ) {
            throw new RuntimeException("Error loading subassembly:" + id + " from:" + dir, e);
        }
    }

    private File getFile( long id ) {
        return new File(dir, id + EXTENSION);
    }
}
