package com.rentazo.neovestworld;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An ID (of a feature or an exchange) to add to or remove from a user on the settings server.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntIdPostData {

    private final int id;
    private final APIVerb verb;

    public IntIdPostData(int id, APIVerb verb) {
        this.id = id;
        this.verb = verb;
    }
}
