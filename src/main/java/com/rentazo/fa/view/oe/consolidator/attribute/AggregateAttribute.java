/*
 * Attributes that collect other attributes, optionally with each one's owning attributes, and
 * report one combined value.
 */
package com.rentazo.fa.view.oe.consolidator.attribute;

import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.plugin.PluginAttributes;

public interface AggregateAttribute {

    void add(Attribute i);

    void add(Attribute i, PluginAttributes parentReference);

    Object getValue();

    int getID();

}
