/*
 * Shows a modal table of order entries and, when the user presses OK, sends one accept, reject or
 * abort trader action per row, chosen by the mode fixed at construction. The constructor copies
 * the entries into the inner table model and then builds the layout. actionPerformed reads the
 * rows back from that model and passes each entry's order message to TraderActionUtil. Cancel only
 * hides the dialog, and dispose empties the model before releasing the window.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.view.common.ui.NGradientPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Allows users to confirm a trader action before it gets executed.
 */

public class ConfirmTraderActionDialog extends JDialog implements ActionListener {


    /**
     * Mode values passed to the constructor; they pick both the title and which TraderActionUtil
     * send call OK makes. Any other value leaves the title unset and makes OK send nothing.
     */
    public static final int ACCEPT_MODE = 1;
    public static final int REJECT_MODE = 2;
    public static final int ABORT_MODE = 3;

    private final int mode;

    private TraderActionTableModel model = new TraderActionTableModel();
    private JTable table = new JTable(model);

    public ConfirmTraderActionDialog(Window window, List<AbstractCalculatorProvider> entries, int mode) {
        super(window);
        this.mode = mode;
        if (mode == ACCEPT_MODE)
            setTitle("Confirm Action Accepts");
        else if (mode == REJECT_MODE)
            setTitle("Confirm Action Rejects");
        else if (mode == ABORT_MODE)
            setTitle("Confirm Action Aborts");
        model.setDataList(entries);
        // DOCUMENT_MODAL blocks input to the other windows that share the dialog's top-level owner
        // while it is visible.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        init(window);
    }

