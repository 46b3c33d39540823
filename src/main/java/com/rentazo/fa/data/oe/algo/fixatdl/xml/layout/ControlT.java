/*
 * Holds the attributes and child elements shared by every strategy panel control, filled by JAXB
 * through field access, with @XmlSeeAlso registering the concrete control classes so each can be
 * bound. Subclasses that implement HasListItems expose listItems and look items up through
 * findListItem. clone gives a copy whose list items and state rules are copies too, so a control
 * can be duplicated without the copies sharing children.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.flow.StateRuleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NControlPriceButtonT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Control_t: a control of a strategy panel, bound by parameterRef to the parameter
 * it edits. The concrete control type is given by xsi:type. List-type controls carry ListItems;
 * any control may carry StateRules.
 * <p/>
 * showLabelAsRequired, when present, overrides whether the label is marked required (which
 * otherwise follows the parameter); helpText is extra help for the control.
 */
@XmlSeeAlso({ControlCheckBoxT.class, ControlRadioButtonT.class, ControlCheckBoxListT.class, ControlRadioButtonListT.class,
        ControlComboBoxNonEditableT.class, ControlComboBoxEditableT.class, ControlListSingleSelectT.class,
        ControlListMultiSelectT.class, ControlSliderT.class, ControlSpinnerSingleT.class, ControlSpinnerDoubleT.class,
        ControlClockT.class, ControlClockRentazoT.class, ControlLabelT.class, ControlTextFieldT.class, ControlHiddenFieldT.class,
        NControlPriceButtonT.class})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Control_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", propOrder = {"listItems", "stateRules"})
public abstract class ControlT implements Cloneable {
    // Both lists start empty rather than null; findListItem and clone still check for null.
    @XmlElement(name = "ListItem", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
    protected List<ListItemT> listItems = new ArrayList<ListItemT>();
    @XmlElement(name = "StateRule", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Flow")
    protected List<StateRuleT> stateRules = new ArrayList<StateRuleT>();
    @XmlAttribute(name = "ID", required = true)
    protected String id;
    @XmlAttribute
    protected String label;
    @XmlAttribute
    protected String parameterRef;
    @XmlAttribute
    protected String tooltip;
    @XmlAttribute
    protected String initPolicy;
    @XmlAttribute
    protected String initFixField;
    @XmlAttribute
    protected Boolean disableForTemplate;
    @XmlAttribute
    protected String helpText;
    // Kept as a Boolean so that absent and false differ; see isOverrideShowAsRequired.
    @XmlAttribute
    protected Boolean showLabelAsRequired;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getParameterRef() {
        return parameterRef;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getHelpText() {
        return helpText;
    }

    /**
     * "UseValue" (the default) or "UseFixField".
     */
    public String getInitPolicy() {
        // Returns the attribute as stored, null when absent.
        return initPolicy;
    }

    public String getInitFixField() {
        return initFixField;
    }

    // Absent counts as false.
    public boolean isDisableForTemplate() {
        return (disableForTemplate != null) && disableForTemplate.booleanValue();
    }

    // True whenever the attribute is present, even when false. Example: absent gives override
    // false and show false, so the parameter decides; showLabelAsRequired="false" gives override
    // true and show false, so the label is not marked.
    public boolean isOverrideShowAsRequired() {
        return showLabelAsRequired != null;
    }

    public boolean isShowLabelAsRequired() {
        return (showLabelAsRequired != null) && showLabelAsRequired.booleanValue();
    }

    public List<StateRuleT> getStateRules() {
        return stateRules;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setParameterRef(String parameterRef) {
        this.parameterRef = parameterRef;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    // Compares with equals on the argument, so the match is case-sensitive and an item with a null
    // enum ID never matches; with duplicate IDs the first item in list order is returned.
    protected ListItemT findListItem(String enumID) {
        if (enumID != null && listItems != null) {
            for (ListItemT item : listItems) {
                if (enumID.equals(item.getEnumID())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The copy has its own list items and state rules.
     */
    @Override
    public Object clone() {
        ControlT copy = null;
        try {
            copy = (ControlT) super.clone();
            // Fresh lists replace the ones super.clone shares with the original; without them,
            // adding or removing children on the copy would change the original too.
            copy.listItems = new ArrayList<ListItemT>();
            if (listItems != null) {
                for (ListItemT item : listItems) {
                    // Each item is cloned, so edits to an item in the copy do not reach the
                    // original.
                    copy.listItems.add((ListItemT) item.clone());
                }
            }
            copy.stateRules = new ArrayList<StateRuleT>();
            if (stateRules != null) {
                for (StateRuleT rule : stateRules) {
                    // StateRuleT.clone also copies the rule's Edit and EditRef.
                    copy.stateRules.add((StateRuleT) rule.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public String toString() {
        // Returns the ID, null if it was never set.
        return id;
    }
}
