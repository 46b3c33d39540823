/*
 * Integer attribute that counts the BooleanAttributes added to it whose value equals its attitude.
 * The count is worked out from the list on every read, so it always reflects the values the
 * collected attributes hold at that moment.
 */
package com.rentazo.fa.view.oe.consolidator.attribute;

import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;

import java.util.ArrayList;

public class BooleanNumeratorAttribute extends IntegerAttribute implements AggregateAttribute {
    ArrayList<BooleanAttribute> booleanList;
    boolean attitude;

    public BooleanNumeratorAttribute(int id) {
        super(id, 0);
        booleanList = new ArrayList<BooleanAttribute>();
        // The id constructor counts true values. The other constructor sets the attitude
        // explicitly.
        attitude = true;
    }

    public BooleanNumeratorAttribute(boolean attitude) {
        booleanList = new ArrayList<BooleanAttribute>();
        setAttitude(attitude);
    }

    public void add(Attribute attr) {
        if (attr instanceof BooleanAttribute) {
            // Attributes that are not BooleanAttributes are dropped without notice.
            booleanList.add((BooleanAttribute) attr);
        }
    }

    /**
     * This overload does nothing, so only the one-argument add collects attributes.
     */
    @Override
    public void add(Attribute attribute, PluginAttributes parentAttributes) {
    }

    public int getInteger() {
        int count = 0;
        // Example: for values true, false and true, the count is 2 with attitude true and 1 with
        // attitude false.
        for (BooleanAttribute boolAtt : booleanList) {
            if (meetsAttitude(boolAtt.getBoolean())) {
                count++;
            }
        }
        return count;
    }

    private boolean meetsAttitude(boolean param) {
        return param == attitude;
    }

    public void setAttitude(boolean attitude) {
        this.attitude = attitude;
    }

    public Object getValue() {
        return getInteger();
    }

    public String toString() {
        return String.valueOf(getInteger());
    }
}
