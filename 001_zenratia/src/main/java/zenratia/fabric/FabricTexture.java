package zenratia.fabric;

import com.jme3.asset.AssetManager;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.image.ImageRaster;

import java.io.Serializable;
import java.util.Objects;

/**
 * A fabric texture named by its asset path. initialize() loads the image; getPixel then reads it,
 * tiling it in both directions.
 */
public class FabricTexture implements Serializable {

    private static final long serialVersionUID = 42L;

    private String name;
    private transient ImageRaster raster;

    public FabricTexture( String name ) {
        this.name = name;
    }

    public void initialize( AssetManager assets ) {
        raster = ImageRaster.create(assets.loadTexture(name).getImage());
    }

    /**
     * Fills and returns store with the color at (u, v), wrapped into the image.
     */
    public ColorRGBA getPixel( int u, int v, ColorRGBA store ) {
        return raster.getPixel(Math.floorMod(u, raster.getWidth()), Math.floorMod(v, raster.getHeight()), store);
    }

    @Override
    public boolean equals( Object o ) {
        return o != null && o.getClass() == getClass() && Objects.equals(name, ((FabricTexture)o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "FabricTexture[" + name + "]";
    }
}
