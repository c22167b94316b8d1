/*
 * Provides sedectiles through a Guava loading cache: on a miss, loadSedectile reads the sedectile
 * from a file-backed spooling db and, if it is not yet complete, builds a radius-2 Workspace
 * around it and runs each registered WorkspaceFunction over it in registration order.
 * Workspace.close() then sets neighbor flags and writes every sedectile it touched back through
 * the same db. initialize() starts the feature registry, the db and any functions that are
 * Initializers; terminate() stops them in reverse order; each throws if called out of turn. Files
 * hold a one-byte marker, then a gzip stream with an int version and the serialized object.
 */
package zenratia.world.tile;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;
import com.simsilica.mworld.db.SpoolingObjectDb;
import com.simsilica.mworld.tile.Initializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A central place to get at the Sedectiles in a world.
 *
 */
public class SedectileManager {

    static Logger log = LoggerFactory.getLogger(SedectileManager.class);

    private FeatureRegistry features;
    private SedectileDb sedectileDb;
    private List<WorkspaceFunction> sedectileFunctions = new ArrayList<>();
    /**
     * Cached snapshot of sedectileFunctions; null means stale, and getFunctions() rebuilds it on
     * next use.
     */
    private WorkspaceFunction[] functionArray;
    private boolean initialized;
    private RegionManager regions;
    /**
     * The builder sets no size or expiry limit, so entries are not evicted for capacity; the
     * removal listener only logs.
     */
    private LoadingCache<SedectileId, Sedectile> cache;

    public SedectileManager(File root, WorkspaceFunction... functions) {
        this.features = new FeatureRegistry(root);
        this.sedectileDb = new SedectileDb(root);
        this.regions = new RegionManager();
        this.sedectileFunctions.addAll(Arrays.asList(functions));
        cache = CacheBuilder.newBuilder().removalListener(new RemovalListener<SedectileId, Sedectile>() {
            @Override
            public void onRemoval(RemovalNotification<SedectileId, Sedectile> notification) {
                if (log.isTraceEnabled()){
                    log.trace("cacheRemoval(" + notification + ") reason:" + notification.getCause());
                }
            }
        }).build(new CacheLoader<SedectileId, Sedectile>() {
            @Override
            public Sedectile load(SedectileId id) {
                // Guava runs one load per key at a time, so concurrent callers for the same id
                // wait and receive the same Sedectile instance.
                return loadSedectile(id);
            }
        });
    }

    /**
     * Functions added after initialize() are not run through Initializer.initialize(), because
     * that loop only sees the functions present at the time.
     */
    public void addWorkspaceFunction(WorkspaceFunction f) {
        sedectileFunctions.add(f);
        functionArray = null;
    }

    public void initialize() {
        if( initialized ) {
            throw new IllegalStateException("Already initialized");
        }
        log.info("initialize()");
        features.initialize();
        sedectileDb.initialize();
        // Initialize any functions that support it.
        for (WorkspaceFunction f : getFunctions()) {
            if (f instanceof Initializer) {
                // A failing function is logged and skipped, so the remaining functions still get
                // initialized.
                try {
                    ((Initializer)f).initialize();
                } catch (Exception e) {
                    log.error("Error closing:" + f, e);
                }
            }
        }
        // Set only after every step, so if the registry or db throws, the manager stays
        // uninitialized.
        initialized = true;
    }

    public void terminate() {
        if( !initialized ) {
            throw new IllegalStateException("Not initialized");
        }
        log.info("terminate()");

        // Close any functions that support it.
        for (WorkspaceFunction f : getFunctions()) {
            if (f instanceof AutoCloseable) {
                // Functions are closed before the db and registry are terminated, the reverse of
                // the initialize() order.
                try {
                    ((AutoCloseable)f).close();
                } catch (Exception e) {
                    log.error("Error closing:" + f, e);
                }
            }
        }
        sedectileDb.terminate();
        features.terminate();
        initialized = false;
    }

    public Sedectile getSedectile(SedectileId id) {
        if (log.isTraceEnabled()){
            log.trace("getSedectile(" + id + ")");
        }
        // getUnchecked wraps any exception from loadSedectile in an unchecked exception instead of
        // returning null.
        return cache.getUnchecked(id);
    }

    /**
     * Return the sedectile if it is cached or already generated in the DB...
     * or null.  Setting the generateIfNeeded flag will generate the sedectile
     * in the case that it needs to be.  This loads it through the cache so
     * anybody else asking for it before the load occurs will get the same thing.
     */
    public Sedectile getSedectile(SedectileId id, boolean generateIfNeeded) {
        if (log.isTraceEnabled()){
            log.trace("getSedectile(" + id + ", " + generateIfNeeded + ")");
        }
        if (generateIfNeeded){
            return getSedectile(id);
        }
        // getIfPresent never triggers a load, so an uncached, ungenerated sedectile is not built
        // here.
        Sedectile result = cache.getIfPresent(id);
        if (result != null){
            return result;
        }
        // Else try a db check
        if (sedectileDb.isGenerated(id)){
            // A file on disk means it was stored before; loading it through the cache keeps later
            // callers on the same instance. Note that isGenerated also creates the cell
            // directories.
            return cache.getUnchecked(id);
        }
        // Else not generated yet
        return null;
    }

    public LocalRegionIndex getLocalRegionIndex(RegionIndexType type, SedectileId sedectileId) {
        return regions.getLocalRegionIndex(type, sedectileId);
    }

