// Stand-in for the world engine: the file of a column, in a directory per tile.
package com.simsilica.mworld.db;

import com.simsilica.mworld.ColumnId;

import java.io.File;
import java.util.function.Function;

public class ParentIdFileFunction implements Function<ColumnId, File> {

    private final File root;
    private final String prefix;

    public ParentIdFileFunction( File root, String prefix ) {
        this.root = root;
        this.prefix = prefix;
    }

    /**
     * root/[tile id]/[prefix]-[column id].dat
     */
    @Override
    public File apply( ColumnId id ) {
        return new File(new File(root, String.valueOf(id.getTileId().getId())), prefix + "-" + id.getId() + ".dat");
    }
}
