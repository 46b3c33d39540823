package com.rentazo.fa.data.oe.algo.fixatdl.xml.validation;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains generated java bindings for checking the validity of data inputs for Strategy Parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Edit_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation", propOrder =
        { "description", "childEditList" })
public class EditT implements Cloneable
{
    /**
     * id attribute
     */
    @XmlAttribute
    protected String id = null;

    /**
     * description element
     */
    @XmlElement(name = "Description", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected String description = null;

    /**
     * list of child Edit or EditRef elements
     */
    @XmlElements(
        {
                // Each child element name maps to its own type, so the list holds a mix of EditT
                // and EditRefT in document order, and readers tell them apart with instanceof.
                @XmlElement(name = "Edit", type = EditT.class, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation"),
                @XmlElement(name = "EditRef", type = EditRefT.class, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation") })
    protected List<Object> childEditList = new ArrayList<Object>();

    /**
     * field attribute
     */
    @XmlAttribute
    protected String field = null;

    /**
     * field2 attribute
     */
    @XmlAttribute
    protected String field2 = null;

    /**
     * leg number of the field element
     */
    @XmlAttribute
    protected Integer legNumberField1 = null;

    /**
     * leg number of the field2 element
     */
    @XmlAttribute
    protected Integer legNumberField2 = null;

    /**
     * value attribute
     */
    @XmlAttribute
    protected String value = null;

    /**
     * comparison operator attribute
     */
    @XmlAttribute
    protected Operator operator = null;

    /**
     * logic operator attribute
     */
    @XmlAttribute
    protected LogicOperator logicOperator = null;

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
     * Gets child edit list.
     *
     * @return the child edit list
     */
    public List<Object> getChildEditList()
    {
        return childEditList;
    }

    /**
     * Traverses lower level Edit and/or EditRef elements, collecting every EditRef found.
     *
     * @param ioEditRefList output param; list to which the EditRef elements are added
     */
    public void getEditRefsListTraverse(List<EditRefT> ioEditRefList)
    {
        // A null or empty list adds nothing. Traversal is depth-first, so refs are appended in
        // document order, with nested ones before later siblings. Duplicates are kept, one entry
        // per reference.
        if (childEditList != null && childEditList.size() > 0)
        {
            for (Object child : childEditList)
            {
                if (child instanceof EditT)
                {
                    ((EditT) child).getEditRefsListTraverse(ioEditRefList);
                }
                else if (child instanceof EditRefT)
                {
                    ioEditRefList.add((EditRefT) child);
                }
            }
        }
    }

    /**
     * Gets field.
     *
     * @return the field
     */
    public String getField()
    {
        return field;
    }

    /**
     * Gets the leg number for Field.
     *
     * @return -1 for not set; otherwise the leg number
     */
    public int getLegNumberField1()
    {
        // Null means the attribute was absent or the setter rejected the value. -1 stands in for
        // it so callers get a primitive int.
        if (legNumberField1 == null)
        {
            return -1;
        }

        return legNumberField1.intValue();
    }

    /**
     * Gets field2.
     *
     * @return the field2
     */
    public String getField2()
    {
        return field2;
    }

    /**
     * Gets the leg number for Field2.
     *
     * @return -1 for not set; otherwise the leg number
     */
    public int getLegNumberField2()
    {
        // Same convention as leg number 1: null is reported as -1.
        if (legNumberField2 == null)
        {
            return -1;
        }

        return legNumberField2.intValue();
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Gets operator.
     *
     * @return the operator or null if not set
     */
    public Operator getOperator()
    {
        return operator;
    }

    /**
     * Gets logic operator.
     *
     * @return the logic operator or null if not set
     */
    public LogicOperator getLogicOperator()
    {
        return logicOperator;
    }

    /**
     * Gets id.
     *
     * @return the id or null if not set
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id)
    {
        this.id = FXAlgoUtil.trimString(id, null);
    }

    /**
     * Sets description.
     *
     * @param desc the description
     */
    public void setDescription(String desc)
    {
        description = FXAlgoUtil.trimString(desc, null);
    }

    /**
     * Sets childEditList.
     *
     * @param childEditList the list of child Edit or Edit Ref elements
     */
    public void setChildEditList(List<Object> childEditList)
    {
        // The field is not final, so it is recreated if null before it is filled.
        if (this.childEditList == null)
        {
            this.childEditList = new ArrayList<Object>();
        }

        // The elements are copied into this object's own list rather than keeping the caller's
        // reference, so later changes to the argument do not affect this edit. Passing null leaves
        // the list empty.
        this.childEditList.clear();

        if (childEditList != null)
        {
            this.childEditList.addAll(childEditList);
        }
    }

    /**
     * Sets field.
     *
     * @param field the field to set
     */
    public void setField(String field)
    {
        this.field = FXAlgoUtil.trimString(field, null);
    }

    /**
     * Sets legNumberField1.
     *
     * @param inLegNumber an out of range value results in a null
     */
    public void setLegNumberField1(int inLegNumber)
    {
        legNumberField1 = null;

        // Only leg numbers 0 to 2 are stored. For example, 3 or -1 stores null, which the getter
        // reports as -1.
        if (inLegNumber >= 0 && inLegNumber <= 2)
        {
            legNumberField1 = inLegNumber;
        }
    }

    /**
     * Sets field2.
     *
     * @param field2 the field2 to set
     */
    public void setField2(String field2)
    {
        this.field2 = FXAlgoUtil.trimString(field2, null);
    }

    /**
     * Sets legNumberField2.
     *
     * @param inLegNumber an out of range value results in a null
     */
    public void setLegNumberField2(int inLegNumber)
    {
        legNumberField2 = null;

        // Same range rule as leg number 1: values outside 0 to 2 store null.
        if (inLegNumber >= 0 && inLegNumber <= 2)
        {
            legNumberField2 = inLegNumber;
        }
    }

    /**
     * Sets value.
     *
     * @param value the value to set
     */
    public void setValue(String value)
    {
        this.value = FXAlgoUtil.trimString(value, null);
    }

    /**
     * Sets operator.
     *
     * @param operator the operator to set
     */
    public void setOperator(Operator operator)
    {
        this.operator = operator;
    }

    /**
     * Sets logicOperator.
     *
     * @param logicoperator the logic operator to set
     */
    public void setLogicOperator(LogicOperator logicoperator)
    {
        this.logicOperator = logicoperator;
    }

    @Override
    public Object clone()
    {
        EditT newEdit = null;

        try
        {
            // super.clone copies fields shallowly. Strings, Integers and enum values can be
            // shared, but the child list is rebuilt next or both copies would share one list.
            newEdit = (EditT) super.clone();

            newEdit.setChildEditListClone(childEditList);
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return newEdit;
    }

    private void setChildEditListClone(List<Object> srcItems)
    {
        // This replaces the list reference copied from the original. Items that are neither EditT
        // nor EditRefT are not carried over.
        childEditList = new ArrayList<Object>();

        if (srcItems != null && srcItems.size() > 0)
        {
            for (Object item : srcItems)
            {
                if (item instanceof EditT)
                {
                    // Recursing through clone deep-copies every nested level of the edit tree.
                    EditT newEdit = (EditT) ((EditT) item).clone();
                    childEditList.add(newEdit);
                }
                else if (item instanceof EditRefT)
                {
                    EditRefT newEditRef = (EditRefT) ((EditRefT) item).clone();
                    childEditList.add(newEditRef);
                }
            }
        }
    }
}
