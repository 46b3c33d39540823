/*
 * Builds and shows the hard-to-borrow dialog for a basket: two explanatory messages, the inherited
 * short-locate panel, an editable table of the given BasketHTBRow entries, a third message, and
 * send and cancel buttons. Rows are copied into an NBasketNeoHTBTableModel. Its short-locate
 * column is edited through a combo box of locations, and its approval column through
 * NBasketTableCellEditor. Panel changes go to DefaultShortLocationChangedListener and model edits
 * go to BasketHTBTableModelListener, while updateTable pushes the inherited default location into
 * every row. The constructor lays everything out and only then makes the dialog visible.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.editor.NBasketTableCellEditor;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A dialog for displaying a list of the "hard to borrows"
 */
public class NBasketNeoHTBDialog extends NBasketHTBDialog {

    private static final String TITLE_STR = NBasketFrame.theStringBundle.getString("BHTBD_Title");
    private static final String MESSAGE1_STR = NBasketFrame.theStringBundle.getString("BHTBD_Message1");
    private static final String MESSAGE2_STR = NBasketFrame.theStringBundle.getString("BHTBD_Message2");
    private static final String MESSAGE3_STR = NBasketFrame.theStringBundle.getString("BHTBD_Message3");

    
    private final NTable table;
    private final NBasketNeoHTBTableModel model;
    private final JScrollPane scrollPane;

    // Cell Editors
    private final TableColumn shortLocateColumn;
    private final SortTableColumnModel columnModel;
    
    public NBasketNeoHTBDialog(Container parent,
            List<BasketHTBRow> htbList) {
        super(parent, TITLE_STR, htbList);

        setResizable(false);

        // create the basket dialog
        BoxLayout boxLayout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
        // A vertical BoxLayout stacks each section top to bottom in the order it is added below.
        getContentPane().setLayout(boxLayout);

        JPanel messagePanel = new JPanel();
        BoxLayout messageLayout = new BoxLayout(messagePanel, BoxLayout.Y_AXIS);
        messagePanel.setLayout(messageLayout);

        JTextArea textArea1 = new JTextArea(MESSAGE1_STR);
        JTextArea textArea2 = new JTextArea(MESSAGE2_STR);

        Font font = LAFSettings.getDialogFont();
        textArea1.setFont(font);
        textArea2.setFont(font);

        NSwingUtils.setOpaque(textArea1, false);
        NSwingUtils.setOpaque(textArea2, false);

        textArea1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        textArea2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Disabled, non-editable text areas act as wrapping labels. Setting the disabled text
        // color to the label color stops them from rendering greyed out.
        textArea1.setEditable(false);
        textArea1.setEnabled(false);
        textArea1.setDisabledTextColor(LAFSettings.getLabelFgColor());

        textArea2.setEditable(false);
        textArea2.setEnabled(false);
        textArea2.setDisabledTextColor(LAFSettings.getLabelFgColor());
        
        messagePanel.add(textArea1);
        messagePanel.add(Box.createVerticalStrut(5));
        messagePanel.add(textArea2);

        NPanel.addCentered(messagePanel, getContentPane());

        getContentPane().add(Box.createVerticalStrut(5));

        // set the default short locates
        String defaultLocation = getShortDefaultLocation();
        if (defaultLocation != null)
            shortLocatePanel.setShortLocation(defaultLocation);

        NPanel.addCentered(shortLocatePanel, getContentPane());

        // add an action listener to the short locate panel
        shortLocatePanel
                .addActionListener(new DefaultShortLocationChangedListener());

        getContentPane().add(Box.createVerticalStrut(10));

        // create the table model
        model = new NBasketNeoHTBTableModel();
        // Each row goes through addRow, which fires a data-changed event before any table exists
        // to receive it.
        for (BasketHTBRow row : htbList)
            model.addRow(row);

        // create our table
        table = new NTable(model);
        columnModel = new SortTableColumnModel(table);
        table.setColumnModel(columnModel);
        // Columns are created after the sort column model is installed, so they land in that
        // model. The getColumn lookups below rely on these columns already existing.
        table.createDefaultColumnsFromModel();
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        // With auto resize off, columns keep the widths set in setColumnWidths, and the scroll
        // pane scrolls sideways if the columns are wider than the dialog.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setFont(font);
        NSwingUtils.initRowHeight(table, font);

        // adjust column widths
        setColumnWidths();

        // create the combo boxes
        JComboBox shortLocateCombo = new JComboBox(OEShortLocationsData
                .getLocationsWithBlank());

        shortLocateColumn = table.getColumnModel().getColumn(
                NBasketNeoHTBTableModel.SHORT_LOCATE_COLUMN_INDEX);
        TableColumn approvalColumn = table.getColumnModel().getColumn(
                NBasketNeoHTBTableModel.APPROVAL_COLUMN_INDEX);
        // The short-locate column is edited with a combo box filled from
        // OEShortLocationsData.getLocationsWithBlank(), and the approval column with
        // NBasketTableCellEditor. The renderer tooltips tell users whether a single click or a
        // double click starts each edit.
        shortLocateColumn.setCellEditor(new NBasketShortLocateEditor(
                shortLocateCombo));
        approvalColumn.setCellEditor(new NBasketTableCellEditor());

        DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer();
        DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer();
        renderer1.setToolTipText("Click to edit");
        renderer2.setToolTipText("Double-click to edit");
        shortLocateColumn.setCellRenderer(renderer1);
        approvalColumn.setCellRenderer(renderer2);

        // Registered after all rows were added, so this listener sees only later edits, including
        // those written by updateTable.
        model.addTableModelListener(new BasketHTBTableModelListener());

        // add our table to the dialog
        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane);

