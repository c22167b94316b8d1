// Stand-in for the physics extension: the shape name (a string id) and scale of an entity's body.
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

public class ShapeInfo implements EntityComponent, PersistentComponent {

    private int shapeId;
    private double scale;

    private ShapeInfo() {
    }

    public ShapeInfo( int shapeId, double scale ) {
        this.shapeId = shapeId;
        this.scale = scale;
    }

    public static ShapeInfo create( String shapeName, double scale, EntityData ed ) {
        return new ShapeInfo(ed.getStrings().getStringId(shapeName, true), scale);
    }

    public String getShapeName( EntityData ed ) {
        return ed.getStrings().getString(shapeId);
    }

    public double getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("shapeId", shapeId)
                .add("scale", scale)
                .toString();
    }
}
