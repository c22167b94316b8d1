/*
 * Keeps each entity's ShapeInfo shape name in step with its race, body type, hair and skin colors,
 * skin variation, body effect and worn clothing. A listener queues changes to the watched
 * component types, and update drains that queue and folds the changes into a set of entity ids.
 * For each id, recalculate builds a composite shape name from the body config, the color and index
 * add-ons and a freshly fabricated outfit. It then writes a new ShapeInfo that keeps the old
 * scale. Default clothing shapes are cached by design name, and the whole cache is cleared on any
 * ClothingInfo change. initialize must run before start, because start uses the EntityData that
 * initialize fetches to register both listeners.
 */
package zenratia.sim;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityComponentListener;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.character.BodyConfig;
import zenratia.character.BodyConfigIndex;
import zenratia.es.BodyEffect;
import zenratia.es.BodyType;
import zenratia.es.ClothingInfo;
import zenratia.es.HairColor;
import zenratia.es.Race;
import zenratia.es.SkinColor;
import zenratia.es.SkinVariation;
import zenratia.es.WornBy;
import zenratia.fabric.DefaultClothingAccumulator;
import zenratia.shape.ShapeName;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The AppearanceSystem keeps player appearance up to date by
 *  populating the ShapeInfo component for things like player
 *  instances based on the current components.
 *
 *  <p>This system is also partly responsible for applying the clothes that
 *  an entity is wearing.</p>
 *
 */
