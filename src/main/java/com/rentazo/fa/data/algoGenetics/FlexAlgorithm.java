package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;
import java.util.List;

/**
 * A flex (bespoke) algorithm: a named set of parameter values for a base algorithm of the flex
 * destination.
 */
public class FlexAlgorithm {

    private final String name;
    private final String baseAlgorithm;
    private final List<FlexProperty> properties = new ArrayList<FlexProperty>();

    public FlexAlgorithm(String name, String baseAlgorithm) {
        this.name = name;
        this.baseAlgorithm = baseAlgorithm;
    }

    /**
     * Adds a parameter; one with the same name is replaced.
     */
    public void addProperty(FlexProperty property) {
        FlexProperty existing = getProperty(property.getName());
        if (existing != null) {
            properties.remove(existing);
        }
        properties.add(property);
    }

    /**
     * @return the parameter with the name, or null
     */
    public FlexProperty getProperty(String propertyName) {
        if (propertyName != null) {
            for (FlexProperty property : properties) {
                if (propertyName.equals(property.getName())) {
                    return property;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name + " (" + baseAlgorithm + ") " + properties;
    }
}
