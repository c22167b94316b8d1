/*
 * Detects when player characters approach, enter, exit or leave trigger areas, and records each
 * change as a TriggerActive component on one entity per (player, trigger) pair. Each iteration
 * first moves players, which reference-counts the tiles around each player's current tile. It then
 * drops tiles that fell to zero, refreshes every live tile's trigger container, and finally tests
 * each player against the triggers indexed under the player's tile. Trigger containers keep
 * triggerIndex current by adding each trigger under the tiles at the corners of its reach. A
 * player's inside and approaching sets from the previous iteration are what turn plain hit tests
 * into enter/exit and approach/leave events.
 */
package zenratia.sim.trigger;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mphys.DynArray;
import com.simsilica.mworld.TileId;
import com.simsilica.thread.IterationProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import zenratia.es.ObjectTypeInfo;
import zenratia.es.OwnedBy;
import zenratia.es.StructureInfo;
import zenratia.es.TriggerActive;
import zenratia.es.TriggerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerProcessor implements IterationProcessor {

    static Logger log = LoggerFactory.getLogger(TriggerProcessor.class);

    private EntityData ed;
    private PlayerContainer players;
    /**
     * Atomic so that getDiagnostics reads a whole value; both counters are only written at points
     * in iterate.
     */
    private AtomicInteger activePlayerCount = new AtomicInteger();
    /**
     * Neighbor radius passed to TileId.visitNeighbors, so one player keeps its own tile and the
     * tiles within this radius active.
     */
    private int activationRadius = 1;
    /**
     * Lookup by tile id for the same ActiveTile objects that activeTiles holds for iteration;
     * getTile and removeTile keep the two in step.
     */
    private Map<TileId,ActiveTile> tileIndex = new HashMap<>();
    private DynArray<ActiveTile> activeTiles = new DynArray<>(ActiveTile.class);
    /**
     * Tiles whose use count reached zero during this iteration; their removal waits until all
     * players have moved so a tile released by one player and claimed by another in the same pass
     * survives.
     */
    private Set<ActiveTile> pendingDeactivate = new HashSet<>();
    private AtomicInteger activeTileCount = new AtomicInteger();
    /**
     * A trigger appears once under each distinct corner tile of its shape; players only look up
     * their own tile, so only triggers indexed there are ever tested for them.
     */
    private Multimap<TileId,Trigger> triggerIndex = MultimapBuilder.hashKeys().hashSetValues().build();
    private int count = 0;
    /**
     * Maps an (activator, trigger) list to the entity that carries their TriggerActive component,
     * so repeated events for a pair overwrite one entity.
     */
    private LoadingCache<List<EntityId>,EntityId> triggerActiveEntities;
 
    public TriggerProcessor( EntityData ed ) {
        this.ed = ed;
        // At most 1000 pairs are kept; an evicted pair is rebuilt by the loader, which finds the
        // existing entity again instead of making a second one.
        this.triggerActiveEntities = CacheBuilder.newBuilder().maximumSize(1000).build(new CacheLoader<List<EntityId>, EntityId>() {
            @Override
            public EntityId load( List<EntityId> key ) {                
                EntityId activator = key.get(0);
                EntityId trigger = key.get(1);
                ComponentFilter<TriggerActive> filter = TriggerActive.filter(activator, trigger);            
                // Reuses an entity already holding a TriggerActive for this pair; only when none
                // exists is a fresh entity created, and it has no component until updateTrigger
                // sets one.
                EntityId result = ed.findEntity(filter, TriggerActive.class);
                if( result == null ) {
                    result = ed.createEntity();
                    if( log.isTraceEnabled() )
                        log.trace("Created TriggerActive entity:" + result + " for:" + key );
                }
                return result;
            }
        });
    }

    public String getDiagnostics() {
        return String.format("active players:%d, active tiles:%d", activePlayerCount.get(), activeTileCount.get());
    }

    @Override
    public void onStart() {
        players = new PlayerContainer(ed);
        players.start();
    }

    @Override
    public void onIterate() {
        try {
            // A runtime failure is logged and swallowed so the next iteration still runs; state
            // changed before the failure stays as it is.
            iterate();
        } catch( RuntimeException e ) {
            log.error("Error during iteration", e);
        }
    }

    protected void iterate() {
        
        // The player count is only refreshed when the container reports a change in its set.
        if( players.update() ) {
            activePlayerCount.set(players.size());
        }
        
        // Moving players first lets tile activation and deactivation settle before any tile or
        // trigger is updated.
        for( Player player : players.getArray() ) {
            player.update();
        }
        
        // Now update all of the tiles
        // Remove any tiles still pending removal after the players have
        // finished their updates.
        for( ActiveTile tile : pendingDeactivate ) {
            // Rechecked here because activateTile can raise the count again after the tile was
            // queued.
            if( tile.useCount <= 0 )
                removeTile(tile);
        }
        pendingDeactivate.clear();
        // Only tiles with a positive use count update their containers, which adds, moves or drops
        // triggers in triggerIndex before players test them.
        for( ActiveTile tile : activeTiles.getArray() ) {
            tile.update();
        }
        
        // Finally, we update triggers for all of the players        
        for( Player player : players.getArray() ) {
            // Runs last so each player sees the trigger index as refreshed in this same iteration.
            player.checkTriggers();
        }
        
        activeTileCount.set(activeTiles.size());
    }

    @Override
    public void onStop() {
        players.stop();
        players = null;
    }

    /**
     * With create false a missing tile yields null; with create true the new tile goes into both
     * tileIndex and activeTiles, with a use count of zero until activated.
     */
    protected ActiveTile getTile( TileId tileId, boolean create ) {
        ActiveTile result = tileIndex.get(tileId);
        if( result == null && create ) {
            log.info("creating tile for:" + tileId);
            result = new ActiveTile(tileId);
            tileIndex.put(tileId,result);
            activeTiles.add(result);
        }
        return result;
    }
    
    /**
     * Only unlinks the tile; its container was already stopped when its count hit zero in
     * deactivate.
     */
    protected void removeTile( ActiveTile tile ) {
        log.info("removing tile for:" + tile.tileId);
        tileIndex.remove(tile.tileId);
        activeTiles.remove(tile);
    }
    
    protected void activateTile( TileId tileId ) {
        log.info("activateTile(" + tileId + ")");
        // Creates any missing neighbor and adds one use to it.
        tileId.visitNeighbors(activationRadius, neighbor->{
            ActiveTile at = getTile(neighbor, true);
            at.activate();
            // A count of exactly one means the tile just came up from zero, possibly after being
            // queued earlier in this pass, so it is taken off the removal queue.
            if( at.useCount == 1 )
                pendingDeactivate.remove(at);
        });            
    }
    
    protected void deactivateTile( TileId tileId ) {
        log.info("deactivateTile(" + tileId + ")");
        // Only lowers counts; removal is deferred to iterate through pendingDeactivate.
        tileId.visitNeighbors(activationRadius, neighbor->{
            ActiveTile at = getTile(neighbor, false);
            if( at == null ) {
                // A neighbor can be missing here when it was never activated by the matching
                // activateTile call.
                log.warn("No active tile found at:" + neighbor + " (" + neighbor.getWorld(null) + ") to deactivate.");
                return;
            }
            at.deactivate();
            if( at.useCount == 0 )
                pendingDeactivate.add(at);
        });        
    }

    /**
     * A zero z size selects a circular trigger whose radius is the x size; otherwise the full size
     * gives an axis-aligned box.
     */
    protected TriggerShape createShape( SpawnPosition pos, TriggerInfo info ) {
        // Floored to whole cells, so both shapes compare integer positions.
        Vec3i loc = pos.getLocation().floor();
        if( info.getZSize() == 0 )
            return new RadiusShape(loc, info.getXSize(), info.getApproachDistance());
        return new BoxShape(loc, info.getSize(), info.getApproachDistance());
    }

    /**
     * Writes the event's type onto the pair's shared entity; calling it twice, say Approaching
     * then Entered, leaves only the later component.
     */
    protected void updateTrigger( TriggerActive event ) {
 
        List<EntityId> pair = Arrays.asList(event.getActivator(), event.getTrigger());       
        EntityId entity = triggerActiveEntities.getUnchecked(pair);
        if( log.isTraceEnabled() )
            log.trace("Updating trigger active:" + event + " for:" + entity);
        ed.setComponent(entity, event);
    }
 
    protected void removeTrigger( EntityId activator, EntityId trigger ) { 
        List<EntityId> pair = Arrays.asList(activator, trigger);     
        // getIfPresent never loads, so a pair the cache has evicted is looked up in the data. A
        // pair with no entity just logs a warning.
        EntityId entity = triggerActiveEntities.getIfPresent(pair);
        if( entity == null )
            entity = ed.findEntity(TriggerActive.filter(activator, trigger), TriggerActive.class);
        if( entity != null ) {
            ed.removeEntity(entity);
            // Invalidated so a later event for the pair loads again and gets a new entity rather
            // than the removed one.
            triggerActiveEntities.invalidate(pair);
            if( log.isTraceEnabled() )
                log.trace("Removed TriggerActive entity:" + entity + " for:" + pair);
        } else {
            log.warn("Trying to remove trigger for:" + pair + " but no trigger entity exists");
        }        
    } 
 
    /**
     * Result of a single shape test for one position and height.
     */
    private enum TriggerHit {
        Approaching,
        Inside,
        Outside;
    }
    
    /**
     * Besides the hit test, each shape lists the tiles that triggerIndex files it under; a null
     * list is refused.
     */
    private abstract class TriggerShape {
        private TileId[] affectedTiles;
        protected boolean debug;
        
        public TriggerShape() {
        }
        
        protected void setAffectedTiles( TileId[] affectedTiles ) {
            if( affectedTiles == null )
                throw new IllegalArgumentException("Affected tiles cannot be null");
            this.affectedTiles = affectedTiles;
        }
        
        public TileId[] getAffectedTiles() {
            return affectedTiles;
        }

        /**
         * The height lets a shape see a body whose feet are below its bottom but whose top reaches
         * into it.
         */
        public abstract TriggerHit checkHit( Vec3i loc, int height );
    }    

    private class RadiusShape extends TriggerShape {
        private Vec3i pos;
        private int radiusSq;
        private int approachingSq;

        public RadiusShape( Vec3i pos, int radius, int approaching ) {
            this.pos = pos;
            this.radiusSq = radius * radius;
            // The approach limit is measured from the centre, so radius 3 with approach 2 gives
            // radiusSq 9 and approachingSq 25.
            this.approachingSq = radius + approaching;
            this.approachingSq *= approachingSq;
            
            // Initialize the affected tiles
            Set<TileId> ids = new HashSet<>();
            // The four corners of the square of half-width r in x and z; the set drops duplicates
            // when corners fall in one tile.
            int r = radius + approaching;
            ids.add(TileId.fromWorld(pos.add(r, 0, r)));
            ids.add(TileId.fromWorld(pos.add(-r, 0, r)));
            ids.add(TileId.fromWorld(pos.add(r, 0, -r)));
            ids.add(TileId.fromWorld(pos.add(-r, 0, -r)));
            setAffectedTiles(ids.toArray(new TileId[0]));
        }

        @Override
        public TriggerHit checkHit( Vec3i loc, int height ) {
            // Squared distance in all three axes, so the height argument plays no part for this
            // shape.
            double dSq = pos.distanceSq(loc);
            if(debug) log.info("shape pos:" + pos + " loc:" + loc + " distSq:" + dSq + " radiusSq:" + radiusSq);
            if( dSq <= radiusSq )
                return TriggerHit.Inside;
            if( dSq <= approachingSq )
                return TriggerHit.Approaching;
            return TriggerHit.Outside;
        }
    }

    /**
     * Ranges are half-open, from pos inclusive to pos+size exclusive, widened by the approach
     * distance on every side.
     */
    private class BoxShape extends TriggerShape {
        private Vec3i pos;
        private Vec3i size;
        private int approaching;
        
        public BoxShape( Vec3i pos, Vec3i size, int approaching ) {
            this.pos = pos;
            this.size = size;
            this.approaching = approaching;

            // Initialize the affected tiles
            Set<TileId> ids = new HashSet<>();
            ids.add(TileId.fromWorld(pos.add(-approaching, 0, -approaching)));
            // The minus one makes the far corners the last cell inside the range, not the first
            // cell past it.
            ids.add(TileId.fromWorld(pos.add(size.x+approaching-1, 0, -approaching)));
            ids.add(TileId.fromWorld(pos.add(-approaching, 0, size.z+approaching-1)));
            ids.add(TileId.fromWorld(pos.add(size.x+approaching-1, 0, size.z+approaching-1)));
            setAffectedTiles(ids.toArray(new TileId[0]));
        }
    
        @Override
        public TriggerHit checkHit( Vec3i loc, int height ) {
            // Outside the approach bounds on any axis means no hit at all
            if( loc.x < pos.x-approaching || loc.x >= pos.x+size.x+approaching )
                return TriggerHit.Outside;
            
            // The body spans loc.y to loc.y+height, so it counts while its top reaches the bottom
            // edge. With pos.y 10, approaching 0 and height 2, loc.y 8 still passes because 8+2 is
            // not below 10.
            if( loc.y+height < pos.y-approaching || loc.y >= pos.y+size.y+approaching )
                return TriggerHit.Outside;
        
            if( loc.z < pos.z-approaching || loc.z >= pos.z+size.z+approaching )
                return TriggerHit.Outside;
                
            // Past the outer checks the point is within approach range; missing the true box on
            // any axis makes it Approaching. With pos.x 10, size.x 4 and approaching 2, x 9 is
            // Approaching, x 16 is Outside.
            if( loc.x < pos.x || loc.x >= pos.x+size.x )
                return TriggerHit.Approaching;

            if( loc.y+height < pos.y || loc.y >= pos.y+size.y )
                return TriggerHit.Approaching;

            if( loc.z < pos.z || loc.z >= pos.z+size.z )
                return TriggerHit.Approaching;

            // Reached only when all three axes lie inside the box itself.
            return TriggerHit.Inside;
        }
    }

    /**
     * Wraps one trigger entity with the shape and details read from its components, rebuilt by
     * updatePosition whenever the container reports a change.
     */
    private class Trigger {
        private EntityId entityId;
        private Entity entity;
        private SpawnPosition pos;
        private TriggerInfo info;
        private TriggerShape shape;
        private String name;
        private OwnedBy ownedBy;
        private boolean debug;
 
        public Trigger( Entity entity ) {
            this.entityId = entity.getId();
            this.entity = entity;
        }
 
        /**
         * A trigger with no visibleTo value is seen by every player; otherwise only the entity
         * with the matching id sees it.
         */
        public boolean isVisibleTo( EntityId entityId ) {
            if( info.getVisibleTo() == null )
                return true;
            return info.getVisibleTo().getId() == entityId.getId();
        }       
 
        public void updatePosition() {
            // Remove it from the index if we're moving it.
            clearFromIndex();   
  
            // Index entries under the old shape's tiles are cleared before these fields change, so
            // a moved trigger is not left filed under tiles it no longer reaches.
            pos = entity.get(SpawnPosition.class);
            info = entity.get(TriggerInfo.class);
            shape = createShape(pos, info);
            shape.debug = debug;
            
            // The label prefers the structure factory, then the object type name, and then appends
            // any Name and owner; it is only used in log text.
            StructureInfo si = ed.getComponent(entity.getId(), StructureInfo.class);
            if( si != null ) {
                name = si.getFactory(ed);
            }
            if( name == null ) {
                ObjectTypeInfo type = ed.getComponent(entity.getId(), ObjectTypeInfo.class);
                if( type != null ) {
                    name = type.getTypeName(ed);
                }
            }
            Name nameComponent = ed.getComponent(entity.getId(), Name.class);
            if( nameComponent != null ) {
                name += " name:" + nameComponent.getName();  
            }
            ownedBy = ed.getComponent(entity.getId(), OwnedBy.class);
            if( ownedBy != null ) {
                name += " ownedBy:" + ownedBy.getOwner();
            } 
            if( debug ) log.info("indexing:" + this);
            // Every corner tile gets an entry so a player in any of them finds this trigger.
            for( TileId id : shape.getAffectedTiles() ) {
                if( debug ) log.info("Adding it to tile:" + id + " " + id.getWorld(null));
                triggerIndex.put(id, this);
            }  
        }  

        /**
         * A trigger that was never positioned has no shape and nothing to clear.
         */
        protected void clearFromIndex() {
            if( shape == null )
                return;
            for( TileId id : shape.getAffectedTiles() ) {
                triggerIndex.remove(id, this);
            }
        }
 
        public void release() {
            clearFromIndex();
        }
    
        @Override
        public String toString() {
            return "Trigger[" + entity.getId() + "(" + name + ")]";
        }   
    }
    
    // Basically just a reference counter around a set of triggers.
    private class ActiveTile {
        private TileId tileId;
        /**
         * Number of players whose neighborhood includes this tile; the container runs only while
         * it is above zero.
         */
        private int useCount; 
        private TriggerContainer triggers;
     
        public ActiveTile( TileId tileId ) {
            this.tileId = tileId;
            triggers = new TriggerContainer(tileId, ed);
        }
 
        /**
         * Only the change from zero to one starts the container, so later users share the running
         * one.
         */
        public void activate() {
            useCount++;
            if( useCount == 1 ) {
                if( log.isDebugEnabled() )
                    log.debug("starting trigger container for:" + tileId);    
                triggers.start();
            }
        }
     
        /**
         * Only the change from one to zero stops it; the ActiveTile itself lives on until iterate
         * removes it.
         */
        public void deactivate() {
            this.useCount--;
            if( useCount == 0 ) {
                if( log.isDebugEnabled() )
                    log.debug("stopping trigger container for:" + tileId);
                triggers.stop();
            }
        }
        
        /**
         * Skipped for a tile that is still listed but waiting for removal.
         */
        public void update() {
            if( useCount > 0 ) {
                triggers.update();
            }
        }
    }   
    
    /**
     * Tracks one player's cell, tile and the triggers it was approaching or inside at the last
     * check.
     */
    private class Player {
        private EntityId entityId;
        private BodyPosition pos;
        private Vec3i loc;
        private int height;
        private TileId tileId;
        private Set<Trigger> inside = new HashSet<>();
        private Set<Trigger> approaching = new HashSet<>();
        
        public Player( Entity entity ) {
            this.entityId = entity.getId();
            this.pos = entity.get(BodyPosition.class);
            // Fixed body height in cells, used by box hit tests along y.
            this.height = 2;
        }
            
        protected void updateTileId( TileId tileId ) {
            if( tileId == null )
                return;
                    
            // Same tile id as before, so nothing changes.
            if( this.tileId != null && this.tileId.getId() == tileId.getId() )
                return;
            // The old tile is kept so its neighborhood can be released after the new one is
            // claimed.
            TileId oldTileId = this.tileId;
            this.tileId = tileId;
 
            // Activate the new tiles first so that neighbors shared with the
            // old tile don't drop to a zero reference count in between.
            activateTile(tileId);
            
            if( oldTileId != null )
                deactivateTile(oldTileId);
        }
      
        public void update() {           
            // Nothing happens until the body has a known location.
            Vec3d loc = pos.getLastLocation();
            if( loc == null )
                return;
            Vec3i newLoc = loc.floor();
            // Compared as floored cells, so movement within one cell causes no tile work.
            if( newLoc.equals(this.loc) )
                return; // hasn't moved
            this.loc = newLoc;
            // The tile id is built from the unfloored position.
            updateTileId(TileId.fromWorld(loc.x, loc.y, loc.z));
        }
        
        public void checkTriggers() {
            Set<Trigger> newInside = new HashSet<>(); 
            Set<Trigger> newApproaching = new HashSet<>();
            
            // Only triggers filed under the player's own tile are considered.
            for( Trigger trigger : triggerIndex.get(tileId) ) {
                boolean debug = trigger.debug;
                
                if( !trigger.isVisibleTo(entityId) ) {
                    if( debug ) log.info("Trigger:" + trigger + " is not visible to:" + entityId);
                    continue;
                }    
                TriggerHit hit = trigger.shape.checkHit(loc, height);
                if( debug ) log.info("Checking trigger:" + trigger + "  hit:" + hit);
                // For a trigger with an approach distance, inside also counts as approaching, so
                // moving from inside back to approaching range fires no second Approaching event.
                boolean isInside = hit == TriggerHit.Inside; 
                boolean isApproaching = hit == TriggerHit.Approaching;
    
                // If the trigger defines an 'approaching' state at all then we
                // can be approaching or inside at any time
                if( isInside && trigger.info.getApproachDistance() > 0 )
                    isApproaching = true;
    
                // The check order matters here.  If someone is walking directly
                // from outside to inside then the approaching event is
                // processed before the entered event.
                
                if( isApproaching ) {
                    newApproaching.add(trigger);
                    // remove returns false when the trigger was not in last iteration's set, which
                    // is what makes this a new approach; a true result also takes it out so it is
                    // not treated as left below.
                    if( !approaching.remove(trigger) ) {
                        // Wasn't there before
                        if( log.isDebugEnabled() )
                            log.debug("TRIGGER: Approaching:" + trigger);
                        updateTrigger(new TriggerActive(entityId, trigger.entityId, TriggerActive.Type.Approaching));
                    }
                }
    
                if( isInside ) {
                    newInside.add(trigger);
                    // As with approaching, whatever stays in the old inside set after this loop is
                    // what the player has exited.
                    if( !inside.remove(trigger) ) {
                        // Wasn't there before
                        if( log.isDebugEnabled() )
                            log.debug("TRIGGER: Entering:" + trigger);
                        updateTrigger(new TriggerActive(entityId, trigger.entityId, TriggerActive.Type.Entered));
                    }
                }                
                             
            }
            
            // Any 'inside' triggers left over from last time have been exited
            for( Trigger trigger : inside ) {
                if( log.isDebugEnabled() )
                    log.debug("TRIGGER: Exiting:" + trigger);
                // Exited is recorded for every trigger the player has left the inside of,
                // including ones still in approach range.
                updateTrigger(new TriggerActive(entityId, trigger.entityId, TriggerActive.Type.Exited));

                // If this wasn't an approach+exit type, then we can remove the trigger now
                if( trigger.info.getApproachDistance() <= 0 ) {
                    if( log.isDebugEnabled() )
                        log.debug("TRIGGER: Removing because exit is also leaving:" + trigger);
                    // With no approach zone, exiting is also leaving, so the pair's entity is
                    // removed straight after its Exited component is written.
                    removeTrigger(entityId, trigger.entityId);
                }                
            }
            
            // Leaving is processed after exiting so that exits come first.

            // Any approaching triggers left over were just left            
            for( Trigger trigger : approaching ) {
                if( log.isDebugEnabled() )
                    log.debug("TRIGGER: Leaving:" + trigger);
                // Removing the entity is the leave signal; no TriggerActive component is written
                // for it.
                removeTrigger(entityId, trigger.entityId);
            }
            
            // After testing all visible triggers, we now have the new set of
            // triggers
            inside = newInside;
            // The new sets replace the old ones, so the next call compares against this
            // iteration's hits.
            approaching = newApproaching;
        }
        
        public void release() {
            // Gives back this player's tile uses and then closes every open state, so triggers see
            // exits and leaves for a player that disappears.
            if( tileId != null )
                deactivateTile(tileId);
            // Need to signal any triggers.  The safest thing to do is signal an
            // exit.
            for( Trigger trigger : inside ) {
                if( log.isDebugEnabled() )
                    log.debug("TRIGGER: release() Exiting:" + trigger);
                updateTrigger(new TriggerActive(entityId, trigger.entityId, TriggerActive.Type.Exited));
                
                // If this wasn't an approach+exit type, then we can remove the trigger now
                if( trigger.info.getApproachDistance() <= 0 ) {
                    if( log.isDebugEnabled() )
                        log.debug("TRIGGER: release() Removing because exit is also leaving:" + trigger);
                    removeTrigger(entityId, trigger.entityId);
                }                
            }

            // Any approaching triggers left over were just left            
            for( Trigger trigger : approaching ) {
                if( log.isDebugEnabled() )
                    log.debug("TRIGGER: release() Leaving:" + trigger);
                removeTrigger(entityId, trigger.entityId);
            }
            // Cleared so a second release would emit nothing more.
            inside.clear();
            approaching.clear();
        }
    }
    
    /**
     * Holds a Player for every entity with the three listed components that passes the
     * player-character type filter.
     */
    private class PlayerContainer extends EntityContainer<Player> {
        public PlayerContainer( EntityData ed ) {
            super(ed, ObjectTypeInfo.class, BodyPosition.class, ShapeInfo.class);
            setFilter(ObjectTypeInfo.typeFilter("PlayerCharacter", ed));
        } 
    
        @Override
        public Player[] getArray() {
            return super.getArray();
        }
 
        @Override
        protected Player addObject( Entity e ) {
            if( log.isDebugEnabled() )
                log.debug("addObject(" + e.getId() + ")");
            Player player = new Player(e);
            // New players hold no tile until their first update gives them a location.
            updateObject(player, e);
            return player;
        }
 
        @Override
        protected void updateObject( Player player, Entity e ) {
            if( log.isTraceEnabled() )
                log.trace("updateObject(" + e.getId() + ")");
        }
 
        @Override
        protected void removeObject( Player player, Entity e ) {
            if( log.isDebugEnabled() )
                log.debug("removeObject(" + e.getId() + ")");
            // Releasing here lowers tile counts and ends open trigger states before the player is
            // dropped.
            player.release();
        }
    }   
    
    private class TriggerContainer extends EntityContainer<Trigger> {
        private TileId tileId;
     
        public TriggerContainer( TileId tileId, EntityData ed ) {
            super( ed, TriggerInfo.class, SpawnPosition.class );
            this.tileId = tileId;
            // Only triggers whose TriggerInfo matches this tile are loaded, so each active tile
            // contributes its own triggers to the shared index.
            setFilter(TriggerInfo.tileFilter(tileId));
        } 
     
        @Override
        public Trigger[] getArray() {
            return super.getArray();
        }
 
        @Override
        protected Trigger addObject( Entity e ) {
            Trigger object = new Trigger(e);
            updateObject(object, e);
            return object;
        }
 
        @Override
        protected void updateObject( Trigger object, Entity e ) {
            if( log.isTraceEnabled() ) 
                log.trace("updateTrigger(" + e + ")");
            // Each component change rebuilds the trigger's shape and reindexes it.
            object.updatePosition();
        }
 
        @Override
        protected void removeObject( Trigger object, Entity e ) {
            if( log.isTraceEnabled() ) 
                log.trace("removeTrigger(" + e + ")");
            // Clears the trigger's index entries; players holding it in their sets still see it as
            // left on their next check.
            object.release();
        }
    }

}
