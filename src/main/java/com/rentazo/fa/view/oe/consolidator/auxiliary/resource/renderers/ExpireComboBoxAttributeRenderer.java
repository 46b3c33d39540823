package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioInitialTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The table display cell renderer for the Expiration column
 *
 * This renderer returns an Expiration combo-box.
 *
 */
public class ExpireComboBoxAttributeRenderer extends AttributeRenderer {

    /**
     * These indexes match the order getExpireList fills the model: 0 is "DAY", 1 is "GTC", 2 is
     * "GTD". Reordering the list changes what each constant selects.
     */
    public static final int TERM_COMBO_INDEX_DAY = 0;
    public static final int TERM_COMBO_INDEX_GTC = 1;
    public static final int TERM_COMBO_INDEX_GTD = 2;

    /**
     * One panel, one combo-box and one list renderer serve every cell. Each call reconfigures
     * them, so anything a call does not set carries over from the previous cell.
     */
    JPanel panel = new JPanel(new BorderLayout());
    OETermComboBox combobox = null;
    Renderer renderer = new Renderer();


    /**
     * @param displayProvider the table custom value display values provider
     */
    public ExpireComboBoxAttributeRenderer(TypedCellRenderer<SingleOrderAction> displayProvider) {
        super(displayProvider);
    }

    /**
     * Creates the combo-box and sets its model and renderer. This method can be
     * altered (or a whole bunch of other methods overridden) to change the appearance of the
     * combo-box and any item within the combo-box that appears in the drop down list.
     */
    private void initComboBox() {

        // The combo-box is built only on the first render call, so its model, renderer and panel
        // placement are set exactly once.
        if (combobox == null) {
            // create the combo-box if it hasn't already been created
            combobox = new OETermComboBox(null);
            //create/set the data model/renderer for the combo-box
            combobox.setModel(new DefaultComboBoxModel<String>(getExpireList()));

            combobox.setRenderer(renderer);
            panel.add(combobox);
        }
    }

    /**
     * Create the list of terms to be used in the Expiration column
     *
     * @return the list of valid terms
     */
    public static Vector<String> getExpireList() {
        Vector<String> expireTypes = new Vector<String>();
        String sExpireType = "DAY";
        expireTypes.add(0, sExpireType);
        sExpireType = "GTC";
        expireTypes.add(1, sExpireType);
        sExpireType = "GTD";
        expireTypes.add(2, sExpireType);
        return expireTypes;
    }

    /**
     * Any alignment hints for this component would be ignored
     *
     * @param alignmentHint ignored
     */
    @Override
    public void setAlignmentHint(AlignmentHint alignmentHint) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // This call runs before the colours are read below, which take whatever it left on this
        // renderer.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        SingleOrderAction node = null;
        PluginAttributes attributes = null;
        Object termObj = null;
        // This must run before combobox is touched below; on the first call the field is still
        // null.
        initComboBox();
        Color bg = getBackground();
        Color fg = getForeground();
        panel.setBackground(getBackground());
        combobox.setForeground(fg);
        renderer.setForeground(fg);
        // change font to the one selected in the table
        combobox.setFont(table.getFont());

        // Only SingleOrderActionValue cells in a RebalanceTable or PortfolioInitialTable get a
        // row. Any other cell shows whatever selection the shared combo-box last had.
        if (value instanceof  SingleOrderActionValue){
            if (table instanceof RebalanceTable) {
                node = ((RebalanceTable) table).getRowData(row);
            } else if (table instanceof PortfolioInitialTable) {
                node = ((PortfolioInitialTable) table).getRowData(row);
            }
            if (node != null) {
                int termValue = 0;
                attributes = node.getAttributes();
                // get its term attribute
                termObj = attributes.get(31);
                // When the row has no term attribute 31, rendering stores a new one with value 0,
                // so painting the cell writes to the row's attributes.
                if (termObj == null) {
                    // need to create a default term attribute
                    termValue = 0;  // Day
                    IntegerAttribute termAttr = new IntegerAttribute(31, termValue);
                    attributes.put(31, termAttr);
                } else {
                    if (termObj instanceof IntegerAttribute) {
                        termValue = ((IntegerAttribute)termObj).getInteger();
                        // term 5 is shown as the GTD entry
                        if (termValue == 5) {
                            termValue = 2;
                        }
                    }
                }
                // A term that is not an IntegerAttribute selects index 0. Values other than 0, 1,
                // 2 and 5 have no entry in the list, so they show no selection.
                if (termValue < 0 || termValue >= combobox.getItemCount()) {
                    termValue = -1;
                }
                combobox.setSelectedIndex(termValue);
            }
        }
        return panel;
    }

    /**
     * A renderer for the combo-box list
     * This renderer can be altered (or a whole bunch of other methods overridden) to change
     * the appearance of any item within the combo-box that appears in the drop down list.
     *
     */
    private class Renderer extends DefaultListCellRenderer {
        Renderer() {
        }
    }
}
