/*
 * Keeps whatever an actor holds attached to the actor's "hand.right" point, in step with the
 * actor's Holding component. A listener queues Holding changes, and update applies them in arrival
 * order. Each change first detaches whatever is currently attached to that hand. If the new
 * Holding has a target, that target is attached with an offset and rotation computed from its
 * object type variables and its scale. A removed Holding therefore only detaches.
 */
package zenratia.sim;

import com.simsilica.action.ObjectType;
import com.simsilica.action.ObjectTypeRegistry;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityComponentListener;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.es.AttachedTo;
import zenratia.es.ContainedIn;
import zenratia.es.Holding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(HoldingSystem.class);

    private EntityData ed;
    private ObjectTypeRegistry<Activator, EntityId> objectTypes;

    private EntityChangeObserver entityListener = new EntityChangeObserver();
    private ConcurrentLinkedQueue<EntityChange> changes = new ConcurrentLinkedQueue<EntityChange>();

    public HoldingSystem() {
    }

    @Override
    protected void initialize() {
        this.ed = getSystem( EntityData.class, true );
        this.objectTypes = getSystem( ObjectTypeRegistry.class );
    }

    @Override
    protected void terminate() {
    }

    @Override
    public void start() {
        // Watch for Holding changes with a component listener
        ((ObservableEntityData)ed).addEntityComponentListener(entityListener);
    }

    @Override
    public void update( SimTime time ) {
        EntityChange change = null;
        while( (change = changes.poll()) != null ) {
            // The component is null when Holding was removed, and updateHolding then only
            // detaches.
            Holding holding = (Holding)change.getComponent();
            updateHolding(change.getEntityId(), holding);
        }
    }

    @Override
    public void stop() {
        ((ObservableEntityData)ed).removeEntityComponentListener(entityListener);
    }

    /**
     * Finds the entity attached to this actor's "hand.right" and removes its AttachedTo. It logs
     * an error if the item is left without a ContainedIn, and returns the detached item or null.
     */
    protected EntityId cleanupHolding( EntityId entityId ) {
        log.info("cleanHolding(" + entityId + ")");
        EntityId item = ed.findEntity(AttachedTo.filter(entityId, "hand.right", ed));
        if( item == null ) {
            // Then nothing to do
            return item;
        }
        ed.removeComponent(item, AttachedTo.class);

        // Double-check to see if the item has lost all of its parenting
        ContainedIn in = ed.getComponent(item, ContainedIn.class);
        if( in == null ) {
            // Created an orphan.  For now, we'll just issue an error
            // and move on.
            log.error("Unheld/detached entity has no container and will disappear:" + item);
        }

        return item;
    }

    protected void updateHolding( EntityId entityId, Holding holding ) {
        log.info("updateHolding(" + entityId + ", " + holding + ")");

        // First make sure whatever was being held is no longer if
        // we've changed targets
        cleanupHolding(entityId);

        // Detachment has already happened, so an empty hand needs no further work.
        if( holding == null || holding.getTarget() == null )
            return;

        // Then attach the new target
        EntityId actor = entityId;
        EntityId item = holding.getTarget();

        ObjectType<Activator, EntityId> type = objectTypes.getType(item);
        Vec3d handlePos;
        Quatd handleRot;
        // Items without an object type are held at the hand point with no offset and no extra
        // rotation.
        if( type == null ) {
            handlePos = new Vec3d();
            handleRot = new Quatd();
        } else {
            handlePos = type.getTypeVar("handleLocation", new Vec3d());
            handleRot = type.getTypeVar("handleRotation", new Quatd());
        }

        // A base quarter turn, half pi radians, about the y axis, which is then combined with the
        // item's own handle rotation.
        Quatd rot = new Quatd().fromAngles(0, Math.PI/2, 0);
        ShapeInfo shape = ed.getComponent(item, ShapeInfo.class);
        double itemScale = 1;
        if( shape != null )
            itemScale = shape.getScale();

        rot = rot.mult(handleRot);
        // The handle offset is negated and multiplied by the item's scale, so the item's handle
        // rather than its origin lands on the hand. For example, handleLocation (0, 0.5, 0) at
        // scale 2 becomes (0, -1, 0), which the y-axis turn leaves unchanged when handleRotation
        // is identity.
        handlePos = handlePos.mult(-itemScale);
        // Rotates handlePos in place, writing the result back into the same vector.
        rot.mult(handlePos, handlePos);

        ed.setComponents(item, AttachedTo.create(actor, "hand.right", handlePos, rot, ed));
    }

    private class EntityChangeObserver implements EntityComponentListener {

        @Override
        public void componentChange( EntityChange change ) {
            Class type = change.getComponentType();
            if( type != Holding.class )
                return;
            changes.add(change);
        }
    }
}
