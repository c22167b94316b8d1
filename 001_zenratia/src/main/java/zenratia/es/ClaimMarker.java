/*
 * Entity component that links an entity to the claim entity it lies in, together with a marker
 * type stored as a string-index id. create resolves or registers the type name, while getTypeName
 * and toString(EntityData) turn the id back into text. filter selects all markers that belong to
 * one claim.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Marks an area or cell as being inside a claim.
 *
 */
public class ClaimMarker implements EntityComponent, PersistentComponent {

    static Logger log = LoggerFactory.getLogger(ClaimMarker.class);
    
    private EntityId claim;
    /**
     * -1 means no type; getTypeName then returns null without consulting the string index.
     */
    private int typeId;
    
    private ClaimMarker() {
    }   
    
    public ClaimMarker( EntityId claim, int typeId ) {
        this.claim = claim;
        this.typeId = typeId;         
    }

    public static ComponentFilter<ClaimMarker> filter( EntityId claim ) {
        return Filters.fieldEquals(ClaimMarker.class, "claim", claim);
    }
    
    public static ClaimMarker create( EntityId claim, String typeName, EntityData ed ) {
        // Looks the name up first and registers it only when the id is negative, so an existing
        // name keeps its id.
        int id = ed.getStrings().getStringId(typeName, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(typeName, true);   
        }
        return new ClaimMarker(claim, id);
    }

    public EntityId getClaim() {
        return claim;
    }
    
    public int getTypeId() {
        return typeId;
    }
    
    public String getTypeName( EntityData ed ) {
        if( typeId == -1 ) {
            return null;
        }
        return ed.getStrings().getString(typeId);
    }
    
    @Override
    public String toString() {
        return toString(null);
    }

    public String toString( EntityData ed ) {
        // Without entity data the numeric id is printed, and toString() always takes this path;
        // with entity data the type name is printed instead.
        String s = ed == null ? String.valueOf(typeId) : getTypeName(ed);
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("claim", claim)
                .add("typeId", s)
                .toString();
    }
      
}
