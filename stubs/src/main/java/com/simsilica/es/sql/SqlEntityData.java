// Stand-in for the entity-system library: entity data persisted as a JSON-lines journal in a directory.
package com.simsilica.es.sql;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.es.base.ThresholdEntityDataStats;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every persistent component set or removed, every string added and every entity created is
 * appended to entities.journal as one JSON line and written out at once. Opening replays the
 * journal and rewrites it compacted. A lock file keeps other processes out of the directory.
 */
public class SqlEntityData extends DefaultEntityData {

    static Logger log = LoggerFactory.getLogger(SqlEntityData.class);

    private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private final FileChannel lockChannel;
    private final FileLock lock;
    private final Writer out;
    private ThresholdEntityDataStats stats;

    /**
     * The delay and cache size are tuning values; this stand-in writes each change through at once.
     */
    public SqlEntityData( File dir, long writeDelay, int cacheSize ) throws IOException {
        Path path = dir.toPath();
        Files.createDirectories(path);
        this.lockChannel = FileChannel.open(path.resolve("entities.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock l = null;
        try {
            l = lockChannel.tryLock();
        } catch( OverlappingFileLockException e ) {
            // Held by this process
        }
        if( l == null ) {
            lockChannel.close();
            throw new IOException("Database lock acquisition failure:" + dir);
        }
        this.lock = l;
        Path journal = path.resolve("entities.journal");
        // The library keeps entities in an SQL database in this directory. This stub instead
        // replays the JSON-lines journal and rewrites it compacted before any new line is
        // appended.
        List<JsonObject> lines = compact(journal);
        for( JsonObject line : lines ) {
            replay(line);
        }
        this.out = Files.newBufferedWriter(journal, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        log.info("Opened:" + journal + " lines:" + lines.size());
    }

    public void setEntityDataStats( ThresholdEntityDataStats stats ) {
        this.stats = stats;
    }

    @Override
    public EntityId createEntity() {
        EntityId id = super.createEntity();
        JsonObject line = new JsonObject();
        line.addProperty("op", "id");
        line.addProperty("id", id.getId());
        write(line);
        return id;
    }

    @Override
    public Set<EntityId> findEntities( ComponentFilter filter, Class<? extends EntityComponent>... types ) {
        long start = System.nanoTime();
        Set<EntityId> result = super.findEntities(filter, types);
        report("findEntities", start);
        return result;
    }

    @Override
    protected void componentStored( EntityId id, EntityComponent component ) {
        if( isPersistent(component.getClass()) ) {
            JsonObject line = componentLine("set", id, component.getClass());
            line.add("c", gson.toJsonTree(component));
            write(line);
        }
    }

    @Override
    protected void componentRemoved( EntityId id, Class<? extends EntityComponent> type ) {
        if( isPersistent(type) ) {
            write(componentLine("rm", id, type));
        }
    }

    @Override
    protected void stringAdded( int id, String s ) {
        JsonObject line = new JsonObject();
        line.addProperty("op", "str");
        line.addProperty("id", id);
        line.addProperty("s", s);
        write(line);
    }

    @Override
    public void close() {
        try {
            synchronized( out ) {
                out.close();
            }
            lock.release();
            lockChannel.close();
        } catch( IOException e ) {
            throw new UncheckedIOException("Error closing entity data", e);
        }
    }

    private JsonObject componentLine( String op, EntityId id, Class<?> type ) {
        JsonObject line = new JsonObject();
        line.addProperty("op", op);
        line.addProperty("id", id.getId());
        line.addProperty("type", type.getName());
        return line;
    }

    private void write( JsonObject line ) {
        if( out == null ) {
            return; // Replaying the journal
        }
        long start = System.nanoTime();
        try {
            synchronized( out ) {
                out.write(line.toString());
                out.write('\n');
                out.flush();
            }
        } catch( IOException e ) {
            throw new UncheckedIOException("Error writing entity journal", e);
        }
        report("write", start);
    }

    private void report( String op, long start ) {
        if( stats != null ) {
            stats.operation(op, System.nanoTime() - start);
        }
    }

    /**
     * Reads the journal, keeps the last line for each entity component, the strings and the
     * highest id, and rewrites the journal with only those.
     */
    private static List<JsonObject> compact( Path journal ) throws IOException {
        List<JsonObject> strings = new ArrayList<>();
        Map<String, JsonObject> sets = new LinkedHashMap<>();
        long maxId = 0;
        if( Files.exists(journal) ) {
            for( String s : Files.readAllLines(journal, StandardCharsets.UTF_8) ) {
                JsonObject line;
                try {
                    line = JsonParser.parseString(s).getAsJsonObject();
                } catch( JsonParseException | IllegalStateException e ) {
                    log.warn("Skipping unreadable journal line:" + s, e);
                    continue;
                }
                String op = line.get("op").getAsString();
                if( op.equals("str") ) {
                    strings.add(line);
                    continue;
                }
                maxId = Math.max(maxId, line.get("id").getAsLong());
                String key = line.has("type") ? line.get("id") + ":" + line.get("type").getAsString() : null;
                if( op.equals("set") ) {
                    sets.remove(key);
                    sets.put(key, line);
                } else if( op.equals("rm") ) {
                    sets.remove(key);
                }
            }
        }
        JsonObject last = new JsonObject();
        last.addProperty("op", "id");
        last.addProperty("id", maxId);
        List<JsonObject> result = new ArrayList<>(strings);
        result.add(last);
        result.addAll(sets.values());
        Path tmp = journal.resolveSibling(journal.getFileName() + ".tmp");
        try( BufferedWriter w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8) ) {
            for( JsonObject line : result ) {
                w.write(line.toString());
                w.write('\n');
            }
        }
        Files.move(tmp, journal, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return result;
    }

    private void replay( JsonObject line ) throws IOException {
        String op = line.get("op").getAsString();
        if( op.equals("str") ) {
            getStrings().getStringId(line.get("s").getAsString(), true);
        } else if( op.equals("id") ) {
            lastEntityId.accumulateAndGet(line.get("id").getAsLong(), Math::max);
        } else {
            String type = line.get("type").getAsString();
            try {
                EntityComponent c = (EntityComponent)gson.fromJson(line.get("c"), Class.forName(type));
                setComponent(new EntityId(line.get("id").getAsLong()), c);
            } catch( ClassNotFoundException e ) {
                throw new IOException("Unknown component type in journal:" + type, e);
            }
        }
    }
}
