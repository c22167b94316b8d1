/*
 * Holds one world's saved settings: name, seed, fractal name and hash, spawn point, creation time,
 * world entity id and db versions. These are stored as a Gson-serialized record, along with the
 * directory the world was loaded from. WorldLibrary creates instances and writes them as JSON. On
 * loading, it sets the directory once and calls upgrade to fill fields that older files may lack.
 * The directory field is transient, so it never goes into the JSON and must be set again from the
 * file's location after each load; getFile and getPreview resolve paths against it.
 */
package zenratia.world;

import com.simsilica.mathd.Vec3d;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;

import zenratia.GameConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Holds information about a specific world that is stored
 *  in the main world library directory.
 *
 */
public class WorldInfo {

    public static final String DIR_EXTENSION = ".world";
    public static final String WORLD_INFO_FILE = "world.info";

    static Logger log = LoggerFactory.getLogger(WorldInfo.class);

    private transient File dir;
 
    private String name;
    /**
     * Set when the object is constructed, so a new world records the moment it was made.
     * getCreatedDate wraps it in a fresh Date on each call, so callers cannot change the stored
     * time.
     */
    private long created = System.currentTimeMillis();
    private long seed;
    private Vec3d spawnPoint;
    private String fractalName;
    private Long fractalHash;
    private Long worldEntity; // for easy lookup
    private WorldDbVersions worldDbVersions;

    public WorldInfo( String name, String fractalName, long seed ) {
        this.seed = seed;
        this.name = name;
        this.fractalName = fractalName;
    }

    /**
     * Fills defaults for fields that older saved files lack. It returns true only when fractalName
     * was filled; creating an empty WorldDbVersions does not count as a change.
     */
    public boolean upgrade() {
        boolean changed = false;

        if( fractalName == null ) {
            fractalName = "sample";
            changed = true;
        }
        if( worldDbVersions == null ) {
            worldDbVersions = new WorldDbVersions();
        }
        return changed;
    }

    /**
     * Can be set only once; a second call throws, so an info object stays bound to the first
     * directory it was given.
     */
    protected void setDirectory( File dir ) {
        if( this.dir != null )
            throw new IllegalArgumentException( "WorldInfo already has a directory" );
        this.dir = dir;
    }
 
    public File getDirectory() {
        return dir;
    }

    public File getFile( String file ) {
        return new File( dir, file );
    }

    public String getName() {
        return name;
    }

    public long getSeed() {
        return seed;
    }

    public String getFractalName() {
        return fractalName;
    } 

    public Date getCreatedDate() {
        return new Date(created);
    }
    
    public void setSpawnPoint(Vec3d spawn) {
        this.spawnPoint = spawn;
    }
    
    public Vec3d getSpawnPoint() {
        return spawnPoint;
    }
    
    public void setFractalHash(Long hash) {
        this.fractalHash = hash;
    }
    
    public Long getFractalHash() {
        return fractalHash;
    } 

    public void setWorldDbVersions(WorldDbVersions worldDbVersions) {
        this.worldDbVersions = worldDbVersions;
    }

    public WorldDbVersions getWorldDbVersions() {
        return worldDbVersions;
    }

    /**
     * Stored boxed, so getWorldEntity returns null until this has been called.
     */
    public void setWorldEntity(long entityId) {
        this.worldEntity = entityId;
    }
    
    public Long getWorldEntity() {
        return worldEntity;
    }

    /**
     * Looks for the GameConstants preview name first, then preview.png. It returns null if neither
     * file exists and rethrows read failures unchecked.
     */
    public BufferedImage getPreview() {
        File f = getFile(GameConstants.MAP_PREVIEW_IMAGE);
        if (!f.exists())
            f = getFile("preview.png");
        if (!f.exists())
            return null;
        try {
            return ImageIO.read(f);
        } catch (IOException e) {
            throw new RuntimeException("Error reading preview:"+f, e);
        }
        
    }
    
    @Override
    public String toString() {
        return "WorldInfo[" + name + "]";
    }    
}
