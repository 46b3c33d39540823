/*
 * Builds a dialog that lists two sets of rows in a two-column table of symbol and short locate,
 * above a send and a cancel button. Sections stack top to bottom with struts between them: message
 * text, the short-location panel, the table, then the buttons. Edits to a row's short locate go
 * through the table model, whose change events reach the BasketHTBTableModelListener registered
 * here. updateTable copies the panel's default location into every row at once.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;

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
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class BasketSacHTBDialog extends BasketHTBDialog {

    protected final static String TITLE_STR = theStringBundle.getString("BSHTBD_Title");
    protected final static String MESSAGE1_STR = theStringBundle.getString("BSHTBD_Message1");
    protected final static String MESSAGE2_STR = theStringBundle.getString("BSHTBD_Message2");
    protected final static String VERIFY_MESSAGE_STRING = theStringBundle.getString("HTBCD_ETBPrompt");

    protected final NTable table;
    protected final BasketSacHTBTableModel model;
    protected final JScrollPane scrollPane;
    protected final List<BasketHTBRow> etbList;
    protected final TableColumn shortLocateColumn;
    protected final SortTableColumnModel columnModel;

    public BasketSacHTBDialog(Container frame, List<BasketHTBRow> htbList, List<BasketHTBRow> etbList, boolean isVerifyDialog) {
        super(frame, TITLE_STR, htbList);
        this.etbList = etbList;

        setResizable(false);

        BoxLayout boxLayout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
        getContentPane().setLayout(boxLayout);

        JPanel messagePanel = new JPanel();
        BoxLayout messageLayout = new BoxLayout(messagePanel, BoxLayout.Y_AXIS);
        messagePanel.setLayout(messageLayout);

        JTextArea textArea1 = new JTextArea(MESSAGE1_STR);
        JTextArea textArea2 = new JTextArea(MESSAGE2_STR);
        // In verify mode the first text area shows the verify prompt instead, and the second is
        // blanked while the layout stays the same.
        if (isVerifyDialog) {
            textArea1.setText(VERIFY_MESSAGE_STRING);
            textArea2.setText("");
        }

        textArea1.setOpaque(false);
        textArea2.setOpaque(false);

        // Non-editable and disabled so the areas act like labels. Disabled text is normally drawn
        // greyed, so the disabled colour is set to the look and feel's label foreground.
        textArea1.setEditable(false);
        textArea1.setEnabled(false);
        textArea1.setDisabledTextColor((Color) UIManager.getDefaults().get("Label.foreground"));

        textArea2.setEditable(false);
        textArea2.setEnabled(false);
        textArea2.setDisabledTextColor((Color) UIManager.getDefaults().get("Label.foreground"));

        Font font = getFont();
        textArea1.setFont(font);
        textArea2.setFont(font);

        messagePanel.add(textArea1);
        messagePanel.add(Box.createVerticalStrut(5));
        messagePanel.add(textArea2);
        NPanel.addCentered(messagePanel, getContentPane());

        getContentPane().add(Box.createVerticalStrut(5));

        String defaultLocation = null;
        if (defaultLocation != null)
            shortLocatePanel.setShortLocation(defaultLocation);
        NPanel.addCentered(shortLocatePanel, getContentPane());
        shortLocatePanel.addActionListener(new DefaultShortLocationChangedListener());

        getContentPane().add(Box.createVerticalStrut(10));

        model = new BasketSacHTBTableModel();
        // Null lists are skipped. Rows from htbList come first, then etbList, and each addRow
        // fires a full data-changed event.
        if (htbList != null)
            for (BasketHTBRow row : htbList) {
                model.addRow(row);
            }
        if (etbList != null)
            for (BasketHTBRow row : etbList) {
                model.addRow(row);
            }

        table = new NTable(model);
        // The sorting column model must be installed before createDefaultColumnsFromModel so that
        // the columns are built into it.
        columnModel = new SortTableColumnModel(table);
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        table.setBackground(Color.white);
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        // With auto-resize off, columns keep the widths set in setColumnWidths, and the scroll
        // pane scrolls sideways if they exceed the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(true);
        table.setIntercellSpacing(new Dimension(0, 0));
        setColumnWidths();

        JComboBox shortLocateCombo = new JComboBox(OEShortLocationsData.getLocationsWithBlank());
        shortLocateCombo.setEditable(true);
        AutoCompleteDecorator.decorate(shortLocateCombo);
        // Index 1 in the freshly built column model is the short locate column, matching
        // SHORT_LOCATE_COLUMN_INDEX in the model. Its editor is an editable, autocompleting combo,
        // so a typed location not in the list is still accepted as text. A committed edit arrives
        // in the model's setValueAt.
        shortLocateColumn = table.getColumnModel().getColumn(1);
        shortLocateColumn.setCellEditor(new DefaultCellEditor(shortLocateCombo));
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText("Click to edit");
        shortLocateColumn.setCellRenderer(renderer);

        // this catches changes in the short locate column
        model.addTableModelListener(new BasketHTBTableModelListener());

        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane);

        getContentPane().add(Box.createVerticalStrut(5));

        sendButton = new JButton(SEND_BASKET_STR);
        JButton cancelButton = new JButton(CANCEL_BASKET_STR);
        sendButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(sendButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel);

        // setup size etc.
        setSize(350, 305);
        setDefaultLocation(frame);

        adjustOKButton();

        setVisible(true);

    }


    /**
     * Columns are found by identifier, which defaults to the model's column names. Each gets a 160
     * pixel preferred and 200 pixel maximum width, so the two preferred widths total 320 within
     * the 350 pixel dialog.
     */
    protected void setColumnWidths() {

        TableColumn tc = table.getColumn(BasketSacHTBTableModel.SYMBOL_COLUMN_NAME);
        if (tc != null) {
            tc.setPreferredWidth(160);
            tc.setMaxWidth(200);
        }

        tc = table.getColumn(BasketSacHTBTableModel.SHORT_LOCATE_COLUMN_NAME);
        if (tc != null) {

            tc.setPreferredWidth(160);
            tc.setMaxWidth(200);
        }

    }

    /**
     * Overwrites every row's short locate with getDefaultShortLocation(), firing one cell-updated
     * event per row, and each event reaches the model listener. When rows are present, a null
     * default makes the model's setValueAt throw NullPointerException from toString.
     */
    protected void updateTable() {
        String defaultLocation = getDefaultShortLocation();

        int size = model.getRowCount();

        for (int rowIndex = 0; rowIndex < size; rowIndex++) {

            model.setValueAt(defaultLocation, rowIndex, BasketSacHTBTableModel.SHORT_LOCATE_COLUMN_INDEX);

        }

    }
}
