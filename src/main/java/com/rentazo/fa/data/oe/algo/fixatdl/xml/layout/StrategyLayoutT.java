package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for StrategyLayout_t: the layout of a strategy's order ticket, a single root
 * StrategyPanel holding nested panels and controls.
 * <p/>
 * This product adds an optional TabOrder element (Rentazo namespace) listing TabField entries by
 * control ID; when present it gives the focus order of the controls.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StrategyLayout_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", propOrder = {"strategyPanel", "customTabOrderList"})
public class StrategyLayoutT implements Cloneable {

    @XmlElement(name = "StrategyPanel", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", required = true)
    protected StrategyPanelT strategyPanel;

    @XmlElementWrapper(name = "TabOrder", namespace = "Rentazo")
    @XmlElement(name = "TabField", namespace = "Rentazo")
    protected List<TabField> customTabOrderList = null;

    /**
     * One entry of the custom tab order: the ID of a control.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "RentazoTabField_t", namespace = "Rentazo")
    public static class TabField implements Cloneable {
        @XmlAttribute(name = "field", required = true)
        protected String field;

        public TabField() {
        }

        public TabField(String field) {
            this.field = field;
        }

        /**
         * The ID of the control that takes this place in the focus order.
         */
        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        @Override
        public Object clone() {
            return new TabField(field);
        }

        @Override
        public String toString() {
            return field;
        }
    }

    public StrategyPanelT getRootStrategyPanel() {
        return strategyPanel;
    }

    public void setRootStrategyPanel(StrategyPanelT panel) {
        this.strategyPanel = panel;
    }

    /**
     * The custom focus order, or null when the layout does not define one.
     */
    public List<TabField> getCustomTabOrderList() {
        return customTabOrderList;
    }

    /**
     * An empty or null list removes the TabOrder element.
     */
    public void setCustomTabOrderList(List<TabField> list) {
        if (list == null || list.isEmpty()) {
            customTabOrderList = null;
        } else {
            customTabOrderList = new ArrayList<TabField>(list);
        }
    }

    /**
     * Puts every control of the layout that refers to a parameter into the map, keyed by the
     * parameter name. When two controls refer to the same parameter, the later one in traversal
     * order wins.
     */
    public void getParameterControlMap(Map<String, ControlT> map) {
        if (strategyPanel == null || map == null) {
            return;
        }
        ArrayList<ControlT> controls = new ArrayList<ControlT>();
        strategyPanel.getControlListTraverse(controls);
        for (ControlT control : controls) {
            String parameter = control.getParameterRef();
            if (parameter != null && parameter.length() > 0) {
                map.put(parameter, control);
            }
        }
    }

    /**
     * A deep copy: the panel tree and the tab order are copied.
     */
    @Override
    public Object clone() {
        StrategyLayoutT copy = null;
        try {
            copy = (StrategyLayoutT) super.clone();
            if (strategyPanel != null) {
                copy.strategyPanel = (StrategyPanelT) strategyPanel.clone();
            }
            if (customTabOrderList != null) {
                copy.customTabOrderList = new ArrayList<TabField>();
                for (TabField field : customTabOrderList) {
                    copy.customTabOrderList.add((TabField) field.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
