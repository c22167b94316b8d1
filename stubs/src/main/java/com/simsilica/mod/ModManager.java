// Stand-in for the mod/script host: reads mod descriptors from the classpath and keeps global bindings.
package com.simsilica.mod;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModManager {

    static Logger log = LoggerFactory.getLogger(ModManager.class);

    private final Map<String, Object> globalBindings = new HashMap<>();

    public ModManager() {
    }

    /**
     * Reads the named JSON resource when it exists; its content is only logged, nothing runs it.
     */
    public void loadFromResource( String resource ) {
        InputStream in = getClass().getResourceAsStream(resource);
        if( in == null ) {
            log.info("No mod resource:" + resource);
            return;
        }
        try( Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8) ) {
            Map<?, ?> content = new Gson().fromJson(reader, Map.class);
            log.info("Loaded mod resource:" + resource + " keys:" + (content == null ? null : content.keySet()));
        } catch( IOException e ) {
            throw new UncheckedIOException("Error reading:" + resource, e);
        }
    }

    public void setGlobalBinding( String name, Object value ) {
        globalBindings.put(name, value);
    }
}
