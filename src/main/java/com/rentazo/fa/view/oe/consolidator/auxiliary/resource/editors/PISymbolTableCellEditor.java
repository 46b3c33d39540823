/*
 * Text-field cell editor for the symbol column of order action rows. When editing starts, it
 * remembers the row's SingleOrderAction and shows the action's display string. When the edit ends,
 * getCellEditorValue writes the upper-cased text into the action's symbol StringAttribute and
 * returns that attribute. The field selects all its text whenever it gains focus, and editing
 * starts on one click. getSymbolData returns the SymbolData stored under attribute 65335 of the
 * remembered action.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class PISymbolTableCellEditor extends DefaultCellEditor {


    /**
     * Taken from the SingleOrderActionValue passed in. Other value types clear it.
     */
    private SingleOrderAction selectedEntry = null;
    /**
     * DefaultCellEditor reuses one text field across edits, so this flag keeps the focus listener
     * from being added once per edit.
     */
    private boolean focusListenerAdded = false;
    /**
     * Resolved once in the constructor from the key passed in, such as "CONSOLIDATED_FIELD-19".
     * The cast throws if the lookup returns some other type.
     */
    private final TMField symbolFieldID;

    public PISymbolTableCellEditor (String fieldID)  {
        super (new JFormattedTextField());
        JFormattedTextField field = (JFormattedTextField)super.getComponent() ;
        if (LAFSettings.isNimbusLookAndFeel())
        {
            // Under Nimbus, the field gets a 1-pixel margin on each side.
            NSwingUtils.setMargin(field,new Insets(1,1,1,1));
        }


        symbolFieldID = (TMField) FieldIDList.getFieldIDByStringID(fieldID,7);
        setClickCountToStart(1);
    }

    @Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Any value that is not a SingleOrderActionValue leaves this literal text in the field,
        // because the setText below replaces the text that super set.
        String strVal="zzz";
        if (value instanceof SingleOrderActionValue)
        {
            SingleOrderActionValue entryFormat;
            entryFormat = (SingleOrderActionValue) value;
            selectedEntry= entryFormat.getNode();
            strVal = entryFormat.getCalculatorValue().getDisplayString();
        }
        else
        {
            selectedEntry = null;
        }
        // super fills the field from value's text, and that text is then overwritten with strVal.
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (comp instanceof JFormattedTextField)
        {
            final JFormattedTextField editor = ((JFormattedTextField) comp);
            editor.setText(strVal);
            if (!focusListenerAdded) {
                focusListenerAdded = true;
                editor.addFocusListener(
                        new FocusAdapter() {
                            @Override
							public void focusGained(FocusEvent e) {
                                super.focusGained(e);
                                final JTextComponent comp = (JTextComponent) e.getSource();
                                // Deferred with invokeLater so selectAll runs after the focus
                                // change has finished. A caret placed by the same click would
                                // otherwise undo the selection.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        comp.selectAll();
                                    }
                                });
                            }
                            @Override
							public void focusLost(FocusEvent e) {
                                super.focusLost(e);
                            }
                        }    );
            }
        }

        return comp;


    }
        @Override
		public boolean shouldSelectCell(EventObject anEvent) {
            // Any event that starts an edit also selects the cell.
            return true;
         }


    /**
     * Returns null when no order action is remembered, when it has no attributes, or when
     * attribute 65335 is not a SymbolData.
     */
    public SymbolData getSymbolData()
    {
        SymbolData symbolData = null;
        if(selectedEntry != null)
        {
            PluginAttributes attributes = selectedEntry.getAttributes();
            if(attributes != null) {
                Object obj = attributes.get(65335);
                if (obj instanceof SymbolData) {
                    symbolData = (SymbolData) obj;
                }
            }
        }

        return symbolData;
    }

    public SingleOrderAction getSelectedEntry(){
        return selectedEntry;
    }

    @SuppressWarnings({"ObjectEquality"})
	@Override
    public Object getCellEditorValue() {
        Object superObject = super.getCellEditorValue();
        Attribute attribute = null;
        if(selectedEntry != null) {
            // Looks up the remembered action's attribute for the symbol field ID.
            attribute = (Attribute) selectedEntry.getAttributes().get(symbolFieldID.getID());


            // Only a StringAttribute is updated, and only with non-empty text, so clearing the
            // field keeps the old symbol. Example: typed text "msft" is stored as "MSFT".
            if((attribute instanceof StringAttribute) &&  (superObject instanceof String)&& (superObject.toString().length() > 0))
            {
                // An exception from setValue is printed, and the attribute is still returned.
                try 	{ ((StringAttribute)attribute).setValue(superObject.toString().toUpperCase());	  }
                catch (Exception ex) { ex.printStackTrace();}
            }

        }
        // Returns the attribute object, not the text. It is null unless an order action row is
        // being edited.
        return attribute;
    }

    public TMField getCBFieldID()	{
        return symbolFieldID;
    }
}
