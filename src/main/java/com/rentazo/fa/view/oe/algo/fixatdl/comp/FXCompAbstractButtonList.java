/*
 * A Swing control that shows a list of items as either check boxes or radio buttons and maps their
 * selection to and from a string of enum IDs. initComponent creates one button per list item and
 * lays them out in a FormLayout column or row. It gives each button a tooltip from the parameter's
 * enum descriptions, then loads the initial value. setControlValue and getControlValue convert
 * between a whitespace-separated ID string and button selection, pairing buttons with list items
 * by index, and lastNonNullValue remembers the latest non-empty selection. initActions attaches
 * listeners only to buttons that already exist, so it has to run after initComponent.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.EnumItemT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlAbstractButtonListT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.EnumOrientationT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Registers itself as the ActionListener of every item button, so any click runs updateStateRules.
 */
public class FXCompAbstractButtonList extends FXComponent implements ActionListener {
    private ControlAbstractButtonListT control;
    private JPanel component = null;
    /**
     * Built in the same order as getListItems(), so index i here always refers to list item i;
     * every loop below depends on this pairing.
     */
    private List<AbstractButton> listItemComps = new ArrayList<AbstractButton>();
    /**
     * An extra button created with fixed sample text and never added to the panel. It only serves
     * as a size and font reference for the field label.
     */
    private AbstractButton referenceComponent = null;
    /**
     * Holds the most recent non-null value produced by getControlValue; it stays null until
     * something is selected.
     */
    private Object lastNonNullValue = null;
    /**
     * Created only in radio mode; a null group means check boxes, and setControlValue uses that to
     * pick how to clear the selection.
     */
    private ButtonGroup buttonGroup = null;
    protected boolean isCheckBox = true;  // checkbox vs radio-button

    public FXCompAbstractButtonList(ControlAbstractButtonListT control, boolean isCheckBox) {
        super(control);
        this.control = control;
        this.isCheckBox = isCheckBox;
    }

    /**
     * Removes this listener from each button before clearing the list. After this, control is
     * null, so methods that read it, such as getListItems, must not be called.
     */
    public void dispose() {
        if (listItemComps != null) {
            for (AbstractButton button: listItemComps) {
                button.removeActionListener(this);
            }
            listItemComps.clear();
        }
        super.dispose();
        control = null;
        component = null;
    }

    public boolean isCheckBox() {
        return isCheckBox;
    }

    public List<ListItemT> getListItems() {
        return control.getListItems();
    }

    public String getInitValue() {
        return control.getInitValue();
    }

    public EnumOrientationT getOrientation() {
        return control.getOrientation();
    }

    @Override
    public JComponent getFieldLabel() {
        // The label is built once and cached, so later changes to the label text or the required
        // flag are not reflected.
        if (fieldLabel == null) {
            String label = getLabel();
            if (label != null && label.length() > 0) {
                boolean isShowRequired = false;
                ParameterT parameter = getParameter();
                if (parameter != null && parameter.isRequired()) {
                    isShowRequired = true;
                }
                // An explicit override on the control replaces the required state that comes from
                // the parameter.
                if (control.isOverrideShowAsRequired()) {
                    isShowRequired = control.isShowLabelAsRequired();
                }
                // Drops a leading "*" only when the required marker will be added below; for
                // example "*Qty" becomes "Qty" and then shows an icon or "*Qty" again. A label
                // that is not required keeps its "*".
                if (label.startsWith("*") && isShowRequired) {
                    label = label.substring(1, label.length());
                }
                fieldLabel = new JLabel(label) {
                    // Passes font changes on to the reference button, so its measured height
                    // follows the label's font.
                    public void setFont(Font font) {
                        if (referenceComponent != null) {
                            referenceComponent.setFont(font);
                        }
                        super.setFont(font);
                    }

                    public Dimension getPreferredSize() {
                        Dimension pref = super.getPreferredSize();
                        EnumOrientationT parentPanelOrientation = getParentPanelOrientation();
                        // In a vertically laid-out parent panel, the label takes one button's
                        // height, so it lines up with the first button row instead of the whole
                        // list.
                        if (referenceComponent != null && parentPanelOrientation.isVertical()){
                            Dimension dim = referenceComponent.getPreferredSize();
                            pref.height = dim.height;
                        }
                        return pref;
                    }

                    // Making the minimum size equal to the preferred size stops the layout from
                    // shrinking the label below its computed height.
                    public Dimension getMinimumSize() {
                        return getPreferredSize();
                    }

                };
                if (fieldLabel != null && isShowRequired) {
                    if (AlgoStrategyView.REQUIRED_IMAGE_ICON != null) {
                        Icon labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
                        fieldLabel.setIcon(labelIcon);
                        fieldLabel.setIconTextGap(2);
                    } else {
                        fieldLabel.setText("*" + label);
                    }
                }
            }
        }
        return fieldLabel;
    }

