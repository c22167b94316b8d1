/*
 * Writes a WornBy component with the jME network Serializer and checks that it reads back as an
 * equal value.
 */
package zenratia.es;

import com.jme3.network.serializing.Serializer;
import com.simsilica.es.EntityId;
import com.simsilica.es.server.EntityDataHostedService;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class ClientComponentsTest {

    @Test
    public void registeredComponentsRoundTripThroughTheSerializer() throws Exception {
        // The serializer is initialized first, and the component classes are registered before
        // anything is written.
        Serializer.initialize();
        ClientComponents.registerSerializers();
        EntityDataHostedService.registerSerializers();
        ByteBuffer buffer = ByteBuffer.allocate(256);
        Serializer.writeClassAndObject(buffer, new WornBy(new EntityId(42), 3));
        // The flip makes the read start at the first written byte and stop where writing ended.
        buffer.flip();
        assertEquals(new WornBy(new EntityId(42), 3), Serializer.readClassAndObject(buffer));
    }
}