        getContentPane().add(Box.createVerticalStrut(5));

        JPanel messagePanel2 = new JPanel();
        BoxLayout messageLayout2 = new BoxLayout(messagePanel2,
                BoxLayout.Y_AXIS);
        messagePanel2.setLayout(messageLayout2);

        JTextArea textArea3 = new JTextArea(
                MESSAGE3_STR);
        textArea3.setFont(font);
        textArea3.setOpaque(false);

        messagePanel2.add(textArea3);
        NPanel.addCentered(messagePanel2, getContentPane());

        getContentPane().add(Box.createVerticalStrut(5));

        sendButton = new JButton(SEND_BASKET_STR);
        // Send starts disabled. Both buttons report to this dialog's own actionPerformed.
        sendButton.setEnabled(false);
        cancelButton = new JButton(CANCEL_BASKET_STR);

        // register as listeners for the buttons
        sendButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(sendButton);
        buttonList.add(cancelButton);
        final JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel);

        // set component sizes and such
        View.changeFontStatic(getContentPane(), font);

        setSize(ScaleUtil.deriveSize(477), ScaleUtil.deriveSize(350));
        setDefaultLocation(parent);
        // Shown only after the size and location are set, so the dialog appears fully built.
        setVisible(true);
    }

    /**
     * Sets the column widths.
     */
    private void setColumnWidths() {
        NSwingUtils.setColumnPreferredWidth(table,
                NBasketNeoHTBTableModel.SYMBOL_COLUMN_INDEX, 150, 200);
        NSwingUtils.setColumnPreferredWidth(table,
                NBasketNeoHTBTableModel.SHORT_LOCATE_COLUMN_INDEX, 150, 200);
        NSwingUtils.setColumnPreferredWidth(table,
                NBasketNeoHTBTableModel.APPROVAL_COLUMN_INDEX, 150, 200);
    }

    /**
     * Update the table after a change in default quantities and short locate
     */
    protected void updateTable() {
        // Reads the inherited getDefaultShortLocation, not getShortDefaultLocation. A null result
        // is stored as an empty string by the model's setValueAt.
        String defaultLocation = getDefaultShortLocation();
        // Column 1 is the short-locate column. Each write fires a cell update that reaches
        // BasketHTBTableModelListener.
        for (int i = 0, size = model.getRowCount(); i < size; ++i)
            model.setValueAt(defaultLocation, i, 1);
    }

    // This dialog has no default short location
    private String getShortDefaultLocation() {
    	// Always null, so the constructor never calls setShortLocation on the panel.
    	return null;
    }
   
}
