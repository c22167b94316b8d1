/*
 * Holds one clothing article's id, names and two cell arrays while it is edited and saved. The id
 * and names travel as ordinary fields. Both arrays are transient, so the client service encodes
 * them to byte arrays and sends those beside this object.
 */
package zenratia.net;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.CellArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Contains a clothing article's data to be edited in 
 *  the mechanic's or tailor's editors.
 *
 */
public class ClothingData {

    static Logger log = LoggerFactory.getLogger(ClothingData.class);

    public EntityId clothingId;
    public String name;
    public String objectName;

    /**
     * Transient, so serialization leaves it out; GameSessionClientService.saveClothingData encodes
     * it with CellArrayProtocol instead.
     */
    public transient CellArray array;
    /**
     * Optional second array: when it is null, the client service sends an empty byte array in its
     * place.
     */
    public transient CellArray array2;

    public ClothingData() {
    }

    public ClothingData( EntityId clothingId, String name, 
               String objectName, 
               CellArray array, CellArray array2 ) {
        this.clothingId = clothingId;           
        this.name = name;
        this.objectName = objectName;  
        this.array = array;
        this.array2 = array2;
    }

    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
            .add("clothingId", clothingId)
            .add("name", name)
            .add("objectName", objectName)
            .add("array", array)
            .add("array2", array2)
            .toString();
    }
    
}
