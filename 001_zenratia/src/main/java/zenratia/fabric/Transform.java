package zenratia.fabric;

import com.simsilica.mblock.DirectionMasks;

/**
 *  Represents a transformation that can be performed on a shape.
 *  This also contains the transformation methods for each mode.
 */
public enum Transform {

    Rotation(4), ReflectX(2), ReflectY(2);

    private int size;

    Transform( int size ) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public int transformEdgeMask( int mask ) {
        boolean n = DirectionMasks.hasNorth(mask);
        boolean s = DirectionMasks.hasSouth(mask);
        boolean e = DirectionMasks.hasEast(mask);
        boolean w = DirectionMasks.hasWest(mask);
        switch( this ) {
            case ReflectX:
                return toMask( n, s, w, e ); // swap E and W
            case ReflectY:
                return toMask( s, n, e, w ); // swap N and S
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     *  Converts four boolean values that are true or false for
     *  N,S,E,W directions into a direction mask.
     */
    protected static final int toMask( boolean n, boolean s, boolean e, boolean w ) {
        int result = 0;
        if( n )
            result |= 1;
        if( s )
            result |= 2;
        if( e )
            result |= 4;
        if( w )
            result |= 8;
        return result;
    }

}