    public FeatureRegistry getFeatures() {
        return features;
    }

    protected WorkspaceFunction[] getFunctions() {
        if (functionArray != null){
            return functionArray;
        }
        // Returns the shared array itself, so callers must not modify it.
        functionArray = sedectileFunctions.toArray(new WorkspaceFunction[0]);
        return functionArray;
    }

    protected Sedectile loadSedectile(SedectileId id) {
        if (log.isTraceEnabled()){
            log.trace("loadSedectile(" + id + "):" + id.getWorld(null));
        }

        // Get the latest from the db
        Sedectile result = sedectileDb.get(id);

        // The db.get() always returns an object, so check whether it
        // has already been generated.
        if( result.isComplete() ) {
            if (log.isTraceEnabled()){
                log.trace("Sedectile is already complete:" + id);
            }
            // sedectileDb.get never yields null here, since loadObject returns a fresh empty
            // Sedectile for a missing file.
            return result;
        }

        // Take a lock to make sure that some other thread isn't doing
        // the same thing.
        synchronized (this) {
            // We might have come in while another thread was already
            // filling in our sedectile.  Check again to make sure it has
            // not been filled while we were locking.
            if (result.isComplete()) {
                return result;
            }

            // The lock is on the whole manager, so only one sedectile is built at a time, even for
            // different ids; each workspace also reads and rewrites the surrounding sedectiles
            // from the db.
            log.info("Building sedectile with new workspace centered on:" + id + "  loc:" + id.getWorld(null));

            // Create a workspace
            Workspace workspace = new Workspace(result, 2, features, sedectileDb, regions);

            // Process it
            for (WorkspaceFunction f : getFunctions()) {
                // Every function receives the same workspace in order, so later functions see the
                // changes made by earlier ones.
                f.accept(workspace);
            }

            // Close it out
            workspace.close();

            // result was the workspace's center, so close() has already written it to the db along
            // with its neighbors.
            return result;
        }
    }

    /**
     * Stores one file per sedectile id under root/<cell y>/<cell x>/<cell z>/<id>.sedectile.
     */
    private class SedectileDb extends SpoolingObjectDb<SedectileId, Sedectile> {
        private File root;
        /**
         * Written raw before the gzip stream and checked on read before any decompression happens.
         */
        private byte zipMarker = (byte)'B';
        /**
         * Written as the first int inside the compressed stream; loadObject rejects any other
         * value.
         */
        private int version = 0;

        public SedectileDb(File root) {
            super("Sedectiles");
            this.root = root;
        }

        protected boolean isGenerated(SedectileId key) {
            // getFile creates the cell directories, so even an existence check leaves empty
            // directories behind.
            File f = getFile(key);
            return f.exists();
        }

        protected File getFile(SedectileId key) {
            Vec3i cell = key.getCell(null);

            String path = cell.y + "/" + cell.x + "/" + cell.z;

            File dir = new File(root, path);
            if (!dir.exists())
                dir.mkdirs();

            String name = key.getId() + ".sedectile";
            File result = new File(dir, name);
            if (!result.getParentFile().exists()) {
                result.getParentFile().mkdirs();
            }
            return result;
        }

        protected ObjectOutputStream createOutputStream(File f) throws IOException {
            FileOutputStream fOut = new FileOutputStream(f);
            // Because the marker is outside the gzip stream, createInputStream can read it with a
            // plain FileInputStream.
            fOut.write(this.zipMarker);
            BufferedOutputStream bos = new BufferedOutputStream(new GZIPOutputStream(fOut));
            return new ObjectOutputStream(bos);
        }

        protected ObjectInputStream createInputStream(File f) throws IOException {
            FileInputStream fIn = new FileInputStream(f);
            // An empty file makes read() return -1, which fails the marker check and throws.
            int marker = fIn.read();
            if (marker != this.zipMarker) {
                fIn.close();
                throw new RuntimeException("Marker mismatch in:" + f + " Expected:" + this.zipMarker + " Found:" + marker);
            }
            BufferedInputStream bin = new BufferedInputStream(new GZIPInputStream(fIn));
            return new ObjectInputStream(bin);
        }

        @Override
        protected void storeObject(SedectileId key, Sedectile value) {
            // Closing the ObjectOutputStream closes the whole chain, which finishes the gzip
            // trailer and the file.
            try (ObjectOutputStream out = createOutputStream(getFile(key))) {
                out.writeInt(this.version);
                out.writeObject(value);
            } catch (IOException e) {
                throw new RuntimeException("Error storing value for:" + key, e);
            }
        }

        @Override
        protected Sedectile loadObject(SedectileId key) {
            File f = getFile(key);
            // A missing file yields a new Sedectile for the key; loadSedectile treats it as
            // incomplete and generates it.
            if (!f.exists()) {
                // Create a new one instead for any missing one
                return new Sedectile(key);
            }

            try (ObjectInputStream in = createInputStream(f)) {
                int fileVersion = in.readInt();
                if (fileVersion != this.version) {
                    throw new RuntimeException("Version mismatch for:" + key + " read:" + fileVersion + " expected:" + this.version);
                }
                return (Sedectile) in.readObject();
            } catch (ClassNotFoundException | IOException e) {
                // Read failures become unchecked exceptions, which the cache loader passes on to
                // getSedectile callers.
                throw new RuntimeException("Error reading value for:" + key + " from:" + f, e);
            }
        }
    }
}
