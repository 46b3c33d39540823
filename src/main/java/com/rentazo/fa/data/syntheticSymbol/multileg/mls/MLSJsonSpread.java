package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The fields every destination's JSON form of a multi-leg spread has: its name and ID, its
 * destination (dest) and strategy (exDest), and the kind of template it came from. Each
 * destination extends it with its own spread and leg fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MLSJsonSpread
{
    private String name;
    private String uuid;
    private String dest;
    private String exDest;
    private String templateType;

    public String getName()
    {
        return name;
    }

    @JsonAlias({ "Name", "spreadName" })
    public void setName(String name)
    {
        this.name = name;
    }

    public String getUuid()
    {
        return uuid;
    }

    @JsonAlias({ "UUID", "Uuid", "id" })
    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getDest()
    {
        return dest;
    }

    @JsonAlias({ "Dest", "destination" })
    public void setDest(String dest)
    {
        this.dest = dest;
    }

    public String getExDest()
    {
        return exDest;
    }

    @JsonAlias({ "ExDest", "strategy", "Strategy" })
    public void setExDest(String exDest)
    {
        this.exDest = exDest;
    }

    /** @return "Futures", "Options" or "Destination" */
    public String getTemplateType()
    {
        return templateType;
    }

    @JsonAlias({ "TemplateType" })
    public void setTemplateType(String templateType)
    {
        this.templateType = templateType;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + name + ", " + dest + "/" + exDest + ", " + uuid + "]";
    }
}
