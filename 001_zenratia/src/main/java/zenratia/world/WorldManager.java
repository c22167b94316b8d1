/*
 * Loads or creates one game world and holds everything built from it. initialize works through a
 * fixed sequence: it checks the stored DB versions and fractal hash, loads the mod resources, and
 * opens or reuses the entity data. It then fills in a missing spawn point and world entity, syncs
 * the block, fluid, fabric, swatch and substance sets into the static type indexes, and places the
 * spawn claim with its corner markers. Last it builds the tile pipeline and the layered column DBs
 * that the DefaultWorld runs on. Most getters return null until initialize has finished. loadWorld
 * and createWorld are the entry points, and close tears down what initialize started.
 */
package zenratia.world;

import com.google.common.base.Throwables;
import com.simsilica.bpos.LargeGridCell;
import com.simsilica.bpos.LargeObject;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.es.PersistentEntityData;
import com.simsilica.es.base.ThresholdEntityDataStats;
import com.simsilica.es.sql.SqlEntityData;
import com.simsilica.ext.mphys.Gravity;
import com.simsilica.ext.mphys.Impulse;
import com.simsilica.ext.mphys.Mass;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.BlockTypeIndex;
import com.simsilica.mblock.FluidTypeIndex;
import com.simsilica.mblock.db.CellArrayStorage;
import com.simsilica.mblock.io.BlockTypeData;
import com.simsilica.mblock.io.DataUpdater;
import com.simsilica.mblock.io.FluidTypeData;
import com.simsilica.mod.ModManager;
import com.simsilica.mworld.ColumnData;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.World;
import com.simsilica.mworld.base.DefaultWorld;
import com.simsilica.mworld.db.ColumnDb;
import com.simsilica.mworld.db.ColumnPostProcessor;
import com.simsilica.mworld.db.DefaultCellArrayStorage;
import com.simsilica.mworld.db.InitialSunlightProcessor;
import com.simsilica.mworld.db.InternalLightingProcessor;
import com.simsilica.mworld.db.LightingPostProcessor;
import com.simsilica.mworld.db.MaskPostProcessor;
import com.simsilica.mworld.db.ObservableColumnDb;
import com.simsilica.mworld.db.ObservableColumnDbAdapter;
import com.simsilica.mworld.db.ParentIdFileFunction;
import com.simsilica.mworld.db.PostProcColumnDb;
import com.simsilica.mworld.db.RevisionedGeneratedColumnDb;
import com.simsilica.mworld.io.ObjectProtocol;
import com.simsilica.mworld.tile.ColumnStates;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.TerrainImageDb;
import com.simsilica.mworld.tile.TerrainImageManager;
import com.simsilica.mworld.tile.TerrainImageType;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileBasedColumnGenerator;
import com.simsilica.mworld.tile.TileColumnProcessor;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.TileManager;
import com.simsilica.mworld.tile.insert.ApplyInsertsFunction;
import com.simsilica.mworld.tile.insert.InsertColumnProcessor;
import com.simsilica.mworld.tile.insert.InsertLayer;
import com.simsilica.mworld.tile.insert.InsertLayerDb;
import com.simsilica.mworld.tile.insert.InsertLayerProtocol;
import com.simsilica.mworld.tile.morph.ApplyMorphologyFunction;
import com.simsilica.mworld.tile.morph.BoxFill;
import com.simsilica.mworld.tile.morph.BoxFillProtocol;
import com.simsilica.mworld.tile.morph.MorphologyColumnProcessor;
import com.simsilica.mworld.tile.morph.MorphologyLayer;
import com.simsilica.mworld.tile.morph.MorphologyLayerDb;
import com.simsilica.mworld.tile.morph.MorphologyLayerProtocol;
import com.simsilica.mworld.tile.morph.SphereFill;
import com.simsilica.mworld.tile.morph.SphereFillProtocol;
import com.simsilica.mworld.tile.pc.PointCloudManager;
import com.simsilica.mworld.tile.tree.ApplyTreeSplatsFunction;
import com.simsilica.mworld.tile.tree.TreeColumnProcessor;
import com.simsilica.mworld.tile.tree.TreeLayerDb;
import com.simsilica.mworld.tile.tree.TreeLayerProtocol;
import com.simsilica.mworld.util.RevisionFiles;
import com.simsilica.progress.ProgressTracker;
import com.simsilica.progress.ProgressTrackers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import zenratia.GameConstants;
import zenratia.assembly.db.DefaultSubassemblyStorage;
import zenratia.assembly.db.SubassemblyStorage;
import zenratia.es.ClaimArea;
import zenratia.es.ClaimMarker;
import zenratia.es.ClaimType;
import zenratia.es.ContainedIn;
import zenratia.es.MapMarker;
import zenratia.es.ObjectName;
import zenratia.es.ObjectTypeInfo;
import zenratia.es.OwnedBy;
import zenratia.es.vars.LocalVars;
import zenratia.fabric.FabricConfig;
import zenratia.fabric.FabricTypeIndex;
import zenratia.fabric.ShapeConfig;
import zenratia.fabric.SwatchShapeIndex;
import zenratia.fabric.io.FabricTypeData;
import zenratia.fabric.io.SwatchShapeData;
import zenratia.mblock.SubstanceTypeConfig;
import zenratia.mblock.SubstanceTypeIndex;
import zenratia.mblock.io.SubstanceTypeData;
import zenratia.text.CompositeTextDb;
import zenratia.text.FileTextDb;
import zenratia.text.MultipartTextDb;
import zenratia.text.ResourceTextDb;
import zenratia.text.TextDb;
import zenratia.world.cave.CaveNetworkGenerator;
import zenratia.world.cave.CaveTileFunction;
import zenratia.world.cave.LineInfluencer;
import zenratia.world.cave.LineInfluencerProtocol;
import zenratia.world.cave.PointInfluencer;
import zenratia.world.cave.PointInfluencerProtocol;
import zenratia.world.cave.WallInfluencer;
import zenratia.world.cave.WallInfluencerProtocol;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;
import zenratia.world.name.CultureManager;
import zenratia.world.path.RoadFileTileFunction;
import zenratia.world.path.RoadSection;
import zenratia.world.path.RoadSectionProtocol;
import zenratia.world.river.RiverFileTileFunction;
import zenratia.world.river.RiverSection;
import zenratia.world.river.RiverSectionProtocol;
import zenratia.world.river.WaterBody;
import zenratia.world.river.WaterBodyFileTileFunction;
import zenratia.world.river.WaterBodyProtocol;
import zenratia.world.tile.RegionGenerator;
import zenratia.world.tile.RegionIndexType;
import zenratia.world.tile.SeaCostGenerator;
import zenratia.world.tile.SedectileDataGenerator;
import zenratia.world.tile.SedectileManager;
import zenratia.world.tile.TestPoiGenerator;
import zenratia.world.town.TestBlockRegistry;
import zenratia.world.town.TestPoiTileFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorldManager {

    /**
     * Package-visible and non-final; the anonymous PointCloudManager subclass inside initialize
     * logs through it as WorldManager.log.
     */
    static Logger log = LoggerFactory.getLogger(WorldManager.class);

    /**
     * Persisted through WorldLibrary.store whenever initialize fills in a missing value: the DB
     * versions, fractal hash, spawn point or world entity id.
     */
    private WorldInfo info;
    /**
     * Built from info at the start of initialize. getElevation, the spawn search, most generators
     * and createWorld's preview image all read from it, so getElevation fails before initialize.
     */
    private WorldFractal worldFractal;
    /**
     * Wraps the observable column DB, the tile manager, the terrain images and the point cloud;
     * created near the end of initialize and terminated first in close.
     */
    private DefaultWorld world;
    private TileManager tileManager;
    private SedectileManager sedectileManager;
    /**
     * The tree, morphology and insert layer DBs all live under tile.db. Their load and save
     * functions are placed in the tile pipeline, they are initialized after the pipeline is built,
     * and they are terminated in close.
     */
    private TreeLayerDb treeDb;
    private MorphologyLayerDb morphDb;
    private InsertLayerDb insertDb;
    
    /**
     * Either supplied to the constructor or opened by initialize as SqlEntityData when null; close
     * closes it whenever it is a SqlEntityData, whichever way it arrived.
     */
    private ObservableEntityData ed;
    /**
     * Set in initialize, either from the id stored in info or from a newly created entity;
     * findWorldItems filters on it, so world items can be found only after that point.
     */
    private EntityId worldEntity;
    private TextDb textDb;
    private CultureManager cultureManager;
    /**
     * Created in the constructor so initialize can load the base mod resources before anything
     * else is built.
     */
    private ModManager modManager;

    /**
     * The default throws, naming the id. TestPoiTileFunction gets a lambda that reads this field
     * on every call, so a setEntityInitializer made after initialize still takes effect.
     */
    private Consumer<EntityId> entityInitializer = (id)->{ 
        throw new IllegalStateException("No entity initializer set when trying to initialize:" + id); 
    };
    
    
    /**
     * Top of the column DB chain: the versioned DB, the mask pass, the three lighting passes, then
     * the observable adapter. regenerateColumn and recoverColumn go through it so observers and
     * lighting see the change.
     */
    private ObservableColumnDb colDb;
    /**
     * Versioned DB wrapped only by the mask post-processor; PhysicalWorld reads columns from here,
     * without the lighting passes stacked above.
     */
    private ColumnDb rawColDb;
    
    private PhysicalWorld physWorld;
    
    /**
     * Stored under the world's "blueprints" file; the subassembly storage below uses "assemblies".
     */
    private CellArrayStorage cellArrayDb;
    private SubassemblyStorage subassemblyDb;    
    
    /**
     * Innermost column DB: it generates columns from tiles and keeps per-column revisions in the
     * "revisions" file; recoverColumn and getRevisions go straight to it.
     */
    private RevisionedGeneratedColumnDb versionedColDb; 
    /**
     * Read anew on each revision request by the lambda in initialize. initialize overwrites it
     * with a DefaultRevisionSupplier, so only assignments made after initialize stay in effect.
     */
    private Supplier<Long> revisionSupplier;
    
    /**
     * With no entity data supplied, initialize opens the SQL entity DB from the world's "entities"
     * file and marks its persistent types.
     */
    protected WorldManager(WorldInfo info) {
        this(info, null);
    }
    
    /**
     * When ed is non-null, initialize skips opening the SQL DB and skips
     * setupPersistentComponents, so any persistent types must already be set by the caller.
     */
    protected WorldManager(WorldInfo info, ObservableEntityData ed) {
        this.info = info;
        this.ed = ed;
        this.modManager = new ModManager();        
    }    
    
    /**
     * If the consumer handed to TestPoiTileFunction runs before this is set, the default
     * initializer throws IllegalStateException.
     */
    public void setEntityInitializer( Consumer<EntityId> entityInitializer ) {
        log.info("setEntityInitializer(" + entityInitializer + ")");
        this.entityInitializer = entityInitializer;
    }
    
    public Consumer<EntityId> getEntityInitializer() {
        return entityInitializer;
    }
 
    /**
     * A supplier set before initialize is replaced at its end; one set afterwards is picked up by
     * the next column the versioned DB generates or stores.
     */
    public void setRevisionSupplier( Supplier<Long> revisionSupplier ) {
        log.info("setRevisionSupplier(" + revisionSupplier + ")");
        this.revisionSupplier = revisionSupplier;
    }
       
    public Supplier<Long> getRevisionSupplier() {
        return revisionSupplier;
    }
   
    public WorldInfo getInfo() {
        return info;
    }
    
    public World getWorld() {
        return world;
    }
    
    /**
     * Returns the PhysicalWorld built on rawColDb, so its columns carry the mask pass but none of
     * the lighting passes.
     */
    public World getPhysicalWorld() {
        return physWorld;
    }
        
    public TextDb getTextDb() {
        return textDb;
    }
    
    /**
     * Reads the id from info on every call rather than the field, and returns null until a world
     * entity has been created and stored.
     */
    public EntityId getWorldEntity() {
        Long id = info.getWorldEntity();
        return id == null ? null : new EntityId(id);
    }
    
    public CellArrayStorage getCellArrayStorage() {
        return cellArrayDb;
    }

    public SubassemblyStorage getSubassemblyStorage() {
        return subassemblyDb;
    }

    public SedectileManager getSedectileManager() {
        return sedectileManager;
    }

    public TileManager getTileManager() {
        return tileManager;
    }

    public ModManager getModManager() {
        return modManager;
    }

    public CultureManager getCultureManager() {
        return cultureManager;
    }

    /**
     * Floors the fractal elevation and maps only an exact 0 to 1. For example, 12.9 gives 12, 0.7
     * floors to 0 and becomes 1, and -0.3 floors to -1 and stays -1.
     */
    public int getElevation( int x, int z ) {
        double e = worldFractal.getElevation(x, z);
        int elevation = (int)Math.floor(e);
        if( elevation == 0 )
            elevation = 1;
        return elevation;      
    }

    /**
     * Synchronized on this, like recoverColumn, so a reset and a recovery never interleave. The
     * tile is reset first because the column generator reads from the tile manager. Only then is
     * the column dropped from colDb, so it is rebuilt from the reset tile data.
     */
    public synchronized void regenerateColumn( ColumnId colId ) {
    
        // Basically, if we gonna regenerate the column then
        // we need to regenerate the tile the column lives in.
        log.info("regenerateColumn(" + colId + ")");    
        TileId tileId = colId.getTileId();
        
        TileManager tileManager = getTileManager();
        
        Tile original = tileManager.getTile(tileId, Resolution.High);
        log.info(tileId + " original tile:" + original);
        
        // A freshly generated High-resolution tile for the same id; it is the source for the
        // column's reset data.
        Tile reset = tileManager.createResetTile(tileId, Resolution.High);
        log.info(tileId + " reset tile:" + reset);
        
        log.info(tileId + " Copying tile column data for:" + colId);
        // Copies from the reset tile into the original, scoped to colId as the log above says, so
        // the tile's other columns keep their current data.
        original.setImageData(colId, reset);
                
        colDb.resetColumn(colId);   
    }

    /**
     * Returns whether the versioned DB actually changed the column; only then is colDb told to
     * reload, which passes the recovered data back up through the mask and lighting passes and to
     * observers.
     */
    public synchronized boolean recoverColumn( ColumnId colId, long revision ) {
        log.info("recoverColunn(" + colId + ", " + revision + ")");    

        boolean changed = versionedColDb.recoverColumn(colId, revision);
        if( changed ) {
            // Force a reload            
            colDb.reloadColumn(colId);         
        }
        return changed;                 
    }

    /**
     * Delegates directly and is not synchronized, so it may run while a recovery or reset is in
     * progress.
     */
    public List<Long> getRevisions( ColumnId colId ) {
        return versionedColDb.getRevisions(colId);
    }

    public ObservableEntityData getEntityData() {
        return ed;
    }

    /**
     * Matches on the Name component's "name" field; findEntity returns a single id, so if several
     * entities share a name only one of them comes back.
     */
    public EntityId findNamedEntity( String name ) {
        ComponentFilter<Name> f = Filters.fieldEquals(Name.class, "name", name);        
        return ed.findEntity(f, Name.class);    
    }

    /**
     * Returns null for an entity with no Name component.
     */
    public String getName( EntityId entity ) {
        Name name = ed.getComponent(entity, Name.class);
        return name == null ? null : name.getName();
    }
    
    @SafeVarargs
    public final Set<EntityId> findWorldItems( Class<? extends EntityComponent>... types ) {
        
        ComponentFilter<ContainedIn> filter = Filters.fieldEquals(ContainedIn.class, "container", worldEntity);        
        
        return ed.findEntities(filter, types);
    }

    protected void initialize( ProgressTracker tracker ) {
    
        // There are exactly 19 tracker.increment calls below, one after each stage, so the bar
        // ends at its maximum.
        tracker.setMax(19);  // Enough for now.  We can update it if we really cared
                
        // Make sure that our version is compatible        
        if( info.getWorldDbVersions() == null ) {
            log.info("Initializing world DB versions...");
            info.setWorldDbVersions(GameConstants.WORLD_DB_VERSIONS);
            WorldLibrary.store(info);
        } else {
            log.info("Checking world DB versions...");        
            if( !Objects.equals(info.getWorldDbVersions(), GameConstants.WORLD_DB_VERSIONS) ) {
                throw new RuntimeException("This world DB is incompatible with this software version.\n" +
                                           "Game code versions:" + GameConstants.WORLD_DB_VERSIONS + "\n" +
                                           "File versions:" + info.getWorldDbVersions() );
            }
        }
        tracker.increment();
        
        // Intializing components in the ModManager will get kicked 
        // back to us via a method called on the world manager.  Anything
        // that relies on those components should do it through a job/task
        // on one of the app states...
        modManager.loadFromResource("/zenratia/base-includes.json");
        modManager.loadFromResource("/zenratia/base-apis.json");
        modManager.loadFromResource("/zenratia/base-object-api.json");
        modManager.loadFromResource("/zenratia/base-hooks-api.json");
        modManager.loadFromResource("/zenratia/base-time-api.json");   
        modManager.loadFromResource("/zenratia/base-encounter-api.json");   
        modManager.loadFromResource("/zenratia/objects/standard-objects.json");   
        modManager.loadFromResource("/zenratia/quests/standard-quests.json");   
        modManager.loadFromResource("/zenratia/triggers/standard-triggers.json");   
        modManager.loadFromResource("/zenratia/clothing/standard-clothing.json");   
        modManager.loadFromResource("/zenratia/encounters/standard-encounters.json");   
        modManager.loadFromResource("/zenratia/property/base-property.json");   
        modManager.loadFromResource("/zenratia/world/world-apis.json");   
        modManager.loadFromResource("/zenratia/mobs/standard-mobs.json");   
        modManager.loadFromResource("/zenratia/base-accounts.json");   
        modManager.loadFromResource("/zenratia/shell/base-shell.json");
        modManager.loadFromResource("/zenratia/portal/base-portal.json");   
        modManager.loadFromResource("/zenratia/map/standard-map-tools.json");
        modManager.loadFromResource("/zenratia/upgrade/auto-upgrade.json");   
        modManager.loadFromResource("/zenratia/debug/debug-utils.json");   
        modManager.loadFromResource("/zenratia/prototype/dungeon-prototype.json");   
        tracker.increment();
        
        // Unlike the DB versions, a fractal hash mismatch only logs a warning and loading
        // continues; a missing hash is filled in and stored.
        worldFractal = WorldFractalFactory.create(info);
        
        if( info.getFractalHash() == null ) {
            log.info("Resetting fractal hash...");
            info.setFractalHash(worldFractal.getFractalHash());
            WorldLibrary.store(info);
        } else {
            log.info("Checking fractal hash...");        
            if( info.getFractalHash().longValue() != worldFractal.getFractalHash() ) {
                log.warn("Current world fractal does not match stored world data.");
            }
        }            
        tracker.increment();
        
        // Combines the world-local "text-db" file with the bundled "text-db" resource behind
        // MultipartTextDb.
        textDb = new MultipartTextDb(new CompositeTextDb(new FileTextDb(info.getFile("text-db")),
                                                         new ResourceTextDb("text-db")));

        if( ed == null ) {
            try {
                log.info("DB URI:" + info.getFile("entities").toURI().toString());
                ed = new SqlEntityData(info.getFile("entities"), 1000L, 256);
                ((SqlEntityData)ed).setEntityDataStats(new ThresholdEntityDataStats(3000000L, true));
    
                // Persistent types are marked right after opening and before any entity is created
                // or read below.
                setupPersistentComponents((PersistentEntityData)ed);                
            } catch( Exception e ) {
                // The root cause decides the message. String.valueOf turns a null message into the
                // text "null", so the contains check cannot throw, and a lock failure is reported
                // as the world already being in use.
                Throwable t = Throwables.getRootCause(e);
                if( String.valueOf(t.getMessage()).contains("Database lock acquisition failure") ) {
                    throw new RuntimeException("World database already in use.", e);
                }                
                throw new RuntimeException("Error starting entity database", e);
            }
        }
        tracker.increment();

        // If we don't have a spawn point then look for one.
        if( info.getSpawnPoint() == null ) {
            log.warn("World is missing spawn location:" + info);
 
            long start = System.nanoTime();           
            Vec3d pt = WorldUtils.findSpawn(worldFractal);
            long end = System.nanoTime();
            log.info("Calculated spawn, new style:" + pt + "  in:" + ((end - start) / 1000000.0) + " ms");
            
            // The int casts truncate toward zero, so x = -20.3 samples column -20. The height is
            // then replaced with the floored terrain elevation there, plus one.
            pt.y = getElevation((int)pt.x, (int)pt.z);
            pt.y += 1; // Go one above to avoid block issues
            
            info.setSpawnPoint(pt);
            WorldLibrary.store(info);            
        }
        tracker.increment();        
        
        if( info.getWorldEntity() == null ) {     
            // Seeding from the world seed makes the age repeatable: nextInt(100) gives 0 to 99, so
            // years always falls between 400 and 499 for a given seed.
            Random rand = new Random(info.getSeed());
                  
            // Generate a world time offset for the world age, adding
            // a seed-based random number of years.
            int years = 400 + rand.nextInt(100);
            int days = 0;
            
            WorldTime wt = new WorldTime(years, days, 0, 6, 0);
            log.info("Generating world time offset:" + wt.asFullString() + "  realNanos:" + wt.getRealTimeNanos());
            
            // The world entity carries the age, name and seed, and its id goes into info so later
            // loads take the else branch and reuse it.
            worldEntity = ed.createEntity();
            ed.setComponent(worldEntity, new WorldAge(wt.getRealTimeNanos()));
            ed.setComponent(worldEntity, new Name(info.getName()));
            ed.setComponent(worldEntity, new WorldSeed(info.getSeed())); 
            
            info.setWorldEntity(worldEntity.getId());
            WorldLibrary.store(info);
        } else {
            worldEntity = new EntityId(info.getWorldEntity());
        }
        tracker.increment();        
        
        // Initialize the blocks for this world
        try {
            // Unlike the fabric, swatch and substance sets, a missing base blockset resource is
            // fatal here rather than replaced by defaults.
            BlockTypeData global = BlockTypeData.load("/blocks.bset");
            if( global == null ) {        
                throw new RuntimeException("No base blockset data found for resource: blocks.bset");
            }
            
            File bsetFile = info.getFile("blocks.bset");
            File lastBsetFile = info.getFile("last-global-blocks.bset");
            
            BlockTypeData local = BlockTypeData.load(bsetFile);

            boolean changed = false;
            // Three cases: with no world file the global set is copied in. With a saved snapshot,
            // lastGlobal.update(global) reports whether the global set changed since the last
            // load. With no snapshot, a change is assumed and the local set is upgraded.
            if( local == null ) {
                log.info("Initializing world blockset file.");            
                local = global;
                changed = true;
            } else {
                log.info("Checking for blockset upgrades.");
                
                // Check to see if the global block types have 
                // changed since the last iteration.
                BlockTypeData lastGlobal = BlockTypeData.load(lastBsetFile);
                if( lastGlobal != null ) {                
                    log.info("Comparing global blockset snapshot...");            
                    changed = lastGlobal.update(global);
                } else { 
                    changed = true;
                }
                if( changed ) {
                    // Then update the persistent world block set
                    log.info("Upgrading local version to latest global...");
                    local.update(global);
                }                                    
            }   
        
            // The local set and the global snapshot are stored together, so the next load compares
            // against this global; block.index is rewritten only when something changed.
            if( changed ) {
                log.info("Storing world blockset:" + bsetFile);            
                BlockTypeData.store(local, bsetFile);
                
                log.info("Storing global blockset snapshot:" + lastBsetFile);            
                BlockTypeData.store(global, lastBsetFile);
            
                File indexFile = info.getFile("block.index");
                log.info("Writing block.index:" + indexFile);
                local.writeIndex(indexFile);            
            }        
         
            // The static index is reset and refilled from the local set on every load, even when
            // nothing changed, so it never keeps types from a previously loaded world.
            BlockTypeIndex.reset();                    
            BlockTypeIndex.initialize(local);            
        } catch( IOException e ) {
            throw new RuntimeException("Error initializing world blockset", e);
        }
        tracker.increment();        

        // Initialize the fluids for this world
        try {
            // Follows the same missing-local, snapshot and upgrade cases as the blockset above,
            // with fluids.fset, last-global-fluids.fset and fluid.index in the world directory.
            FluidTypeData global = FluidTypeData.load("/fluids.fset");
            if( global == null ) {        
                throw new RuntimeException("No base fluidset data found for resource: fluids.fset");
            }
            
            File fsetFile = info.getFile("fluids.fset");
            File lastFsetFile = info.getFile("last-global-fluids.fset");
            
            FluidTypeData local = FluidTypeData.load(fsetFile);

            boolean changed = false;
            if( local == null ) {
                log.info("Initializing world fluidset file.");            
                local = global;
                changed = true;
            } else {
                log.info("Checking for fluidset upgrades.");
                
                // Check to see if the global fluid types have 
                // changed since the last iteration.
                FluidTypeData lastGlobal = FluidTypeData.load(lastFsetFile);
                if( lastGlobal != null ) {                
                    log.info("Comparing global fluidset snapshot...");            
                    changed = lastGlobal.update(global);
                } else { 
                    changed = true;
                }
                if( changed ) {
                    // Then update the persistent world fluid set
                    log.info("Upgrading local version to latest global...");
                    local.update(global);
                }                                    
            }   
        
            if( changed ) {
                log.info("Storing world fluidset:" + fsetFile);            
                FluidTypeData.store(local, fsetFile);
                
                log.info("Storing global fluidset snapshot:" + lastFsetFile);            
                FluidTypeData.store(global, lastFsetFile);
            
                File indexFile = info.getFile("fluid.index");
                log.info("Writing fluid.index:" + indexFile);
                local.writeIndex(indexFile);            
            }        
            
            FluidTypeIndex.reset();                    
            FluidTypeIndex.initialize(local);            
        } catch( IOException e ) {
            throw new RuntimeException("Error initializing world fluidset", e);
        }
        tracker.increment();
        
        // Initialize the fabrics for this world
        try {
            // A missing base resource falls back to FabricConfig defaults with a warning, unlike
            // blocks and fluids, which throw.
            FabricTypeData global = FabricTypeData.load("/fabrics.fabs");
            if( global == null ) {        
                log.warn("No base fabricset data found for resource: fabrics.fabs, using default config");
                global = FabricConfig.initialize();
            }
            
            // DataUpdater is bound to the world's fabrics.fabs file; the anonymous subclass only
            // supplies how to read and write the data, and update reports whether the world copy
            // changed.
            DataUpdater<FabricTypeData> updater = new DataUpdater<FabricTypeData>(info.getFile("fabrics.fabs")) {
                    @Override
                    public FabricTypeData read( InputStream in ) throws IOException {
                        return FabricTypeData.load(in);
                    }
                    @Override
                    public void write( FabricTypeData data, OutputStream out ) throws IOException {
                        FabricTypeData.store(data, out);
                    }
                };
                
            boolean changed = updater.update(global);
            if( changed ) {
                File indexFile = info.getFile("fabrics.index");
                log.info("Writing fabrics.index:" + indexFile);
                updater.getData().writeIndex(indexFile);            
            }
         
            // updater.getData() is used after update, so the index is built from the world's copy
            // of the data.
            FabricTypeIndex.reset();                    
            FabricTypeIndex.initialize(updater.getData());            
        } catch( IOException e ) {
            throw new RuntimeException("Error initializing world fabric set", e);
        }
        tracker.increment();        

        
        // Initialize the swatch shapes for this world
        try {
            // Same DataUpdater pattern as the fabrics, falling back to ShapeConfig defaults and
            // writing swatch.index only on change.
            SwatchShapeData global = SwatchShapeData.load("/swatch.shapes");
            if( global == null ) {        
                log.warn("No base swatch data found for resource: swatch.shapes, using default config");
                global = ShapeConfig.initialize();
            }
            
            DataUpdater<SwatchShapeData> updater = new DataUpdater<SwatchShapeData>(info.getFile("swatch.shapes")) {
                    @Override
                    public SwatchShapeData read( InputStream in ) throws IOException {
                        return SwatchShapeData.load(in);
                    }
                    @Override
                    public void write( SwatchShapeData data, OutputStream out ) throws IOException {
                        SwatchShapeData.store(data, out);
                    }
                };
                
            boolean changed = updater.update(global);
            if( changed ) {
                File indexFile = info.getFile("swatch.index");
                log.info("Writing swatch.index:" + indexFile);
                updater.getData().writeIndex(indexFile);                            
            }
         
            SwatchShapeIndex.reset();                    
            SwatchShapeIndex.initialize(updater.getData());            
        } catch( IOException e ) {
            throw new RuntimeException("Error initializing world shape set", e);
        }
        tracker.increment();        
        

        // Initialize the substances for this world
        try {
            // Same DataUpdater pattern again, falling back to SubstanceTypeConfig defaults and
            // writing substances.index only on change.
            SubstanceTypeData global = SubstanceTypeData.load("/substances.subs");
            if( global == null ) {        
                log.warn("No base substance data found for resource: substances.subs, using default config");
                global = SubstanceTypeConfig.initialize();
            }
            
            DataUpdater<SubstanceTypeData> updater = new DataUpdater<SubstanceTypeData>(info.getFile("substances.subs")) {
                    @Override
                    public SubstanceTypeData read( InputStream in ) throws IOException {
                        return SubstanceTypeData.load(in);
                    }
                    @Override
                    public void write( SubstanceTypeData data, OutputStream out ) throws IOException {
                        SubstanceTypeData.store(data, out);
                    }
                };
                
            boolean changed = updater.update(global);
            if( changed ) {
                File indexFile = info.getFile("substances.index");
                log.info("Writing substances.index:" + indexFile);
                updater.getData().writeIndex(indexFile);                            
            }
         
            SubstanceTypeIndex.reset();                    
            SubstanceTypeIndex.initialize(updater.getData());            
        } catch( IOException e ) {
            throw new RuntimeException("Error initializing world substance set", e);
        }
        tracker.increment();        



        // Seeded with the world seed; the same instance is later handed to TestPoiGenerator.
        this.cultureManager = new CultureManager(info.getSeed());
        
        EntityId spawnClaim = null;
        // Takes whichever matching entity the set yields first and stops there; any further claim
        // areas in the world are ignored.
        for( EntityId e : findWorldItems(ContainedIn.class, ClaimArea.class) ) {
            log.info("Found spawnClaim:" + e);
            spawnClaim = e;
            break;
        }
        tracker.increment();
        
        List<EntityId> corners = new ArrayList<>();
        // A new claim gets one entity for the claim and four for its corners.
        if( spawnClaim == null ) {
            log.info("**** Creating spawn tower claim area ***");
            spawnClaim = ed.createEntity();          
            corners.add(ed.createEntity());
            corners.add(ed.createEntity());
            corners.add(ed.createEntity());
            corners.add(ed.createEntity());
        } else {
            // Find the corners of the claim that might have already been
            // created.  For example, there may be one corner but not the
            // others.  Those reference markers might actually have some
            // state or connections that should be preserved.
            log.info("Finding old spawn tower claim markers...");
            // The claim entity itself carries a ClaimMarker that points at itself (set below), so
            // the filter returns it too; it is recognized by its ClaimArea and skipped.
            ComponentFilter<ClaimMarker> filter = Filters.fieldEquals(ClaimMarker.class, "claim", spawnClaim);
            Set<EntityId> markers = ed.findEntities(filter, ClaimMarker.class); 
            for( EntityId e : markers ) {
                if( ed.getComponent(e, ClaimArea.class) != null ) {
                    // Skip the claim itself
                    continue;
                }
                log.info("existing child:" + e);
                corners.add(e);
            }
            // Missing corners are topped up to four. If more than four markers exist, only the
            // first four in the list are updated below and the rest are left as they are.
            while( corners.size() < 4 ) {
                EntityId newId = ed.createEntity();
                log.info("Creating makeup child:" + newId);
                corners.add(newId);
            }
        }
        tracker.increment();
        
        // For a spawn at (100.7, 36, -20.3), center is (100, 36, -21) and pos is (100.5, 36,
        // -20.5). min becomes (90, e, -31) and max (110, e, -11), each e being the terrain
        // elevation at that x,z.
        Vec3i center = info.getSpawnPoint().floor();
        Vec3d pos = center.toVec3d().addLocal(0.5, 0, 0.5);        
        Vec3i min = center.subtract(10, 0, 10);
        min.y = getElevation(min.x, min.z);
        Vec3i max = center.add(10, 0, 10);
        max.y = getElevation(max.x, max.z);
        // Components are written on every load, so the claim follows the current spawn point.
        // ClaimArea takes center.add(10,0,10), which keeps the center's y rather than max.y.
        ed.setComponents(spawnClaim,
                         new Name("En'dael"),
                         ObjectName.create("Claim Area", ed),
                         ObjectTypeInfo.create("Claim", ed),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, pos),
                         new LargeGridCell(GameConstants.LARGE_OBJECT_GRID.worldToId(pos)),                        
                         new ClaimArea(min, center.add(10,0,10)),
                         ClaimMarker.create(spawnClaim, "/Models/symbols/property-marker.blocks", ed),
                         new ContainedIn(worldEntity, worldEntity, 0, 0),
                         new OwnedBy(worldEntity),
                         ClaimType.createStandard((byte)1, null), // Top level, no parent 
                         MapMarker.create("spawn", 10, pos, ed)
                );
                         
        // Setup the corner markers
        Vec3d offset = new Vec3d(0.5, 0, 0.5); // offset from block position to entity position                
        // Corner 0 sits on min and corner 1 on max; with the example above, corner 0 spawns at
        // (90.5, e, -30.5).
        ed.setComponents(corners.get(0),
                         new Name("En'dael Corner Marker"),
                         ObjectTypeInfo.create("CornerMarker", ed),
                         ClaimMarker.create(spawnClaim, "/Models/symbols/property-corner.blocks", ed),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, offset.add(min))                         
                        );
        ed.setComponents(corners.get(1),
                         new Name("En'dael Corner Marker"),
                         ObjectTypeInfo.create("CornerMarker", ed),
                         ClaimMarker.create(spawnClaim, "/Models/symbols/property-corner.blocks", ed),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, offset.add(max))                         
                        );
        // v is reused for the two remaining corners, (min.x, max.z) and then (max.x, min.z), each
        // with its own terrain elevation.
        Vec3i v = new Vec3i();
        v.set(min.x, 0, max.z);
        v.y = getElevation(v.x, v.z);
        ed.setComponents(corners.get(2),
                         new Name("En'dael Corner Marker"),
                         ObjectTypeInfo.create("CornerMarker", ed),
                         ClaimMarker.create(spawnClaim, "/Models/symbols/property-corner.blocks", ed),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, offset.add(v))                         
                        );
        v.set(max.x, 0, min.z);                
        v.y = getElevation(v.x, v.z);
        ed.setComponents(corners.get(3),
                         new Name("En'dael Corner Marker"),
                         ObjectTypeInfo.create("CornerMarker", ed),
                         ClaimMarker.create(spawnClaim, "/Models/symbols/property-corner.blocks", ed),
                         new SpawnPosition(GameConstants.PHYSICS_GRID, offset.add(v))                         
                        );
        tracker.increment();
        

        
       
        // setup the tile manager        
        File tileRoot = info.getFile("tile.db");
        // tileRoot is shared by the terrain image DB, the sedectile manager, the three layer DBs,
        // the terrain image manager and the point cloud manager.
        TerrainImageDb terrainImageDb = new TerrainImageDb(tileRoot);
        this.tileManager = new TileManager(terrainImageDb);
        this.sedectileManager = new SedectileManager(tileRoot);
        
        // Sedectile workspace functions are registered in this sequence; the POI generator is
        // given the spawn claim and culture manager created above.
        sedectileManager.addWorkspaceFunction(new SedectileDataGenerator(worldFractal, info.getSeed(), ed));
        sedectileManager.addWorkspaceFunction(new CaveNetworkGenerator(worldFractal, worldEntity, info.getSeed(), ed));
        sedectileManager.addWorkspaceFunction(new RegionGenerator(RegionIndexType.LAND));
        sedectileManager.addWorkspaceFunction(new SeaCostGenerator());
        sedectileManager.addWorkspaceFunction(new TestPoiGenerator(info.getSeed(), spawnClaim, worldFractal, worldEntity, ed, cultureManager));

        // From here to the end of the save functions, the tile functions go in pipeline order:
        // generate terrain, load layers, add caves and file features, apply morphology, load
        // inserts and trees, add POIs, apply inserts, then save each layer.
        tileManager.addTileFunction(new TerrainElevationGenerator(worldFractal));
        tileManager.addTileFunction(new TerrainTypeGenerator(worldFractal));        
        
        TestBlockRegistry blocksFunction = new TestBlockRegistry();
                      
        // Morphology but with no side effects (i.e. inserting items/blocks/fluids)
        // Pretty much anything that is just editing Cells can be done
        // here.  Insets and algorithmic trees will need to be last.
        // This is only really needed for High resolution...  may need
        // to make more than one TileManager.
        morphDb = new MorphologyLayerDb(tileRoot, new MorphologyLayerProtocol());
        morphDb.getProtocol().registerProtocol(BoxFill.class, new BoxFillProtocol());
        morphDb.getProtocol().registerProtocol(SphereFill.class, new SphereFillProtocol());
        morphDb.getProtocol().registerProtocol(RiverSection.class, new RiverSectionProtocol());
        morphDb.getProtocol().registerProtocol(WaterBody.class, new WaterBodyProtocol());
        morphDb.getProtocol().registerProtocol(RoadSection.class, new RoadSectionProtocol());
        morphDb.getProtocol().registerProtocol(PointInfluencer.class, new PointInfluencerProtocol());
        morphDb.getProtocol().registerProtocol(LineInfluencer.class, new LineInfluencerProtocol());
        morphDb.getProtocol().registerProtocol(WallInfluencer.class, new WallInfluencerProtocol());
        
        BuildTypes buildTypes = new BuildTypes();
        // One shared BuildTypes instance is put into every High-resolution tile.
        tileManager.addTileFunction(Resolution.High, (tile)->{ tile.put(BuildTypes.class, buildTypes); });
        
        tileManager.addTileFunction(morphDb.getLoadFunction());
        
        tileManager.addTileFunction(new CaveTileFunction(sedectileManager));
  
        // Try loading rivers from file...
        File testFile = new File(info.getSeed() + "-rivers.json");
        File testFile2 = new File(info.getSeed() + "-ponds.json");
        if( testFile.exists() ) {        
            log.info("Adding test river function for file:" + testFile);
            tileManager.addTileFunction( new WaterBodyFileTileFunction(testFile2),
                                         new RiverFileTileFunction(testFile) );
        }
        
        // Try loading roads from file...
        File testFile3 = new File(info.getSeed() + "-roads.json");
        if( testFile3.exists() ) {
            log.info("Adding test road function for file:" + testFile3);
            tileManager.addTileFunction(new RoadFileTileFunction(testFile3));
        }    
        
        tileManager.addTileFunction(new ApplyMorphologyFunction());
        
        insertDb = new InsertLayerDb(tileRoot, new InsertLayerProtocol());
        // The insert and tree layers are loaded only for High resolution, after morphology has
        // been applied.
        tileManager.addTileFunction(Resolution.High, insertDb.getLoadFunction());

        treeDb = new TreeLayerDb(tileRoot, new TreeLayerProtocol());        
        tileManager.addTileFunction(Resolution.High, treeDb.getLoadFunction());
        
        tileManager.addTileFunction(Resolution.High, new TreeGenerator(worldFractal), new ApplyTreeSplatsFunction());
        

        // The last argument wraps the field rather than its current value, so the initializer in
        // use at call time is the one applied.
        tileManager.addTileFunction(new TestPoiTileFunction(sedectileManager, ed, blocksFunction, info.getSpawnPoint(), worldFractal, newId->entityInitializer.accept(newId)));                 
        
        // Things that put actual block data into the tiles go here.
        // Depending on the resolution.        
        tileManager.addTileFunction(Resolution.High, 
                                    new ApplyInsertsFunction(blocksFunction, 
                                                             new InsertTypeFunction(), 
                                                             new InsertTerrainMerge()));

        // Save the tree layer
        tileManager.addTileFunction(Resolution.High, treeDb.getSaveFunction());
        
        // Save the morph layer
        tileManager.addTileFunction(morphDb.getSaveFunction());

        // Save the insert layer
        tileManager.addTileFunction(Resolution.High, insertDb.getSaveFunction());
        
        // Save the TerrainImage layer
        tileManager.addTileFunction(terrainImageDb.getSaveFunction());
            
        // We need to piece together the column generator...
        File worldDb = info.getFile("world.db");
        
        int leafCount = 21;
        
        // Each column is built from its tile by the processors in this sequence: base terrain,
        // morphology, inserts, trees, then flora.
        Function<ColumnId, ColumnData> colGenerator = new TileBasedColumnGenerator(tileManager, leafCount, 
                                                                                   new BaseColumnProcessor(worldFractal, tileManager),
                                                                                   new MorphologyColumnProcessor(),
                                                                                   new InsertColumnProcessor(blocksFunction, new InsertBlockMerge(), null),
                                                                                   new TreeColumnProcessor(),
                                                                                   new FloraColumnProcessor(info.getSeed(), worldFractal));

        Function<ColumnId, File> fileFunc = new ParentIdFileFunction(worldDb, "col");
        
        // The regular column database is encapsulated by a post processing DB.
        ColumnDb cdb;
        RevisionFiles revisions = new RevisionFiles(info.getDirectory(), info.getFile("revisions"));       
        // The revision lambda reads the field on each call instead of capturing the current
        // supplier, so a later replacement takes effect. The field must be non-null by the time a
        // column is generated or stored, and it is set further down, before the world starts.
        this.versionedColDb = new RevisionedGeneratedColumnDb(colGenerator, fileFunc, 
                                                              revisions,
                                                              ()->revisionSupplier.get());                                               
        cdb = versionedColDb;
        
        // rawColDb is captured after the mask pass but before the lighting passes, which is the
        // split between the physics view and the rendered view.
        this.rawColDb = cdb = new PostProcColumnDb(cdb, new MaskPostProcessor());
                                                     
        // Needs to be built off of the raw column db               
        this.physWorld = new PhysicalWorld(rawColDb, 672);
                 
        // The three lighting passes stack in this sequence, initial sunlight innermost, and the
        // observable adapter wraps the final result.
        cdb = new PostProcColumnDb(cdb, new InitialSunlightProcessor());
        cdb = new PostProcColumnDb(cdb, new InternalLightingProcessor());                
        cdb = new PostProcColumnDb(cdb, new LightingPostProcessor());
        colDb = new ObservableColumnDbAdapter(cdb);
        
        // Setup a poster for dumping PNG images for the terrain
        // tiles.
        TerrainImageManager terrainImageManager = new TerrainImageManager(tileRoot, terrainImageDb, colDb, tileManager,
                                                                          new ImageTypeFunction());
        
        // The override decides which point-cloud bins of a tile need rebuilding. It returns true
        // only if markDirty reported a change for at least one bin.
        PointCloudManager pc = new PointCloudManager(tileRoot, colDb, tileManager, terrainImageManager) {
                protected boolean initializeStates( TileId id, ColumnStates states ) {
                    // Trigger a tile generation and then look to see
                    // all of the morphology bins that need to be refreshed.
                    // Currently just morphs performed by inserts. 
                    boolean changed = false;
                    Tile tile = getTileManager().getTile(id, Resolution.High);
                    InsertLayer inserts = tile.get(InsertLayer.class);
                    // The trace check keeps the bin count string from being built when trace
                    // logging is off.
                    if( WorldManager.log.isTraceEnabled() ) {
                        WorldManager.log.trace("PointCloud total active morph bins:" + inserts.getActiveBinIds().size());
                    }
                    for( Short s : inserts.getActiveBinIds() ) {
                        if( states.markDirty(s) ) {
                            changed = true;
                        }                                
                    }

                    // Just checking if roads and that alone are active... would be nice to
                    // do vegetation too but not easy without a big rewrite of the stupid 
                    // terrain image stuff.            
                    MorphologyLayer morph = tile.get(MorphologyLayer.class);
                    // Morphology bins are marked only when the tile has road morphology; every
                    // other morphology-only change leaves the point cloud as it is.
                    if( morph.hasMorphology(RoadSection.class) ) {
                        for( Short s : morph.getActiveBinIds() ) {
                            if( states.markDirty(s) ) {
                                changed = true;
                            }
                        }
                    }
                    
                    if( changed ) {
                        // Make sure that the terrain image manager updates the color map
                        // first or those rendered block types will screw up the point
                        // cloud.  This is not a once in a generation type change we are talking
                        // about here... so it's especially wasteful.  
                        terrainImageManager.getTerrainImage(id, TerrainImageType.Terrain, Resolution.High);
                    }
                    return changed;
                }            
            };
        pc.setPointIndexFunction(new PointTypeMapping());                            
                            
        cellArrayDb = new DefaultCellArrayStorage(info.getFile("blueprints"));
        subassemblyDb = new DefaultSubassemblyStorage(info.getFile("assemblies"));
        tracker.increment();

        // Installed after the versioned DB exists but before the layer DBs and the world start,
        // overriding any supplier set earlier; revisions are kept in the world entity's LocalVars.
        this.revisionSupplier = new DefaultRevisionSupplier(LocalVars.get(worldEntity, ed));
        
        // Call initialize() instead of start/load
        treeDb.initialize();
        morphDb.initialize();
        insertDb.initialize();
        tracker.increment();        
        
        sedectileManager.initialize();
        tracker.increment();

        // The world is created last, on the fully built column chain, and initialized before any
        // script can reach it.
        world = new DefaultWorld(colDb, tileManager, terrainImageManager, pc, 672);
        world.initialize();
        tracker.increment();

        // Only do these after creating the world object since script objects
        // will call back to get game system instances -- i.e. they want to
        // use the world to find text and perhaps other things.
        modManager.setGlobalBinding("world", world);
                
        WorldStringInitializer.initializeStrings(this);
        tracker.increment();
    }      
    
    /**
     * Called only when initialize opened the SQL entity DB itself; it marks the large-object grid
     * and physics component types as persistent.
     */
    protected void setupPersistentComponents( PersistentEntityData ped ) {
    
        // DB types.
        ped.markPersistentType(LargeGridCell.class);
        
        // Physics types
        ped.markPersistentType(LargeObject.class);
        ped.markPersistentType(Gravity.class);
        ped.markPersistentType(Impulse.class);
        ped.markPersistentType(Mass.class);
    }
 
    /**
     * The world is terminated before the layer DBs it reads from. The static type indexes are
     * cleared so the next world starts from its own sets, and an entity DB that initialize opened
     * is closed.
     */
    public void close() {
        // Needs a completed initialize; world, the layer DBs and sedectileManager are null before
        // that. The index resets clear static state shared by everything in the process.
        world.terminate();
        treeDb.terminate();
        morphDb.terminate();
        insertDb.terminate();
        
        sedectileManager.terminate();
        
        BlockTypeIndex.reset();
        FluidTypeIndex.reset();
        FabricTypeIndex.reset();
        SwatchShapeIndex.reset();
        SubstanceTypeIndex.reset();
        if( ed instanceof SqlEntityData ) {
            ((SqlEntityData)ed).close();
        }
    }
        
    /**
     * The progress tracker is closed even when initialize throws; the exception still reaches the
     * caller.
     */
    public static WorldManager loadWorld( WorldInfo info ) {
        WorldManager result = new WorldManager(info);
        ProgressTracker progress = ProgressTrackers.openTracker("Loading world...");
        try {
            result.initialize(progress);
        } finally {
            progress.close(true);
        }
        return result;
    }
    
    /**
     * Runs the same initialize as loadWorld, which fills in a spawn point if none is set, then
     * writes a PNG preview and stores info again.
     */
    public static WorldManager createWorld( WorldInfo info ) {
        WorldManager result = new WorldManager(info);        
        ProgressTracker progress = ProgressTrackers.openTracker("Creating world...");
        try {                
            result.initialize(progress);
        } finally {
            progress.close(true);
        }

        Vec3d spawn = info.getSpawnPoint();
        
        // Generate a preview map image centered on the spawn point
        log.info("Generating preview image...");
        double MAP_WORLD_SIZE = 65536;
        // The preview covers a 65536-block square centered on spawn. For a spawn at (100.7, 36,
        // -20.3), the corner is (-32667.3, 36, -32788.3).
        Vec3d corner = spawn.subtract(MAP_WORLD_SIZE * 0.5, 0, MAP_WORLD_SIZE * 0.5);
        BufferedImage image = WorldUtils.createMapImage(result.worldFractal, spawn, 
                                                        GameConstants.MAP_PREVIEW_SIZE,
                                                        corner.x, corner.z, MAP_WORLD_SIZE);
                                                        
        try {
            File f = info.getFile(GameConstants.MAP_PREVIEW_IMAGE);
            ImageIO.write(image, "png", f);
        } catch( IOException e ) {
            throw new RuntimeException("Error generating preview", e);
        }
        WorldLibrary.store(info);        
        
        return result;
    }
    
    /**
     * Overwrites the same preview file that createWorld writes, but does not store info again.
     */
    public static void resetWorldPreviewImage( WorldInfo info, BufferedImage image ) {
        try {
            File f = info.getFile(GameConstants.MAP_PREVIEW_IMAGE);
            ImageIO.write(image, "png", f);
        } catch( IOException e ) {
            throw new RuntimeException("Error generating preview", e);
        }
    }
}
