// Stand-in for the block engine: the list of block type names ("base/shape").
package com.simsilica.mblock.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockTypeData extends TypeNameData<BlockTypeData> {

    /**
     * Returns null when the classpath resource is missing.
     */
    public static BlockTypeData load( String resource ) throws IOException {
        InputStream in = BlockTypeData.class.getResourceAsStream(resource);
        return in == null ? null : new BlockTypeData().read(in);
    }

    /**
     * Returns null when the file is missing.
     */
    public static BlockTypeData load( File file ) throws IOException {
        return file.exists() ? new BlockTypeData().read(new FileInputStream(file)) : null;
    }

    public static void store( BlockTypeData data, File file ) throws IOException {
        data.write(file);
    }
}
