/*
 * Abstract rule tied to one pairs attribute, identified by its name and by whether it is a basket
 * or a leg attribute; isMatch picks out that attribute, and subclasses work out dependent values
 * for a leg in setDerivedValues.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;

public abstract class FieldInteraction {

    Type type;
    String name;

    public static enum Type {BASKET, LEG};

    public FieldInteraction(Type type, String name) {
        this.type=type;
        this.name=name;
    }

    /**
     * Calls equals on the attribute's name, so an attribute with a null name throws.
     */
    public boolean isMatch(PairsAttribute attr) {
        return (attr.getName().equals(name)
                    && ((type==Type.BASKET && attr instanceof PairsBasketAttribute)
                           || (type==Type.LEG && attr instanceof PairsLegAttribute)));
    }

    public abstract void setDerivedValues(PairsAttribute attr, PairsLeg leg);

    @Override
    public String toString() {
        // Carriage returns become spaces, keeping the text on one line.
        return "FieldInteraction("
                + type
                + ", "
                + name.replace( '\r', ' ')
                + ")";
    }
}