public class AppearanceSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(AppearanceSystem.class);

    /**
     * Set in initialize; every component lookup and write in this system goes through it.
     */
    private EntityData ed;
    /**
     * Parent entity under which default clothing designs are searched by name.
     */
    private EntityId worldEntity;

    private WorldManager worldManager;

    /**
     * Turns race and body type names into a BodyConfig.
     */
    private BodyConfigIndex bodyConfigs;
 
    private EntityChangeObserver entityListener = new EntityChangeObserver();
    /**
     * A concurrent queue, so the listener can add changes while processChanges polls them without
     * extra locking.
     */
    private ConcurrentLinkedQueue<EntityChange> changes = new ConcurrentLinkedQueue<EntityChange>();

    /**
     * Changes to these types trigger recalculation; ShapeInfo is not listed, so the ShapeInfo that
     * recalculate writes does not queue a new change.
     */
    private Set<Class> components = new HashSet<Class>(Arrays.asList(Race.class, BodyType.class, WornBy.class,
                                                                      SkinColor.class, HairColor.class, SkinVariation.class,
                                                                      BodyEffect.class));

    // Cache of default clothing shapes by design name
    private LoadingCache<String, ShapeName> baseClothes =
                CacheBuilder.newBuilder().build(new CacheLoader<String,ShapeName>(){
                                                    @Override
                                                    public ShapeName load( String key ) {
                                                        // Runs only on a cache miss; if loadClothing throws,
                                                        // getUnchecked rethrows it wrapped in an unchecked
                                                        // exception and nothing is cached for that design
                                                        // name.
                                                        return loadClothing(key);
                                                    }
                                                });
    /**
     * Invalidates every cached clothing shape whenever any ClothingInfo component changes, so the
     * next lookup reloads the design.
     */
    private CachePurger clothingPurger = new CachePurger(baseClothes, ClothingInfo.class);


    public AppearanceSystem() {
    }

    /**
     * Returns the first non-null argument whose runtime class is exactly type, so subclasses never
     * match; returns null when nothing matches, including with no arguments.
     */
    protected <T extends EntityComponent> T find( Class<T> type, EntityComponent... components ) {
        for( EntityComponent c : components ) {
            if( c == null )
                continue;
            if( c.getClass() == type ) {
                return type.cast(c);
            }
        }
        return null;
    }

    /**
     * True for zero arguments or when every argument is null; createBaseShape treats that case as
     * an entity being deleted.
     */
    protected boolean isEmpty( EntityComponent... components ) {
        for( EntityComponent c : components ) {
            if( c != null )
                return false;
        }
        return true;
    }

    /**
     * Unlike recalculate, this adds the body config's default clothing and never looks at worn
     * items; with no entity id, the log messages show null.
     */
    public ShapeName calculateBaseShape( EntityComponent... components ) {
        if( log.isDebugEnabled() )
            log.debug("calculateBaseShape(" + Arrays.asList(components) + ")");    
 
        return createBaseShape(null, true, components);
    }

    protected BodyConfig getBodyConfig( EntityComponent... components ) {

        Race race = find(Race.class, components);
        String raceId = race == null ? null : race.getTypeName(ed);

        BodyType body = find(BodyType.class, components);
        String bodyId = body == null ? null : body.getTypeName(ed);

        // With neither a race nor a body type, a default BodyConfig is returned; if only one is
        // present, find gets null for the other name.
        if( raceId == null && bodyId == null ) {
            return new BodyConfig();
        }

        return bodyConfigs.find(raceId, bodyId);
    }

    /**
     * Two paths: a body config with a model yields a parsed model name, optionally with default
     * clothing. Otherwise the entity's current ShapeInfo name is reused. Both paths then get
     * color, variation and effect add-ons. Returns null when there are no components or when a
     * ShapeInfo is needed but absent.
     */
    protected ShapeName createBaseShape( EntityId entityId, boolean includeDefaultClothing, EntityComponent... components ) {

        if( log.isDebugEnabled() )
            log.debug("createBaseShape(" + entityId + ", " 
                      + Arrays.asList(components) + ")");

        if( isEmpty(components) ) {
            if( log.isDebugEnabled() )        
                log.debug("no components, entity is probably being deleted");
            return null;
        }
 
        BodyConfig bodyConfig = getBodyConfig(components);
        if( log.isDebugEnabled() )        
            log.debug("body config:" + bodyConfig);
        // getBodyConfig can return null from the index lookup, and that is treated as a hard error
        // rather than a skipped entity.
        if( bodyConfig == null )
            throw new IllegalArgumentException("No body config found for:" + Arrays.asList(components));

        ShapeName mainName;
        if( bodyConfig.getModel() != null ) {
            // Then it's got a more full specification
            // supposedly
            mainName = ShapeName.parse(bodyConfig.getModel());
            if( includeDefaultClothing ) {
                // The default clothing comes from the cache, so an unknown design name makes this
                // call throw.
                mainName.getAddOns().add(getClothing(bodyConfig.getClothing()));
            }
        } else {
            // Then we have to create the body from scratch
            ShapeInfo shapeInfo = find(ShapeInfo.class, components);
 
            // In wacky testing position, the ShapeInfo component might be
            // missing even though all the other components we care about are
            // present.  We should just log the event instead of creating an
            // exception.
            //
            if( shapeInfo == null ) {
                // Logged and returned as null instead of thrown, so recalculate simply skips the
                // entity.
                log.info("Cannot resolve base shape for:" + entityId + " components:" + Arrays.asList(components));
                return null;    
            }
 
            ShapeName currentName = ShapeName.parse(shapeInfo.getShapeName(ed));
            mainName = currentName.clearAddOns();
        }
 
        if( log.isDebugEnabled() )        
            log.debug("mainName:" + mainName);
 
        // Add-ons for hair color, skin tone, skin variation and body effects
        for( EntityComponent comp : components ) {
            if( comp == null )
                continue;
 
            // Add-ons are appended in argument order and matched by exact class; colors keep only
            // the low 24 bits as six lowercase hex digits, so ARGB 0xFF12AB34 becomes "12ab34" and
            // alpha is dropped.
            if( comp.getClass() == HairColor.class ) {
                int color = ((HairColor)comp).getColorArgb();
                mainName.getAddOns().add(new ShapeName("hc", String.format("%06x", color & 0x00ffffff)));
            } else if( comp.getClass() == SkinColor.class ) {
                int color = ((SkinColor)comp).getColorArgb();
                mainName.getAddOns().add(new ShapeName("sc", String.format("%06x", color & 0x00ffffff)));
            } else if( comp.getClass() == SkinVariation.class ) {
                // Indices are written as plain decimal strings, for example index 3 gives the
                // add-on value "3".
                int index = ((SkinVariation)comp).getIndex();
                mainName.getAddOns().add(new ShapeName("sv", String.valueOf(index)));
            } else if( comp.getClass() == BodyEffect.class ) {
                int index = ((BodyEffect)comp).getIndex();
                mainName.getAddOns().add(new ShapeName("fx", String.valueOf(index)));
            }
 
        }
 
        return mainName;
    }

    /**
     * Both the parent field and the name field must match the same ClothingInfo for an entity to
     * be returned; no match gives null.
     */
    protected EntityId findClothingDesign( EntityId parent, final String name ) {
        ComponentFilter filter1 = Filters.fieldEquals(ClothingInfo.class, "parent", parent);
        ComponentFilter filter2 = Filters.fieldEquals(ClothingInfo.class, "name", name);
        return ed.findEntity(Filters.and(ClothingInfo.class, filter1, filter2), ClothingInfo.class);   
    }

    protected EntityId findDefaultClothingDesign( String name ) {
        // Default designs are ClothingInfo entities whose parent is the world entity.
        return findClothingDesign(worldEntity, name);    
    }

    @Override
    protected void initialize() {

        log.info("initialize()");

        this.ed = getSystem( EntityData.class, true );
        this.worldManager = getSystem( WorldManager.class, true );
        // Read once here; clothing lookups made later keep using this id.
        this.worldEntity = worldManager.getWorldEntity();

        this.bodyConfigs = getSystem( BodyConfigIndex.class, true );
 
    }
 
    protected ShapeName getClothing( String designName ) {
        // All default clothing lookups go through the cache, so loadClothing runs at most once per
        // name between purges.
        return baseClothes.getUnchecked(designName);
    }

    protected ShapeName loadClothing( String designName ) {
        EntityId id = findDefaultClothingDesign(designName);
        // A missing design fails loudly, and through getUnchecked this surfaces from
        // createBaseShape as an exception.
        if( id == null )
            throw new IllegalArgumentException("No clothing found for:" + designName);
        ShapeInfo shape = ed.getComponent(id, ShapeInfo.class);
        return ShapeName.parse(shape.getShapeName(ed));
    }

    @Override
    protected void terminate() {
    }
 
    @Override
    public void start() {
        // Both listeners are added here and removed in stop; the cast requires ed to be an
        // ObservableEntityData.
        log.info("start()");
        ((ObservableEntityData)ed).addEntityComponentListener(entityListener);
        ((ObservableEntityData)ed).addEntityComponentListener(clothingPurger);
    }
 
    @Override
    public void update( SimTime time ) {
        processChanges();
    }
 
    @Override
    public void stop() {
        ((ObservableEntityData)ed).removeEntityComponentListener(entityListener);
        ((ObservableEntityData)ed).removeEntityComponentListener(clothingPurger);
    }
 
    /**
     * Drains every queued change and maps each to the entity whose appearance it affects, so each
     * entity is recalculated at most once per call. For example, HairColor and SkinColor changes
     * on entity 5, plus a WornBy on item 9 targeting 5, give a single recalculation of 5.
     */
    protected void processChanges() {
 
        if( changes.isEmpty() )
            return;
 
        Set<EntityId> recalculate = new HashSet<EntityId>();
        EntityChange change = null;
        while( (change = changes.poll()) != null ) {
            Class type = change.getComponentType();
            if( type == WornBy.class ) {
                // For WornBy the affected entity is the wearer named by the target, not the
                // clothing item that changed.
                WornBy comp = (WornBy)change.getComponent();
                if( comp == null ) {
                    // A removed WornBy carries no target, so there is
                    // nothing to recalculate here
                } else if( comp.getTarget() != null ) {
                    recalculate.add(comp.getTarget());
                }
            } else if( type == Race.class || type == BodyType.class ) {
                // Every other watched type changes the entity itself, so its own id is
                // recalculated.
                recalculate.add(change.getEntityId());
            } else if( type == HairColor.class ) {
                recalculate.add(change.getEntityId());
            } else if( type == SkinColor.class ) {
                recalculate.add(change.getEntityId());
            } else if( type == SkinVariation.class ) {
                recalculate.add(change.getEntityId());
            } else if( type == BodyEffect.class ) {
                recalculate.add(change.getEntityId());
            }
        }
 
        if( !recalculate.isEmpty() ) {
            for( EntityId id : recalculate ) {
                recalculate(id);
            }
        }
 
    }
 
    /**
     * Reads every relevant component fresh from ed instead of using the queued change values, so
     * the result reflects the latest state even when several changes were folded together.
     */
    protected void recalculate( EntityId entity ) {
        if( log.isDebugEnabled() )        
            log.debug("recalculate(" + entity + ")");
 
        Race race = ed.getComponent(entity, Race.class);
        BodyType body = ed.getComponent(entity, BodyType.class);
        ShapeInfo shapeInfo = ed.getComponent(entity, ShapeInfo.class);
        // The existing scale is carried over to the new ShapeInfo; it falls back to 1 when the
        // entity has no ShapeInfo yet.
        double scale = shapeInfo == null ? 1 : shapeInfo.getScale();
        HairColor hairColor = ed.getComponent(entity, HairColor.class);
        SkinColor skinColor = ed.getComponent(entity, SkinColor.class);
        SkinVariation skinVariation = ed.getComponent(entity, SkinVariation.class);
        BodyEffect fx = ed.getComponent(entity, BodyEffect.class);
 
        // Default clothing is left out here, because the actual worn items are added below
        // instead.
        ShapeName main = createBaseShape(entity, false, race, body, hairColor, skinColor, skinVariation, shapeInfo, fx);
        // Null means the entity's components are gone or the base shape could not be resolved, so
        // its ShapeInfo is left untouched.
        if( main == null )
            return;
 
        // Find all of the clothes that the entity is wearing
        // and apply them.  Then commit the fabrication to storage.
        ShapeName clothingShape = buildOutfit(entity);
        // With nothing worn, the shape gets no clothing add-on at all.
        if( clothingShape != null ) {
            log.info("adding clothing:" + clothingShape);
            main.getAddOns().add(clothingShape);
        }
 
        ShapeInfo shape = ShapeInfo.create(main.toCompositeString(), scale, ed);
        log.info("Setting entity:" + entity + " shape:" + main.toCompositeString());
        // Replaces the entity's ShapeInfo with one built from the composite name and the
        // carried-over scale.
        ed.setComponent(entity, shape);
    }

    /**
     * Merges the cells of every worn item, in ascending layer order, into one accumulator and
     * stores the result as a new cell array. It returns a "fab" shape name for it, plus an "acc"
     * add-on when any item carries a non-empty accessory. Every call stores new cell arrays.
     */
    protected ShapeName buildOutfit( EntityId entity ) {
        if( log.isDebugEnabled() )        
            log.debug("buildOutfit(" + entity + ")");
 
        log.info("buildOutfit(" + entity + ")");
 
        // Already sorted by layer, then entity id, so items are added to the accumulator in that
        // order.
        List<Clothing> worn = getWornItems(entity);
        if( worn.isEmpty() )
            return null;
 
        DefaultClothingAccumulator accumulator = new DefaultClothingAccumulator(32, 32, 32);
        // Created lazily, only once some worn item has an accessory add-on.
        DefaultClothingAccumulator accumulator2 = null;
 
        for( Clothing c : worn ) {
            ShapeName shape = ShapeName.parse(c.shape.getShapeName(ed));
            if( log.isTraceEnabled() )        
                log.trace("  shape:" + shape);
            log.info("  shape:" + shape);
 
            // Right now these will be CellArrayIds but in the future
            // it might be something different... like some non-cell model
            // that will have to be turned into some corresponding cell set.
            // So the abstractness of ShapeName will pay off... but a bit
            // of checking here with instanceof is necessary.
            //
            CellArrayId cellArrayId = CellArrayId.fromString(shape.getName());
            if( log.isTraceEnabled() )        
                log.trace("  id:" + cellArrayId);
            // The item's shape name is read as a cell array id and loaded from the world's cell
            // array storage.
            CellArray cells = worldManager.getCellArrayStorage().apply(cellArrayId);
            if( log.isTraceEnabled() )        
                log.trace("  cells:" + cells);
 
            accumulator.addCells(cells);
 
            // Check for add-ons.  For a piece of clothing these are not
            // decals and such but accessories... like the WARM add-on for
            // a HAT.
            ShapeName acc = shape.findAddOnType("acc");
            // Only the single add-on returned by findAddOnType("acc") is read for each item.
            if( acc != null ) {
                log.info("  acc:" + acc);
                // Currently, we only support one level of node accessories.
                CellArrayId cellArrayId2 = CellArrayId.fromString(acc.getName());
                log.info("  id:" + cellArrayId2);
                CellArray cells2 = worldManager.getCellArrayStorage().apply(cellArrayId2);
                if( accumulator2 == null )
                    accumulator2 = new DefaultClothingAccumulator(32, 32, 32);
                accumulator2.addCells(cells2);
            }
        }
 
        // The main outfit is stored whenever at least one item is worn, even if its cells are all
        // zero.
        CellArrayId clothingId = worldManager.getCellArrayStorage().store(accumulator.getCells());
        ShapeName result = new ShapeName("fab", clothingId.toIdString());
        if( log.isDebugEnabled() )        
            log.debug("clothingId:" + clothingId);
 
        // The accessory add-on is attached only if at least one accumulated cell is non-zero.
        if( accumulator2 != null && !isEmpty(accumulator2.getCells()) ) {
            CellArrayId clothingId2 = worldManager.getCellArrayStorage().store(accumulator2.getCells());
            ShapeName add = new ShapeName("acc", clothingId2.toIdString());
            result.getAddOns().add(add);
        }
 
        return result;
    }
 
    /**
     * Scans every cell and stops at the first non-zero one, so a fully empty array costs
     * sizeX*sizeY*sizeZ reads.
     */
    protected boolean isEmpty( CellArray cells ) {
        int xs = cells.getSizeX();
        int ys = cells.getSizeY();
        int zs = cells.getSizeZ();
        for( int j = 0; j < ys; j++ ) {
            for( int i = 0; i < xs; i++ ) {
                for( int k = 0; k < zs; k++ ) {
                     if( cells.getCell(i, j, k) != 0 ) {
                        return false;
                     }
                }
            }
        }   
        return true;
    }
 
    /**
     * Collects the items whose WornBy target is this entity and returns them sorted by layer, then
     * by entity id. Items without a ShapeInfo or with layer -1 are skipped.
     */
    protected List<Clothing> getWornItems( EntityId entity ) {
        List<Clothing> results = new ArrayList<Clothing>();
 
        ComponentFilter filter = Filters.fieldEquals(WornBy.class, "target", entity);
        for( EntityId item : ed.findEntities(filter, WornBy.class) ) {
            WornBy worn = ed.getComponent(item, WornBy.class);
            ShapeInfo shape = ed.getComponent(item, ShapeInfo.class);
            if( worn != null && shape != null && worn.getLayer() != -1 ) {
                Clothing c = new Clothing(item, worn, shape);
 
                // Put it in the right place
                int index = Collections.binarySearch(results, c);
                // binarySearch returns -(insertionPoint)-1 for an absent element, so negating and
                // subtracting one gives the insertion point; for example -3 becomes 2.
                if( index < 0 ) {
                    index = -index;
                    index--;
                }
                results.add(index, c);
            }
        }
 
        return results;   
    }
 
    /**
     * Queues the whole change only for types in the components set; every other type is dropped
     * here.
     */
    private class EntityChangeObserver implements EntityComponentListener {
 
        @Override
        public void componentChange( EntityChange change ) {
            Class type = change.getComponentType();
            if( components.contains(type) ) {
                if( log.isDebugEnabled() )        
                    log.debug("componentChange(" + change + ")");
                changes.add(change);
            }
        }
 
    }
 
    /**
     * Pairs a worn item with its WornBy and ShapeInfo, and orders items by layer and then by
     * entity id.
     */
    private class Clothing implements Comparable<Clothing>
    {
        private final EntityId entityId;
        private final WornBy wornBy;
        private final ShapeInfo shape;
 
        public Clothing(EntityId entityId, WornBy wornBy, ShapeInfo shape) {
            this.entityId = entityId;
            this.wornBy = wornBy;
            this.shape = shape;
        }
 
        @Override
        public int compareTo( Clothing other ) {
            if( this == other )
                return 0;
            // Compare layer first
            int layer1 = this.wornBy.getLayer();
            int layer2 = other.wornBy.getLayer();
            // Lower layers sort first; for equal layers the entity id breaks the tie, so two
            // distinct items never compare as equal.
            int result = Integer.compare(layer1, layer2);
            if( result != 0 )
                return result;
 
            // Then entity id
            return Long.compare(this.entityId.getId(), other.entityId.getId());
        }
    }
}
