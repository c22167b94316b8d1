/*
 * Registers entity components and network data classes with the jME networking Serializer so they
 * can travel between client and server. Each class gets a FieldSerializer, which writes and reads
 * an object by walking its fields. Reading an object therefore needs a no-argument constructor,
 * and each field must be of a type the Serializer can handle. All state lives in the global
 * Serializer registry, so registerSerializers has to run on each end before any message carrying
 * these types is written or read.
 */
package zenratia.es;

import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.FieldSerializer;

import zenratia.es.debug.DebugShape;
import zenratia.net.AssemblyBlueprintData;
import zenratia.net.BlueprintData;
import zenratia.net.ClothingData;
import zenratia.sim.BlockHit;
import zenratia.sim.ObjectHit;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientComponents {
 
    static Logger log = LoggerFactory.getLogger(ClientComponents.class);

    /**
     * When registerClass is called without an explicit id, Serializer hands out class ids in the
     * order of the calls. The sequence below must therefore be identical on client and server.
     * Adding, removing or reordering a line on only one side shifts the ids, and messages then
     * decode as the wrong class.
     */
    public static void registerSerializers() {
 
        // The blank lines only group related classes for reading; what matters on the wire is the
        // overall order of the calls.
        Serializer.registerClass(MovementInput.class, new FieldSerializer());
 
        Serializer.registerClass(CreationTime.class, new FieldSerializer());
        Serializer.registerClass(WorldSeed.class, new FieldSerializer());
        Serializer.registerClass(WorldAge.class, new FieldSerializer());
        
        Serializer.registerClass(Holding.class, new FieldSerializer());
        Serializer.registerClass(ContainedIn.class, new FieldSerializer());
        Serializer.registerClass(ObjectVolume.class, new FieldSerializer());
        Serializer.registerClass(ContainerVolume.class, new FieldSerializer());
        Serializer.registerClass(ObjectFocus.class, new FieldSerializer());
        Serializer.registerClass(BlockHit.class, new FieldSerializer());
        Serializer.registerClass(ObjectHit.class, new FieldSerializer());
        Serializer.registerClass(ObjectName.class, new FieldSerializer());
        Serializer.registerClass(BlueprintInfo.class, new FieldSerializer());
        Serializer.registerClass(BlueprintData.class, new FieldSerializer());
        Serializer.registerClass(ClothingInfo.class, new FieldSerializer());
        Serializer.registerClass(ClothingData.class, new FieldSerializer());
        Serializer.registerClass(WornBy.class, new FieldSerializer());
        Serializer.registerClass(ClaimArea.class, new FieldSerializer());
        Serializer.registerClass(ClaimMarker.class, new FieldSerializer());
        Serializer.registerClass(ClaimPermissions.class, new FieldSerializer());
        Serializer.registerClass(ClaimType.class, new FieldSerializer());
        Serializer.registerClass(OwnedBy.class, new FieldSerializer());
        Serializer.registerClass(ObjectTypeInfo.class, new FieldSerializer());
        Serializer.registerClass(MapMarker.class, new FieldSerializer());
        Serializer.registerClass(CustomMapMarker.class, new FieldSerializer());
        Serializer.registerClass(MapToolType.class, new FieldSerializer());
        Serializer.registerClass(CustomMapLine.class, new FieldSerializer());
        Serializer.registerClass(ProtectedArea.class, new FieldSerializer());
        Serializer.registerClass(SoundInfo.class, new FieldSerializer());
        Serializer.registerClass(Race.class, new FieldSerializer());
        Serializer.registerClass(HairColor.class, new FieldSerializer());
        Serializer.registerClass(SkinColor.class, new FieldSerializer());
        Serializer.registerClass(SkinVariation.class, new FieldSerializer());
        Serializer.registerClass(Morph.class, new FieldSerializer());
        Serializer.registerClass(AssemblyBlueprintInfo.class, new FieldSerializer());
        Serializer.registerClass(AssemblyBlueprintData.class, new FieldSerializer());
        Serializer.registerClass(StatusText.class, new FieldSerializer());
        Serializer.registerClass(CharacterName.class, new FieldSerializer());
        Serializer.registerClass(DebugText.class, new FieldSerializer());
        Serializer.registerClass(CharacterRelationship.class, new FieldSerializer());

        // New classes go after the existing ones, so the ids already given to earlier classes stay
        // the same.
        Serializer.registerClass(DebugShape.class, new FieldSerializer());
 
        Serializer.registerClass(SubstanceCounter.class, new FieldSerializer()); 
    }
}
