/*
 * Entity component that ties an entity to a parent entity with a local offset, a rotation and a
 * named attachment point. Point names are stored as integer ids from the entity data's string
 * index. create and the filter helpers resolve or register a name first, while getAttachmentName
 * and toString(EntityData) turn an id back into text. The filters let queries find all attachments
 * at a given point name, or those with a given parent and point.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.PersistentComponent;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

import java.util.Objects;

/**
 *  Used to attach one object to another.
 *
 */
public class AttachedTo implements EntityComponent, PersistentComponent {

    private EntityId parent;
    private Vec3d offset;
    private Quatd rotation;
    /**
     * String-index id of the attachment point's name; -1 means no named point.
     */
    private int attachmentId;
    
    /**
     * Leaves parent, offset and rotation null and the id at 0, not at -1.
     */
    public AttachedTo() {
    }   
    
    /**
     * Attaches with a zero offset and a default-constructed rotation.
     */
    public AttachedTo( EntityId parent, int attachmentId ) {
        this(parent, new Vec3d(), new Quatd(), attachmentId);
    }
    
    /**
     * No named point: the id is -1, so getAttachmentName returns null for it.
     */
    public AttachedTo( EntityId parent, Vec3d offset, Quatd rotation ) {
        this(parent, offset, rotation, -1);
    }
    
    public AttachedTo( EntityId parent, Vec3d offset, Quatd rotation, int attachmentId ) {
        this.parent = parent;
        this.offset = offset;
        this.rotation = rotation;
        this.attachmentId = attachmentId;
    }

    public static AttachedTo create( EntityId parent, String attachmentName, EntityData ed ) {
        return create(parent, attachmentName, new Vec3d(), new Quatd(), ed);
    }
 
    public static AttachedTo create( EntityId parent, String attachmentName,
                                     Vec3d offset, Quatd rotation,
                                     EntityData ed ) { 
        // Looks the name up without adding it, and registers it only when missing (id below 0), so
        // a name that is already known keeps its id.
        int id = ed.getStrings().getStringId(attachmentName, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(attachmentName, true);   
        }
        return new AttachedTo(parent, offset, rotation, id);
    }

    /**
     * An unknown name is registered so the filter has a real id to match; queries with this filter
     * match that point on any parent.
     */
    public static ComponentFilter<AttachedTo> filter( String attachmentName, EntityData ed ) {
        int id = ed.getStrings().getStringId(attachmentName, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(attachmentName, true);   
        }
        return Filters.fieldEquals(AttachedTo.class, "attachmentId", id);
    }
    
    public static ComponentFilter<AttachedTo> filter( EntityId parent, String attachmentName, EntityData ed ) {
        int id = ed.getStrings().getStringId(attachmentName, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(attachmentName, true);   
        }
        return filter(parent, id);
    }

    /**
     * Both field tests must pass: the same parent entity and the same point id.
     */
    public static ComponentFilter<AttachedTo> filter( EntityId parent, int attachmentId ) {
        ComponentFilter<AttachedTo> filter1 = Filters.fieldEquals(AttachedTo.class, "parent", parent);
        ComponentFilter<AttachedTo> filter2 = Filters.fieldEquals(AttachedTo.class, "attachmentId", attachmentId);
        return Filters.and(AttachedTo.class, filter1, filter2);
    }
    
    public EntityId getParent() {
        return parent;
    }

    public int getAttachmentId() {
        return attachmentId;
    }
    
    /**
     * The -1 check keeps the no-point case out of the string-index lookup.
     */
    public String getAttachmentName( EntityData ed ) {
        if( attachmentId == -1 ) {
            return null;
        }
        return ed.getStrings().getString(attachmentId);
    }

    public Vec3d getOffset() {
        return offset;
    }
 
    public Quatd getRotation() {
        return rotation;
    }

    @Override   
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        AttachedTo other = (AttachedTo)o;
        
        if( !Objects.equals(this.parent, other.parent) ) {
            return false;
        }   
        if( !Objects.equals(this.offset, other.offset) ) {
            return false;
        }
        if( !Objects.equals(this.rotation, other.rotation) ) {
            return false;
        }
        // All four fields are compared, the same fields that hashCode combines.
        if( other.attachmentId != this.attachmentId ) {
            return false;
        }  
 
        return true;               
    }

    @Override   
    public int hashCode() {
        return Objects.hash(parent, offset, rotation, attachmentId);
    }

    @Override
    public String toString() {
        return toString(null);
    }
    
    /**
     * Without entity data the raw id is shown, e.g. 3; with entity data the name is shown, or null
     * when the id is -1.
     */
    public String toString( EntityData ed ) {
        String s = ed == null ? String.valueOf(attachmentId) : getAttachmentName(ed);
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("parent", parent)
                .add("offset", offset)
                .add("rotation", rotation)
                .add("attachmentId", s)
                .toString(); 
    }
 
}
