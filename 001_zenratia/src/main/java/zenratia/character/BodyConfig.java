package zenratia.character;

import com.google.common.base.MoreObjects;

/**
 * How a body is built: the shape name of its model (null means it is built from the entity's own
 * ShapeInfo) and the name of its default clothing design.
 */
public class BodyConfig {

    private String model;
    private String clothing;

    public BodyConfig() {
    }

    public BodyConfig( String model, String clothing ) {
        this.model = model;
        this.clothing = clothing;
    }

    public String getModel() {
        return model;
    }

    public String getClothing() {
        return clothing;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("model", model)
                .add("clothing", clothing)
                .toString();
    }
}
