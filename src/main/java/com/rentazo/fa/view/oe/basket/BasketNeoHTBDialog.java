/*
 * Builds a dialog that lists basket rows still needing a short locate and an approval code, and
 * lets the user fill them in. The constructor stacks these parts from top to bottom: two read-only
 * messages, the inherited shortLocatePanel, a three-column table backed by a
 * BasketNeoHTBTableModel, a third message, and the send and cancel buttons. It then sizes and
 * shows the dialog. updateTable overrides an inherited hook and copies getDefaultShortLocation()
 * into the short locate cell of every row. Each of those cell writes fires a model event to the
 * listener registered on the model.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Dialog for displaying basket HTB rows that need to be
 * filled.
 *
 */

public class BasketNeoHTBDialog extends
        BasketHTBDialog {

    /**
     * Resolved once from the inherited string bundle when the class loads; the three message
     * strings below are resolved the same way.
     */
    protected final static String TITLE_STR = theStringBundle
            .getString("BHTBD_Title");

    protected final static String MESSAGE1_STR = theStringBundle
        .getString("BHTBD_Message1");
    protected final static String MESSAGE2_STR = theStringBundle
            .getString("BHTBD_Message2");
    protected final static String MESSAGE3_STR = theStringBundle
            .getString("BHTBD_Message3");


    /**
     * Assigned once in the constructor before setColumnWidths or updateTable can use them.
     */
    protected final NTable table;
    protected final BasketNeoHTBTableModel model;
    protected final JScrollPane scrollPane;
    /**
     * Holds the column that receives the combo-box editor and the single-click tooltip.
     */
    protected final TableColumn shortLocateColumn;
    protected final SortTableColumnModel columnModel;

    public BasketNeoHTBDialog(Container frame,
            List<BasketHTBRow> htbList) {
        super(frame, TITLE_STR, htbList);

        setResizable(false);

        // A Y_AXIS BoxLayout stacks parts in the order they are added, so the order of the add
        // calls below is the on-screen order, and the struts are fixed vertical gaps.
        BoxLayout boxLayout = new BoxLayout(getContentPane(),
                BoxLayout.Y_AXIS);
        getContentPane().setLayout(boxLayout);

        //add the top message

        JPanel messagePanel = new JPanel();
        BoxLayout messageLayout = new BoxLayout(messagePanel, BoxLayout.Y_AXIS);
        messagePanel.setLayout(messageLayout);

        JTextArea textArea1 = new JTextArea(MESSAGE1_STR);
        JTextArea textArea2 = new JTextArea(MESSAGE2_STR);

        Font textFont = FontList.getDefaultFont();
        textArea1.setFont(textFont);
        textArea2.setFont(textFont);

        //setup so can still read but not edit text
        textArea1.setOpaque(false);
        textArea2.setOpaque(false);
        // Disabled areas take no input, and Swing paints their text in the disabled color; setting
        // that color to Label.foreground keeps the text looking like an ordinary label, and the
        // non-opaque areas let the panel background show through.
        textArea1.setEditable(false);
        textArea1.setEnabled(false);
        textArea1.setDisabledTextColor((Color) UIManager.getDefaults().get("Label.foreground"));

        textArea2.setEditable(false);
        textArea2.setEnabled(false);
        textArea2.setDisabledTextColor((Color) UIManager.getDefaults().get("Label.foreground"));

        messagePanel.add(textArea1);
        messagePanel.add(Box.createVerticalStrut(5));
        messagePanel.add(textArea2);

        NPanel.addCentered(messagePanel, getContentPane());

        getContentPane().add(Box.createVerticalStrut(5));

        String defaultLocation = null;
        if (defaultLocation != null) {
            shortLocatePanel.setShortLocation(defaultLocation);
        }
        //add the get from locates panel
        NPanel.addCentered(shortLocatePanel, getContentPane());
        shortLocatePanel.addActionListener(new BasketHTBDialog.DefaultShortLocationChangedListener());

        getContentPane().add(Box.createVerticalStrut(10));

        // Rows are loaded before the table exists and before any listener is attached, so these
        // addRow events reach no listener.
        model = new BasketNeoHTBTableModel();
        for(BasketHTBRow row : htbList) {
            model.addRow(row);
        }

        table = new NTable(model);
        columnModel = new SortTableColumnModel(table);
        // createDefaultColumnsFromModel must follow setColumnModel; if the order were swapped, the
        // columns would go into the column model that setColumnModel then replaces, and the width,
        // editor and renderer setup below would find nothing.
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        // With auto-resize off, columns keep the widths from setColumnWidths instead of stretching
        // to the viewport, and the scroll pane scrolls sideways if they overflow.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0,0));
        table.setFont(LAFSettings.getDialogFont());
        // Rows are two pixels taller than the dialog font's point size; for example, a 12-point
        // font gives 14-pixel rows.
        table.setRowHeight(LAFSettings.getDialogFont().getSize()+2);

        setColumnWidths();

        //setup column editors
        JComboBox shortLocateCombo = new JComboBox(OEShortLocationsData.getLocationsWithBlank());

        // Columns are fetched by view index, which equals the model index here because the columns
        // were just created from the model in order.
        shortLocateColumn = table.getColumnModel().getColumn(BasketNeoHTBTableModel.SHORT_LOCATE_COLUMN_INDEX);

        TableColumn approvalColumn = table.getColumnModel().getColumn(BasketNeoHTBTableModel.APPROVAL_COLUMN_INDEX);

        shortLocateColumn.setCellEditor(new com.rentazo.fa.view.oe.basket.BasketShortLocateEditor(shortLocateCombo));
        approvalColumn.setCellEditor(new DefaultCellEditor(new JTextField()));

        DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer();

        // The tooltips match the editors: a DefaultCellEditor on a JTextField starts editing on a
        // double click, so the approval column says double-click.
        renderer1.setToolTipText("Click to edit");
        renderer2.setToolTipText("Double-click to edit");
        shortLocateColumn.setCellRenderer(renderer1);

        approvalColumn.setCellRenderer(renderer2);
        // From this point, every model change fires to the inherited BasketHTBTableModelListener,
        // including edits from either cell editor and the writes made by updateTable.
        model.addTableModelListener(new BasketHTBDialog.BasketHTBTableModelListener());

        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane);

        getContentPane().add(Box.createVerticalStrut(5));

        //add the third message

        JPanel messagePanel2 = new JPanel();
        BoxLayout messageLayout2 = new BoxLayout(messagePanel2, BoxLayout.Y_AXIS);
        messagePanel2.setLayout(messageLayout2);

        JTextArea textArea3 = new JTextArea(MESSAGE3_STR);

        textArea3.setFont(textFont);

        textArea3.setOpaque(false);

        messagePanel2.add(textArea3);
        NPanel.addCentered(messagePanel2, getContentPane());

        getContentPane().add(Box.createVerticalStrut(5));

        // add the send / cancel button
        sendButton = new JButton(SEND_BASKET_STR);
        // The send button starts disabled, and nothing in this class enables it.
        sendButton.setEnabled(false);

        JButton cancelButton = new JButton(CANCEL_BASKET_STR);
        // Both buttons report to this dialog's inherited actionPerformed.
        sendButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(sendButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);

        getContentPane().add(buttonPanel);

        // Called after every component has been added, with the content pane as the root.
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

        // Fixed size of 477 by 350, each scaled by ScaleUtil.deriveSize; because the dialog is not
        // resizable, the user cannot change this.
        setSize(ScaleUtil.deriveSize(477), ScaleUtil.deriveSize(350));
        setDefaultLocation(frame);
        // Shown last, so the dialog is fully built, sized and placed before it appears.
        setVisible(true);

    }

    /**
     * Finds each column by the header name the model returns from getColumnName. Every column gets
     * a preferred width of 150 and a maximum of 200, both before scaling.
     */
    protected void setColumnWidths() {
        TableColumn tc = table.getColumn(BasketNeoHTBTableModel.SYMBOL_COLUMN_NAME);
        if (tc != null) {
            tc.setPreferredWidth(ScaleUtil.deriveSize(150));
            tc.setMaxWidth(ScaleUtil.deriveSize(200));
        }
        tc = table.getColumn(BasketNeoHTBTableModel.SHORT_LOCATE_COLUMN_NAME);
        if (tc != null) {
            tc.setPreferredWidth(ScaleUtil.deriveSize(150));
            tc.setMaxWidth(ScaleUtil.deriveSize(200));
        }
        tc = table.getColumn(BasketNeoHTBTableModel.APPROVAL_COLUMN_NAME);
        if (tc != null) {
            tc.setPreferredWidth(ScaleUtil.deriveSize(150));
            tc.setMaxWidth(ScaleUtil.deriveSize(200));
        }
    }

    /**
     * Over-riding just to add short location column update
     */
    @Override
    protected void updateTable() {
        // Writes the current default into every row through setValueAt, so each BasketHTBRow gets
        // setShortLocate and the table gets one cell-updated event per row (three rows give three
        // events). A null default is stored as an empty string by the model.
        String defaultLocation = getDefaultShortLocation();
        int size = model.getRowCount();
        for(int rowIndex=0; rowIndex<size; rowIndex++) {
            model.setValueAt(defaultLocation, rowIndex, BasketNeoHTBTableModel.SHORT_LOCATE_COLUMN_INDEX);
        }
    }

}
