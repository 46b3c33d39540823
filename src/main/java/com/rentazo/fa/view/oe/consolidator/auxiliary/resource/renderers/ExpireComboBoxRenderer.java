package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioInitialTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

/**
 * The table display cell renderer for the Expiration column
 *
 * This renderer returns an Expiration combo-box.
 *
 */
public class ExpireComboBoxRenderer extends OETermComboBox implements AlignmentTableCellRenderer {

    /**
     * These indexes match the order getExpireList fills the model: 0 is "DAY", 1 is "GTC", 2 is
     * "GTD".
     */
    public static final int TERM_COMBO_INDEX_DAY = 0;
    public static final int TERM_COMBO_INDEX_GTC = 1;
    public static final int TERM_COMBO_INDEX_GTD = 2;

    /**
     * This combo-box is itself the cell component, and the same instance is returned for every
     * cell.
     */
    public ExpireComboBoxRenderer() {
        super(null);
        //create/set the data model for the combo-box
        setModel(new DefaultComboBoxModel<String>(getExpireList()));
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

        SingleOrderAction node = null;
        PluginAttributes attributes = null;
        Object termObj = null;

        // Colours are set on every call because the single component is reused. Without this a
        // cell would keep the previous cell's selection colours.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Only SingleOrderActionValue cells in a RebalanceTable or PortfolioInitialTable update
        // the selection. Other cells keep the last selected index.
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
                // A missing term attribute 31 is created with value 0, so rendering writes to the
                // row's attributes.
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
                        } else if (termValue < TERM_COMBO_INDEX_DAY || termValue > TERM_COMBO_INDEX_GTD) {
                            termValue = -1;
                        }
                    }
                }
                // A non-IntegerAttribute term selects 0. Terms other than 0, 1, 2 and 5 clear the
                // selection, since setSelectedIndex rejects indexes outside -1..2.
                setSelectedIndex(termValue);

            }
        }
        return this;
    }
}
