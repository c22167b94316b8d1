package zenratia.fabric;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Collection;

import zenratia.fabric.io.FabricTypeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The index of all fabric types currently known.
 */
public class FabricTypeIndex {

    static Logger log = LoggerFactory.getLogger(FabricTypeIndex.class);

    private static FabricType[] types;

    // Fabric name -> its types, one per variation, in data order.
    private static Multimap<String,FabricType> variationIndex = MultimapBuilder.treeKeys().arrayListValues().build();

    private FabricTypeIndex() {
    }

    /**
     *  Initializes the index from loaded data.  Throws an IllegalStateException
     *  if the index is already initialized.
     */
    public static void initialize( FabricTypeData data ) {
        log.info("initialize(size:" + data.types.length + ")");
        if( types != null )
            throw new IllegalStateException("FabricTypeIndex is already initialized");
        types = data.types;
        for( FabricType type : types ) {
            if( type != null ) {
                variationIndex.put(type.getName(), type);
            }
        }
    }

    public static void reset() {
        types = null;
        variationIndex.clear();
    }

    /**
     *  Returns every variation of the named fabric; empty for an unknown name.
     */
    public static Collection<FabricType> getVariations( String fabricName ) {
        return variationIndex.get(fabricName);
    }
}
