/*
 * Aggregates integer share quantities into a text value "(gross)net". Gross is the sum of absolute
 * values and net is the signed sum. The one-argument add and the parent-reference add both accept
 * only IntegerAttributes, so the cast in getSummation holds for anything added through this class.
 * The string is rebuilt and logged on every read.
 */
package com.rentazo.fa.view.oe.consolidator.attribute;

import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.util.Util;

import java.util.HashSet;

public class GrossNetSharesNumeratorAttribute extends DefaultAggregaterAttribute {
    HashSet<String> uniqueCount = new HashSet<String>();


    public GrossNetSharesNumeratorAttribute(int ID) {
        super(ID);
    }

    public void add(Attribute attr) {
        if (attr instanceof IntegerAttribute) {
            super.add(attr);
        }
    }

    @Override
    public void add(Attribute attr, PluginAttributes parentReference) {
        if (attr instanceof IntegerAttribute) {
            super.add(attr, parentReference);
        }
    }

    public Object getSummation() {
        int grossValue = 0;
        int netValue = 0;
        for (AttributeListNode attributeListNode : attributeList) {
            IntegerAttribute attr = (IntegerAttribute) attributeListNode.attribute;
            // Example: quantities 100 and -40 give gross 140 and net 60, so the result is
            // "(140)60". With no entries the result is "(0)0".
            int attrVal = attr.getInteger();
            grossValue = grossValue + Math.abs(attrVal);
            netValue = netValue + attrVal;
        }
        String returnString = "(" + grossValue + ")" + netValue;
        Util.debug("returning: " + returnString);
        return returnString;
    }

    @Override
    public Object getValue() {
        return getSummation();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    @Override
    public byte[] getBytes() {
        return null;
    }
}