    protected void setFieldComponentEnabled(boolean enable) {
        for (AbstractButton button: listItemComps) {
            button.setEnabled(enable);
        }
    }

    public JComponent getFieldComponent() {
        // initComponent does its work only while component is null, so calling this repeatedly
        // returns the same panel.
        initComponent();
        return this.component;
    }

    public void initComponent() {
        if (this.component == null) {
            // Grouping the radio buttons allows at most one of them to be selected at a time.
            if (!isCheckBox) {
                buttonGroup = new ButtonGroup();
            }
            referenceComponent = createCheckBoxOrRadioButton();
            // The sample text gives the reference button a realistic text height to measure.
            referenceComponent.setText("ABC123abcdefgh");
            List<ListItemT> listItems = getListItems();
            for (ListItemT item : listItems) {
                AbstractButton comp = createCheckBoxOrRadioButton();
                comp.setText(item.getUiRep());
                listItemComps.add(comp);
                if (buttonGroup != null) {
                    buttonGroup.add(comp);
                }
            }

            int row = 1;
            int column = 2;
            int count = 0;
            CellConstraints cell = new CellConstraints();
            JPanel panel = new JPanel();
            // Vertical layout uses one column; each button gets a "pref" row followed by a 2px
            // spacer row. With three items the rows are 1 to 6 and the buttons sit in rows 1, 3
            // and 5, column 1.
            if (getOrientation().isVertical()) {
                FormLayout layout = new FormLayout("left:default");
                panel.setLayout(layout);
                column = layout.getColumnCount();
                for (AbstractButton comp : listItemComps) {
                    layout.appendRow(RowSpec.decode("pref"));
                    row = layout.getRowCount();
                    panel.add(comp, cell.xy(column, row));
                    layout.appendRow(RowSpec.decode("2px"));
                }
            }
            else {
                // Horizontal layout starts with an empty "default" column and a single row, and
                // each item appends its own column, with a 6dlu gap column before every item
                // except the first. Three items give columns 2, 4 and 6 for the buttons and 3 and
                // 5 for the gaps.
                FormLayout layout = new FormLayout("default", "pref");
                panel.setLayout(layout);
                column = layout.getColumnCount();
                row = layout.getRowCount();
                count = 0;
                for (AbstractButton comp : listItemComps) {
                    if (++count > 1) {
                        layout.appendColumn(ColumnSpec.decode("6dlu"));
                    }
                    layout.appendColumn(ColumnSpec.decode("left:default"));
                    column = layout.getColumnCount();
                    panel.add(comp, cell.xy(column, row));
                }
            }

            // search the enumID for description and set it if available
            ParameterT parameter = getParameter();
            // Each button's tooltip defaults to the control's tooltip and is replaced by the
            // matching parameter enum item's description when one is non-empty. If both are empty,
            // no tooltip is set.
            for (int i=0; i<listItemComps.size(); i++) {
                AbstractButton comp = listItemComps.get(i);
                ListItemT item = listItems.get(i);
                String enumID = item.getEnumID();
                String tooltip = getTooltip(); // set the parent tooltip as default
                if (parameter != null) {
                    EnumItemT parameterItem = getParameterEnumItem(enumID);
                    if (parameterItem != null) {
                        String desc = parameterItem.getDescription();
                        if (desc != null && desc.length() > 0) {
                            tooltip = desc;
                        }
                    }
                }
                if (tooltip != null && tooltip.length() > 0) {
                    comp.setToolTipText(tooltip);
                }
            }

            this.component = panel;
            applyBaseSettings(this.component);

            // set it to be enabled before initComponentValue to pass in the state
            setEnabled(true);
            initComponentValue();
        }
    }

    private AbstractButton createCheckBoxOrRadioButton() {
        AbstractButton comp = null;
        if (isCheckBox) {
            JCheckBox checkbox = new JCheckBox() {
                public void setFont(Font font) {
                    // dummyField, when present, receives the same font, and in horizontal
                    // orientation its preferred height replaces the button's own height.
                    if (dummyField != null) {
                        dummyField.setFont(font);
                    }
                    super.setFont(font);
                }

                public Dimension getPreferredSize() {
                    Dimension pref = super.getPreferredSize();
                    EnumOrientationT orientation = getOrientation();
                    if (dummyField != null && orientation != null && orientation.isHorizontal()){
                        Dimension dim = dummyField.getPreferredSize();
                        pref.height = dim.height;
                    }
                    return pref;
                }

                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }

            };
            checkbox.setSelected(false);

            // take out the built-in margin and border
            NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
            checkbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            checkbox.setIconTextGap(3);
            comp = checkbox;
        } else {
            JRadioButton radio = new JRadioButton() {
                public void setFont(Font font) {
                    if (dummyField != null) {
                        dummyField.setFont(font);
                    }
                    super.setFont(font);
                }

                public Dimension getPreferredSize() {
                    Dimension pref = super.getPreferredSize();
                    EnumOrientationT orientation = getOrientation();
                    if (dummyField != null && orientation != null && orientation.isHorizontal()){
                        Dimension dim = dummyField.getPreferredSize();
                        pref.height = dim.height;
                    }
                    return pref;
                }

                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
            radio.setSelected(false);

            // take out the built-in margin and border
            NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
            radio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            radio.setIconTextGap(3);
            comp = radio;
        }
        return comp;
    }

