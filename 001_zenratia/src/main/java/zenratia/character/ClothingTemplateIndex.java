/*
 * Loads clothing templates from JSON with Gson and keeps them both as the loaded list and as a
 * lookup map keyed by name. The map is transient, so Gson neither writes nor reads it. The map is
 * rebuilt from the list by upgrade, which must run after any load, and both static factory paths
 * call it. expand forwards to every template so that fabric choices are resolved after loading.
 */
package zenratia.character;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A collection of clothing templates.
 *
 */
public class ClothingTemplateIndex {

    public static final String CLOTHING_TEMPLATE_INDEX_JSON = "clothing/clothing-templates.json";
     
    static Logger log = LoggerFactory.getLogger(ClothingTemplateIndex.class);

    private List<ClothingTemplate> templates = new ArrayList<>();
    /**
     * Sorted by template name; when two templates share a name, the later one in the list replaces
     * the earlier.
     */
    private transient Map<String,ClothingTemplate> index = new TreeMap<>();
 
    protected ClothingTemplateIndex() {
    }

    /**
     * Adds to the existing map without clearing it first.
     */
    protected void upgrade() {
        for( ClothingTemplate template : templates ) {
            index.put(template.getName(), template);
        }
    }

    public List<ClothingTemplate> getTemplates() {
        return templates;
    }

    public Map<String,ClothingTemplate> getIndex() {
        return index;
    }
    
    public void expand() {
        for( ClothingTemplate template : templates ) {
            template.expand();
        }
    }

    public ClothingTemplate getTemplate( String name ) {
        return index.get(name);
    
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show in
     * getTemplates but not in the name map, which is built only here.
     */
    public static ClothingTemplateIndex initialize( List<ClothingTemplate> templates ) {
        ClothingTemplateIndex result = new ClothingTemplateIndex();

        // This will let them get returned in whatever order
        // they are currently in.
        result.templates = templates;
        result.upgrade();

        return result;
    }
 
    public static ClothingTemplateIndex create( String json ) {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        // Gson builds the object through the protected no-argument constructor, so the map
        // initializer runs and upgrade has an empty map to fill.
        ClothingTemplateIndex result = gson.fromJson(json, ClothingTemplateIndex.class);
        result.upgrade();
        return result;
    }

    /**
     * Reads the JSON text for the fixed resource path through the supplied function, then parses
     * it.
     */
    public static ClothingTemplateIndex create( Function<String,String> textFunc ) {
        return create(textFunc.apply(CLOTHING_TEMPLATE_INDEX_JSON));
    }

    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }
    
}
