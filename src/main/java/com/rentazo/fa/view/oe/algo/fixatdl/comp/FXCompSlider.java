package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSliderT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class to create a Slider to control views associated with the FIXatdl
 * ControlSlider layout element.
 */
public class FXCompSlider extends FXComponent implements ChangeListener {
    /**
     * Definition whose ListItems give the slider positions, labels and enum IDs; cleared in
     * dispose, so later calls through it fail.
     */
    private ControlSliderT control = null;
    private JSlider component = null;
    /**
     * Most recent non-null enum ID this control reported, kept so it can be returned while the
     * control reports null.
     */
    private Object lastNonNullValue = null;
    /**
     * While true, getControlValue and toDisplayValue return null whatever position the slider
     * holds.
     */
    private boolean lastValueWasStateRuleNull = false;


    public FXCompSlider(ControlSliderT control) {
        super(control);
        this.control = control;
    } // end of FXCompSlider


    public void dispose() {
        if (component != null) {
            // Detach the listener before dropping the reference so no late event reaches this
            // control.
            component.removeChangeListener(this);
        }
        super.dispose();
        this.control = null;
        component = null;
    } // end of dispose


    public List<ListItemT> getListItems() {
        return control.getListItems();
    } // end of getListItems


    public String getInitValue() {
        return control.getInitValue();
    } // end of getInitValue


    public JComponent getFieldComponent() {
        // Builds the slider on first call; initActions needs it to exist.
        initComponent();
        return component;
    } // end of getFieldComponent


    public void initComponent() {
        // initialize this only once!
        if (component == null) {
            List<ListItemT> list = getListItems();

            int min = 0;
            // Slider positions are list indexes, 0 to size-1, one per item.
            int max = list.size() - 1;
            int index = 0;
            Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
            for (ListItemT item : list) {
                String text = item.getUiRep();
                // Label keys equal the item index so each label sits under its own tick.
                labelTable.put(index, new JLabel(text));
                index++;
            }

            component = new MySlider(min, max, labelTable);

            applyBaseSettings(component);

            setEnabled(true);

            initComponentValue();
        } // end of if
    } // end of initComponent


