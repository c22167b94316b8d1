/*
 * Finds a spawn point on a WorldFractal terrain and renders top-down ARGB preview images of the
 * area around it. findSpawn scans a square grid of estimated elevations and keeps the highest
 * point from which at least one radial ray avoids sub-zero ground. Each preview builder samples
 * elevation and water level per pixel into arrays indexed [column][row], works out how far each
 * pixel is from a land/water crossing, and packs pixels as A,R,G,B bytes with a dot blended in at
 * the spawn. createPreview times createPreviewNew, and createMapImage copies those bytes into a
 * BufferedImage; apart from the static logger, all state is local to each call.
 */
package zenratia.world;

import com.jme3.math.ColorRGBA;
import com.simsilica.mathd.Vec3d;
import com.simsilica.progress.ProgressTracker;
import com.simsilica.progress.ProgressTrackers;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Static utilities for finding a spawn point and rendering world preview
 *  images.
 */
public class WorldUtils {
    
    static Logger log = LoggerFactory.getLogger(WorldUtils.class);

    /**
     * Searches a square of half-width 256<<7 = 32768 around the origin; step = 65536/256 = 256
     * units, so each axis gets 257 samples because both loop bounds are inclusive.
     */
    public static Vec3d findSpawn( final WorldFractal fractal ) {
        return findSpawn(fractal, 0, 0, 256<<7, 256);        
    }
    
    /**
     * This returns the highest sampled point above elevation 0 from which at least one of 24 rays
     * finds no point below 0 within 4096 units. If no sample qualifies, the start point is used.
     */
    public static Vec3d findSpawn( final WorldFractal fractal, final double xStart, final double zStart, final double radius, final double resolution ) {
        // 24 rays at 15 degree steps cover the full 360 degrees around each candidate.
        double scanRads = Math.toRadians(15);
        int radialCount = 24;
        // 64<<6 = 4096 units per ray in 64-unit steps gives scanCount 64, and the inclusive inner
        // loop samples 65 points per ray, the first being the candidate itself.
        double scanRadius = 64 << 6;
        double radiusDelta = 64;
        int scanCount = (int)(scanRadius/radiusDelta);
        
        int searchCount = 0;
        int sampleCount = 0;
        
        Vec3d best = null;
        // Starting max at 0 means only samples strictly above elevation 0 are ever tested, so a
        // candidate never counts as water at its own centre (j = 0).
        double max = 0;
        double minDist = Double.POSITIVE_INFINITY;
        
        // Distance between samples. For example, radius 1000 with resolution 100 gives a step of
        // 20.
        double step = radius * 2 / resolution;
        for( double x = xStart - radius; x <= xStart + radius; x += step ) {
            for( double z = zStart - radius; z <= zStart + radius; z += step ) {
                double y = fractal.getEstimatedElevation(x, z);

                sampleCount++;

                // Don't bother with points that aren't taller than where
                // we already are.  It's just a quick way to narrow down
                // where we need to actually check.
                if( y <= max ) {
                    continue;
                }
                searchCount++;

                // We have a potential height, check that we aren't
                // surrounded by water in every direction.
                Vec3d center = new Vec3d(x, y, z);
                
                // Counts rays, not samples: each ray stops at its first sub-zero elevation, so
                // waterCount is at most radialCount.
                int waterCount = 0;
                Vec3d sample = new Vec3d();
                for( int i = 0; i < radialCount; i++ ) {
                    double a = i * scanRads;
                    double sin = Math.sin(a);
                    double cos = Math.cos(a);
                    for( int j = 0; j <= scanCount; j++ ) {
                        double dist = j * radiusDelta;
                        
                        sample.set(x + cos * dist, 0, z + sin * dist);
                        sample.y = fractal.getEstimatedElevation(sample.x, sample.z);
                        
                        if( sample.y < 0 ) {
                            waterCount++;
                            break;
                        }
                    }
                }
                // A candidate is kept as soon as any single ray reaches 4096 units without dipping
                // below 0; raising max here also narrows all later candidates.
                if( waterCount == radialCount ) {
                    // Water in every direction
                } else {
                    // Else there was at least one direction without water
                    // so that's good enough
                    best = center;
                    max = y;
                }               
            }
        }
        log.info("Tested " + searchCount + " points out of " + sampleCount + " samples");
        if( best == null ) {
            // Fallback when no sample qualified: the start point at its own estimated elevation,
            // which may be below 0.
            best = new Vec3d(xStart, fractal.getEstimatedElevation(xStart, zStart), zStart);
        }
        // Shifts x and z by half a unit in place; best is always a vector created inside this
        // method, so no caller-held object changes.
        best.addLocal(0.5, 0, 0.5);
        return best;
    }
    
    
    /**
     * Renders the preview with the given spawn and returns it as an imageSize by imageSize
     * TYPE_INT_ARGB image.
     */
    public static BufferedImage createMapImage( final WorldFractal fractal, final Vec3d spawn, final int imageSize, final double xStart, final double zStart, final double mapSize ) {
        // ByteBuffer defaults to big-endian, so each A,R,G,B byte quad reads back as one
        // 0xAARRGGBB int, the same layout TYPE_INT_ARGB uses.
        ByteBuffer data = ByteBuffer.wrap(createPreview(fractal, spawn, imageSize, xStart, zStart, mapSize));
        
        // Create the image
        BufferedImage image = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
        
        // Writes straight into the raster's backing int array instead of going through setRGB per
        // pixel.
        int[] outArray = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        IntBuffer argbBuff = data.asIntBuffer();
        argbBuff.clear();
        // The preview holds imageSize*imageSize*4 bytes, which is exactly one int for each raster
        // element, so this bulk get fills the whole image.
        argbBuff.get(outArray);
        
        return image; 
    }
    
