package zenratia.text;

import java.util.Arrays;
import java.util.List;

/**
 * Layers text DBs: a key's text comes from the first one that has it, so earlier DBs override
 * later ones.
 */
public class CompositeTextDb implements TextDb {

    private final List<TextDb> layers;

    public CompositeTextDb( TextDb... layers ) {
        this.layers = Arrays.asList(layers);
    }

    @Override
    public String getText( String key ) {
        for( TextDb db : layers ) {
            String text = db.getText(key);
            if( text != null ) {
                return text;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "CompositeTextDb" + layers;
    }
}
