package com.rentazo.fa.data.oe.algo.fixatdl.xml.validation;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains generated java bindings for edit that applies to more than one parameter and can't be expressed in conditions
 * associated with a particular parameter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StrategyEdit_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation", propOrder =
        { "description", "edit", "editRef" })
public class StrategyEditT implements Cloneable
{
    /**
     * description element
     */
    @XmlElement(name = "Description", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected String description;

    /**
     * error message attribute
     */
    @XmlAttribute(required = true)
    protected String errorMessage;

    /**
     * edit element
     */
    @XmlElement(name = "Edit", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
    protected EditT edit;

    /**
     * edit ref element
     */
    @XmlElement(name = "EditRef", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
    protected EditRefT editRef;

    /**
     * Gets description.
     *
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets edit.
     *
     * @return the edit or null if not set
     */
    public EditT getEdit()
    {
        return edit;
    }

    /**
     * Gets editRef.
     *
     * @return the editRef or null if not set
     */
    public EditRefT getEditRef()
    {
        return editRef;
    }
    
    /**
     * Gets errorMessage.
     *
     * @return the error message
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Sets description.
     *
     * @param desc the description to set
     */
    public void setDescription(String desc)
    {
        description = FXAlgoUtil.trimString(desc, null);
    }

    /**
     * Sets errorMessage.
     *
     * @param errormessage the errorMessage to set
     */
    public void setErrorMessage(String errormessage)
    {
        // errorMessage is a required attribute, so the second argument here is an empty string,
        // unlike the null passed for description.
        errorMessage = FXAlgoUtil.trimString(errormessage, "");
    }

    /**
     * Sets edit.
     *
     * @param edit the edit to set
     */
    public void setEdit(EditT edit)
    {
        this.edit = edit;
    }

    /**
     * Sets editRef.
     *
     * @param editref the editRef to set
     */
    public void setEditRef(EditRefT editref)
    {
        editRef = editref;
    }

    @Override
    public Object clone()
    {
        StrategyEditT newStrategyEdit = null;

        try
        {
            // The shallow copy still shares edit and editRef with the original. Each is replaced
            // with its own clone below, so changing the copy leaves the original untouched.
            newStrategyEdit = (StrategyEditT) super.clone();

            // Both elements are optional, so either may be null, and a null stays null in the
            // copy.
            if (edit != null)
            {
                // EditT.clone rebuilds its child list recursively, so the whole nested edit tree
                // is copied.
                newStrategyEdit.edit = (EditT) edit.clone();
            }

            if (editRef != null)
            {
                newStrategyEdit.editRef = (EditRefT) editRef.clone();
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return newStrategyEdit;
    }
}
