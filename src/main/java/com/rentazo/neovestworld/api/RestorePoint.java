package com.rentazo.neovestworld.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A saved state of the settings server that its settings can be restored to.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestorePoint {

    private String name;
    private long timeStamp;

    @Override
    public String toString() {
        return name + " (" + new java.util.Date(timeStamp) + ")";
    }
}
