// Stand-in for the world engine: writes and reads one kind of object.
package com.simsilica.mworld.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface ObjectProtocol<T> {

    public void write( T value, DataOutputStream out ) throws IOException;

    public T read( DataInputStream in ) throws IOException;
}
