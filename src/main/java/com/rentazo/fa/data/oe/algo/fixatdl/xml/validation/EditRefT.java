package com.rentazo.fa.data.oe.algo.fixatdl.xml.validation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains generated java bindings for reuse of an Edit defined elsewhere in the document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EditRef_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
public class EditRefT implements Cloneable
{
    /**
     * id attribute
     */
    @XmlAttribute(required = true)
    protected String id;

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the Id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public Object clone()
    {
        EditRefT newEditRef = null;

        try
        {
            // The only field is an immutable String, so the shallow copy from super.clone is
            // already independent of the original.
            newEditRef = (EditRefT) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return newEditRef;
    }
}
