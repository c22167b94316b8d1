// Stand-in for the world engine: a CellArray as bytes (deflated sizes and cells).
package com.simsilica.mworld.io;

import com.simsilica.mblock.CellArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CellArrayProtocol {

    public static byte[] toBytes( CellArray array ) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try( DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes)) ) {
            out.writeInt(array.getSizeX());
            out.writeInt(array.getSizeY());
            out.writeInt(array.getSizeZ());
            for( int y = 0; y < array.getSizeY(); y++ ) {
                for( int z = 0; z < array.getSizeZ(); z++ ) {
                    for( int x = 0; x < array.getSizeX(); x++ ) {
                        out.writeInt(array.getCell(x, y, z));
                    }
                }
            }
        } catch( IOException e ) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static CellArray fromBytes( byte[] bytes ) {
        try( DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(bytes))) ) {
            CellArray result = new CellArray(in.readInt(), in.readInt(), in.readInt());
            for( int y = 0; y < result.getSizeY(); y++ ) {
                for( int z = 0; z < result.getSizeZ(); z++ ) {
                    for( int x = 0; x < result.getSizeX(); x++ ) {
                        result.setCell(x, y, z, in.readInt());
                    }
                }
            }
            return result;
        } catch( IOException e ) {
            throw new UncheckedIOException(e);
        }
    }
}
