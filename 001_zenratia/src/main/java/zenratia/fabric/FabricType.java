/*
 * Describes one fabric as a name, a variation and up to four optional texture maps (diffuse,
 * normal, specular, emission), and paints it onto a FabricPaintTarget. Callers build an instance
 * with the constructor and the chainable setters, then call initialize with an AssetManager so
 * each set map receives it, then call paint for each 32x32 region of target coordinates. During
 * paint the swatch shape supplies a per-pixel mask whose RGB is itself a packed normal, which
 * combineNormals merges with the fabric's own normal before each pixel goes to the target.
 */
package zenratia.fabric;

import com.google.common.base.MoreObjects;
import com.jme3.asset.AssetManager;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FabricType implements Serializable {
    static Logger log = LoggerFactory.getLogger(FabricType.class);

    private static final long serialVersionUID = 42L;

    /**
     * Packed form of the flat normal (0,0,1): each channel c unpacks as c*2-1, so 0.5,0.5,1
     * becomes 0,0,1, and alpha 1 is fully opaque. paint also uses it as the mask when no shape is
     * given.
     */
    public static final ColorRGBA DEFAULT_NORMAL = new ColorRGBA(0.5f, 0.5f, 1.0f, 1.0f);
    /**
     * Used for every pixel when no specular map is set.
     */
    public static final ColorRGBA DEFAULT_SPECULAR = ColorRGBA.Blue;

    private String name;
    private String variation;

    private FabricTexture diffuse;
    private FabricTexture normal;
    private FabricTexture specular;
    private FabricTexture emission;

    private FabricType() {
    }

    public FabricType(String name, String variation) {
        this.name = name;
        this.variation = variation;
    }

    /**
     * Hands the asset manager to each map that is set; null maps are skipped.
     */
    public void initialize(AssetManager assetManager) {
        if (diffuse != null) {
            diffuse.initialize(assetManager);
        }
        if (normal != null) {
            normal.initialize(assetManager);
        }
        if (specular != null) {
            specular.initialize(assetManager);
        }
        if (emission != null) {
            emission.initialize(assetManager);
        }
    }

    public String getName() {
        return name;
    }

    public String getVariation() {
        return variation;
    }
    
    /**
     * Joins the two parts with a colon, e.g. name "wool" and variation "red" give "wool:red"; a
     * null part appears as "null".
     */
    public String getFullName() {
        return name + ":" + variation;
    }
    
    /**
     * Returns this so a type can be built in one expression, e.g. new FabricType(n,
     * v).diffuse(d).normal(m); the other three builder methods work the same way.
     */
    public FabricType diffuse(FabricTexture diffuse) {
        setDiffuse(diffuse);
        return this;
    }
    
    public FabricType normal(FabricTexture normal) {
        setNormal(normal);
        return this;
    }
    
    public FabricType specular(FabricTexture specular) {
        setSpecular(specular);
        return this;
    }
    
    public FabricType emission(FabricTexture emission) {
        setEmission(emission);
        return this;
    }
    
    public void setDiffuse(FabricTexture diffuse) {
        this.diffuse = diffuse;
    }

    public FabricTexture getDiffuse() {
        return diffuse;
    }

    public void setNormal(FabricTexture normal) {
        this.normal = normal;
    }

    public FabricTexture getNormal() {
        return normal;
    }

    public void setSpecular(FabricTexture specular) {
        this.specular = specular;
    }

    public FabricTexture getSpecular() {
        return specular;
    }

    public void setEmission(FabricTexture emission) {
        this.emission = emission;
    }

    public FabricTexture getEmission() {
        return emission;
    }

    protected int clamp(int val, int min, int max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }

    /**
     *  Combines two normal maps packed into ColorRGBA objects and
     *  returns the result as another ColorRGBA.  The RGB components hold
     *  the packed normal and the alpha component holds the combined mask
     *  information.
     */
    protected ColorRGBA combineNormals(ColorRGBA base, ColorRGBA detail) {
        // Turn the normals back into vectors
        Vector3f result = new Vector3f(base.r * 2 - 1, base.g * 2 - 1, base.b * 2 - 1);
        // Only the detail's x and y are added, so the base normal is tilted by the detail's slope
        // while its z is kept. Example: base (0.5,0.5,1) unpacks to (0,0,1), and detail r 0.75, g
        // 0.5 adds 0.5 to x, giving (0.5,0,1).
        result.x += detail.r * 2 - 1;
        result.y += detail.g * 2 - 1;
        // The example (0.5,0,1) has length about 1.118 and normalizes to (0.447,0,0.894), which
        // packs back below as (0.724,0.5,0.947).
        result.normalizeLocal();
        // The alphas multiply, so either input at 0 makes the result 0.
        float h = base.a * detail.a;
        return new ColorRGBA((result.x + 1) * 0.5f, (result.y + 1) * 0.5f, (result.z + 1) * 0.5f, h);
    }

    /**
     *  Applies the fabric texture to the target over a 32x32 area starting
     *  at the given position, masked by the specified swatch shape.
     */
    public void paint(FabricPaintTarget target, int x, int y, SwatchShape shape) {
        // Each color is created once per call and reused across all 1024 pixels: getPixel receives
        // the previous instance as its store argument and whatever it returns is kept.
        ColorRGBA maskColor = new ColorRGBA(DEFAULT_NORMAL);
        ColorRGBA baseColor = new ColorRGBA();
        ColorRGBA normalColor = new ColorRGBA(DEFAULT_NORMAL);
        ColorRGBA specularColor = new ColorRGBA();
        float alpha;

        boolean debug = false;

        if (debug) {
            log.info("paint(" + x + ", " + y + ", " + shape + ") this:" + this);
            log.info("specular:" + specular);
        }

        // i and j are offsets inside the 32x32 swatch and sample the shape; u and v are those
        // offsets shifted by x and y, and they sample the fabric maps and address the target.
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 32; j++) {

                int u = x + i;
                int v = y + j;

                // First figure out our alpha and mask pattern
                if (shape != null) {

                    maskColor = shape.getPixel(i, j, maskColor);
                    // A fully transparent mask pixel is skipped entirely, so the target keeps
                    // whatever it held at that position.
                    if (maskColor.a == 0) {
                        continue;
                    }
                    if (debug)
                        log.info("[" + i + "][" + j + "] mask:" + maskColor);
                } else {
                    // With no shape the mask is reset to the flat normal, so combineNormals tilts
                    // it only by the normal map's x and y, and the mask side contributes alpha 1.
                    maskColor.set(DEFAULT_NORMAL);
                }

                baseColor = diffuse.getPixel(u, v, baseColor);
                if (normal != null) {
                    normalColor = normal.getPixel(u, v, normalColor);
                } else {
                    // A missing normal map falls back to the flat normal with alpha 1.
                    normalColor.set(DEFAULT_NORMAL);
                }

                // Our final alpha settings will be based on the diffuse
                // texture's alpha pixel, our mask's alpha
                // and the normal file's alpha.  Specular doesn't have an alpha
                // component.
                if (shape == null) {
                    // Then there is no mask
                    alpha = 1;
                } else {
                    // Example: diffuse alpha 1, mask alpha 0.5 and normal alpha 0.8 give 0.4.
                    // Without a shape the alpha stays 1 whatever the diffuse alpha is.
                    alpha = baseColor.a * maskColor.a * normalColor.a;
                }

                if (specular != null) {
                    // The previous specular color is passed in as the store, the same reuse as for
                    // the other maps.
                    specularColor = specular.getPixel(u, v, specularColor);
                } else {
                    specularColor.set(DEFAULT_SPECULAR);
                }

                // Normal is composed a bit differently
                normalColor = combineNormals(maskColor, normalColor);

                if (debug && shape == null) {
                    log.info("[" + i + "][" + j + "]\tbase:" + baseColor + "\tmask:" + maskColor
                            + "\tnorm:" + normalColor + "\tspec:" + specularColor);
                }

                // Apply our data
                target.paint(u, v, baseColor, normalColor, specularColor, alpha);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Exact class comparison means a subclass instance never equals a plain FabricType, even
        // when all fields match.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        FabricType other = (FabricType) o;
        if (!Objects.equals(other.name, name)) {
            return false;
        }
        if (!Objects.equals(other.variation, variation)) {
            return false;
        }
        if (!Objects.equals(other.diffuse, diffuse)) {
            return false;
        }
        if (!Objects.equals(other.normal, normal)) {
            return false;
        }
        if (!Objects.equals(other.specular, specular)) {
            return false;
        }
        if (!Objects.equals(other.emission, emission)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(name, variation, diffuse, normal, specular, emission);
    }

    @Override
    public String toString() {
        // Null fields are left out of the text.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .omitNullValues()
                .add("name", name)
                .add("variation", variation)
                .add("diffuse", diffuse)
                .add("normal", normal)
                .add("specular", specular)
                .add("emission", emission)
                .toString();
    }
}
