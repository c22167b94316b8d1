/*
 * Entity component pairing one morph name with a double weight; the weight is kept as given, with
 * no clamping to any range.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * One named body morph and its weight.
 */
public class Morph implements EntityComponent, PersistentComponent {

    private String name;
    private double weight;

    protected Morph() {
    }

    /**
     * Neither argument is checked, so null names and negative or NaN weights are stored.
     */
    public Morph( String name, double weight ) {
        this.name = name;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("weight", weight)
                .toString();
    }
}
