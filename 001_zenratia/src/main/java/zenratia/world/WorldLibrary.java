/*
 * Treats one directory as a library of worlds. Each subdirectory whose name ends in .world, in any
 * case, holds a world.info JSON file describing one WorldInfo. The constructor creates the
 * directory if needed and scans it through refreshList, which loads each world via addWorld and
 * the static loadWorldInfo. createWorldInfo makes a new world directory and writes its info file.
 * The static store methods write any WorldInfo back as pretty-printed JSON. The in-memory list
 * changes only when refreshList runs.
 */
package zenratia.world;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Describes the world library and manages access
 *  to the list of WorldInfo objects.  Physically
 *  the 'world library' is just a directory that contains
 *  world information objects. 
 *
 */
public class WorldLibrary {

    static Logger log = LoggerFactory.getLogger(WorldLibrary.class);

    private File dir;
    private List<WorldInfo> worlds = new ArrayList<WorldInfo>();

    public WorldLibrary( File dir ) {
        log.info( "Loading world library for:" + dir );
        this.dir = dir;
        if( !dir.exists() )
            dir.mkdirs();
        
        refreshList();
    }

    public void refreshList() {

        // Cleared first, so if loading any world throws, the list keeps only the worlds read
        // before the failure.
        worlds.clear();

        // listFiles returns null when the path is not a readable directory, and that case is
        // turned into an exception here.
        File[] list = dir.listFiles();
        if( list == null )
            throw new RuntimeException( "Unable to retrieve file list for:" + dir );

        for( File f : list ) {
            if( !f.isDirectory() ) {
                // Ignore the individual files
                continue;
            }
            if( !f.getName().toLowerCase().endsWith( WorldInfo.DIR_EXTENSION ) ) {
                // Just ignore it
                continue;
            }
             
            addWorld(f);
        }
    }

    public List<WorldInfo> getWorlds() {
        return Collections.unmodifiableList(worlds);
    }

    /**
     * Writes the info file before setting the directory, because setDirectory may run only once.
     * An existing world with the same name has its info file overwritten. The new world does not
     * appear in getWorlds until refreshList runs.
     */
    public WorldInfo createWorldInfo( String name, String fractalName, long seed ) {
        if( !dir.exists() )
            dir.mkdirs();

        File worldDir = new File( dir, name + WorldInfo.DIR_EXTENSION );
        File infoFile = new File( worldDir, WorldInfo.WORLD_INFO_FILE );
        WorldInfo info = new WorldInfo( name, fractalName, seed );
        if( !worldDir.exists() )
            worldDir.mkdirs();

        // Store it to disk
        store( info, infoFile );

        // Once stored to disk, the WorldInfo is completed.
        info.setDirectory(worldDir);

        return info;
    }

    protected void addWorld( File worldDir ) {
        File infoFile = new File( worldDir, WorldInfo.WORLD_INFO_FILE );
        WorldInfo info = loadWorldInfo(infoFile);
        worlds.add( info );
    }

    /**
     * A relative path that does not exist from the working directory is retried under the library
     * directory, so "test.world" becomes the library's test.world. Returns null only when the
     * world directory itself is missing; a directory without world.info makes the file load throw.
     */
    public WorldInfo loadWorldInfo( String worldDir ) {
        File f = new File( worldDir );
        if( !f.isAbsolute() && !f.exists() ) {
            // Try in our directory
            f = new File( dir, worldDir );
        }
        if( !f.exists() ) {
            log.warn( "Directory not found:" + f );
            return null;
        }

        File infoFile = new File( f, WorldInfo.WORLD_INFO_FILE );
        return loadWorldInfo( infoFile );
    }


    /**
     * Accepts either a world directory or its info file. The directory is taken as the canonical
     * parent of the info file. Defaults applied by upgrade are not written back here; callers must
     * call store to persist them.
     */
    public static WorldInfo loadWorldInfo( File f ) {

        if( f.isDirectory() )
            f = new File( f, WorldInfo.WORLD_INFO_FILE );

        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        
        try {
            String json = Files.toString( f, Charsets.UTF_8 );
            WorldInfo info = gson.fromJson( json, WorldInfo.class );
            info.setDirectory( f.getCanonicalFile().getParentFile() );
            info.upgrade();
            return info;
        } catch( IOException e ) {
            throw new RuntimeException("Error loading:" + f, e);
        }        
    }

    public static void store( WorldInfo worldInfo ) {
        File f = worldInfo.getDirectory();
        if( f == null )
            throw new IllegalArgumentException( "WorldInfo has no directory set:" + worldInfo );
        store( worldInfo, f );
    }

    /**
     * Like loading, accepts a directory or the info file path, and overwrites any existing file.
     */
    public static void store( WorldInfo worldInfo, File f ) {
        if( f.isDirectory() )
            f = new File( f, WorldInfo.WORLD_INFO_FILE );

        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        try {
            log.info( "Storing:" + f );
            String json = gson.toJson( worldInfo );
            Files.write( json, f, Charsets.UTF_8 );
        } catch( IOException e ) {
            throw new RuntimeException("Error storing:" + f, e);
        }
    }
}
