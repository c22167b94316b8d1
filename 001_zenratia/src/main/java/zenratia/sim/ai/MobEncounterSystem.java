/*
 * Reference-counts zone encounters so each encounter is active only while at least one
 * encounter-trigger entity in an active zone points at it. AgentActivationSystem reports zone
 * activations to a listener that edits the active-zone set and marks the trigger filter stale; the
 * next update rebuilds the filter, and the trigger container then adds, updates or removes Trigger
 * objects. Each Trigger acquires or releases its Encounter, and on the first acquire or last
 * release the encounter spools an activateEncounter or deactivateEncounter action through
 * GameActionSystem. Zone state is asserted to be touched only on the thread that ran initialize,
 * and start must follow initialize because the container needs the EntityData.
 */
package zenratia.sim.ai;

import com.simsilica.bpos.BodyPosition;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import zenratia.es.AgentType;
import zenratia.es.EncounterTrigger;
import zenratia.es.ObjectName;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.OwnedBy;
import zenratia.sim.GameActionSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The MobEncounterSystem oversees the encounters in the zones.
 *
 */
public class MobEncounterSystem extends AbstractGameSystem {

    static Logger log = LoggerFactory.getLogger(MobEncounterSystem.class);
 
    private EntityData ed;
    private AgentActivationSystem activationSystem;
    private ZoneObserver zoneObserver = new ZoneObserver();
    private GameActionSystem gameActions;
    /**
     * One Encounter per encounter entity id, kept while its use count is above zero;
     * releaseEncounter drops the entry, so a later acquire builds a fresh Encounter and re-checks
     * its validity.
     */
    private Map<EntityId, Encounter> encounterIndex = new HashMap<>();
    private EncounterTriggerContainer triggers;
    
    /**
     * Zone ids currently reported active; only real changes to this set mark the filter stale.
     */
    private Set<Long> activeZones = new HashSet<>();
    /**
     * Set on zone changes and cleared by recalculateFilter; deferring the rebuild to update means
     * several zone changes within one frame cost a single filter rebuild.
     */
    private boolean filterInvalid = true;
    
    /**
     * Captured in initialize and read only by assertions, which run only when assertions are
     * enabled.
     */
    private Thread gameThread;
    
    /**
     * Reset to zero at the start of each update and reported in the slow-update warning.
     */
    private long scriptTime = 0;
 
    public boolean isActiveZone( long zoneId ) {
        assert Thread.currentThread() == gameThread;
        return activeZones.contains(zoneId);
    }
 
    @Override
    protected void initialize() {
        this.ed = getSystem(EntityData.class, true);
        activationSystem = getSystem(AgentActivationSystem.class, true);
        // Paired with the removal in terminate so the listener does not outlive this system.
        activationSystem.addActivationZoneListener(zoneObserver);
        gameActions = getSystem(GameActionSystem.class, true);
       
        // Assume the init is happening on the primary sim thread
        // so just save it for any assertions.
        this.gameThread = Thread.currentThread();
    }
     
    @Override
    protected void terminate() {
        activationSystem.removeActivationZoneListener(zoneObserver);
    }
 
    @Override
    public void start() {
        // The filter is set before the container starts, so the container's first pass already
        // sees only triggers in active zones; with no zones yet this is the match-nothing filter.
        triggers = new EncounterTriggerContainer(ed);
        recalculateFilter();
        triggers.start();
    }
    
    @Override
    public void update( SimTime time ) {
        long start = System.nanoTime();
        if( filterInvalid ) {
            recalculateFilter();
        }
        long mid = System.nanoTime();
        
        scriptTime = 0;
        // Applies entity changes through addObject, updateObject and removeObject below, which is
        // where encounters get acquired and released.
        triggers.update();
        
        long end = System.nanoTime();
        // 13,000,000 ns is 13 ms; the warning splits that into the filter rebuild (start to mid)
        // and the container update (mid to end), e.g. a 20 ms frame might show filter 1 ms and
        // update 19 ms.
        if( end - start > 13_000_000 ) {
            log.warn(String.format("long update total: %.03f ms  filter: %.03f ms  update: %.03f  scripts: %.03f",
                                    (end - start) / 1_000_000.0, 
                                    (mid - start) / 1_000_000.0,
                                    (end - mid) / 1_000_000.0, 
                                    scriptTime / 1_000_000.0 ));
        }
    }