    private void initComponentValue() {
        // The initial value goes through setControlValue, so lastNonNullValue is seeded as soon as
        // the component is built.
        Object value = super.getInitComponentValue(getInitValue());
        setControlValue(value);
    }

    public void setControlValue(Object value) {
        value = checkNullValueString(value);
        // Before a null value wipes the selection, the current selection is saved so that
        // getLastNotNullControlValue still returns what was shown.
        if (value == null) {
            Object currentValue = getControlValue();
            if (currentValue != null) {
                lastNonNullValue = currentValue;
            }
        }
        // Grouped radio buttons cannot be unselected one by one with setSelected(false), so the
        // group is cleared as a whole; check boxes are cleared individually.
        if (buttonGroup != null) {
            buttonGroup.clearSelection();
        }
        else {
            for (AbstractButton comp : listItemComps) {
                comp.setSelected(false);
            }
        }

        String stringValue = FXAlgoUtil.toStringValue(value);
        if (stringValue == null) {
            return;
        }
        
        List<String> enumIDList = new ArrayList<String>();
        // Check boxes accept several IDs split on single whitespace characters, so "A B" selects
        // both A and B. A radio button treats the whole string as one ID, so "A B" selects nothing
        // unless some ID equals it exactly.
        if (isCheckBox) {
            enumIDList.addAll(Arrays.asList(stringValue.split("\\s")));
        } else {
            enumIDList.add(stringValue);
        }

        List<ListItemT> listItems = getListItems();
        // Selection is decided by enumID membership, so if several list items share an ID, all of
        // them get selected.
        for (int i=0; i<listItemComps.size(); i++) {
            AbstractButton comp = listItemComps.get(i);
            ListItemT item = listItems.get(i);
            String enumID = item.getEnumID();
            boolean select = enumIDList.contains(enumID);
            comp.setSelected(select);
        }
        Object currentValue = getControlValue();
        if (currentValue != null) {
            lastNonNullValue = currentValue;
        }
    }

    public Object getControlValue() {
        // Joins the enum IDs of selected buttons in list order with single spaces and skips null
        // or empty IDs. For example, selected items "B" and "C" give "B C", and no selection gives
        // null. This is the format setControlValue splits.
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        List<ListItemT> listItems = getListItems();
        for (int i=0; i<listItemComps.size(); i++) {
            AbstractButton comp = listItemComps.get(i);
            String enumID = null;
            if (comp.isSelected()) {
                ListItemT item = listItems.get(i);
                enumID = item.getEnumID();
            }
            if (enumID != null && enumID.length() > 0) {
                if (++count > 1) {
                    buffer.append(" ");
                }
                buffer.append(enumID);
            }
        }
        if (buffer.length() > 0) {
            return buffer.toString();
        }
        return null;
    }

    public String toDisplayValue() {
        // Same walk as getControlValue, but it joins the items' UI text with ", ", for example
        // "Buy, Sell". It returns null when nothing with display text is selected.
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        List<ListItemT> listItems = getListItems();
        for (int i=0; i<listItemComps.size(); i++) {
            AbstractButton comp = listItemComps.get(i);
            String displayValue = null;
            if (comp.isSelected()) {
                ListItemT item = listItems.get(i);
                displayValue = item.getUiRep();
            }
            if (displayValue != null && displayValue.length() > 0) {
                if (++count > 1) {
                    buffer.append(", ");
                }
                buffer.append(displayValue);
            }
        }
        if (buffer.length() > 0) {
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns the last non-null selection, even when the control is currently cleared; it is null
     * until something has been selected.
     */
    public Object getLastNotNullControlValue() {
        return lastNonNullValue;
    }

    /**
     * Adds the listener to the buttons that exist now, so calling this before initComponent
     * attaches nothing.
     */
    public void initActions() {
        for (AbstractButton button : listItemComps) {
            button.addActionListener(this);
        }
    }

    /**
     * Any click on any item button re-evaluates the state rules, whether it selects or clears a
     * value.
     */
    public void actionPerformed(ActionEvent e) {
        updateStateRules();
    }


}
