/*
 * Holds the sampled terrain for one sedectile: a 128 by 128 grid of short elevations, packed biome
 * values, and per-sample distance and cost to the sea, stored row by row at index z*SIZE+x.
 * initialize fills elevation and biome values from a WorldFractal and marks every sea entry as
 * unreached. Sea costs are then lowered through updateSeaCosts or cleared through resetSeaCosts.
 * generationLevel records how far generation has progressed, and RegionGenerator raises it to
 * GENERATION_REGIONS after building regions from this data.
 */
package zenratia.world.tile;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.SedectileId;

import java.io.Serializable;

import zenratia.world.BioInfo;
import zenratia.world.WorldFractal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  An in-ram terrain model for a specific sedectile.
 *
 */
 
public class SedectileData implements Serializable {

    static Logger log = LoggerFactory.getLogger( SedectileData.class );

    /**
     * Generation stages in increasing order. The field starts at GENERATION_NONE, and initialize
     * does not change it.
     */
    public static final int GENERATION_NONE = 0;
    public static final int GENERATION_SAMPLES = 1;
    public static final int GENERATION_REGIONS = 2;
    public static final int GENERATION_SEA_COSTS = 3;
    
    private static final long serialVersionUID = 42L;
    
    public static final int SIZE = 128;
    /**
     * Shared with MegatileData and equal to 128 meters, so the samples of one sedectile cover
     * 128*128 = 16384 meters per side.
     */
    public static final int SPREAD = MegatileData.SPREAD;
    
    private SedectileId id;
    private Vec3i origin;
    private short[] elevation = new short[SIZE*SIZE];
    private int[] metaData = new int[elevation.length];
    /**
     * Integer.MAX_VALUE in this array and positive infinity in seaCosts mean that no path to the
     * sea has been recorded for the sample.
     */
    private int[] seaDistances = new int[elevation.length];
    private double[] seaCosts = new double[elevation.length];
    
    private int generationLevel;
    
    public SedectileData( SedectileId id ) {
        this.id = id;
        this.origin = id.getWorld(null);
    }
    
    public int getSize() {
        return SIZE;
    }
    
    public int getSpread() {
        return SPREAD;
    }
    
    public void setGenerationLevel( int generationLevel ) {
        this.generationLevel = generationLevel;
    }
    
    public int getGenerationLevel() {
        return generationLevel;
    }
    
    public short getElevation( int x, int z ) {
        int index = index(x, z);
        return elevation[index];
    }
 
    public int getMetaData( int x, int z ) {
        int index = index(x, z);
        return metaData[index];
    }
    
    public int getSeaDistance( int x, int z ) {
        return seaDistances[index(x,z)];
    }
    
    public double getSeaCost( int x, int z ) {
        return seaCosts[index(x,z)];
    }
    
    public boolean resetSeaCosts( int x, int z ) {
        boolean changed = false;
        int index = index(x,z);
        // Returns true if either value was not already at its unreached marker, so a second call
        // on the same sample returns false.
        if( seaDistances[index] != Integer.MAX_VALUE ) {
            seaDistances[index] = Integer.MAX_VALUE;
            changed = true;
        }
        if( seaCosts[index] != Double.POSITIVE_INFINITY ) {
            seaCosts[index] = Double.POSITIVE_INFINITY;
            changed = true;
        }
        return changed;
    }
    
    /**
     *  Updates the costs to the sea if the cost is lower.
     */
    public boolean updateSeaCosts( int x, int z, int distance, double cost ) {
        boolean changed = false;
        int index = index(x,z);
        // Only a strictly lower cost is taken, and the distance is stored with it; an equal cost
        // leaves both unchanged and returns false. Example: with a stored cost of 5.0, an update
        // with cost 3.0 and distance 7 stores 3.0 and 7 and returns true, and a later update at
        // 3.0 returns false.
        if( seaCosts[index] > cost ) {
            seaCosts[index] = cost;
            seaDistances[index] = distance;
            changed = true;
        }
        return changed;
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
        // Same packing as MegatileData.toMetaData: each value is scaled by 255 and truncated,
        // negatives are raised to 0, the low 8 bits are kept, and temperature goes in the top
        // byte.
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
        long start = System.nanoTime();
        BioInfo info = new BioInfo();        
        // i is x and j is z, so the writes below land at j*SIZE+i, the same layout the getters
        // read.
        for( int i = 0; i < SIZE; i++ ) {
            for( int j = 0; j < SIZE; j++ ) {
                double x = origin.x + i * SPREAD;
                double z = origin.z + j * SPREAD;
                double y = fractal.getElevation(x, z);
                fractal.getBioInfo(x, y, z, info);
                
                int index = index(i, j);
                elevation[index] = (short)y;
                metaData[index] = toMetaData(info);        
                // Sea values start at their unreached markers, so the first updateSeaCosts call
                // with any finite cost replaces them.
                seaDistances[index] = Integer.MAX_VALUE;
                seaCosts[index] = Double.POSITIVE_INFINITY;
            }
        }
        long end = System.nanoTime();
        
        // The nanoTime difference divided by 1,000,000 gives milliseconds.
        log.info( String.format("Total sedectile data time: %.03f", (end-start)/1000000.0) );
    }

}
