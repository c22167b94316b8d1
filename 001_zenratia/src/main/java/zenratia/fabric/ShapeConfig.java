/*
 * Builds the fixed catalogue of fabric swatch shapes and then, from a texture atlas, the per-pixel
 * normal and height bytes each shape carries. initialize fills the static shapes list and records
 * rotation and reflection groups in the static transforms map, then wraps both in a
 * SwatchShapeData. In the shapes list, each named shape expands into one entry per subset of its
 * open edge directions. loadAssets reads fabric/shapes.png and, for each named shape, looks up its
 * edge-mask variants through SwatchShapeIndex. Each variant goes through calculatePackedNormals
 * and toBytes, and the result is stored with updateData. Both static collections are only ever
 * added to, so a second initialize call appends a second set of shapes after the first.
 */
package zenratia.fabric;

import com.jme3.asset.AssetManager;
import com.jme3.math.Vector3f;
import com.jme3.math.Vector4f;
import com.jme3.texture.Texture;
import com.jme3.texture.image.ImageRaster;
import com.simsilica.mblock.Direction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenratia.fabric.io.SwatchShapeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeConfig {

    static Logger log = LoggerFactory.getLogger(ShapeConfig.class);

    /**
     * Shape entries in definition order; an entry's position here becomes its index in the array
     * handed to SwatchShapeData, which is why the call order in initialize matters.
     */
    private static List<SwatchShape> shapes = new ArrayList<SwatchShape>();
    /**
     * For each transform kind, maps every SwatchName in a group to that group's list, so all names
     * from one addRotations or addTransforms call point at the same list object.
     */
    private static Map<Transform, Map<SwatchName, java.util.List<SwatchName>>> transforms = new HashMap<Transform, Map<SwatchName, java.util.List<SwatchName>>>();

    public static SwatchShapeData initialize() {

        // The order of definition matters, so transforms must be
        // declared carefully.

        // Add an unknown/empty entry at index 0
        shapes.add(null);
                
        // The default/blank fill...
        addShape("square", "full", Direction.North, Direction.South, Direction.East, Direction.West);

        // With three directions each edge variation expands into 2^3 = 8 entries, one per subset
        // of its mask; the full square above, with four directions, gives 16.
        addShape("edge", "top", Direction.North, Direction.East, Direction.West);
        addShape("edge", "left", Direction.North, Direction.South, Direction.West);
        addShape("edge", "bottom", Direction.South, Direction.East, Direction.West);
        addShape("edge", "right", Direction.North, Direction.East, Direction.South);
        // The four names in this order form one rotation group, and each of them maps to the list
        // [top, right, bottom, left].
        addRotations("edge", "top", "right", "bottom", "left");
        // Pairs top with bottom; addTransforms cycles these two names up to the transform's size.
        addTransforms(Transform.ReflectY, "edge", "top", "bottom");
        addTransforms(Transform.ReflectX, "edge", "left", "right");
                
        addShape("bar", "top-bottom", Direction.North, Direction.South);
        addShape("bar", "right-left", Direction.East, Direction.West);
        // With only two names the four rotation slots are filled as [top-bottom, right-left,
        // top-bottom, right-left].
        addRotations("bar", "top-bottom", "right-left");

        // No directions gives mask 0, so only the single edge-mask-0 entry is added.
        addShape("square", "half-centered");

        addShape("frayed-edge", "top", Direction.North, Direction.East, Direction.West);
        addShape("frayed-edge", "left", Direction.North, Direction.South, Direction.West);
        addShape("frayed-edge", "bottom", Direction.South, Direction.East, Direction.West);
        addShape("frayed-edge", "right", Direction.North, Direction.East, Direction.South);
        addRotations("frayed-edge", "top", "right", "bottom", "left");
        addTransforms(Transform.ReflectY, "frayed-edge", "top", "bottom");
        addTransforms(Transform.ReflectX, "frayed-edge", "left", "right");
                        
        // The big angle pieces
        addShape("angle", "top-left", Direction.North, Direction.West);
        addShape("angle", "top-right", Direction.North, Direction.East);
        addShape("angle", "bottom-left", Direction.South, Direction.West);
        addShape("angle", "bottom-right", Direction.South, Direction.East);
        addRotations("angle", "top-left", "top-right", "bottom-right", "bottom-left");
        // Corners need two ReflectY groups and two ReflectX groups, one for each pair of corners
        // that share a side.
        addTransforms(Transform.ReflectY, "angle", "top-left", "bottom-left");
        addTransforms(Transform.ReflectY, "angle", "top-right", "bottom-right");
        addTransforms(Transform.ReflectX, "angle", "top-left", "top-right");
        addTransforms(Transform.ReflectX, "angle", "bottom-left", "bottom-right");                

        // Each single-direction angle expands to two entries, edge mask 0 and that one direction
        // bit.
        addShape("angle", "top", Direction.North);
        addShape("angle", "left", Direction.West);
        addShape("angle", "bottom", Direction.South);
        addShape("angle", "right", Direction.East);
        addRotations("angle", "top", "right", "bottom", "left");
        addTransforms(Transform.ReflectY, "angle", "top", "bottom");
        addTransforms(Transform.ReflectX, "angle", "left", "right");
                
        // The small angle versions
        addShape("small-angle", "top-left", Direction.North, Direction.West);
        addShape("small-angle", "top-right", Direction.North, Direction.East);
        addShape("small-angle", "bottom-left", Direction.South, Direction.West);
        addShape("small-angle", "bottom-right", Direction.South, Direction.East);
        addRotations("small-angle", "top-left", "top-right", "bottom-right", "bottom-left");
        addTransforms(Transform.ReflectY, "small-angle", "top-left", "bottom-left");
        addTransforms(Transform.ReflectY, "small-angle", "top-right", "bottom-right");
        addTransforms(Transform.ReflectX, "small-angle", "top-left", "top-right");
        addTransforms(Transform.ReflectX, "small-angle", "bottom-left", "bottom-right");

        addShape("button", "top");
        addShape("button", "left");
        addShape("button", "bottom");
        addShape("button", "right");
        // The center variant is defined but belongs to no rotation or reflection group.
        addShape("button", "center");
        addRotations("button", "top", "right", "bottom", "left");
        addTransforms(Transform.ReflectY, "button", "top", "bottom");
        addTransforms(Transform.ReflectX, "button", "left", "right");                

        addShape("buckle", "center", Direction.North, Direction.South, Direction.East, Direction.West);
        addShape("buckle", "top", Direction.North, Direction.East, Direction.West);
        // Direction order is irrelevant: dirsToMask ORs the bits, so this gives the same mask as
        // North, South, West.
        addShape("buckle", "left", Direction.West, Direction.North, Direction.South);
        addShape("buckle", "bottom", Direction.South, Direction.East, Direction.West);
        addShape("buckle", "right", Direction.East, Direction.North, Direction.South);
        addRotations("buckle", "top", "right", "bottom", "left");
        addTransforms(Transform.ReflectY, "buckle", "top", "bottom");
        addTransforms(Transform.ReflectX, "buckle", "left", "right");                
        
        // The horizontal laces only reflect X and never rotate.
        addShape("horizontal-laces", "center");
        // right-left has two open directions and yields four entries; right and left yield two
        // each and center one.
        addShape("horizontal-laces", "right", Direction.East);
        addShape("horizontal-laces", "right-left", Direction.East, Direction.West);
        addShape("horizontal-laces", "left", Direction.West);        
        addTransforms(Transform.ReflectX, "horizontal-laces", "left", "right");

        addShape("vertical-laces", "center");
        addShape("vertical-laces", "top", Direction.North);
        addShape("vertical-laces", "up-down", Direction.North, Direction.South);
        addShape("vertical-laces", "bottom", Direction.South);        
        // Only top and bottom are paired; center and up-down get no transform entry.
        addTransforms(Transform.ReflectY, "vertical-laces", "top", "bottom");

        // The diagonal laces have their rotations and transforms
        // defined manually.
        addShape("diagonal-laces", "fall-center");
        addShape("diagonal-laces", "fall-right", Direction.East);
        addShape("diagonal-laces", "fall-left", Direction.West);
        addShape("diagonal-laces", "fall-bottom", Direction.South);
        addShape("diagonal-laces", "fall-top", Direction.North);
        addShape("diagonal-laces", "rise-center");
        addShape("diagonal-laces", "rise-right", Direction.East);
        addShape("diagonal-laces", "rise-left", Direction.West);
        addShape("diagonal-laces", "rise-bottom", Direction.South);
        addShape("diagonal-laces", "rise-top", Direction.North);
        addRotations("diagonal-laces", "fall-center", "rise-center");
        // The three rotation groups share no names, so no group overwrites another's entries in
        // the Rotation map.
        addRotations("diagonal-laces", "rise-top", "fall-right", "rise-bottom", "fall-left");
        addRotations("diagonal-laces", "fall-top", "rise-right", "fall-bottom", "rise-left");
        addTransforms(Transform.ReflectY, "diagonal-laces", "fall-center", "rise-center");
        addTransforms(Transform.ReflectY, "diagonal-laces", "rise-top", "fall-bottom");
        addTransforms(Transform.ReflectY, "diagonal-laces", "fall-top", "rise-bottom");
        addTransforms(Transform.ReflectY, "diagonal-laces", "rise-left", "fall-left");
        addTransforms(Transform.ReflectY, "diagonal-laces", "fall-right", "rise-right");
        addTransforms(Transform.ReflectX, "diagonal-laces", "fall-center", "rise-center");
        addTransforms(Transform.ReflectX, "diagonal-laces", "rise-top", "fall-top");
        addTransforms(Transform.ReflectX, "diagonal-laces", "rise-bottom", "fall-bottom");
        addTransforms(Transform.ReflectX, "diagonal-laces", "rise-left", "fall-right");
        addTransforms(Transform.ReflectX, "diagonal-laces", "fall-left", "rise-right");
                
        // toArray keeps list order, so the null placeholder stays at index 0 and the first real
        // shape, square/full with edge mask 0, lands at index 1.
        SwatchShape[] array = shapes.toArray(new SwatchShape[0]);
        return new SwatchShapeData(array, 1, transforms);
    }

    /**
     * Gives each name added in initialize an atlas cell; each call fills the data of every
     * edge-mask variant of that name.
     */
    public static void loadAssets( AssetManager assets ) {
        Texture tex = assets.loadTexture("fabric/shapes.png");
        // Inside this method the local raster named shapes hides the static shapes list.
        ImageRaster shapes = ImageRaster.create(tex.getImage());

        // Note: edge data is such that alpha=0 means no rise at all and 
        // that alpha=1 means the highest possible rise.
        //
        // Each swatch is 32x32
        // The SwatchName and the x/y block cell in shapes.png... 
    
        setAtlasCell("square", "full", shapes, 0, 7);
        
        setAtlasCell("edge", "top", shapes, 1, 7);
        setAtlasCell("edge", "left", shapes, 2, 7);
        setAtlasCell("edge", "bottom", shapes, 3, 7);
        setAtlasCell("edge", "right", shapes, 4, 7);
        
        setAtlasCell("bar", "top-bottom", shapes, 5, 7);
        setAtlasCell("bar", "right-left", shapes, 6, 7);

        setAtlasCell("square", "half-centered", shapes, 7, 7);

        // A type and variation unknown to SwatchShapeIndex makes setAtlasCell throw, so names here
        // must match those used in initialize.
        setAtlasCell("frayed-edge", "top", shapes, 2, 2);
        setAtlasCell("frayed-edge", "left", shapes, 3, 2);
        setAtlasCell("frayed-edge", "bottom", shapes, 4, 2);
        setAtlasCell("frayed-edge", "right", shapes, 5, 2);

        setAtlasCell("angle", "top-left", shapes, 0, 6);  
        setAtlasCell("angle", "top-right", shapes, 1, 6);
        setAtlasCell("angle", "bottom-left", shapes, 0, 5);
        setAtlasCell("angle", "bottom-right", shapes, 1, 5);
               
        setAtlasCell("angle", "top", shapes, 2, 6);
        setAtlasCell("angle", "left", shapes, 3, 6);
        setAtlasCell("angle", "bottom", shapes, 4, 6);
        setAtlasCell("angle", "right", shapes, 5, 6);

        setAtlasCell("small-angle", "top-left", shapes, 0, 2);  
        setAtlasCell("small-angle", "top-right", shapes, 1, 2);
        setAtlasCell("small-angle", "bottom-left", shapes, 0, 1);
        setAtlasCell("small-angle", "bottom-right", shapes, 1, 1);

        setAtlasCell("button", "top", shapes, 2, 5);
        setAtlasCell("button", "left", shapes, 3, 5);
        setAtlasCell("button", "bottom", shapes, 4, 5);
        setAtlasCell("button", "right", shapes, 5, 5);
        setAtlasCell("button", "center", shapes, 6, 5);

        setAtlasCell("buckle", "center", shapes, 0, 4);
        setAtlasCell("buckle", "top", shapes, 1, 4);
        setAtlasCell("buckle", "left", shapes, 2, 4);
        setAtlasCell("buckle", "bottom", shapes, 3, 4);
        setAtlasCell("buckle", "right", shapes, 4, 4);

        setAtlasCell("horizontal-laces", "center", shapes, 7, 5);
        setAtlasCell("horizontal-laces", "right", shapes, 5, 4);
        setAtlasCell("horizontal-laces", "right-left", shapes, 6, 4);
        setAtlasCell("horizontal-laces", "left", shapes, 7, 4);
        
        setAtlasCell("vertical-laces", "center", shapes, 3, 1);
        setAtlasCell("vertical-laces", "top", shapes, 6, 6);
        setAtlasCell("vertical-laces", "up-down", shapes, 2, 1);
        setAtlasCell("vertical-laces", "bottom", shapes, 7, 6);
        
        setAtlasCell("diagonal-laces", "fall-center", shapes, 0, 3);
        setAtlasCell("diagonal-laces", "fall-right", shapes, 2, 3);
        setAtlasCell("diagonal-laces", "fall-left", shapes, 3, 3);
        setAtlasCell("diagonal-laces", "fall-bottom", shapes, 6, 3);
        setAtlasCell("diagonal-laces", "fall-top", shapes, 6, 2);

        setAtlasCell("diagonal-laces", "rise-center", shapes, 1, 3);
        setAtlasCell("diagonal-laces", "rise-right", shapes, 4, 3);
        setAtlasCell("diagonal-laces", "rise-left", shapes, 5, 3);
        setAtlasCell("diagonal-laces", "rise-bottom", shapes, 7, 3);
        setAtlasCell("diagonal-laces", "rise-top", shapes, 7, 2);              
    }

    /**
     * Returns the map for xform, creating and registering an empty one only when create is true;
     * with create false an unseen transform yields null.
     */
    private static Map<SwatchName, java.util.List<SwatchName>> getTransforms( Transform xform, boolean create ) {
        Map<SwatchName, java.util.List<SwatchName>> result = transforms.get(xform);
        if( result == null && create ) {
            result = new HashMap<SwatchName, java.util.List<SwatchName>>();
            transforms.put(xform, result);
        }
        return result;
    }

    /**
     * Builds one list of xform.getSize() names by cycling through variations and maps each name to
     * that same list. For a size of 2 with [top, bottom] the list is [top, bottom]. A name already
     * mapped by an earlier call for the same transform is overwritten. With an empty variations
     * array and a positive size, the modulo throws ArithmeticException. The local map named
     * transforms hides the static field.
     */
    private static void addTransforms( Transform xform, String type, String... variations ) {
        Map<SwatchName, java.util.List<SwatchName>> transforms = getTransforms(xform, true);
        java.util.List<SwatchName> values = new ArrayList<SwatchName>();
        for( int i = 0; i < xform.getSize(); i++ ) {
            String v = variations[i % variations.length];
            SwatchName name = new SwatchName(type, v);
            values.add(name);
            transforms.put(name, values);
        }
    }

    /**
     * Same scheme as addTransforms but fixed at four slots: [fall-center, rise-center] gives
     * [fall-center, rise-center, fall-center, rise-center], and both names map to that list.
     */
    private static void addRotations( String type, String... variations ) {
        Map<SwatchName, java.util.List<SwatchName>> rotations = getTransforms(Transform.Rotation, true);
        java.util.List<SwatchName> rots = new ArrayList<SwatchName>();
        for( int i = 0; i < 4; i++ ) {
            String v = variations[i % variations.length];
            SwatchName name = new SwatchName(type, v);
            rots.add(name);
            rotations.put(name, rots);
        }
    }

    /**
     * Adds one SwatchShape per edge mask that is a subset of the given directions, in ascending
     * mask order. For dirMask 0b1010, i runs 0 to 15 and keeps 0, 2, 8 and 10, giving four
     * entries. With no directions the mask is 0 and a single entry is added.
     */
    private static void addShape( String type, String variation, Direction... dirs ) {
        // Only angle shapes log their masks.
        boolean debug = "angle".equals(type);
        int dirMask = SwatchShape.dirsToMask(dirs);
        if( debug ) {
            log.info("addShape(" + type + ", " + variation + ") dirMask:" + Integer.toBinaryString(dirMask));
        }
        // One shape for every subset of the open edge directions
        for( int i = 0; i < 1 << 4; i++ ) {
            // This holds exactly when i sets no bit outside dirMask.
            if( (i & dirMask) == i ) {
                if( debug ) {
                    log.info("   edgeMask variant:" + Integer.toBinaryString(i));
                }
                shapes.add(new SwatchShape(type, variation, i)); 
            }   
        }
    }

    /**
     * Computes and stores normal/height bytes for every edge-mask variant of one named shape. All
     * variants are read from the same atlas cell, and only the treatment of the cell's borders
     * differs between them.
     */
    private static void setAtlasCell( String type, String variation, ImageRaster atlas, int xCell, int yCell ) {
         
        // Verify that the shape exists
        int index = SwatchShapeIndex.findBaseShape(type, variation, -1);
        if( index < 0 ) {
            throw new IllegalArgumentException("Unknown shape type:" + type + ", " + variation);
        }
    
        // Setup the original block coords
        final int xBase = xCell * 32;
        final int yBase = yCell * 32;
        
        // Now we need to calculate the normals for ALL variants
        for( SwatchShape shape : SwatchShapeIndex.getEdgeMasks(type, variation) ) {
            // The variant's edge mask decides which borders of the cell count as a drop to height
            // 0.
            Vector4f[][] normals = calculatePackedNormals(atlas, xBase, yBase, shape.getEdgeMask());

            byte[] data = toBytes(normals);           
            shape.updateData(data);
        }           
    }

    /**
     * Packs a 32x32 normal grid into 4096 bytes, four per pixel, row by row with x varying
     * fastest, which is the layout SwatchShape.getPixel reads back.
     */
    private static byte[] toBytes( Vector4f[][] normals ) {
        // Write these to a byte array
        byte[] data = new byte[32 * 32 * 4];
        int bPos = 0;
        
        for( int j = 0; j < 32; j++ ) {
            for( int i = 0; i < 32; i++ ) {
                // Rows are read from 31 down to 0, so the first output row is the grid's last row,
                // flipping the image vertically.
                Vector4f normal = normals[i][31-j];
                
                // Maps each component from -1..1 to 0..1; for example x = 0 becomes 0.5, and 0.5 *
                // 255 = 127.5 truncates to 127.
                float x = 0.5f + normal.x * 0.5f;
                float y = 0.5f + normal.y * 0.5f;
                float z = 0.5f + normal.z * 0.5f;
               
                // Values above 127 wrap to negative bytes in the cast; getPixel's & 0xff restores
                // the 0..255 range.
                data[bPos++] = (byte)(x * 255.0f);
                data[bPos++] = (byte)(y * 255.0f);
                data[bPos++] = (byte)(z * 255.0f);
                // w carries the raw alpha height unshifted.
                data[bPos++] = (byte)(normal.w * 255.0f);
            }
        }
        return data;
    }
               
    /**
     * Derives a 32x32 grid of normals from the alpha heights of one atlas cell. Each row is
     * scanned in both directions, then each column, adding a slope normal at every pixel with
     * alpha above 0; the contributions are averaged at the end. Bits 8, 4, 2 and 1 of dirMask set
     * the height outside the left, right, row-0 and row-31 borders to 0. A clear bit uses the
     * border pixel's own alpha instead, so no step appears there. Each result's w is that pixel's
     * alpha.
     */
    protected static Vector4f[][] calculatePackedNormals( ImageRaster raster, int xBase, int yBase, int dirMask ) {
        // Accumulated normals per pixel, averaged by counts at the end
        Vector3f[][] normals = new Vector3f[32][32];
        // Sized from the whole raster but only indexed with cell-local 0..31, so only that corner
        // is used.
        int[][] counts = new int[raster.getWidth()][raster.getHeight()];
        
        // How much influence should we give the alpha difference
        // versus just take-the-last-thing
        float intensity = 2;
        
        // ------ Across the rows first -------------------
        for( int j = 0; j < 32; j++ ) {
            int y = j;
            float last;            
            // Bit 8 set means the area left of the cell counts as height 0, so an opaque first
            // pixel sees a full rise; otherwise the first pixel's own alpha makes its delta 0.
            if( (dirMask & 8) != 0 ) {
                last = 0;
            } else {
                last = raster.getPixel(xBase + 0, yBase + y).a;
            }
            Vector3f lastNormal = null;
            for( int i = 0; i < 32; i++ ) {
                float alpha = raster.getPixel(xBase + i, yBase + y).a;
                // Transparent pixels get no contribution, but last is still updated after them.
                if( alpha > 0 ) {                
                    float delta = alpha - last;                    
                    Vector3f normal;
                    // Reuse happens only on the one flat pixel right after a new normal, because
                    // lastNormal is then cleared. Example with bit 8 set and alphas 0.5, 0.5, 0.5:
                    // pixel 0 has delta 0.5 and gets about (-0.894, 0, 0.447). Pixel 1 reuses that
                    // normal, and pixel 2 gets a new (0, 0, 1).
                    if( Math.abs(delta) < 0.001 && lastNormal != null ) {
                        // Reuse the same one so that slopes and such
                        // have smooth transitions
                        normal = lastNormal;
                        lastNormal = null;
                    } else { 
                        // new surface so create a new normal
                        normal = new Vector3f(-delta * intensity, 0, 1 - Math.abs(delta)).normalizeLocal();
                        lastNormal = normal; 
                    }
                    if( normals[i][j] == null ) {                               
                        // Stored as a clone because the same normal object may be reused for the
                        // next pixel; adding into it in place would change that later contribution
                        // too.
                        normals[i][j] = normal.clone(); 
                    } else {
                        normals[i][j].addLocal(normal);
                    }
                    // Counts the scans that reached this pixel, at most four, for the average at
                    // the end.
                    counts[i][j]++;                            
                }                
                last = alpha;
            }
            // Bit 4 does the same for the right border in the reverse scan.
            if( (dirMask & 4) != 0 ) {
                last = 0;
            } else {
                last = raster.getPixel(xBase + 31, yBase + y).a;
            }
            lastNormal = null;
            for( int i = 31; i >=0; i-- ) {
                float alpha = raster.getPixel(xBase + i, yBase + y).a;
                if( alpha > 0 ) {                
                    float delta = alpha - last;
                    Vector3f normal;
                    if( Math.abs(delta) < 0.001 && lastNormal != null ) {
                        // Reuse the same one so that slopes and such
                        // have smooth transitions
                        normal = lastNormal;
                        lastNormal = null;
                    } else { 
                        // new surface so create a new normal
                        normal = new Vector3f(delta * intensity, 0, 1 - Math.abs(delta)).normalizeLocal();
                        lastNormal = normal;                     
                    }
                    if( normals[i][j] == null ) {
                        normals[i][j] = normal.clone();
                    } else {
                        normals[i][j].addLocal(normal);
                    }
                    counts[i][j]++;                            
                }                
                last = alpha;
            }            
        }

        // ------ Down the columns next -------------------
        for( int i = 0; i < 32; i++ ) {
            float last;            
            // Bit 2 governs the row-0 border for the downward column scan.
            if( (dirMask & 2) != 0 ) {
                last = 0;
            } else {
                last = raster.getPixel(xBase + i, yBase + 0).a;
            }
            Vector3f lastNormal = null;
            for( int j = 0; j < 32; j++ ) {
                float alpha = raster.getPixel(xBase + i, yBase + j).a;
                if( alpha > 0 ) {                
                    float delta = alpha - last;
                    Vector3f normal;
                    if( Math.abs(delta) < 0.001 && lastNormal != null ) {
                        // Reuse the same one so that slopes and such
                        // have smooth transitions
                        normal = lastNormal;
                        lastNormal = null;
                    } else { 
                        // new surface so create a new normal
                        normal = new Vector3f(0, -delta * intensity, 1 - Math.abs(delta)).normalizeLocal();
                        lastNormal = normal; 
                    }
                    if( normals[i][j] == null ) {                               
                        normals[i][j] = normal.clone(); 
                    } else {
                        normals[i][j].addLocal(normal);
                    }
                    counts[i][j]++;                            
                }                
                last = alpha;
            }
            // Bit 1 governs the row-31 border for the upward column scan.
            if( (dirMask & 1) != 0 ) {
                last = 0;
            } else {
                last = raster.getPixel(xBase + i, yBase + 31).a;
            }
            lastNormal = null;
            for( int j = 31; j >=0; j-- ) {
                float alpha = raster.getPixel(xBase + i, yBase + j).a;
                if( alpha > 0 ) {                
                    float delta = alpha - last;
                    Vector3f normal;
                    if( Math.abs(delta) < 0.001 && lastNormal != null ) {
                        // Reuse the same one so that slopes and such
                        // have smooth transitions
                        normal = lastNormal;
                        lastNormal = null;
                    } else { 
                        // new surface so create a new normal
                        normal = new Vector3f(0, delta * intensity, 1 - Math.abs(delta)).normalizeLocal();
                        lastNormal = normal;                    
                    }
                    if( normals[i][j] == null ) {
                        normals[i][j] = normal.clone();
                    } else {
                        normals[i][j].addLocal(normal);
                    }
                    counts[i][j]++;                            
                }                
                last = alpha;
            }            
        }
        
        // Average it out
        Vector4f[][] result = new Vector4f[32][32];
        for( int i = 0; i < 32; i++ ) {
            for( int j = 0; j < 32; j++ ) {
                Vector3f normal  = normals[i][j];
                // Pixels no scan reached, those with alpha 0 or below, default to straight up (0,
                // 0, 1).
                if( normal == null ) {
                    normal = new Vector3f(0, 0, 1);
                } else {
                    // The mean is not renormalized: averaging (0, 0, 1) with (-0.894, 0, 0.447)
                    // gives about (-0.447, 0, 0.724), whose length is about 0.85.
                    normal.divideLocal(counts[i][j]);                 
                }
                float alpha = raster.getPixel(xBase + i, yBase + j).a;
                // w keeps the raw height so toBytes can pack it into the fourth byte.
                result[i][j] = new Vector4f(normal.x, normal.y, normal.z, alpha);
            }
        }
        
        return result;
    }


}
