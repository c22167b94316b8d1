package zenratia.fabric;

import java.util.ArrayList;
import java.util.List;

import zenratia.fabric.io.FabricTypeData;

/**
 * The built-in fabric set, used when no fabrics.fabs resource is present: plain cloth in a few
 * colors, each with its diffuse texture at fabric/&lt;name&gt;-&lt;variation&gt;.png.
 */
public class FabricConfig {

    public static FabricTypeData initialize() {
        List<FabricType> types = new ArrayList<>();
        for( String variation : new String[] { "white", "gray", "black", "red", "green", "blue" } ) {
            types.add(new FabricType("cloth", variation)
                        .diffuse(new FabricTexture("fabric/cloth-" + variation + ".png")));
        }
        return new FabricTypeData(types.toArray(new FabricType[0]));
    }
}
