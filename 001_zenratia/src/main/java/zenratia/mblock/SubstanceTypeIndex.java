package zenratia.mblock;

import java.util.HashMap;
import java.util.Map;

import zenratia.mblock.io.SubstanceTypeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The index of all substance types currently known: name to substance id.
 */
public class SubstanceTypeIndex {

    static Logger log = LoggerFactory.getLogger(SubstanceTypeIndex.class);

    private static String[] names;
    private static Map<String,Integer> ids = new HashMap<>();

    private SubstanceTypeIndex() {
    }

    /**
     *  Throws an IllegalStateException if the index is already initialized.
     */
    public static void initialize( SubstanceTypeData data ) {
        log.info("initialize(size:" + data.names.length + ")");
        if( names != null )
            throw new IllegalStateException("SubstanceTypeIndex is already initialized");
        names = data.names;
        for( int i = 0; i < names.length; i++ ) {
            if( names[i] != null ) {
                ids.put(names[i], i);
            }
        }
    }

    public static void reset() {
        names = null;
        ids.clear();
    }

    /**
     *  Returns the substance id of the name, or -1 if it is unknown.
     */
    public static int findId( String name ) {
        return ids.getOrDefault(name, -1);
    }
}
