package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NFormLayoutT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for StrategyPanel_t: a panel of the strategy layout holding, in document order,
 * nested StrategyPanels and Controls.
 * <p/>
 * Besides the schema's title, collapsible, collapsed, orientation, color and border attributes,
 * this product reads label, the default alignments of the contents (horizontalAlignment,
 * verticalAlignment, labelAlignment: L/C/R/F/T/B or the full words), spacingOverride,
 * showLabelAsRequired and an optional FormLayout element (Rentazo namespace) that places the
 * controls in an explicit grid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StrategyPanel_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", propOrder = {"contents", "customFormLayout"})
public class StrategyPanelT implements Cloneable {

    @XmlElements({
            @XmlElement(name = "StrategyPanel", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", type = StrategyPanelT.class),
            @XmlElement(name = "Control", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", type = ControlT.class)})
    protected List<Object> contents = new ArrayList<Object>();

    @XmlElement(name = "FormLayout", namespace = "Rentazo")
    protected NFormLayoutT customFormLayout = null;

    @XmlAttribute
    protected String title;
    @XmlAttribute
    protected String label;
    @XmlAttribute
    protected Boolean collapsed;
    @XmlAttribute
    protected Boolean collapsible;
    @XmlAttribute(required = true)
    protected EnumOrientationT orientation;
    @XmlAttribute
    protected String color;
    @XmlAttribute
    protected EnumBorderTypeT border;
    @XmlAttribute
    protected String horizontalAlignment;
    @XmlAttribute
    protected String verticalAlignment;
    @XmlAttribute
    protected String labelAlignment;
    @XmlAttribute
    protected String spacingOverride;
    @XmlAttribute
    protected Boolean showLabelAsRequired;

    /**
     * The nested panels ({@link StrategyPanelT}) and controls ({@link ControlT}) in document
     * order. The live list is returned.
     */
    public List<Object> getContents() {
        if (contents == null) {
            contents = new ArrayList<Object>();
        }
        return contents;
    }

    /**
     * Adds to the list every control below this panel, depth first in document order.
     */
    public void getControlListTraverse(ArrayList<ControlT> list) {
        if (contents == null) {
            return;
        }
        for (Object obj : contents) {
            if (obj instanceof StrategyPanelT) {
                ((StrategyPanelT) obj).getControlListTraverse(list);
            } else if (obj instanceof ControlT) {
                list.add((ControlT) obj);
            }
        }
    }

    /**
     * Adds to the list every panel below this one (not this panel itself), each panel before its
     * own children.
     */
    public void getPanelListTraverse(ArrayList<StrategyPanelT> list) {
        if (contents == null) {
            return;
        }
        for (Object obj : contents) {
            if (obj instanceof StrategyPanelT) {
                StrategyPanelT child = (StrategyPanelT) obj;
                list.add(child);
                child.getPanelListTraverse(list);
            }
        }
    }

    public NFormLayoutT getCustomFormLayout() {
        return customFormLayout;
    }

    public void setCustomFormLayout(NFormLayoutT formLayout) {
        this.customFormLayout = formLayout;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isCollapsed() {
        return (collapsed != null) && collapsed.booleanValue();
    }

    public void setCollapsed(Boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isCollapsible() {
        return (collapsible != null) && collapsible.booleanValue();
    }

    public void setCollapsible(Boolean collapsible) {
        this.collapsible = collapsible;
    }

    public EnumOrientationT getOrientation() {
        return orientation;
    }

    public void setOrientation(EnumOrientationT orientation) {
        this.orientation = orientation;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The schema's default, None, when the attribute is absent.
     */
    public EnumBorderTypeT getBorderType() {
        return (border == null) ? EnumBorderTypeT.NONE : border;
    }

    public void setBorderType(EnumBorderTypeT border) {
        this.border = border;
    }

    public String getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public String getLabelAlignment() {
        return labelAlignment;
    }

    /**
     * A FormLayout size (such as "4dlu") put between the rows or columns instead of the default
     * gap, or null.
     */
    public String getSpacingOverride() {
        return spacingOverride;
    }

    public boolean isShowLabelAsRequired() {
        return (showLabelAsRequired != null) && showLabelAsRequired.booleanValue();
    }

    /**
     * A deep copy: nested panels, controls and the form layout are copied.
     */
    @Override
    public Object clone() {
        StrategyPanelT copy = null;
        try {
            copy = (StrategyPanelT) super.clone();
            copy.contents = new ArrayList<Object>();
            if (contents != null) {
                for (Object obj : contents) {
                    if (obj instanceof StrategyPanelT) {
                        copy.contents.add(((StrategyPanelT) obj).clone());
                    } else if (obj instanceof ControlT) {
                        copy.contents.add(((ControlT) obj).clone());
                    } else {
                        copy.contents.add(obj);
                    }
                }
            }
            if (customFormLayout != null) {
                copy.customFormLayout = (NFormLayoutT) customFormLayout.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
