// Stand-in for the block engine: an ordered list of type names stored as plain text, one per line.
package com.simsilica.mblock.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines are trimmed; empty lines and lines starting with '#' are skipped. A type's id is its
 * position in the list plus one, so names are only ever appended.
 */
public abstract class TypeNameData<T extends TypeNameData<T>> implements UpdateableData<T> {

    private final List<String> names = new ArrayList<>();

    public List<String> getNames() {
        return names;
    }

    @Override
    public boolean update( T newer ) {
        boolean changed = false;
        for( String name : newer.getNames() ) {
            if( !names.contains(name) ) {
                names.add(name);
                changed = true;
            }
        }
        return changed;
    }

    protected T read( InputStream in ) throws IOException {
        try( BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)) ) {
            String line;
            while( (line = reader.readLine()) != null ) {
                line = line.trim();
                if( !line.isEmpty() && !line.startsWith("#") && !names.contains(line) ) {
                    names.add(line);
                }
            }
        }
        @SuppressWarnings("unchecked")
        T self = (T)this;
        return self;
    }

    protected void write( File file ) throws IOException {
        try( PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8) ) {
            for( String name : names ) {
                out.println(name);
            }
        }
    }

    /**
     * Writes "id name" lines.
     */
    public void writeIndex( File file ) throws IOException {
        try( PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8) ) {
            for( int i = 0; i < names.size(); i++ ) {
                out.println((i + 1) + " " + names.get(i));
            }
        }
    }
}
