package zenratia.fabric;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import zenratia.fabric.io.SwatchShapeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The index of all Swatch shapes currently known.
 */
public class SwatchShapeIndex {
 
    static Logger log = LoggerFactory.getLogger(SwatchShapeIndex.class);                                                    
     
    private static SwatchShape[] shapes;
    private static int shapeCount;
    private static SwatchShape badShape;
    private static int badShapeIndex;
    
    private static Map<Transform, Map<SwatchName, List<SwatchName>>> transforms;
 
    // Index of type -> variations, with an entry for every type/variation
    // combo found in the shapes.
    private static Multimap<String,String> variationIndex = MultimapBuilder.treeKeys().treeSetValues().build();
    
    // Index of shapes by their type+variation key.
    private static Multimap<String,SwatchShape> edgeIndex = MultimapBuilder.treeKeys().arrayListValues().build(); 
 
    private SwatchShapeIndex() {
    }
 
    /**
     *  Initializes the index from previously loaded data.
     */
    public static void initialize( SwatchShapeData data ) {
        initialize( data.shapes, data.badShapeIndex, data.transforms );
    }
 
    /**
     *  Initializes the index from previously loaded data.  Throws
     *  an IllegalStateException if the index is already initialized.
     */
    public static void initialize( SwatchShape[] shapes, int badShapeIndex, 
                                   Map<Transform, Map<SwatchName, List<SwatchName>>> transforms ) {
        log.info("initialize(size:" + shapes.length + ")");
 
        if( SwatchShapeIndex.shapes != null )
            throw new IllegalStateException( "ShapeIndex is already initialized" );
 
        SwatchShapeIndex.shapes = shapes;
        SwatchShapeIndex.shapeCount = shapes.length;
        SwatchShapeIndex.badShapeIndex = badShapeIndex;
        SwatchShapeIndex.badShape = shapes[badShapeIndex];
        SwatchShapeIndex.transforms = transforms;
        
        // Setup the lookup indexes
        for( SwatchShape shape : shapes ) {
            if( shape == null )
                continue;
 
            // Keep track of all variations for each type
            variationIndex.put( shape.getType(), shape.getVariation() );
            
            // Keep track of the shapes by type+variation key
            edgeIndex.put( toKey(shape.getType(), shape.getVariation()), shape );
        }
    }
    
    public static SwatchShapeData toData() {
        return new SwatchShapeData( shapes, badShapeIndex, transforms );
    }
    
    public static void reset() {
        shapes = null;
        shapeCount = 0;
        badShapeIndex = 0;
        badShape = null;
        transforms = null;
        variationIndex.clear();       
        edgeIndex.clear();
    }    
    
    public static String toKey( String type, String variation ) {
        return type + "." + variation; 
    }
    
    public static Collection<String> getTypes() {
        return variationIndex.keySet();
    }

    public static Collection<String> getVariations( String type ) {
        return variationIndex.get(type);
    }
    
    public static Collection<SwatchShape> getEdgeMasks( String type, String variation ) {
        return edgeIndex.get( toKey(type, variation) );
    }         
    
    /**
     *  Returns the full swatch shape given its index or the bad shape
     *  if the index is out of range.
     */
    public static SwatchShape get( int shape ) {
        if( shape < 0 || shape >= shapeCount )
            return badShape;
        return shapes[shape];
    }
    
    /**
     *  Returns the index of the shape that results from applying the
     *  transform 'amount' times to the specified shape, or the original
     *  shape index if no matching shape exists.
     */
    public static int transform( Transform xform, int shape, int amount ) {
        SwatchShape raw = get(shape);        
        
        SwatchName key = raw.getName();
        Map<SwatchName, List<SwatchName>> xforms = transforms.get(xform);
        List<SwatchName> values = xforms == null ? null : xforms.get(key);
        SwatchName result;
        if( values == null ) {
            result = key;
        } else {
            while( amount < 0 ) {
                amount += values.size();
            }
            int index = (values.indexOf(key) + amount) % values.size();
            result = values.get(index);
        } 
        
        // Find the matching shape with a linear search.
        int mask = xform.transformEdgeMask(raw.getEdgeMask());
        for( int i = 0; i < shapes.length; i++ ) {
            SwatchShape check = shapes[i];
            if( check == null )
                continue;
            if( check.getEdgeMask() != mask )
                continue;
            if( !Objects.equals( check.getType(), result.getType() ) )
                continue;
            if( !Objects.equals( check.getVariation(), result.getVariation() ) )
                continue;
            return i;
        }
        return shape;
    }

    /**
     *  Sets the bad shape index.
     */
    public static void setBadShapeIndex( int index ) {
        badShapeIndex = index;        
        badShape = shapes[index];
    }

    public static int getBadShapeIndex() {
        return badShapeIndex;
    }

    public static void override( int index, SwatchShape shape ) {
        shapes[index] = shape;
    }
 
    public static boolean isInitialized() {
        return shapes != null;
    }

    public static int getShapeCount() {
        return shapeCount;
    }
    
    public static SwatchShape[] getShapes() {
        return shapes;
    }
    
    /**
     *  Returns the index of the base part for the specified type and
     *  variation.
     */
    public static int findBaseShape( String type, String variant ) {
        return findBaseShape(type, variant, -1);   
    }     
    
    public static int findBaseShape( String type, String variant, int defaultValue ) {
        for( int i = 0; i < shapes.length; i++ ) {
            SwatchShape shape = shapes[i];
            if( shape == null )
                continue;
            if( Objects.equals(shape.getType(), type) && Objects.equals(shape.getVariation(), variant) )
                return i;
        }
        return defaultValue;
    }
    
    /**
     *  Returns the index of the shape that has the specified exact full name.
     */
    public static int findShape( String fullName ) {
        return findShape( fullName, -1 );
    }
    
    public static int findShape( String fullName, int defaultValue ) {
        for( int i = 0; i < shapes.length; i++ ) {
            SwatchShape shape = shapes[i];
            if( shape == null )
                continue;
            if( Objects.equals( shape.getFullName(), fullName ) )
                return i;    
        }
        return defaultValue;
    }
}