    @Override
    public void stop() {
        triggers.stop();
        triggers = null;
 
        // Spool checkLeaks until any spooled release actions have had a
        // chance to complete.
        gameActions.spool(this::checkLeaks);
    }

    /**
     * Read-only diagnostic: logs every mob entity, counts only Butterfly and Bird ones and
     * collects their owners, collects encounter entities of the two encounter types and every
     * trigger entity, then logs three set differences between them.
     */
    protected void checkLeaks() {
        // This is only a debugging aid.  This is to make sure that there's aren't
        // still mobs laying around from encounters that were started.
        
        log.info("---------checking for leaks:");
        Set<EntityId> leakedEncounterSpawnOwners = new HashSet<>();
        int leakedMobCount = 0;
        for( EntityId id : ed.findEntities(null, AgentType.class, ObjectTypeInfo.class, SpawnPosition.class) ) {
            log.info("Existing mob:" + id);
            
            String type = ed.getComponent(id, ObjectTypeInfo.class).getTypeName(ed);
            // For the generic Animal type the ObjectName is used instead, so Butterfly and Bird
            // mobs of that type are still matched below.
            if( "Animal".equals(type) ) {
                // Maybe it's more real
                type = ed.getComponent(id, ObjectName.class).getName(ed);
            }
            log.info("  type:" + type);
            log.info("  zone:" + ed.getComponent(id, SpawnPosition.class).getBinId());
            // The Butterfly and Bird branches do the same counting; only their log labels differ.
            if( "Butterfly".equals(type) ) {
                OwnedBy ownedBy = ed.getComponent(id, OwnedBy.class);
                log.info("  ownedBy:" + ownedBy);
                leakedMobCount++;
                if( ownedBy != null ) {
                    leakedEncounterSpawnOwners.add(ownedBy.getOwner());
                } else {
                    log.warn("  has no owner");
                }
                log.info("  bufferly agent type:" + ed.getComponent(id, AgentType.class));
                log.info("  body pos:" + ed.getComponent(id, BodyPosition.class));
            }
            if( "Bird".equals(type) ) {
                OwnedBy ownedBy = ed.getComponent(id, OwnedBy.class);
                log.info("  ownedBy:" + ownedBy);
                leakedMobCount++;
                if( ownedBy != null ) {
                    leakedEncounterSpawnOwners.add(ownedBy.getOwner());
                } else {
                    log.warn("  has no owner");
                }
                log.info("  bird agent type:" + ed.getComponent(id, AgentType.class));
                log.info("  body pos:" + ed.getComponent(id, BodyPosition.class));
            } 
        }
        Set<EntityId> leakedEncounters = new HashSet<>();
        for( EntityId id : ed.findEntities(ObjectTypeInfo.typeFilter("ButterflyEncounter", ed), ObjectTypeInfo.class) ) {
            leakedEncounters.add(id);
            log.info("Found existing butterfly encounter:" + id);
        }
        for( EntityId id : ed.findEntities(ObjectTypeInfo.typeFilter("BirdEncounter", ed), ObjectTypeInfo.class) ) {
            leakedEncounters.add(id);
            log.info("Found existing bird encounter:" + id);
        }
        
        Set<EntityId> leakedTriggers = new HashSet<>();
        for( EntityId id : ed.findEntities(null, EncounterTrigger.class) ) {
            leakedTriggers.add(id);
            ObjectTypeInfo typeInfo = ed.getComponent(id, ObjectTypeInfo.class);
            String type = typeInfo == null ? null : typeInfo.getTypeName(ed);
            log.info("Found trigger:" + id + " type:" + type);
            // Lists mobs owned by this trigger that also carry a shape and an agent type.
            for( EntityId mob : ed.findEntities(OwnedBy.filter(id), OwnedBy.class, ShapeInfo.class, AgentType.class) ) {
                log.info("  spawn:" + mob);
            }
        }
        
        log.info("Leaked mobs:" + leakedMobCount + " leakedEncounters:" + leakedEncounters.size());
        
        // Owners of leftover mobs that are not leftover encounter entities, such as mobs owned
        // directly by a trigger.
        Set<EntityId> check = new HashSet<>(leakedEncounterSpawnOwners);
        check.removeAll(leakedEncounters);
        log.info("Unmatched encounter spawn owners:" + check);
        
        // Trigger ids that are not also encounter entity ids.
        check = new HashSet<>(leakedTriggers);
        check.removeAll(leakedEncounters);
        log.info("Triggers without encounters:" + check);
        
        check = new HashSet<>(leakedEncounters);
        check.removeAll(leakedTriggers);
        log.info("Encountes without triggers:" + check);
    }

