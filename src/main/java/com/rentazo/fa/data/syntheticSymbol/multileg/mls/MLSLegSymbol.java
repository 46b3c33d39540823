package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The symbol chosen for a leg in the spread editor's symbol drop-down: the text shown and the
 * string the leg's market data is subscribed with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MLSLegSymbol
{
    private String label;
    private String value;

    public MLSLegSymbol()
    {
    }

    public MLSLegSymbol(String label, String value)
    {
        this.label = label;
        this.value = value;
    }

    /** @return the symbol as shown */
    public String getLabel()
    {
        return label;
    }

    @JsonAlias({ "display", "symbol", "name", "text" })
    public void setLabel(String label)
    {
        this.label = label;
    }

    /** @return the subscribe string of the symbol */
    public String getValue()
    {
        return value;
    }

    @JsonAlias({ "subscribe", "symbolSubscribe", "id" })
    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return label != null ? label : String.valueOf(value);
    }
}
