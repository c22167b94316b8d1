// Stand-in for the world engine: where the revision copies of a world file are kept.
package com.simsilica.mworld.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file under the world directory has its copies at the same relative path under the revisions
 * directory, each named [file name].[revision].
 */
public class RevisionFiles {

    private final File worldDir;
    private final File revisionsDir;

    public RevisionFiles( File worldDir, File revisionsDir ) {
        this.worldDir = worldDir;
        this.revisionsDir = revisionsDir;
    }

    public File getFile( File file, long revision ) {
        String relative = worldDir.toPath().toAbsolutePath().relativize(file.toPath().toAbsolutePath()).toString();
        return new File(revisionsDir, relative + "." + revision);
    }

    /**
     * The stored revisions of the file, oldest first.
     */
    public List<Long> getRevisions( File file ) {
        File dir = getFile(file, 0).getParentFile();
        String prefix = file.getName() + ".";
        List<Long> result = new ArrayList<>();
        String[] names = dir.list();
        for( String name : names == null ? new String[0] : names ) {
            if( name.startsWith(prefix) ) {
                result.add(Long.parseLong(name.substring(prefix.length())));
            }
        }
        Collections.sort(result);
        return result;
    }
}
