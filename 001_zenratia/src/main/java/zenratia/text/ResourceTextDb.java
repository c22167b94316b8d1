package zenratia.text;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Texts kept as UTF-8 classpath resources under a root, for example root "text-db" and key
 * "quests/intro.txt" read the resource text-db/quests/intro.txt.
 */
public class ResourceTextDb implements TextDb {

    private final String root;

    public ResourceTextDb( String root ) {
        this.root = root;
    }

    @Override
    public String getText( String key ) {
        String path = root + "/" + key;
        try( InputStream in = ResourceTextDb.class.getClassLoader().getResourceAsStream(path) ) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch( IOException e ) {
            throw new RuntimeException("Error reading text resource:" + path, e);
        }
    }

    @Override
    public String toString() {
        return "ResourceTextDb[" + root + "]";
    }
}
