package zenratia.fabric;

import com.jme3.math.ColorRGBA;

/**
 * Receives the pixels that FabricType.paint composites, for example a texture atlas.
 */
public interface FabricPaintTarget {

    /**
     * Blends the colors into pixel (u, v) with the given weight.
     */
    public void paint( int u, int v, ColorRGBA base, ColorRGBA normal, ColorRGBA specular, float alpha );
}
