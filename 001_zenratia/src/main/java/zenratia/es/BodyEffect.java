/*
 * Entity component holding one int that picks a body effect; it keeps and prints the index without
 * checking its range.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * Which of the body effects (the "fx" shape add-on) a character shows.
 */
public class BodyEffect implements EntityComponent, PersistentComponent {

    private int index;

    /**
     * Leaves index at zero, the same value as new BodyEffect(0).
     */
    protected BodyEffect() {
    }

    public BodyEffect( int index ) {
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