    /**
     * Returns the indexed Encounter, creating and indexing one only when create is true; otherwise
     * it returns null for an unknown id.
     */
    protected Encounter getEncounter( EntityId entityId, boolean create ) {
        Encounter result = encounterIndex.get(entityId);
        
        if( result == null && create ) {
            result = new Encounter(entityId);
            encounterIndex.put(entityId, result);
        }
        
        return result;
    }
    
    /**
     * Always creates the entry if needed, then increments its use count; only the first acquire
     * spools an activation.
     */
    protected Encounter acquireEncounter( EntityId entityId ) {        
        if( log.isTraceEnabled() ) {
            log.trace("acquireEncounter(" + entityId + ") standard-mobs");
        }                
        Encounter encounter = getEncounter(entityId, true);
        encounter.acquire();
        return encounter;
    }
 
    /**
     * Releasing an id that was never acquired is ignored; otherwise the entry is dropped once
     * Encounter.release reports a count of zero or less.
     */
    protected void releaseEncounter( EntityId entityId ) {
        if( log.isTraceEnabled() ) {
            log.trace("releaseEncounter(" + entityId + ") standard-mobs");
        }                
        Encounter encounter = encounterIndex.get(entityId);
        if( encounter == null ) {
            // Shouldn't happen
            return;
        }
        if( encounter.release() ) {
            encounterIndex.remove(entityId);
        }       
    }
    
    /**
     * Set.add returns false for a zone already active, so duplicate activations do not force a
     * filter rebuild.
     */
    protected void addActiveZone( long zoneId ) {
        if( log.isTraceEnabled() ) {
            log.trace("activateZone(" + zoneId + ")");
        }
        assert Thread.currentThread() == gameThread;
        // If it is a new activation then we need to queue up a change to
        // the filter
        if( activeZones.add(zoneId) ) {
            filterInvalid = true;
        }
    } 

    protected void removeActiveZone( long zoneId ) {
        if( log.isTraceEnabled() ) {
            log.trace("deactivateZone(" + zoneId + ")");
        }
        assert Thread.currentThread() == gameThread;
        // Likewise, removing an unknown zone leaves the filter untouched.
        if( activeZones.remove(zoneId) ) {
            filterInvalid = true;
        }       
    }     
    
