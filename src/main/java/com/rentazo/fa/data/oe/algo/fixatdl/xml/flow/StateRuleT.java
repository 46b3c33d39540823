package com.rentazo.fa.data.oe.algo.fixatdl.xml.flow;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditRefT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for StateRule_t: a condition (an Edit or EditRef) on other controls that, while true,
 * sets the control's enabled and visible state and value, and sets the opposite state while
 * false. legNumber limits the rule to one leg of a pairs strategy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StateRule_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Flow", propOrder = {"edit", "editRef"})
public class StateRuleT implements Cloneable {
    @XmlTransient
    @JsonIgnore
    public static final int NO_LEG = -1;

    @XmlElement(name = "Edit", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
    protected EditT edit = null;
    @XmlElement(name = "EditRef", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
    protected EditRefT editRef = null;
    @XmlAttribute
    protected Boolean enabled = null;
    @XmlAttribute
    protected Boolean visible = null;
    @XmlAttribute
    protected String value = null;
    @XmlAttribute
    protected Integer legNumber = null;

    public EditT getEdit() {
        return edit;
    }

    public EditRefT getEditRef() {
        return editRef;
    }

    /**
     * Null when the rule leaves the enabled state alone.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Null when the rule leaves the visibility alone.
     */
    public Boolean isVisible() {
        return visible;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The one-based leg the rule applies to, NO_LEG for all.
     */
    public int getLegNumber() {
        return (legNumber == null) ? NO_LEG : legNumber.intValue();
    }

    public void setEdit(EditT edit) {
        this.edit = edit;
    }

    public void setEditRef(EditRefT editRef) {
        this.editRef = editRef;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Object clone() {
        StateRuleT copy = null;
        try {
            copy = (StateRuleT) super.clone();
            if (edit != null) {
                copy.edit = (EditT) edit.clone();
            }
            if (editRef != null) {
                copy.editRef = (EditRefT) editRef.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
