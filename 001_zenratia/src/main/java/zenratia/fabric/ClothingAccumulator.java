package zenratia.fabric;

/**
 *  Holds information about the clothes that are currently
 *  on a mob.
 */
public interface ClothingAccumulator {

    /**
     * Each x, y cell holds a stack of values. getLayer gives how many values are stacked there.
     */
    public int getSizeX();

    public int getSizeY();

    public int getValue( int x, int y, int layer );

    public int getTopValue( int x, int y );

    public int getLayer( int x, int y );

    public int addValue( int x, int y, int value );

    public int insertValue( int x, int y, int value );

    public int removeSwatch( int x, int y );

    public int deleteValue( int x, int y );
}