    protected void recalculateFilter() {
        if( log.isTraceEnabled() ) {
            log.trace("recalculateFilter() zone count:" + activeZones.size());
        }
        filterInvalid = false;
        if( activeZones.isEmpty() ) {
            // No active zones: a trigger can't be in two zones at once, so
            // this filter matches nothing.
            ComponentFilter<EncounterTrigger> f1 = EncounterTrigger.zoneFilter(1L);
            ComponentFilter<EncounterTrigger> f2 = EncounterTrigger.zoneFilter(0L);
            triggers.setFilter(Filters.and(EncounterTrigger.class, f1, f2));
            return;
        }
        // One zone filter per active zone, combined with OR; for zones {3, 7} a trigger matches if
        // its zone is 3 or 7.
        @SuppressWarnings("unchecked")
        ComponentFilter<EncounterTrigger>[] filterArray = new ComponentFilter[activeZones.size()];
        int index = 0;
        for( Long zoneId : activeZones ) {
            filterArray[index++] = EncounterTrigger.zoneFilter(zoneId);
        }
        triggers.setFilter(Filters.or(EncounterTrigger.class, filterArray)); 
    }
     
    /**
     * Reference count for one encounter entity: the 0 to 1 transition spools activation, the 1 to
     * 0 transition spools deactivation, and the spooled code re-checks the count when it actually
     * runs.
     */
    private class Encounter {
        private EntityId entityId;
        private int useCount;   
        private boolean valid;
        private boolean activated;
        
        public Encounter( EntityId entityId ) {
            this.entityId = entityId; 
            // Validity is decided once, by whether the entity's action type defines
            // activateEncounter; invalid encounters are still counted but never run either action.
            valid = gameActions.getType(entityId).findAction("activateEncounter") != null;
            if( !valid ) {
                log.warn("Encounter entity:" + entityId + " is not a valid encounter type:" + gameActions.getType(entityId));
            }
        }
        
        public void acquire() {
            if( log.isTraceEnabled() ) {            
                log.trace("acquire():" + entityId);
            }                
            useCount++;
            if( log.isTraceEnabled() ) {            
                log.info("acquire():" + entityId + " useCount:" + useCount + " valid:" + valid + " standard-mobs");
            }
            // The spooled check re-reads useCount and activated when it runs, so an acquire
            // followed by a release before the spool executes does not activate.
            if( useCount == 1 && valid ) {
                // If this is the first use of it then we need to activate it
                gameActions.spool(()->{
                    // Make sure there hasn't been an intervening release
                    if( useCount > 0 && !activated ) {
                        try { 
                            if( log.isTraceEnabled() ) {   
                                log.trace("calling activateEncounter on:" + entityId + " should run standard-mobs");
                            }      
                            gameActions.runAction(entityId, "activateEncounter");
                            // Set only after the action returns normally; if it throws, activated
                            // stays false.
                            activated = true;
                        } catch( Exception e ) {
                            log.error("Error activating encounter:" + entityId, e);
                        }             
                    } else {
                        if( log.isTraceEnabled() ) {
                            log.trace("Not activating " + entityId + " because it's already deactivated again. standard-mobs");
                        }       
                    }
                });                        
            }   
        }

        public boolean release() {
            if( log.isTraceEnabled() ) {            
                log.trace("release():" + entityId);
            }                
            // Extra releases can drive the count negative; that is only logged, and the
            // deactivation below then needs the count to be exactly zero.
            useCount--;
            if( useCount < 0 ) {
                log.warn("Use count went below 0 for:" + entityId);
            }
            if( log.isTraceEnabled() ) {            
                log.trace("release():" + entityId + " useCount:" + useCount + " valid:" + valid + " standard-mobs");
            }                
            if( useCount == 0 && valid ) {
                // Always spool this action in case it races with an acquire code.  The
                // acquire code might be attempting to activate it but we may
                // be deactivating it again if we aren't using synchronization on both
                gameActions.spool(()->{
                    // One last test for use count
                    if( log.isTraceEnabled() ) {            
                        log.trace("spooled release():" + entityId + " useCount:" + useCount + " activated:" + activated + " standard-mobs");
                    }                 
                    if( useCount <= 0 ) {
                        try {
                            if( log.isTraceEnabled() ) {  
                                log.trace("calling deactivateEncounter on:" + entityId + " should run standard-mobs");
                            }  
                            gameActions.runAction(entityId, "deactivateEncounter");
                        } catch( Exception e ) {
                            log.error("Error deactivating encounter:" + entityId, e);
                        }
                        // Cleared even if the deactivation action threw, so a later acquire will
                        // try activating again.
                        activated = false;
                    } else {
                        if( log.isTraceEnabled() ) {
                            log.trace("Not deactivating " + entityId + " because it's active again. standard-mobs");
                        }  
                    }
                });
            } 
            // True at zero or below, which tells releaseEncounter to drop the index entry.
            return useCount <= 0;
        }
    }
    
