/*
 * Language parameter whose length bounds are fixed. The constructor clears the inherited length
 * fields, the getters always report 0 and 2, and the setters discard their arguments, so neither
 * the setters nor the stored fields change the reported bounds.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "Language_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterLanguageT extends ParameterStringT
{
    public ParameterLanguageT()
    {
        minLength = null;
        maxLength = null;
    }

    public Integer getMinLength()
    {
        return 0;
    }

    public Integer getMaxLength()
    {
        return 2;
    }

    public void setMinLength(Integer length)
    {
    }

    public void setMaxLength(Integer length)
    {
    }

}
