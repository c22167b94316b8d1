package zenratia.mblock;

import zenratia.mblock.io.SubstanceTypeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The index of all substance types currently known: name to substance id.
 */
public class SubstanceTypeIndex {

    static Logger log = LoggerFactory.getLogger(SubstanceTypeIndex.class);

    private static String[] names;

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
    }

    public static void reset() {
        names = null;
    }
}
