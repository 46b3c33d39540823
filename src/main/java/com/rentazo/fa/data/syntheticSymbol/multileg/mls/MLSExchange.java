package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The exchange of a leg in the JSON form of a spread: its name as shown ("CBOT Futures (CBT)"),
 * its code ("CBT") and the destination's own name for it ("cbtFutures"). Each destination's
 * spread names it under its own class.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MLSExchange
{
    private String name;
    private String code;
    private String exchange;

    public String getName()
    {
        return name;
    }

    @JsonAlias({ "Name", "label" })
    public void setName(String name)
    {
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    @JsonAlias({ "Code" })
    public void setCode(String code)
    {
        this.code = code;
    }

    public String getExchange()
    {
        return exchange;
    }

    @JsonAlias({ "Exchange", "value" })
    public void setExchange(String exchange)
    {
        this.exchange = exchange;
    }

    @Override
    public String toString()
    {
        return name != null ? name : code != null ? code : String.valueOf(exchange);
    }
}
