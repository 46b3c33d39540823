package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.util.CustomDefaultsUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * The component shown is the price spinner, not the JTextField given to super. One spinner per
 * editor is reused for every cell.
 */
public class PriceCellEditor extends DefaultCellEditor {
    /**
     * TICK_INCREMENT_DEFAULT is already set here, since statics initialize before any instance
     * field.
     */
    private PriceIncrementEditor priceSpinner =
            new PriceIncrementEditor(0.0, true, TICK_INCREMENT_DEFAULT, true);
    private int key;

    /**
     * These defaults are not final. TICK_INCREMENT_DEFAULT_STRING is computed once at class
     * initialization and does not follow later changes.
     */
    static double TICK_INCREMENT_DEFAULT = .01;
    static int TICK_MULTIPLIER_DEFAULT = 1;
    static String TICK_INCREMENT_DEFAULT_STRING = String.valueOf(TICK_INCREMENT_DEFAULT);
    static double SIZE_DEFAULT = 0.0;

    public PriceCellEditor(int nKey) {
        super(new JTextField());
        key = nKey;
        // The note below covers typed values. The spinner's increment keys tick from the last
        // committed value.
        this.setClickCountToStart(1); // This is usually 1 or 2.

        // there are 2 types of user input:
        // 1. start typing or select content and enter a full value
        // 2. use increment/decrement keys to make successive ticks up/down
        // for #1, the value isn't committed to the document model until the
        //  focus is lost (i.e. edit stopped) or the user hits enter
        // if we don't commit the value when enter is hit, the increment/decrement
        //  keys will not work correctly.  they would continue to tick up/down
        //  from the value before a new value was typed in.
        // as a work-around for this behavior, we'll watch for the enter key
        //  to be pressed and commit any typed value to the document model.
        priceSpinner.getTextField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                priceSpinner.commitPrice(true);
            }
        });
    }

    /**
     * Return the appropriate component for editing a cell in the viewing area.
     * This code is used in the initial set up of the edit field that occurs
     * when a cell is clicked in the table.
     * <p/>
     * It does the work to extract the value from the table model that is to be
     * edited and display it in an appropriate component.
     */
    public Component getTableCellEditorComponent(JTable table,
                                                 Object theValueField,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {

        // A null value or a value of any other type starts the spinner at 0.0.
        double size = SIZE_DEFAULT;
        EnhancedJTable.setCurrentEditor(this);
        if (theValueField != null) {

            if (theValueField instanceof DoubleAttribute) {
                DoubleAttribute doubleAttribute = (DoubleAttribute) theValueField;
                size = doubleAttribute.getDouble();

            } else if (theValueField instanceof Double) {
                Double theDouble = (Double) theValueField;
                size = theDouble.doubleValue();
            } else if (theValueField instanceof OEFieldDouble) {
                OEFieldDouble doubleField = (OEFieldDouble) theValueField;
                size = doubleField.getDouble();

            }

        }
        if (table instanceof EnhancedJTable) {
            EnhancedJTable ejTable = (EnhancedJTable) table;
            TableModel tModel = ejTable.getModel();


            if (tModel instanceof OrderDetailTableModel) {

                OrderDetailTableModel oetModel = (OrderDetailTableModel) tModel;
                List<OrderConfirmRow> orders = oetModel.getRows();
                OrderConfirmRow order = orders.get(row);

                if (order != null) {

                    SymbolData symbolData = order.getSymbolData();


                    // Increment and multiplier are reset on every edit start, so an earlier row's
                    // settings do not carry over. With no symbol they fall back to 0.01 and 1.
                    // Symbol data is replaced only when non-null, so an earlier row's symbol stays
                    // in place otherwise.
                    priceSpinner.setIncrement(getDefaultIncrement(symbolData));
                    priceSpinner.setIncrementMultiplier(getDefaultMultiplier(symbolData));
                    if (symbolData != null) {
                        priceSpinner.setSymbolData(symbolData);
                    }


                }
            }
        }
        priceSpinner.setPrice(size);

        return priceSpinner;

    }

    public Object getCellEditorValue() {

        //  we need to make sure any value committed on the spinner
        //   is up to date in the original model.
        try {
            // Pushes typed text into the spinner. On a ParseException the spinner keeps its last
            // valid value.
            priceSpinner.commitEdit();
        } catch (ParseException pe) {
            // Edited value is invalid, spinner.getValue() will have
            // the last valid value, and we will continue on with the
            // original value.

        }
        double price = priceSpinner.getDouble();
        // Boxed to a Double, so the model gets a Double even when the cell held a DoubleAttribute
        // or OEFieldDouble.
        return price;
    }


    private double getDefaultIncrement(SymbolData symbolData) {
        double increment = TICK_INCREMENT_DEFAULT;
        if (symbolData != null) {
            // Settings are read on every edit start. "oe.default.decimal.adjust" is looked up for
            // the subscribed symbol and falls back to 0.01.
            OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
            increment = CustomDefaultsUtil.getDoubleProperty(
                    symbolData,
                    defaults,
                    symbolData.getSubscribedSymbolString(),
                    "oe.default.decimal.adjust",
                    TICK_INCREMENT_DEFAULT);
        }
        return increment;
    }

    private int getDefaultMultiplier(SymbolData symbolData) {
        int multiplier = TICK_MULTIPLIER_DEFAULT;
        if (symbolData != null) {
            OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
            // Looked up the same way as the increment, falling back to 1.
            multiplier = CustomDefaultsUtil.getIntProperty(
                    symbolData,
                    defaults,
                    symbolData.getSubscribedSymbolString(),
                    "oe.default.tick.multiplier",
                    TICK_MULTIPLIER_DEFAULT);
        }
        return multiplier;

    }

}
