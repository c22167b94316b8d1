/*
 * Resolves each key as a file under dir and reads it whole as UTF-8.
 */
package zenratia.text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Texts kept as UTF-8 files under a directory, one file per key.
 */
public class FileTextDb implements TextDb {

    private final File dir;

    public FileTextDb( File dir ) {
        this.dir = dir;
    }

    @Override
    public String getText( String key ) {
        File f = new File(dir, key);
        // Absent paths and directories give null, letting a layered lookup try its next db.
        if( !f.isFile() ) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch( IOException e ) {
            // A file that exists but can't be read fails loudly instead of looking absent.
            throw new RuntimeException("Error reading text:" + f, e);
        }
    }

    @Override
    public String toString() {
        return "FileTextDb[" + dir + "]";
    }
}
