/*
 * Counts the distinct string values among the StringAttributes it has collected. The one-argument
 * add accepts only StringAttributes. The count is taken over the whole list on each read.
 */
package com.rentazo.fa.view.oe.consolidator.attribute;

import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.StringAttribute;

import java.util.HashSet;

public class StringNumeratorAttribute extends DefaultAggregaterAttribute {
    HashSet<String> uniqueCount = new HashSet<String>();


    public StringNumeratorAttribute(int ID) {
        super(ID);
    }

    public void add(Attribute attr) {
        if (attr instanceof StringAttribute) {
            super.add(attr);
        }
    }


    public Object getSummation() {
        // uniqueCount is a field, so it is cleared before each count to drop strings from
        // earlier calls.
        uniqueCount.clear();
        for (AttributeListNode attributeListNode : attributeList) {
            Attribute attribute = attributeListNode.attribute;
            StringAttribute strAtt = (StringAttribute) attribute;
            // Example: values "A", "B" and "A" give a count of 2.
            uniqueCount.add(strAtt.getString());
        }
        return uniqueCount.size();
    }

    @Override
    public Object getValue() {
        return getSummation();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
