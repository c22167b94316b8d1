/*
 * Persistent entity component carrying one int index that picks a character's skin pattern
 * variation; the constructor sets it and the class only reads it afterwards.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Which of the skin pattern variations a character shows.
 */
public class SkinVariation implements EntityComponent, PersistentComponent {

    private int index;

    /**
     * The no-argument constructor leaves index at 0.
     */
    protected SkinVariation() {
    }

    public SkinVariation( int index ) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("index", index)
                .toString();
    }
}
