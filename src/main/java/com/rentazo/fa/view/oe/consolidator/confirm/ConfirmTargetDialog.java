/*
 * Shows a table of target entries to confirm, then sends an accept or a cancel for each, depending
 * on the mode fixed at construction. OK walks every row of AcceptTableModel and calls TargetUtil
 * for each entry before hiding the dialog. Cancel only sets the canceled flag and hides. The
 * dialog is document-modal, so a caller that shows it can read isCanceled afterwards. Disposing it
 * also clears the model's list of entries.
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
import com.rentazo.fa.data.oe.target.TargetUtil;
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

public class ConfirmTargetDialog extends JDialog implements ActionListener  
{
    /**
     * Becomes true only through the Cancel button. OK, or closing from the window frame, leaves it
     * false.
     */
    private boolean canceled;
    public static final int ACCEPT_MODE = 1;
    public static final int CANCEL_MODE = 2;
    /**
     * Expected to be ACCEPT_MODE or CANCEL_MODE. Any other value sets no title, and OK then sends
     * nothing and just hides.
     */
    private final int mode;
    /**
     * Created at field initialization so the constructor can fill the model before init lays out
     * the table.
     */
    private AcceptTableModel model = new AcceptTableModel();
    private JTable table = new JTable(model);

    public ConfirmTargetDialog(Window window, List <AbstractCalculatorProvider> entries, int mode)
    {
        super(window);
        this.mode = mode;
        if(mode == ACCEPT_MODE){
			this.setTitle("Confirm Target Accepts");
        } else if(mode == CANCEL_MODE){
        	this.setTitle("Confirm Target Cancels");
        }
        // Copies the entry references into the model's own list, so later changes to the caller's
        // list do not change the rows.
        model.setDataList(entries);
        // While visible, the dialog blocks input to the other windows of its document. Showing it
        // is left to the caller, since init never calls setVisible.
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        init(window);
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    private void init(Window window)
    {
        setLocationRelativeTo(window);

        JButton jbOk = new JButton("OK");
        JButton jbCancel = new JButton("Cancel");

        jbOk.setActionCommand("ok");
        jbOk.addActionListener(this);
        jbCancel.setActionCommand("cancel");
        jbCancel.addActionListener(this);
        // OK takes Cancel's preferred size so the two buttons match.
        jbOk.setPreferredSize(jbCancel.getPreferredSize());

        JScrollPane scroll = new JScrollPane(table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JButton[] buttonList = {jbOk, jbCancel};

        JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(buttonList);
        buttonPanel.setOpaque(false);
        NGradientPanel gradientPanel = new NGradientPanel();
        gradientPanel.add(buttonPanel);

        // The table cell is 300 dlu wide and at least 150 dlu high and grows with the dialog; the
        // button bar sits below a 5 dlu gap.
        FormLayout layout = new FormLayout("300dlu:grow", "150dlu:grow, 5dlu, p");
        CellConstraints cc = new CellConstraints();
        NGradientPanel mainPanel= new NGradientPanel();
        PanelBuilder builder = new PanelBuilder(layout, mainPanel);
        builder.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        builder.add(scroll, cc.xy(1, 1));
        builder.add(gradientPanel, cc.xy(1, 3));

        add(builder.getPanel(), BorderLayout.CENTER);
        pack();
    }


    @Override
    public void dispose()
    {
        // Clears the model's rows before the window is released.
        model.dispose();
        super.dispose(); 
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Only hides: nothing is sent and the dialog is not disposed.
        if(e.getActionCommand().equals("cancel")){
            this.canceled = true;
            this.setVisible(false);
        } else if(e.getActionCommand().equals("ok")){
            // Each row gets one request, in table order. Cancel mode also passes this dialog to
            // TargetUtil.
            int j = model.getRowCount();
            for(int i=0;i<j;i++)
            {
                AbstractCalculatorProvider entry = model.getRow(i);
                if(mode == ACCEPT_MODE){
                    TargetUtil.sendAcceptTarget(entry.getOrderMessage());
                }
                if(mode == CANCEL_MODE){
                    TargetUtil.sendCancelTarget(entry, this, false);
                }
            }
            // Hides without touching canceled, which stays false.
            this.setVisible(false);
        }
    }

    class AcceptTableModel extends AbstractTableModel
    {
        /**
         * The seven headers match the seven cases in getValueAt; getColumnCount uses their count.
         */
        private String[] headers = {"Account", "Buy/Sell", "Symbol", "Qty", "Price", "Target ID", "Entered By"};
        private List <AbstractCalculatorProvider> dataList = new LinkedList<AbstractCalculatorProvider>();
    
        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }
        
        @Override
        public String getColumnName(int column)
        {
            return headers[column];
        }
    
        public void setDataList(List <AbstractCalculatorProvider> dataList)
        {
            // Appends rather than replaces, so a second call adds more rows.
            this.dataList.addAll(dataList);
            fireTableDataChanged();
        }

        public AbstractCalculatorProvider getRow(int row)
        {
            return dataList.get(row);
        }
        
        public void removeRow(int row)
        {
            // An index at or past the end is ignored.
            if(row<dataList.size()){
                dataList.remove(row);
                fireTableRowsDeleted(row,row);
            }
        }
    
        /**
         * Expects indexes sorted ascending, because each earlier removal shifts later rows up by
         * one and the i-th index is reduced by i. Example: {2, 5} removes row 2, then 5 - 1 = 4,
         * which is the original row 5.
         */
        public void removeRows(int[] rows)
        {
            int row = 0;
            int j = rows.length;
            
            for(int i=0;i<j;i++)
            {
                row=rows[i];
                row=row-i;
                dataList.remove(row);
                fireTableRowsDeleted(row,row);
            }
        }
    
        @Override
        public int getColumnCount()
        {
            return headers.length;
        }
   
        @Override
        public int getRowCount()
        {
            return dataList.size();
        }
    
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // A missing field makes the helpers return null, which shows as an empty cell.
            AbstractCalculatorProvider entry = dataList.get(rowIndex);
    
            // field ids in the order of the headers
            switch(columnIndex)
            {
            case 0:
                return getAccountName(entry);
            case 1:
                return getDisplayString(26, entry);
            case 2:
                return getString(19, entry);
            case 3:
                return getDisplayString(22, entry);
            case 4:
                return getDisplayString(61, entry);
            case 5:
                return getDisplayString(36903, entry);
            case 6:
                return getString(9, entry);
            default:
                return null;      
            }   
        }
 
        private String getAccountName(AbstractCalculatorProvider entry)
        {
            // The account-number field is resolved through the server account collection. The
            // result is null if the field is missing or no account matches.
            OEFieldLong acctNum = (OEFieldLong)entry.getOEField(60);
        
            if(acctNum != null){
                OEMessageAccount messageAccount = OEServerConnection.getAccountCollection().findAccount(acctNum.getLongInteger());
                if(messageAccount!=null){
                    return messageAccount.getDisplayName();
                }
            }
            return null;
        }

        private String getString(int fieldId, AbstractCalculatorProvider entry)
        {
            // Returns the field's raw data string; getDisplayString below returns its display form
            // instead.
            OEField field = entry.getOEField(fieldId);

            if(field!=null){
                return field.getDataAsString();
            }
            return null;
        }

        private String getDisplayString(int fieldId, AbstractCalculatorProvider entry)
        {
            OEField field = entry.getOEField(fieldId);

            if(field!=null){
                return field.getDisplayString();
            }
            return null;
        }

        public void dispose()
        {
            dataList.clear();
        }
    }
}