    /**
     * Finds its own spawn with the default search, then draws only a land/water map: land pixels
     * glow green and water pixels glow blue near shorelines, with a black line on the crossings.
     */
    public static byte[] createPreviewOld( final WorldFractal fractal, final int imageSize, final double xStart, final double zStart, final double mapSize ) {
        Vec3d spawn = findSpawn(fractal);
        log.info("spawn:" + spawn);
        
        // type keeps a signed truncated height per pixel, and the later passes only test type > 0
        // to split land from water; color packs the green or blue glow strength, or -1 for an
        // edge.
        int[][] type = new int[imageSize][imageSize];
        int[][] color = new int[imageSize][imageSize];
        double size = mapSize;
        // World units per pixel. For example, mapSize 1024 and imageSize 256 give 4, and row 0
        // samples z = zStart + 1020 so that z decreases down the image.
        double scale = size/imageSize;
        
        double x = xStart;
        double z = zStart + size - scale;
        for( int i = 0; i < imageSize; i++ ) {
            x = xStart;
            for( int j = 0; j < imageSize; j++ ) {
                double y = fractal.getEstimatedElevation(x, z);
                double w = fractal.getWaterLevel(x, y, z);
                if( y > w ) {
                    // Indexed [column][row]: j walks x across a row and i walks rows.
                    type[j][i] = (int)y;
                } else {
                    type[j][i] = -(int)y;
                }
                x += scale;
            }
            z -= scale;
        }
        
        // Calculate the edge (+/- 0) for adding a shadow
        // Find a good margin based on size
        int margin = imageSize/16;
        // The glow reaches margin pixels from an edge. For example, imageSize 256 gives margin 16
        // and mult 255/16 ≈ 15.94, which converts a channel value back into a remaining fade
        // count.
        double mult = 255.0/margin;
        // This pass goes left to right along each row. At every land/water change it marks both
        // pixels -1 and restarts fade at margin. Following same-type pixels then get green (land)
        // or blue (water) of 255*fade/margin, so with margin 16 the values run 255, 239, 223 and
        // so on.
        for( int i = 0; i < imageSize; i++ ) {
            boolean last = type[0][i] > 0;
            int fade = 0;
            for( int j = 0; j < imageSize; j++ ) {
                boolean val = type[j][i] > 0;
                if( val == last && fade > 0 ) {
                    double s = (double)fade/margin;
                    if( last ) {
                        int g = (color[j][i]>>8)&0xff;
                        color[j][i] = Math.max(g, ((int)(s*255))&0xff) << 8;
                    } else {
                        int b = (color[j][i])&0xff;
                        color[j][i] = Math.max(b, ((int)(s*255))&0xff);
                    }
                    fade--;
                } else if( val != last ) {
                    // Shadow on both sides of horizontal edges
                    color[j][i] = -1;
                    if( j > 0 )
                        color[j-1][i] = -1;
                    fade = margin;
                }
                last = val;
            }

            // The same sweep right to left; Math.max keeps the stronger of the two glows, so a
            // pixel between two shores takes whichever edge is nearer.
            last = type[imageSize-1][i] > 0;
            fade = 0;
            for( int j = imageSize-1; j >= 0; j-- ) {
                int c = color[j][i];
                boolean val = type[j][i] > 0;
                if( val == last && fade > 0 ) {
                    double s = (double)fade/margin;
                    if( last ) {
                        int g = (c>>8)&0xff;
                        color[j][i] = Math.max(g, ((int)(s*255))&0xff) << 8;
                    } else {
                        int b = (c)&0xff;
                        color[j][i] = Math.max(b, ((int)(s*255))&0xff);
                    }
                    fade--;
                } else if( val != last ) {
                    // Shadow on both sides of horizontal edges
                    color[j][i] = -1;
                    if( j > 0 )
                        color[j-1][i] = -1;
                    fade = margin;
                }
                last = val;
            }
        }        
        // The vertical passes. Besides reacting to edges met in the column, they pick up glow
        // already laid down by the row passes: a green of 239 restarts fade at (int)(239/15.94) =
        // 14, so the glow keeps spreading up and down from horizontally lit pixels.
        for( int j = 0; j < imageSize; j++ ) {
            boolean last = type[j][0] > 0;
            int fade = 0;
            for( int i = 0; i < imageSize; i++ ) {
                int c = color[j][i];
                boolean val = type[j][i] > 0;
                if( val == last ) {
                    int g = (c>>8)&0xff;
                    int b = (c)&0xff;
                    // c > 0 skips unset pixels (0) and edge pixels (-1).
                    if( c > 0 ) {
                        if( val ) {
                            fade = Math.max(fade, (int)(g/mult));
                        } else {
                            fade = Math.max(fade, (int)(b/mult));
                        }
                        fade = Math.min(margin, fade);
                    }
                    if( fade > 0 ) {
                        double s = (double)fade/margin;
                        if( last ) {
                            color[j][i] = Math.max(g, ((int)(s*255))&0xff) << 8;
                        } else {
                            color[j][i] = Math.max(b, ((int)(s*255))&0xff);
                        }
                    }
                    // fade can drop below zero here, and only values above zero are applied.
                    fade--;
                } else if( val != last ) {
                    // Shadow on both sides of vertical edges
                    color[j][i] = -1;
                    if( i > 0 )
                        color[j][i-1] = -1;
                    fade = margin;
                }
                last = val;
            }

            last = type[j][imageSize-1] > 0;
            fade = 0;
            for( int i = imageSize-1; i >= 0; i-- ) {
                int c = color[j][i];
                boolean val = type[j][i] > 0;
                if( val == last ) {
                    int g = (c>>8)&0xff;
                    int b = (c)&0xff;
                    if( c > 0 ) {
                        if( val ) {
                            fade = Math.max(fade, (int)(g/mult));
                        } else {
                            fade = Math.max(fade, (int)(b/mult));
                        }
                        fade = Math.min(margin, fade);
                    }
                    if( fade > 0 ) {
                        double s = (double)fade/margin;
                        if( last ) {
                            color[j][i] = Math.max(g, ((int)(s*255))&0xff) << 8;
                        } else {
                            color[j][i] = Math.max(b, ((int)(s*255))&0xff);
                        }
                    }
                    fade--;
                } else if( val != last ) {
                    // Shadow on both sides of vertical edges
                    color[j][i] = -1;
                    if( i > 0 )
                        color[j][i-1] = -1;
                    fade = margin;
                }
                last = val;
            }
        }
 
        // Inverse of the sampling mapping, giving the spawn in fractional pixels. For example,
        // xStart 0, scale 4 and spawn.x 100.5 give column 25.125.
        double xSpawn = (spawn.x - xStart)/scale;
        double zSpawn = (zStart + size - scale - spawn.z)/scale;        
        log.info("xSpawn:" + xSpawn + " zSpawn:" + zSpawn);
        double spawnSizeSq = 3*3;
        
        // Store the actual image as ARGB bytes
        byte[] img = new byte[imageSize*imageSize*4];
        int pos = 0;
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                int c = color[j][i];
                // Edge pixels become opaque black (A = 0xff, RGB 0) and take precedence over the
                // spawn dot.
                if( c < 0 ) {
                    img[pos++] = (byte)0xff;
                    img[pos++] = 0;
                    img[pos++] = 0;
                    img[pos++] = 0;                
                    continue;
                }
                
                // See if we are near the spawn and set a red dot if we are
                double dx = j - xSpawn; 
                double dz = i - zSpawn; 
                double d = dx*dx+dz*dz;
                if( d <= spawnSizeSq ) {
                    // alpha falls from 1 at the spawn centre to 0 at a 3-pixel radius, and the
                    // bytes written are A = 255*alpha, R = 255*alpha, G = 60*alpha and B = 0.
                    double alpha = 1 - d/spawnSizeSq;
                    img[pos++] = (byte)(int)(alpha * 255);
                    img[pos++] = (byte)(int)(alpha * 255);
                    img[pos++] = (byte)(int)(alpha * 60);
                    img[pos++] = 0;
                    continue;
                }               
                
                int r = 0;
                int g = ((c>>8)&0xff);
                int b = (c)&0xff;
                // Opacity follows the glow strength while the colour channel is replaced by a
                // constant. Land squares it and scales by 196, so g 239 gives (0.937^2)*196 ≈ 172.
                // Water scales linearly by 64, so b 239 gives 59.
                double a = Math.max(g, b)/255.0;
                if( g > 0 ) {
                    g = 597;
                    b = 0;
                    a *= a;
                    a *= 196;
                } else if( b > 0 ) {
                    g = 0;
                    b = 597;
                    a *= 64;
                }
                
                img[pos++] = (byte)(int)a;
                img[pos++] = (byte)r;
                img[pos++] = (byte)g;
                img[pos++] = (byte)b;
            }
        }
        return img;
    }
 
    /**
     * Convenience overload that runs the default spawn search first, which adds a full findSpawn
     * scan to each call.
     */
    public static byte[] createPreview( final WorldFractal fractal, final int imageSize, final double xStart, final double zStart, final double mapSize ) {
        Vec3d spawn = findSpawn(fractal);
        return createPreview(fractal, spawn, imageSize, xStart, zStart, mapSize);
    }
    
    /**
     * Delegates to createPreviewNew and logs its wall time in milliseconds to three decimals.
     */
    public static byte[] createPreview( final WorldFractal fractal, Vec3d spawn, final int imageSize, final double xStart, final double zStart, final double mapSize ) {
        long start = System.nanoTime();
        byte[] result = createPreviewNew(fractal, spawn, imageSize, xStart, zStart, mapSize);
        long end = System.nanoTime();
        log.info(String.format("New createPreview time: %.03f", ((end-start)/1000000.0)) );
        return result;
    }

    /**
     * Colours land from biome and surface type, colours water with a fixed value, outlines
     * shorelines in black, and fades alpha with distance from shore plus a per-pixel temperature
     * factor.
     */
    public static byte[] createPreviewNew( final WorldFractal fractal, Vec3d spawn, final int imageSize, final double xStart, final double zStart, final double mapSize ) {
        log.info("createPreview(" + spawn + ", " + imageSize + ", " + xStart + ", " + zStart + ", " + mapSize + ")");
        ProgressTracker progress = ProgressTrackers.openTracker("Create Preview");
        // One tick per row in the sampling pass, one per row in the shoreline pass and one at the
        // end, so the tracker reaches exactly its maximum.
        progress.setMax(imageSize*2+1);
        
        int[][] elevation = new int[imageSize][imageSize];
        int[][] color = new int[imageSize][imageSize];
        // Per-pixel factor derived from temperature for land pixels. It is added at half weight to
        // land opacity later and stays 0 for water pixels and for unlisted surface types.
        double[][] special = new double[imageSize][imageSize]; // retains some extra bits of data that alters output
        
        int grassColor = 21760;
        int waterColor = 85;
        int maxHeight = 640;
        int seaLevel = 128;
        int treeLine = 618;
        
        BioInfo bio = new BioInfo();
        TopBlockType top = new TopBlockType();
        ColorRGBA target = new ColorRGBA();
        
        // Palette colours are packed to ARGB ints once so the per-pixel loop only assigns ints.
        int grass = new ColorRGBA(0.5f, 0.7f, 0.2f, 1).asIntARGB();
        int dryGrass = new ColorRGBA(0.4f, 0.6f, 0.2f, 1).asIntARGB();
        int trees1 = new ColorRGBA(0f, 0.35f, 0.01f, 1).asIntARGB();
        int trees2 = new ColorRGBA(0f, 0.25f, 0.01f, 1).asIntARGB(); // darker
        int snow = new ColorRGBA(1f, 1f, 1f, 1).asIntARGB();
        int ice = new ColorRGBA(0.7f, 0.8f, 0.9f, 1).asIntARGB();
        int sand = new ColorRGBA(1f, 0.9f, 0.5f, 1).asIntARGB();
        int stone = new ColorRGBA(1f, 0f, 0f, 1).asIntARGB();
        int dirt = new ColorRGBA(0.4f, 0.3f, 0.1f, 1).asIntARGB();
        
        double size = mapSize;
        double scale = size/imageSize;
        
        double x = xStart;
        double z = zStart + size - scale;
        for( int i = 0; i < imageSize; i++ ) {
            x = xStart;
            for( int j = 0; j < imageSize; j++ ) {
                double y = fractal.getEstimatedElevation(x, z);
                double w = fractal.getWaterLevel(x, y, z);
                // Height relative to water, truncated toward zero, so a pixel less than one unit
                // below water gets 0 and counts as both sides in the shoreline test.
                elevation[j][i] = (int)(y - w);
                
                if( y < w ) {
                    color[j][i] = waterColor;
                } else {
                    int terrainType = 1;
                    // bio and top are reused for every pixel and overwritten by each call, so
                    // their fields are only valid for the current pixel.
                    fractal.getBioInfo(x, y, z, bio);
                    
                    terrainType = TerrainTypes.fromBioInfo(bio, (int)y);
                    // Fills top's snow, type and foliage fields, which choose the colour and
                    // special factor below.
                    top.configure((int)y, terrainType, (int)w, 1);
                    if( top.snow ) {
                        if( top.type != TopBlockType.TYPE_ICE ) // not ice
                            color[j][i] = snow;
                        else
                            color[j][i] = ice;
                        // Snow uses one minus temperature cubed; for example, temperature 0.5
                        // gives 1 - 0.125 = 0.875.
                        double tempFactor = bio.temperature / 1.0;
                        tempFactor *= tempFactor * tempFactor;
                        special[j][i] = 1 - tempFactor;                                        
                    } else {                                       
                        switch( top.type ) {
                            case TopBlockType.TYPE_DIRT:
                                // Dirt
                                color[j][i] = dirt;
                                // Dirt uses one minus temperature squared; temperature 0.5 gives
                                // 0.75.
                                double tempFactor = bio.temperature / 1.0;
                                tempFactor *= tempFactor;
                                special[j][i] = 1 - tempFactor;
                                break;
                            case TopBlockType.TYPE_GRASS:
                                switch( top.foliage ) {
                                    case 2:
                                        // Dark trees
                                        color[j][i] = trees1;
                                        // Foliage 2 maps temperature onto 0..0.75 and foliage 3
                                        // onto 0.75..1 (for temperature in 0..1), so the darker
                                        // trees are always at least as opaque.
                                        special[j][i] = (bio.temperature / 1.0) * 0.75; 
                                        break;
                                    case 3:
                                        // Darker
                                        color[j][i] = trees2;
                                        special[j][i] = 0.75 + (bio.temperature / 1.0) * 0.25;
                                        break;
                                    default:
                                        // Light trees
                                        color[j][i] = grass;
                                        break;
                                }
                                break;
                            case TopBlockType.TYPE_DRY_GRASS:
                                // Dry grass
                                color[j][i] = dryGrass;
                                special[j][i] = bio.temperature / 1.0;
                                break;
                            case TopBlockType.TYPE_STONE1:
                            case TopBlockType.TYPE_STONE2:
                            case TopBlockType.TYPE_STONE3:
                            case TopBlockType.TYPE_STONE4:
                            case TopBlockType.TYPE_STONE5:
                                // Stone
                                color[j][i] = stone;
                                // Reaches 0 at temperature 0.2857 and goes negative above it,
                                // which lowers the land alpha later because only the top is
                                // clamped.
                                special[j][i] = 1 - (bio.temperature / 0.2857);
                                break;
                            case TopBlockType.TYPE_ICE:
                                // ice
                                color[j][i] = ice;
                                special[j][i] = bio.temperature / 1.0;
                                special[j][i] *= special[j][i];
                                special[j][i] = 1 - special[j][i];
                                break;
                            case TopBlockType.TYPE_SAND:
                                // Sand
                                color[j][i] = sand;
                                // Sand gives 0 at temperature 0.5 and 0.5 at temperature 0.75, and
                                // goes negative below 0.5.
                                special[j][i] = (bio.temperature - 0.5) / 0.5;
                                break;                            
                        }
                    }
                }
                
                x += scale;
            }
            z -= scale;
            progress.increment();
        }
        
        // Calculate the edge (+/- 0) for adding a shadow
        // Find a good margin based on size
        int margin = imageSize/16;
        double mult = 255.0/margin;
        
        // Squared distance to a corner of the search window, used when no crossing is nearby. For
        // example, margin 16 gives 512 and maxDistance ≈ 22.63, at which fade later becomes 0.
        int maxDistanceSq = margin*margin + margin*margin;
        double maxDistance = Math.sqrt(maxDistanceSq);
        int[][] dist = new int[imageSize][imageSize];
        // Brute-force nearest-crossing search over a 2*margin square (offsets -margin to margin-1)
        // around each pixel. At imageSize 256 that is 1024 checks for each of 65536 pixels.
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                // Default to low enough margin so it's no shadow outside
                // of margin
                int h = elevation[j][i];
                        
                int min = maxDistanceSq;
                for( int s = -margin; s < margin; s++ ) {
                    for( int t = -margin; t < margin; t++ ) {
                        int is = i + s; 
                        if( is < 0 || is >= imageSize )
                            continue;
                        int jt = j + t;
                        if( jt < 0 || jt >= imageSize )
                            continue;
                        int n = elevation[jt][is];
                        // Opposite signs count as a crossing, and a height of exactly 0 matches
                        // any nonzero neighbour. The pixel's own offset never matches, so min
                        // stays at least 1.
                        if( (h >= 0 && n < 0) || (h <= 0 && n > 0) ) {
                            // This is an edge
                            int d = s*s + t*t;
                            if( d < min )
                                min = d;
                        }
                    }
                }
                dist[j][i] = min;
                // Only a distance of 1, a direct horizontal or vertical neighbour across the line,
                // draws the black outline; diagonal neighbours have d = 2.
                if( min < 2 ) {
                    color[j][i] = 0xff000000;
                }
            }
            progress.increment();
        }       
 
        double xSpawn = (spawn.x - xStart)/scale;
        double zSpawn = (zStart + size - scale - spawn.z)/scale;        
        // The dot radius scales with the image: 256 pixels gives a radius of 4 and a squared
        // radius of 16.
        double spawnSizeSq = imageSize/64.0;
        spawnSizeSq *= spawnSizeSq;
        
        // Store the actual image as ARGB bytes
        byte[] img = new byte[imageSize*imageSize*4];
        int pos = 0;
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                int c = color[j][i];
                // Only RGB comes from the colour array and the alpha byte is always recomputed, so
                // the outline's 0xff alpha is replaced like any other.
                int r = (c>>16) & 0xff;
                int g = (c>>8) & 0xff;
                int b = c & 0xff;
                
                // Make the edges nice and fade
                double fade = 1 - Math.sqrt(dist[j][i])/maxDistance;
                fade = fade*fade*fade;
                int a;
                
                // Make the land more opaque
                int h = elevation[j][i];
                double spec = special[j][i];
                // Water alpha is 96*fade with a floor of 10, so open water stays faintly visible;
                // the 225 case applies only when a factor was stored for the pixel.
                if( h < 0 ) {
                    // Below the water level
                    if( spec == 0 ) {
                        int a1 = (int)(96 * fade);
                        a1 = Math.max(10, a1);
                        a = a1;
                    } else {
                        a = 225;
                    }
                } else {
                    // Else land has special temperature so we want use that on the fade
                    fade = Math.min(1, fade + spec * 0.5);
                    a = (int)(fade * 225);
                }

                // See if we are near the spawn and set a red dot if we are
                double dx = j - xSpawn; 
                double dz = i - zSpawn; 
                double d = dx*dx+dz*dz;
                if( d <= spawnSizeSq ) {
                    // Blends every channel toward (255, 255, 60, 0) with weight 1 at the centre
                    // and 0 at the dot edge.
                    double alpha = 1 - d/spawnSizeSq;
                    img[pos++] = (byte)mix(a, 255, alpha);  
                    img[pos++] = (byte)mix(r, 255, alpha);
                    img[pos++] = (byte)mix(g, 60, alpha);
                    img[pos++] = (byte)mix(b, 0, alpha);
                    continue;
                }               
                
                img[pos++] = (byte)a;  
                img[pos++] = (byte)r;
                img[pos++] = (byte)g;
                img[pos++] = (byte)b;
            }
        }
        progress.increment();
        // The last increment brings the tracker to its maximum before it is closed.
        progress.close(true);
        return img;
    }
    
    /**
     * Derives surface colours directly from bio values by blending ColorRGBA palette colours,
     * instead of going through TerrainTypes and TopBlockType, and reports no progress.
     */
    public static byte[] createPreviewNotAsOld( final WorldFractal fractal, Vec3d spawn, final int imageSize, final double xStart, final double zStart, final double mapSize ) {
        log.info("createPreview(" + spawn + ", " + imageSize + ", " + xStart + ", " + zStart + ", " + mapSize + ")");
                
        int[][] elevation = new int[imageSize][imageSize];
        int[][] color = new int[imageSize][imageSize];
        double[][] special = new double[imageSize][imageSize]; // retains some extra bits of data that alters output
        
        int grassColor = 21760;
        int waterColor = 85;
        int maxHeight = 640;
        int seaLevel = 128;
        int treeLine = 618;
        
        BioInfo bio = new BioInfo();
        
        ColorRGBA target = new ColorRGBA();
        ColorRGBA grass = new ColorRGBA(0.5f, 0.7f, 0.2f, 1);
        ColorRGBA trees = new ColorRGBA(0f, 0.25f, 0.01f, 1);
        ColorRGBA snow = new ColorRGBA(1f, 1f, 1f, 1);
        ColorRGBA ice = new ColorRGBA(0.7f, 0.8f, 0.9f, 1);
        ColorRGBA sand = new ColorRGBA(1f, 0.9f, 0.5f, 1);
        ColorRGBA dirt = new ColorRGBA(0.4f, 0.3f, 0.1f, 1);
        
        double size = mapSize;
        double scale = size/imageSize;
        
        double x = xStart;
        double z = zStart + size - scale;
        for( int i = 0; i < imageSize; i++ ) {
            x = xStart;
            for( int j = 0; j < imageSize; j++ ) {
                double y = fractal.getEstimatedElevation(x, z);
                double w = fractal.getWaterLevel(x, y, z);
                elevation[j][i] = (int)(y - w);
                
                if( y >= w ) {
                    fractal.getBioInfo(x, y, z, bio);
                    
                    // Cold pixels are those at or below temperature 0.2857. freeze goes from 1 at
                    // temperature 0 to 0 at that threshold; for example, temperature 0.1 gives
                    // 0.65.
                    boolean snowCovered = bio.temperature <= 0.2857;
                    double freeze = 0;
                    if( snowCovered ) {
                        freeze = 1 - (bio.temperature / 0.2857);
                    }
                    special[j][i] = freeze;
                    
                    // Types: 0 = sand, 1 = dirt, 2 = stone, 3 = ice
                    int type;
                    // The tests run in order: above the tree line is always stone, then hot bare
                    // ground is sand, then cold wet ground is split between ice and dirt, and
                    // anything else is dirt.
                    if( y > treeLine ) {
                        type = 2;
                    } else if( bio.vegetationLevel < 0.1 && bio.temperature > 0.5 ) {
                        type = 0;
                        special[j][i] = (bio.temperature - 0.5) / 0.5;
                    } else if( snowCovered && bio.precipitation > 0.5 ) {
                        // Use a mix between precipitation and temperature as to whether
                        // it is ice or dirt in the cold areas.
                        double iceFactor = (0.2857 - bio.temperature) / 0.2857;
                        // iceFactor equals freeze here. For example, temperature 0.1 and
                        // precipitation 0.6 give 0.6 + 0.65*0.5 = 0.925 > 0.8, so the pixel is
                        // ice.
                        if( bio.precipitation + iceFactor * 0.5 > 0.8 ) {
                            type = 3;
                        } else {
                            type = 1;
                        }
                    } else if( snowCovered && bio.precipitation < 0.16666 && bio.vegetationLevel < 0.16666 ) {
                        // Cold and dry
                        special[j][i] = 1;
                        type = 1;
                    } else {
                        type = 1;
                    }
                    
                    double foliage = bio.vegetationLevel;
                    double wetness = bio.precipitation;
                    
                    // Wet sand with little foliage becomes dirt
                    if( type == 0 && wetness >= 0.5 && foliage < 0.16666 ) {                    
                        type = 1;
                        wetness -= 0.33333;
                    }
                    
                    // Wet dirt with little foliage takes its foliage from the soil quality
                    if( wetness >= 0.166666 && foliage < 0.1666 && type == 1 ) {
                        // Dirt that would look bare borrows soil quality as foliage. Wetness is
                        // reduced only when not snow-covered, so cold dirt keeps its ice tint.
                        foliage = bio.soilQuality;
                        if( !snowCovered ) {
                            wetness -= 0.33333;
                        }
                    }
     
                    switch( type ) {
                        case 0:
                            target.set(sand);
                            // Ice first
                            if( snowCovered && wetness > 0 ) {
                                target.interpolateLocal(ice, (float)freeze);
                            }
                            break;
                        case 1:
                            target.set(dirt);
                            // Ice first
                            if( snowCovered && wetness > 0 ) {
                                target.interpolateLocal(ice, (float)freeze);
                            }                    
                            break;
                        case 2:
                            target.set(0.5f, 0.5f, 0.5f, 1);
                            // Ice first
                            if( snowCovered && wetness > 0 ) {
                                target.interpolateLocal(ice, (float)freeze);
                            }                    
                            break;
                        case 3:
                            target.set(ice);
                            break;
                        default:
                            target.set(1, 0, 0, 1);
                            break;
                    }
                    if( !snowCovered ) {
                        // Warm ground blends toward trees in proportion to foliage; for example,
                        // foliage 0.08333 gives a 0.5 blend and a special factor of 0.25. Foliage
                        // at or above 0.16666 takes the full tree colour.
                        if( foliage < 0.16666 ) {
                            // Scale the trees up toward the high-end of trees
                            target.interpolateLocal(trees, (float)(foliage / 0.16666));
                            special[j][i] = (1 - foliage / 0.16666) * 0.5;
                        } else {
                            // Just use the high-end of trees color
                            target.interpolateLocal(trees, 1f);
                        }
                    } else {
                        // Cold ground shows trees at (1 - freeze)^2 of their usual weight; for
                        // example, freeze 0.65 gives 0.1225.
                        double freezeFactor = 1 - freeze;
                        freezeFactor *= freezeFactor;
                        if( foliage < 0.16666 ) {
                            target.interpolateLocal(trees, (float)(freezeFactor * foliage / 0.16666));
                        } else {
                            target.interpolateLocal(trees, (float)(freezeFactor));
                        }                   
                    }
                    // Packed as ARGB ints so the shared edge and byte-packing code can treat both
                    // colour sources the same way.
                    color[j][i] = target.asIntARGB();
                } else {
                    color[j][i] = waterColor;
                }
                
                x += scale;
            }
            z -= scale;
        }
        
        // Calculate the edge (+/- 0) for adding a shadow
        // Find a good margin based on size
        int margin = imageSize/16;
        double mult = 255.0/margin;
        
        int maxDistanceSq = margin*margin + margin*margin;
        double maxDistance = Math.sqrt(maxDistanceSq);
        int[][] dist = new int[imageSize][imageSize];
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                // Default to low enough margin so it's no shadow outside
                // of margin
                int h = elevation[j][i];
                        
                int min = maxDistanceSq;
                for( int s = -margin; s < margin; s++ ) {
                    for( int t = -margin; t < margin; t++ ) {
                        int is = i + s; 
                        if( is < 0 || is >= imageSize )
                            continue;
                        int jt = j + t;
                        if( jt < 0 || jt >= imageSize )
                            continue;
                        int n = elevation[jt][is];
                        if( (h >= 0 && n < 0) || (h <= 0 && n > 0) ) {
                            // This is an edge
                            int d = s*s + t*t;
                            if( d < min )
                                min = d;
                        }
                    }
                }
                dist[j][i] = min;
                // As in createPreviewNew, only direct horizontal or vertical neighbours across a
                // land/water change are painted black.
                if( min < 2 ) {
                    color[j][i] = 0xff000000;
                }
            }
        }       
 
        double xSpawn = (spawn.x - xStart)/scale;
        double zSpawn = (zStart + size - scale - spawn.z)/scale;        
        // A fixed dot radius of 3 pixels, independent of imageSize.
        double spawnSizeSq = 3*3;
        
        // Store the actual image as ARGB bytes
        byte[] img = new byte[imageSize*imageSize*4];
        int pos = 0;
        for( int i = 0; i < imageSize; i++ ) {
            for( int j = 0; j < imageSize; j++ ) {
                int c = color[j][i];
                int r = (c>>16) & 0xff;
                int g = (c>>8) & 0xff;
                int b = c & 0xff;
                
                // Make the edges nice and fade
                double fade = 1 - Math.sqrt(dist[j][i])/maxDistance;
                fade = fade*fade*fade;
                int a;
                
                int h = elevation[j][i];
                if( h < 0 ) {
                    // Below the water level
                    int a1 = (int)(96 * fade);
                    a1 = Math.max(10, a1);                    
                } else {
                    fade = Math.min(1, fade + special[j][i] * 0.5);
                    a = (int)(fade * 225);
                }
                a = 255;

                // See if we are near the spawn and set a red dot if we are
                double dx = j - xSpawn; 
                double dz = i - zSpawn; 
                double d = dx*dx+dz*dz;
                if( d <= spawnSizeSq ) {
                    double alpha = 1 - d/spawnSizeSq;
                    img[pos++] = (byte)mix(a, 255, alpha);  
                    img[pos++] = (byte)mix(r, 255, alpha);
                    img[pos++] = (byte)mix(g, 60, alpha);
                    img[pos++] = (byte)mix(b, 0, alpha);
                    continue;
                }               
                
                img[pos++] = (byte)a;  
                img[pos++] = (byte)r;
                img[pos++] = (byte)g;
                img[pos++] = (byte)b;
            }
        }
        
        return img;
    }   
    
    /**
     * Linear blend that returns v1 at mix 0 and v2 at mix 1, truncated toward zero; for example,
     * mix(100, 255, 0.5) gives 177.
     */
    public static int mix( int v1, int v2, double mix ) {
        return (int)(v1 * (1 - mix) + v2 * mix);
    }
}
