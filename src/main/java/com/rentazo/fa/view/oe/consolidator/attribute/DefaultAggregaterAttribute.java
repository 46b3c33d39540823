/*
 * Collects attributes, each stored with an optional parent reference, and reports their numeric
 * sum as its value. The number type of a sum of several attributes comes from the first attribute.
 * A single attribute is read using its own type. An empty collection yields Integer 0. Any STRING
 * attributes are counted rather than added. The sum is recomputed on every call to getValue or
 * toString, and subclasses override it to report other aggregates over the same list.
 */
package com.rentazo.fa.view.oe.consolidator.attribute;

import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;

import java.util.ArrayList;

public class DefaultAggregaterAttribute extends AbstractAttribute implements AggregateAttribute {
    /**
     * Entries stay in the order they were added. The first entry decides the type when there are
     * two or more.
     */
    ArrayList<AttributeListNode> attributeList;

    public DefaultAggregaterAttribute(int id){
        super(id, Integer.valueOf(0));
        attributeList = new ArrayList<AttributeListNode>();
    }

    /**
     * Attributes that are not AbstractAttributes are dropped. The entry gets no parent reference.
     */
    public void add(Attribute attr) {
        if (attr instanceof AbstractAttribute) {
            AttributeListNode attributeListNode = new AttributeListNode((AbstractAttribute) attr, null);
            attributeList.add(attributeListNode);
        }
    }

    @Override
    public void add(Attribute attr, PluginAttributes parentReference) {
        if (attr instanceof AbstractAttribute) {
            AttributeListNode attributeListNode = new AttributeListNode((AbstractAttribute) attr, parentReference);
            attributeList.add(attributeListNode);
        }
    }

    /**
     * Gives a zero of the aggregate type: 0.0 for DOUBLE, 0 for INTEGER, and 0L for LONG, STRING
     * or a null type.
     */
    private Number getReturnType(){
        AbstractAttribute.BasicAttributeType type = getBasicAttributeType();
        if(type == AbstractAttribute.BasicAttributeType.DOUBLE){
            return 0.0;
        } else if(type == AbstractAttribute.BasicAttributeType.INTEGER){
            return 0;
        }
        return 0l;
    }


    public Object getSummation() {
        if (attributeList.size() > 1) {
            Number sum = getReturnType();
            AbstractAttribute.BasicAttributeType type = getBasicAttributeType();
                    // Each entry is cast to the class matching the first entry's type, so every
                    // entry must be of that same kind or the cast throws.
                    for (AttributeListNode attributeListNode : attributeList) {
                        AbstractAttribute attribute = attributeListNode.attribute;
                // Example: integer entries 2, 5 and -1 sum to Integer 6, and three STRING entries
                // give Long 3.
                if (type == AbstractAttribute.BasicAttributeType.DOUBLE) {
                    sum = sum.doubleValue() + ((DoubleAttribute) attribute).getDouble();
                } else if (type == AbstractAttribute.BasicAttributeType.INTEGER) {
                    // This is int arithmetic, so a total beyond the int range wraps around.
                    sum = sum.intValue() + ((IntegerAttribute) attribute).getInteger();
                } else if (type == AbstractAttribute.BasicAttributeType.LONG) {
                    sum = sum.longValue() + ((LongAttribute) attribute).getLong();
                } else if (type == AbstractAttribute.BasicAttributeType.STRING) {
                    sum = sum.longValue() + 1l;
                }
            }

            return sum;

        } else if (attributeList.size() == 1) {
            AttributeListNode attributeListNode = attributeList.get(0);
            AbstractAttribute.BasicAttributeType type = attributeListNode.attribute.getBasicAttributeType();
            // The type of this object is null when it holds a single entry, so sum starts as 0L.
            // An entry whose type matches none of the branches below therefore returns 0L.
            Number sum = getReturnType();
            AbstractAttribute attribute = attributeListNode.attribute;
            if (type == AbstractAttribute.BasicAttributeType.DOUBLE) {
                sum = ((DoubleAttribute) attribute).getDouble();
            } else if (type == AbstractAttribute.BasicAttributeType.INTEGER) {
                sum = ((IntegerAttribute) attribute).getInteger();
            } else if (type == AbstractAttribute.BasicAttributeType.LONG) {
                sum = ((LongAttribute) attribute).getLong();
            } else if (type == AbstractAttribute.BasicAttributeType.STRING) {
                // A single string entry counts as 1.
                sum = 1l;
            }
            return sum;
        }

        return 0;
    }


    @Override
    public Object getValue () {
        return getSummation();
    }

    @Override
    public String toString () {
        return String.valueOf(getValue());
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        // A type is reported only for two or more entries. With zero or one entry the type is
        // null.
        if (attributeList.size() > 1) {
            AttributeListNode firstItem = attributeList.get(0);
            if (firstItem != null) {
                return firstItem.attribute.getBasicAttributeType();
            }
        }
        return null;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    /**
     * Pairs a collected attribute with the attributes it came from, which is null when added
     * without a parent.
     */
    protected class AttributeListNode {
        public AbstractAttribute attribute;
        public PluginAttributes parentReference;

        public AttributeListNode(AbstractAttribute attribute, PluginAttributes parentReference) {
            this.attribute = attribute;
            this.parentReference = parentReference;
        }
    }

}
