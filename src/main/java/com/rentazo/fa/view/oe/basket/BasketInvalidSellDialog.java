/*
 * Shows a modal table of sell orders that exceed the position and asks whether to change them to
 * shorts or cancel the basket. The constructor fills a BasketInvalidSellTableModel with the given
 * rows, puts a sorting column model over the table, fixes column widths, adds the two buttons and
 * then shows itself. Because the dialog is modal, setVisible blocks until a button disposes it, so
 * the caller reads getOkButtonClicked after the constructor returns.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketInvalidSellRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class BasketInvalidSellDialog extends NDialog implements ActionListener
{
    protected static final String TITLE_STR = "Sell Orders Exceed Position";

    protected static final String MESSAGE_STR = "The following SELL orders exceed the Company Position:";

    protected static final String CHANGE_TO_SHORTS_STR = theStringBundle.getString("BISD_ChangeToShorts");

    protected static final String CANCEL_BASKET_STR = theStringBundle.getString("BISD_CancelBasket");

    /**
     * True only after the change-to-shorts button is pressed; the cancel button leaves it false.
     */
    protected boolean okButtonClicked = false;

    protected final NTable table;

    protected final BasketInvalidSellTableModel model;

    protected final SortTableColumnModel columnModel;

    protected final JLabel messageLabel;

    protected final JScrollPane scrollPane;

    public BasketInvalidSellDialog(Container frame, List<BasketInvalidSellRow> invalidSells)
    {
        super(frame, TITLE_STR, true);
        setResizable(true);
        getContentPane().setLayout(new BorderLayout());
        this.messageLabel = new JLabel(MESSAGE_STR);
        messageLabel.setPreferredSize(new Dimension(100, 30));
        getContentPane().add(messageLabel, BorderLayout.NORTH);
        this.model = new BasketInvalidSellTableModel();
        for (BasketInvalidSellRow row : invalidSells)
            model.addRow(row);
        this.table = new NTable(model);
        // Columns are built from the model once into the sorting column model; auto-creation is
        // switched on only afterwards, so later model structure changes rebuild them.
        this.columnModel = new SortTableColumnModel(table);
        this.table.setColumnModel(columnModel);
        this.table.createDefaultColumnsFromModel();
        this.table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        // Must follow column creation, since setColumnWidths finds the columns by their header
        // text.
        setColumnWidths();
        this.scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        JButton changeButton = new JButton(CHANGE_TO_SHORTS_STR);
        JButton cancelButton = new JButton(CANCEL_BASKET_STR);
        changeButton.addActionListener(this);
        cancelButton.addActionListener(this);
        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(changeButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(360, 205);
        setDefaultLocation(frame);
        // Blocks here until actionPerformed disposes the dialog, because the dialog is modal.
        setVisible(true);
    }

    /**
     * Sizes the symbol, position and quantity columns to a preferred 110 and maximum 150 pixels,
     * and leaves Continue and Info at their default widths. The quantity lookup uses the header
     * "Total SELL Quantity", which matches the model's quantity header while the model keeps its
     * initial side.
     */
    protected void setColumnWidths()
    {
        TableColumn tc = table.getColumn(BasketInvalidSellTableModel.SYMBOL_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(110);
            tc.setMaxWidth(150);
        }
        tc = table.getColumn(BasketInvalidSellTableModel.POSITION_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(110);
            tc.setMaxWidth(150);
        }
        tc = table.getColumn(BasketInvalidSellTableModel.QUANTITY_COLUMN_NAME_SHORT);
        if (tc != null)
        {
            tc.setPreferredWidth(110);
            tc.setMaxWidth(150);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        // A JButton's action command defaults to its label, so comparing against the label
        // identifies the button. Every button closes the dialog, and only the change-to-shorts
        // button confirms.
        String command = ae.getActionCommand();
        if (CHANGE_TO_SHORTS_STR.equals(command))
            this.okButtonClicked = true;
        dispose();
    }

    public boolean getOkButtonClicked()
    {
        return this.okButtonClicked;
    }
}
