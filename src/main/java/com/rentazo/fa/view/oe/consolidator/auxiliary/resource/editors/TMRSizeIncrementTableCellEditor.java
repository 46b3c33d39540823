/*
 * Table cell editor that edits one integer attribute of a SingleOrderAction row through a
 * size-increment spinner. getTableCellEditorComponent first picks the row's entry. It then derives
 * the spinner bounds from that entry's attributes and loads the cell value. getCellEditorValue
 * commits the spinner text, writes the result into that entry's attribute object and returns the
 * same object. A focus listener on the spinner's text field records the attribute value on focus
 * gain, for isValueChanged to compare against, and stops editing on focus loss. selectedEntry,
 * startingValue and lastEditTime are shared across these calls, so getCellEditorValue returns null
 * until getTableCellEditorComponent has run.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioInitialTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class TMRSizeIncrementTableCellEditor extends DefaultCellEditor
{
    /**
     * Entry whose attribute is edited. Each getTableCellEditorComponent call sets it, from the
     * SingleOrderActionValue when the cell holds one and from the table row otherwise, and it may
     * be null.
     */
    private SingleOrderAction selectedEntry = null;
    /**
     * Field resolved from the constructor's string id; its getID() keys every attribute read and
     * write in this editor.
     */
    private final TMField incrementFieldID;
    private final SizeIncrementEditor sizeSpinner = new SizeIncrementEditor();
    /**
     * Time of the last getCellEditorValue call in milliseconds; focusLost stops editing only once
     * editTimeout has passed since then.
     */
    private long lastEditTime;
    private static final long editTimeout = 500;
    /**
     * Attribute value captured when the text field gains focus; the baseline for isValueChanged.
     */
    private int startingValue;
    /**
     * Text field that currently carries this editor's focus listener, so initEditor adds the
     * listener at most once per field.
     */
    private JFormattedTextField listenedTextField;

    public TMRSizeIncrementTableCellEditor(String fieldID)
    {
        // DefaultCellEditor needs a component, and for a text field it sets clickCountToStart to
        // 2; the component actually handed to tables and trees is sizeSpinner.
        super(new JTextField());
        if (LAFSettings.isNimbusLookAndFeel())
        {
            NSwingUtils.setMargin(sizeSpinner, new Insets(0, 0, 0, 0));
        }
        // The cast throws ClassCastException when the id does not resolve to a TMField.
        this.incrementFieldID = (TMField) FieldIDList.getFieldIDByStringID(fieldID, 7);
        initEditor();
    }

    /**
     * Adds a focus listener to the spinner's text field unless that field already has one.
     */
    private void initEditor()
    {
        JComponent texteditor = sizeSpinner.getEditor();
        if (texteditor instanceof JSpinner.DefaultEditor)
        {
            JFormattedTextField textField = ((JSpinner.DefaultEditor) texteditor).getTextField();
            // initEditor runs again for every table edit. If the spinner's editor, and so its text
            // field, has been replaced, the new field gets the listener; otherwise nothing is
            // added.
            if (textField == listenedTextField)
            {
                return;
            }
            listenedTextField = textField;
            textField.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusGained(FocusEvent e)
                {
                    super.focusGained(e);
                    final JTextComponent textComp = (JTextComponent) e.getSource();
                    // With no selected entry, or with an attribute that is not an
                    // IntegerAttribute, startingValue keeps its previous value.
                    if (selectedEntry != null)
                    {
                        Object obj = selectedEntry.getAttributes().get(incrementFieldID.getID());
                        if (obj instanceof IntegerAttribute)
                        {
                            startingValue = ((IntegerAttribute) obj).getInteger();
                        }
                    }
                    // Selection is queued on the event thread rather than done here, so it runs
                    // after the current focus event has been fully handled.
                    SwingUtilities.invokeLater(() -> textComp.selectAll());
                }

                @Override
                public void focusLost(FocusEvent e)
                {
                    long currentTime = System.currentTimeMillis();
                    // Example: with lastEditTime 1000, focus lost at 1400 gives 900, which is not
                    // above 1000, so editing continues; at 1600 it gives 1100 and editing stops.
                    // Each getCellEditorValue call therefore holds off this stop for 500 ms.
                    if (currentTime - editTimeout > lastEditTime)
                    {
                        stopCellEditing();
                        super.focusLost(e);
                    }
                }
            });
        }
    }

    /**
     * @return the sizeSpinner
     */
    public JSpinner getSpinner()
    {
        return sizeSpinner;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        if (anEvent instanceof MouseEvent)
        {
            // Mouse events start editing only after clickCountToStart clicks, two for the text
            // field given to the superclass unless changed; keyboard events, other events and null
            // start it at once.
            return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
        }
        return true;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
            int row)
    {
        try
        {
            // JSpinner.setValue throws IllegalArgumentException when its model rejects the value;
            // the fallback parses the value's text as an Integer, so the string "12" becomes 12.
            sizeSpinner.setValue(value);
        }
        catch (IllegalArgumentException iae)
        {
            final Number num = Integer.valueOf(value.toString());
            sizeSpinner.setValue(num);
        }

        sizeSpinner.setFont(tree.getFont());
        return sizeSpinner;
    }

    public void setMaximum(int max)
    {
        sizeSpinner.setMaximum(max);
    }

    public void setMinimum(int min)
    {
        sizeSpinner.setMinimum(min);
    }

    public void setStepSize(double step)
    {
        sizeSpinner.setIncrement(step);
    }

    public Number getStepSize()
    {
        return sizeSpinner.getIncrement();
    }

    /**
     * Returns 0 for null, or for a SingleOrderActionValue without a calculator value. Otherwise it
     * returns the calculator value's integer or the parsed toString(), and non-numeric text throws
     * NumberFormatException.
     */
    protected int getIntValueFromObject(Object value)
    {
        int retval = 0;
        if (value instanceof SingleOrderActionValue)
        {
            if (((SingleOrderActionValue) value).getCalculatorValue() != null)
            {
                retval = ((SingleOrderActionValue) value).getCalculatorValue().getInteger();
            }
        }
        else if (value != null && value.toString() != null)
        {
            retval = Integer.valueOf(value.toString());
        }
        return retval;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Re-checks the focus listener in case the spinner editor was rebuilt since the last edit.
        initEditor();
        sizeSpinner.setFont(table.getFont());
        // Bounds start unlimited. PortfolioInitialTable rows get a floor of 0 and, like wizard
        // RebalanceTable rows, skip the attribute-based limits below.
        int min = Integer.MIN_VALUE;
        int max = Integer.MAX_VALUE;
        SingleOrderAction node = null;
        boolean inWizard = false;
        if (table instanceof RebalanceTable)
        {
            node = ((RebalanceTable) table).getRowData(row);
            inWizard = ((RebalanceTable) table).isTmWizardTable();
        }
        else if (table instanceof PortfolioInitialTable)
        {
            inWizard = true;
            node = ((PortfolioInitialTable) table).getRowData(row);
            min = 0;
        }
        // A SingleOrderActionValue supplies selectedEntry. Any other value uses the row's entry
        // from the table.
        if (value instanceof SingleOrderActionValue)
        {
            selectedEntry = ((SingleOrderActionValue) value).getNode();
        }
        else
        {
            selectedEntry = node;
        }
        int intValue = getIntValueFromObject(value);
        final boolean isShort = isShort(node);
        // Outside the wizard, attribute 65483 negated gives one bound. If it holds 100 the bound
        // is -100: the maximum for short rows, where 50 becomes -100, and the minimum for others,
        // where -150 becomes -100. A missing attribute gives a bound of 0.
        if (node != null && !inWizard)
        {
            final PluginAttributes attributes = node.getAttributes();
            IntegerAttribute iattr = (IntegerAttribute) attributes.get(65483);
            int minmaxVal = 0;
            if (iattr != null)
            {
                minmaxVal = iattr.getInteger() * -1;
            }

            if (isShort)
            {
                max = minmaxVal;
                if (intValue > max)
                {
                    intValue = max;
                }
            }
            else
            {
                min = minmaxVal;
                if (intValue < min)
                {
                    intValue = min;
                }
            }
        }

        if ((row == 0 || row == 1) && (column == 18 || column == 19))
            Util.debug("value=" + value + ", intValue=" + intValue + ", inWizard=" + inWizard + ", " + "min=" + min + ", "
                    + "max=" + max);
        setMinimum(min);
        setMaximum(max);
        sizeSpinner.setValue(Integer.valueOf(intValue));

        return sizeSpinner;
    }

    @Override
    public Object getCellEditorValue()
    {
        // Stamped first, so the focusLost handler will not stop editing again within 500 ms of
        // this read.
        lastEditTime = System.currentTimeMillis();
        try
        {
            // Pushes the typed text into the spinner value; a ParseException is ignored, and the
            // read below then sees whatever value the spinner already held.
            sizeSpinner.commitEdit();
        }
        catch (ParseException e)
        {
        }
        final int editedValue = sizeSpinner.getInteger();
        Attribute attribute = null;
        // The attribute object inside the entry is updated in place and returned itself; without
        // an entry or an IntegerAttribute the result is null.
        if (selectedEntry != null)
        {
            Attribute fieldValue = (Attribute) selectedEntry.getAttributes().get(incrementFieldID.getID());
            if (fieldValue instanceof IntegerAttribute)
            {
                ((IntegerAttribute) fieldValue).setValue(editedValue);
                attribute = fieldValue;
            }
        }

        Util.debug("returning: " + attribute);
        return attribute;
    }

    public TMField getCBFieldID()
    {
        return incrementFieldID;
    }

    protected boolean isShort(SingleOrderAction action)
    {
        boolean ttypeIsShort = false;
        if (action != null)
        {
            final PluginAttributes attributes = action.getAttributes();
            // Attribute 26 holding 2 or 3 marks the row as short; a missing or non-integer
            // attribute, or a null action, means not short.
            Object obj = attributes.get(26);
            if (obj instanceof IntegerAttribute)
            {
                final int side = ((IntegerAttribute) obj).getInteger();
                ttypeIsShort = (side == 3) || (side == 2);
            }
        }
        return ttypeIsShort;
    }

    public boolean isValueChanged()
    {
        // Reading goes through getCellEditorValue, so this also writes the spinner value into the
        // entry's attribute and resets lastEditTime.
        IntegerAttribute attr = (IntegerAttribute) getCellEditorValue();
        if (attr == null)
        {
            return false;
        }
        int editedValue = attr.getInteger();
        // Compares with the value captured at focus gain: 10 captured and 12 edited returns true,
        // and a null attribute returns false.
        int compare = Integer.compare(startingValue, editedValue);
        return compare != 0;
    }
}
