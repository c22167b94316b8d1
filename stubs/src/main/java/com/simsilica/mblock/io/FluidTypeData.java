// Stand-in for the block engine: the list of fluid type names.
package com.simsilica.mblock.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FluidTypeData extends TypeNameData<FluidTypeData> {

    /**
     * Returns null when the classpath resource is missing.
     */
    public static FluidTypeData load( String resource ) throws IOException {
        InputStream in = FluidTypeData.class.getResourceAsStream(resource);
        return in == null ? null : new FluidTypeData().read(in);
    }

    /**
     * Returns null when the file is missing.
     */
    public static FluidTypeData load( File file ) throws IOException {
        return file.exists() ? new FluidTypeData().read(new FileInputStream(file)) : null;
    }

    public static void store( FluidTypeData data, File file ) throws IOException {
        data.write(file);
    }
}
