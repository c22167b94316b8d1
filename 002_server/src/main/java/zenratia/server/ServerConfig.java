/*
 * Loads a server's settings from a JSON file with Gson and can first write a file of defaults.
 * Gson creates the object through its no-argument constructor, so any field the file leaves out
 * keeps its initializer value. The file handle is attached after parsing.
 */
package zenratia.server;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import zenratia.world.WorldInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server's settings, kept as JSON in "&lt;server name&gt;.config" in the working directory.
 */
public class ServerConfig {

    static Logger log = LoggerFactory.getLogger(ServerConfig.class);

    /**
     * Transient, so Gson neither writes nor reads it; getInstance sets it after parsing.
     */
    private transient File configFile;

    private String worldLibrary = "worlds";
    private String worldDir;
    /**
     * Used when the file omits the port.
     */
    private int port = 4280;
    private String serverDescription;
    private Map<String, Object> startupSettings = new LinkedHashMap<>();

    private ServerConfig() {
    }

    /**
     * With init, a missing file is first written with the defaults; an existing one is kept.
     */
    public static ServerConfig getInstance( String serverName, boolean init ) {
        File f = new File(serverName + ".config");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Only a missing file is written; its defaults are a world directory named after the
            // server, a description, and an sshd.port startup setting of 2222.
            if( init && !f.exists() ) {
                ServerConfig defaults = new ServerConfig();
                defaults.worldDir = serverName + WorldInfo.DIR_EXTENSION;
                defaults.serverDescription = "The " + serverName + " server";
                defaults.startupSettings.put("sshd.port", 2222);
                log.info("Writing:" + f);
                Files.write(gson.toJson(defaults), f, Charsets.UTF_8);
            } else if( init ) {
                log.info("Keeping existing:" + f);
            }
            // Without init a missing file is an error, and the message names the flag that creates
            // one.
            if( !f.exists() ) {
                throw new IllegalStateException("No server config:" + f.getAbsolutePath()
                                                + " (run with -init " + serverName + " to create one)");
            }
            // The file is read back even when it was just written, so new defaults and existing
            // files go through the same parse.
            ServerConfig result = gson.fromJson(Files.toString(f, Charsets.UTF_8), ServerConfig.class);
            result.configFile = f;
            return result;
        } catch( IOException e ) {
            // I/O failures are rethrown unchecked and name the file.
            throw new RuntimeException("Error accessing:" + f, e);
        }
    }

    public File getConfigFile() {
        return configFile;
    }

    public File getWorldLibrary() {
        // A relative path, resolved against the working directory; it defaults to worlds.
        return new File(worldLibrary);
    }

    public String getWorldDir() {
        return worldDir;
    }

    public int getPort() {
        return port;
    }

    public String getServerDescription() {
        return serverDescription;
    }

    public Map<String, Object> getStartupSettings() {
        return startupSettings;
    }

    /**
     * JSON numbers read back as doubles; a string setting is parsed.
     */
    public int getStartupSettingInt( String key, int defaultValue ) {
        Object value = startupSettings.get(key);
        if( value == null ) {
            return defaultValue;
        }
        // Example: 2222 written to JSON reads back as the Double 2222.0 and becomes 2222; the
        // string "2222" is parsed, and a non-integer string throws NumberFormatException.
        return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(value.toString());
    }
}