    /**
     * Wraps one trigger entity and remembers the last EncounterTrigger value seen, so changes can
     * be turned into a release of the old encounter and an acquire of the new one.
     */
    private class Trigger {
        private Entity entity;
        private EncounterTrigger lastTrigger;
        private Encounter encounter;
 
        public Trigger( Entity entity ) {
            this.entity = entity;
        }
        
        public void update() {
            EncounterTrigger t = entity.get(EncounterTrigger.class); 
            if( log.isTraceEnabled() ) {  
                log.trace("update() trigger:" + t + "  last:" + lastTrigger + " standard-mobs");
            }
            // Compared by equals, so an unchanged component value is a no-op; on the first call
            // lastTrigger is null, so any present value passes.
            if( Objects.equals(t, lastTrigger) ) {
                // Nothing to do
                return;
            }
            
            // Release the last trigger encounter
            if( lastTrigger != null ) {
                // Release comes before acquire; if only non-encounter fields changed and no other
                // trigger holds the encounter, the count drops 1 to 0 and back, spooling both a
                // deactivation and an activation.
                releaseEncounter(lastTrigger.getEncounterId());
            }            
            lastTrigger = t;
            
            // Acquire the next trigger encounter
            if( lastTrigger != null ) {
                encounter = acquireEncounter(lastTrigger.getEncounterId());
            }
        } 
        
        /**
         * Releases once for the remembered value; the container calls this when the entity is
         * removed or stops matching the zone filter.
         */
        public void release() {
            if( lastTrigger != null ) {
                releaseEncounter(lastTrigger.getEncounterId());
            }
        }
    }
    
    /**
     * Tracks entities with an EncounterTrigger component, narrowed by the zone filter set from
     * recalculateFilter.
     */
    private class EncounterTriggerContainer extends EntityContainer<Trigger> {
    
        public EncounterTriggerContainer( EntityData ed ) {
            super(ed, EncounterTrigger.class);
        }
        
        @Override
        public void setFilter( ComponentFilter filter ) {
            super.setFilter(filter);
        }
        
        @Override
        protected Trigger addObject( Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("addTrigger(" + e + ") standard-mobs");
            }
            Trigger trigger = new Trigger(e); 
            // A new trigger goes through update right away, so it acquires its encounter in the
            // same pass that adds it.
            updateObject(trigger, e);
            return trigger;
        }
        
        @Override
        protected void updateObject( Trigger object, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("updateTrigger(" + object + ", " + e + ") standard-mobs");
            }
            object.update();
        }
        
        @Override
        protected void removeObject( Trigger object, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("removeTrigger(" + object + ", " + e + ") standard-mobs");
            }
            // Also reached when a zone deactivates and the rebuilt filter no longer matches the
            // trigger, which releases its encounter.
            object.release();
        }       
    }
     
    /**
     * Forwards zone callbacks to the set methods above, whose assertions require these calls to
     * arrive on the game thread.
     */
    private class ZoneObserver implements ActivationZoneListener {
        @Override
        public void activateZone( long zoneId ) {
            if( log.isTraceEnabled() ) {
                log.trace("activateZone(" + zoneId + ") standard-mobs");
            }
            addActiveZone(zoneId);            
        }
        @Override
        public void deactivateZone( long zoneId ) {
            if( log.isTraceEnabled() ) {
                log.trace("deactivateZone(" + zoneId + ") standard-mobs");
            }
            removeActiveZone(zoneId);
        }
    }
}
