package com.rentazo.fa.data.html.integrated;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data an integrated html page cycles to the other views of its cycle channel. Only the channel
 * is read here; the page's other properties are kept as they came and sent on unchanged.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CycleCustomData {
    private String cycleChannel;
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    public String getCycleChannel() {
        return cycleChannel;
    }

    public void setCycleChannel(String cycleChannel) {
        this.cycleChannel = cycleChannel;
    }

    @JsonAnyGetter
    public Map<String, Object> getData() {
        return data;
    }

    @JsonAnySetter
    public void setData(String name, Object value) {
        data.put(name, value);
    }
}
