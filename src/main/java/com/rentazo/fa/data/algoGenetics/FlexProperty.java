package com.rentazo.fa.data.algoGenetics;

/**
 * A parameter of a flex algorithm with its value: the base algorithm's default, replaced by the
 * value saved for the flex algorithm.
 */
public class FlexProperty {

    private final String name;
    private String value;

    public FlexProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
