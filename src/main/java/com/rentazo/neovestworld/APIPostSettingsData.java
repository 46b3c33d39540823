package com.rentazo.neovestworld;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.rentazo.neovestworld.api.Header;

/**
 * One setting of a batch posted to the settings server, with what to do with it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class APIPostSettingsData extends APISettingsData {

    private APIVerb verb = APIVerb.PUT;

    public APIPostSettingsData(Header header) {
        super(header);
    }

    /** The setting's header, data and properties, to post. */
    public APIPostSettingsData(APISettingsData settingsData) {
        super(settingsData.getHeader());
        setBlob(settingsData.getBlob());
        setSettingsObject(settingsData.getSettingsObject());
    }

    public void setVerb(APIVerb verb) {
        this.verb = verb;
    }

}