    private class MySlider extends JSlider {
        MySlider(int min, int max, Hashtable<Integer, JLabel> labelTable) {
            super(min, max);
            setMajorTickSpacing(1);
            setMinorTickSpacing(0);
            setPaintTicks(true);
            setLabelTable(labelTable);
            setPaintLabels(true);
            // With tick spacing 1, snapping keeps the value on a whole index.
            setSnapToTicks(true);
            // A press jumps straight to the nearest tick instead of stepping one block toward the
            // mouse.
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    int value = calculateValueNearestX(e);
                    setValue(value);
                } // end of mousePressed
            });
        } // end of constructor


        /**
         * Width is the widest gap between adjacent labels times the label count, never under 100.
         */
        public Dimension getPreferredSize() {
            Hashtable<Integer, JLabel> labelTable = (Hashtable<Integer, JLabel>)super.getLabelTable();
            Dimension pref = super.getPreferredSize();
            int maxLabelWidth = getPreferredTickSpacing();
            int count = labelTable.size();
            int totalWidths = maxLabelWidth * count;

            pref.width = totalWidths;
            if (pref.width < 100) {
                pref.width = 100;
            } // end of if

            return pref;
        } // end of getPreferredSize


        /**
         * Largest sum of neighbouring half-widths plus 15. Example: labels 40, 60 and 20 px give
         * sums 20, 50 and 40, so 65.
         */
        private int getPreferredTickSpacing() {
            Hashtable<Integer, JLabel> labelTable = (Hashtable<Integer, JLabel>)super.getLabelTable();
            int maxTickSpacing = 0;
            int prevHalfWidth = 0;

            // for the first label prevHalfWidth is still zero
            for (JLabel label : labelTable.values()) {
                Dimension prefLabel = label.getPreferredSize();

                int thisHalfWidth = prefLabel.width / 2;
                int width = prevHalfWidth + thisHalfWidth;
                if (width > maxTickSpacing) {
                    maxTickSpacing = width;
                } // end of if

                // update back to current offset
                prevHalfWidth = thisHalfWidth;
            } // end of for

            // add some extra spacing
            return maxTickSpacing + 15;
        } // end of getPreferredTickSpacing


        /**
         * Assumes the track is inset by half the tick spacing on each side. Example: width 200 and
         * spacing 65 give indent 32 and track 136; x = 100 gives 0.5, which is index 1 of 0..2.
         * The result is clamped to the slider range.
         */
        private int calculateValueNearestX(MouseEvent e) {
            int xPos = e.getX();
            int minValue = getMinimum();
            int maxValue = getMaximum();
            int width = getWidth();
            int indent = getPreferredTickSpacing() / 2;
            int trackWidth = width - (indent * 2);
            // calculate the new rounded value, based on percentage of the set width
            double percent = (double)(xPos - indent) / trackWidth;
            double newValueDbl = percent * (maxValue - minValue);
            int newValue = (int)Math.round(minValue + newValueDbl);
            if (newValue < minValue) {
                newValue = minValue;
            } else if (newValue > maxValue) {
                newValue = maxValue;
            } // end of if-else
            return newValue;
        } // end of calculateValueNearestX
    } // end of MySlider


    private void initComponentValue() {
        Object value = super.getInitComponentValue(getInitValue());
        setControlValue(value);
    } // end of initComponentValue


    /**
     * setControlValue value for the component.
     * @param controlValue control value
     */
    public void setControlValue(Object controlValue) {
        // An explicit set always ends a state-rule null.
        lastValueWasStateRuleNull = false;
        // this call should alter a zero-length string to be a null value
        controlValue = checkNullValueString(controlValue);
        if (controlValue == null) {
            // Remember the value about to be lost before a null resets the slider.
            Object currentValue = getControlValue();
            if (currentValue != null) {
                lastNonNullValue = currentValue;
            } // end of if
        } // end of if

        // Matched against each item's enum ID; a null, empty or unknown value selects the first
        // item.
        String value = FXAlgoUtil.toStringValue(controlValue);
        // whether the value is present in the list
        boolean found = false;

        List<ListItemT> list;
        // value - as in ListItemT.getEnumID
        // idx - is the index in the XML list, and thus the position in the slider assuming snapToTicks is on
        int index = 0;
        if (value != null) {
            // first determine if the value is in this list
            list = getListItems();
            for (ListItemT item: list) {
                if (value.equals(item.getEnumID())) {
                    found = true;
                    break;
                } // end of if
                index++;
            } // end of for
        } // end of if

        // set the default
        if (found) {
            // Fires stateChanged once initActions has registered the listener and the position
            // changes.
            component.setValue(index);
        } else {
            component.setValue(0);
        } // end of if-else

        // Record the value actually selected, which can differ from the one passed in.
        Object currentValue = getControlValue();
        if (currentValue != null) {
            lastNonNullValue = currentValue;
        } // end of if
    } // end of setControlValue


    /** setStateRuleNullValue
     *  Rules:
     *    if the parameter is not required, the control reports a null value until it is changed again
     *    if the parameter is required, the value is left as it is and lastNonNullValue is left alone
     */
    public void setStateRuleNullValue() {
        boolean isRequired = false;
        ParameterT parameter = getParameter();
        // is this parameter even required?
        if (parameter != null && parameter.isRequired()) {
            isRequired = true;
        } // end of if
        // A required parameter keeps reporting the slider's value, so the null is ignored.
        if (isRequired) {
            lastValueWasStateRuleNull = false;
            // leave lastNonNullValue alone!
        } else {
            // Saved before getControlValue starts returning null.
            Object currentValue = getControlValue();
            if (currentValue != null) {
                lastNonNullValue = currentValue;
            } // end of if
            lastValueWasStateRuleNull = true;
        } // end of if-else
    } // end of setStateRuleNullValue


    /**
     * Returns the selected item's enum ID, or null while a state rule has nulled it.
     */
    public Object getControlValue() {
        // return null while a state rule has nulled the value
        if ( ! lastValueWasStateRuleNull) {
            String value = null;
            List<ListItemT> list = getListItems();
            ListItemT listItem = null;
            // returns 0 to length-1
            int tickIndex = component.getValue();
            if (tickIndex >= 0) {
                listItem = list.get(tickIndex);
            } // end of if

            if (listItem != null) {
                value = listItem.getEnumID();
            } // end of if

            return value;
        } // end of if
        return null;
    } // end of getControlValue


    public String toDisplayValue() {
        if (lastValueWasStateRuleNull) {
            return null;
        } // end of if
        String value = null;
        List<ListItemT> list = getListItems();
        ListItemT listItem = null;
        // returns 0 to length-1
        int tickIndex = component.getValue();
        if (tickIndex >= 0) {
            listItem = list.get(tickIndex);
        } // end of if

        if (listItem != null) {
            value = listItem.getUiRep();
        } // end of if

        return FXAlgoUtil.toStringValue(value);
    } // end of toDisplayValue


    /**
     * See documentation on super-class
     * @return last non-null value displayed by this control
     */
    public Object getLastNotNullControlValue() {
        return lastNonNullValue;
    } // end of getLastNotNullControlValue


    /**
     * Registers this control as listener for slider changes.
     */
    public void initActions() {
        // Needs the slider already built by getFieldComponent or initComponent.
        component.addChangeListener(this);
    } // end of initActions


    /**
     * ChangeListener.stateChanged
     */
    public void stateChanged(ChangeEvent e) {
        // A user move ends any state-rule null before the rules are evaluated again, so they see
        // the new value.
        lastValueWasStateRuleNull = false;
        updateStateRules();
    } // end of stateChanged
} // end of FXCompSlider