    private void init(Window window){
        setLocationRelativeTo(window);
        JButton jbOk = new JButton("OK");
        JButton jbCancel = new JButton("Cancel");

        // actionPerformed compares these action commands, not the button labels, so the labels can
        // change without affecting dispatch.
        jbOk.setActionCommand("ok");
        jbOk.addActionListener(this);

        jbCancel.setActionCommand("cancel");
        jbCancel.addActionListener(this);


        // make sure the ok and cancel buttons are the same size
        jbOk.setPreferredSize(jbCancel.getPreferredSize());

        JScrollPane scroll = new JScrollPane(table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JButton[] buttonList = {jbOk, jbCancel};
        JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(buttonList);
        buttonPanel.setOpaque(false);

        NGradientPanel gradientPanel = new NGradientPanel();
        gradientPanel.add(buttonPanel);


        // One column, 360 dialog units wide, that grows with the window. The rows are the table
        // (150 units, growing), a 5-unit gap left empty, and the button bar at its preferred
        // height.
        FormLayout layout = new FormLayout("360dlu:grow", "150dlu:grow, 5dlu, p"); // columns // rows
        CellConstraints cc = new CellConstraints();
        NGradientPanel mainPanel = new NGradientPanel();
        PanelBuilder builder = new PanelBuilder(layout, mainPanel);
        builder.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        builder.add(scroll, cc.xy(1, 1));
        builder.add(gradientPanel, cc.xy(1, 3));
        add(builder.getPanel(), BorderLayout.CENTER);

        pack();
    }

    /**
     * Clears the model's copy of the entries before the usual window disposal.
     */
    public void dispose(){
        model.dispose();
        super.dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel hides the dialog without sending anything; hiding a modal dialog returns control
        // to the code that showed it.
        if (e.getActionCommand().equals("cancel")){
            setVisible(false);
        }else if ( e.getActionCommand().equals("ok")){

            // The row count is read once and rows are sent in table order. For example, three rows
            // in ACCEPT_MODE produce three sendAcceptTraderAction calls, for rows 0, 1 and 2.
            int j = model.getRowCount();
            // send the trader action of the current mode for every row
            for (int i=0; i<j; i++){
                AbstractCalculatorProvider entry = model.getRow(i);
                if( mode==ACCEPT_MODE ){
                    TraderActionUtil.sendAcceptTraderAction(entry.getOrderMessage());
                }else if( mode==REJECT_MODE ){
                    TraderActionUtil.sendRejectTraderAction(entry.getOrderMessage());
                }else if( mode==ABORT_MODE){
                    TraderActionUtil.sendAbortTraderAction(entry.getOrderMessage());
                }
            }
            setVisible(false);

        }
    }

    /**
     * Read-only table model over a private list of calculator providers; each cell is looked up
     * from the row's order fields when the table asks for it.
     */
    class TraderActionTableModel extends AbstractTableModel {

        private String[] headers = {
          "Account",
          "Buy/Sell",
          "Symbol",
          "Qty",
          "Price",
          "Action ID",
          "Target ID",
          "Entered By"};

        private List<AbstractCalculatorProvider> dataList = new LinkedList<AbstractCalculatorProvider>();

        /**
         * Every column reports String, matching the getDataAsString and getDisplayString results
         * that getValueAt returns.
         */
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }
        public String getColumnName(int column) {
            return headers[column];
        }
        /**
         * Appends to the current rows rather than replacing them, so calling it twice with the
         * same list shows each entry twice.
         */
        public void setDataList(List<AbstractCalculatorProvider> dataList) {
            this.dataList.addAll(dataList);
            fireTableDataChanged();
        }

        public AbstractCalculatorProvider getRow(int row) {
            return dataList.get(row);
        }

        /**
         * Indices at or past the end are ignored; a negative index still reaches LinkedList.remove
         * and throws.
         */
        public void removeRow(int row) {
            if (row < dataList.size()) {
                dataList.remove(row);
                fireTableRowsDeleted(row, row);
            }
        }

        /**
         * Expects indices in ascending order, each taken against the list as it was before any
         * removal; subtracting i accounts for the i rows already removed. For {2, 5}, row 2 goes
         * first, then original row 5, which is now at 5 - 1 = 4.
         */
        public void removeRows(int[] rows) {
            int row = 0;
            int j = rows.length;
            for (int i=0; i<j; i++) {
                row = rows[i];
                row -= i;
                dataList.remove(row);
                fireTableRowsDeleted(row, row);
            }
        }
        public int getColumnCount() {
            return headers.length;
        }
        public int getRowCount() {
            return dataList.size();
        }
        /**
         * Maps each column to an order field id. A missing field yields null, which the default
         * renderer shows as an empty cell, and any column past 7 returns null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            AbstractCalculatorProvider entry = dataList.get(rowIndex);
            switch( columnIndex ){
                case 0: return getAccountName( entry );
                case 1: return getDisplayString(  26, entry ); // Side
                case 2: return getString( 19, entry );         // symbol
                case 3: return getDisplayString( 22, entry );  // qty
                case 4: return getDisplayString( 61, entry );  // price
                case 5: return getString( 38161, entry );      // action id
                case 6: return getDisplayString( 36903, entry ); // target id
                case 7: return getString( 9, entry );          // entered by
                default: return null;
            }
        }
        /**
         * Reads field 60 as a long and looks it up in the server connection's account collection.
         * Returns null when the field is absent or no account matches; a field there that is not
         * an OEFieldLong throws ClassCastException.
         */
        private String getAccountName(AbstractCalculatorProvider entry) {
            OEFieldLong acctNum = (OEFieldLong) entry.getOEField(60);
            if (acctNum != null) {
                OEMessageAccount messageAccount = OEServerConnection.getAccountCollection().findAccount(acctNum.getLongInteger());
                if (messageAccount != null) {
                    return messageAccount.getDisplayName();
                }
            }
            return null;
        }
        /**
         * getString returns the raw data form and getDisplayString below returns the display form;
         * both return null for a missing field.
         */
        private String getString( int fieldId, AbstractCalculatorProvider entry ){
            OEField field = entry.getOEField(fieldId);
            if( field != null ){
                return field.getDataAsString();
            }
            return null;
        }
        private String getDisplayString( int fieldId, AbstractCalculatorProvider entry ){
            OEField field = entry.getOEField(fieldId);
            if( field != null ){
                return field.getDisplayString();
            }
            return null;
        }
        public void dispose() {
            dataList.clear();
        }
    }

}
