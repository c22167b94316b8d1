/*
 * Samples a WorldFractal on a coarse square grid across one megatile and keeps, for each sample, a
 * short elevation and an int that packs four biome values into one byte each. initialize walks
 * every sample, asks the fractal for the elevation at the sample's world x,z and then for biome
 * info at that height, and writes both arrays at the same index. The four get* decoders take a
 * packed value from getMetaData and reverse toMetaData.
 */
package zenratia.world.tile;

import com.simsilica.mathd.Vec3i;

import zenratia.world.BioInfo;
import zenratia.world.WorldFractal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  An in-ram terrain model for a specific megatile.
 *
 */
 
public class MegatileData {

    static Logger log = LoggerFactory.getLogger( MegatileData.class );
    
    public static final int METERS = MegatileId.SIZE;
    /**
     * With MegatileId.SIZE at 327680 meters, this is 2560 samples per side, and SPREAD below works
     * out to 128 meters between samples.
     */
    public static final int SIZE = METERS / 128;  // number of elevation samples
    public static final int SPREAD = METERS / SIZE;
 
    private static final long serialVersionUID = 42L;
    
    private MegatileId id;
    private Vec3i origin;
    private short[] elevation = new short[SIZE*SIZE];
    private int[] metaData = new int[elevation.length];
    
    public MegatileData( MegatileId id ) {
        this.id = id;
        // World corner of the megatile: sample (0,0) sits here, and sample (i,j) sits i*SPREAD
        // along +x and j*SPREAD along +z from it.
        this.origin = id.getWorld(null);
    }
    
    public int getSize() {
        return SIZE;
    }
    
    public int getSpread() {
        return SPREAD;
    }
    
    public short getElevation( int x, int z ) {
        int index = index(x, z);
        return elevation[index];
    }
 
    public int getMetaData( int x, int z ) {
        int index = index(x, z);
        return metaData[index];
    }
    
    public double getTemperature( int metaData ) {
        return ((metaData >> 24) & 0xff) / 255d;
    }
    
    public double getPrecipitation( int metaData ) {
        return ((metaData >> 16) & 0xff) / 255d;
    }
    
    public double getSoilQuality( int metaData ) {
        return ((metaData >> 8) & 0xff) / 255d;
    }
    
    public double getVegetationLevel( int metaData ) {
        return ((metaData) & 0xff) / 255d;
    }
    
    public static int toMetaData( BioInfo info ) {
        return toMetaData(info.temperature, info.precipitation, info.soilQuality, info.vegetationLevel);
    }

    public static int toMetaData( double temperature, double precipitation, double soil, double vegetation ) {
        // Each value is scaled by 255 and truncated, negatives are raised to 0, and only the low 8
        // bits are kept. Temperature ends up in the top byte and vegetation in the bottom.
        // Example: temperature 0.5 gives 127, which getTemperature reads back as 127/255, about
        // 0.498.
        int t = (int)(temperature * 255);
        if( t < 0 ) t = 0;
        int p = (int)(precipitation * 255);
        if( p < 0 ) p = 0;
        int s = (int)(soil * 255);
        if( s < 0 ) s = 0;
        int v = (int)(vegetation * 255);
        if( v < 0 ) v = 0;
         
        int result = (t & 0xff);
        result = (result << 8) | (p & 0xff);
        result = (result << 8) | (s & 0xff);
        result = (result << 8) | (v & 0xff);
         
        return result;        
    }
     
    private int index( int x, int z ) {
        return z * SIZE + x;
    }
    
    public void initialize( WorldFractal fractal ) {
        BioInfo info = new BioInfo();
                
        for( int i = 0; i < SIZE; i++ ) {
            for( int j = 0; j < SIZE; j++ ) {
                double x = origin.x + i * SPREAD;
                double z = origin.z + j * SPREAD;
                double y = fractal.getElevation(x, z);
                fractal.getBioInfo(x, y, z, info);
                
                int index = index(i, j);
                // The cast drops the fraction, so an elevation of 12.9 is stored as 12.
                elevation[index] = (short)y;
                metaData[index] = toMetaData(info);        
            }
        }
    }

}
