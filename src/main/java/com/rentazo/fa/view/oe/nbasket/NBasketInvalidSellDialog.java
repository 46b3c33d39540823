/*
 * Builds a dialog that lists the given invalid sell rows in a sortable table, with a
 * change-to-shorts button and a cancel button. The constructor builds the whole interface and
 * calls setVisible last, so for a modal dialog it only returns after a button closes it. The
 * caller then reads getOkButtonClicked to learn the choice.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketInvalidSellRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.util.ScaleUtil;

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

/**
 * Display a dialog listing basket SELL orders that exceed the position for their symbol.
 * The user can change them to short sells or cancel the entire basket.
 */
public class NBasketInvalidSellDialog
        extends NDialog
        implements ActionListener
{
    private static final long serialVersionUID = 1L;

    private static final String TITLE_STR = "Sell Orders Exceed Position";
    private static final String MESSAGE_STR = "<html>&nbsp;&nbsp;&nbsp;The following SELL orders exceed the Company Position:</html>";
    /**
     * A JButton's default action command is its label, so actionPerformed tells the buttons apart
     * by these strings; the two labels must differ.
     */
    private static final String CHANGE_TO_SHORTS_STR = NBasketFrame.theStringBundle.getString("BISD_ChangeToShorts");
    private static final String CANCEL_BASKET_STR = NBasketFrame.theStringBundle.getString("BISD_CancelBasket");

    /**
     * Stays false unless the change-to-shorts button was pressed, so closing the window any other
     * way counts as a cancel.
     */
    private boolean okButtonClicked = false;

    private final NTable table;
    private final NBasketInvalidSellTableModel model;
    private final SortTableColumnModel columnModel;
    private final JLabel messageLabel;
    private final JScrollPane scrollPane;

    /**
     * Create the dialog with a table of the given invalid sell rows and display it modally.
     */
    public NBasketInvalidSellDialog(Container frame, List<BasketInvalidSellRow> invalidSells)
    {
        super(frame, TITLE_STR, true);

        setResizable(true);

        this.getContentPane().setLayout(new BorderLayout());

        this.messageLabel = new JLabel(MESSAGE_STR);
        // Only the height of 30 matters here, because BorderLayout.NORTH stretches the label to
        // the full width.
        this.messageLabel.setPreferredSize(new Dimension(100, 30));
        this.getContentPane().add(this.messageLabel, BorderLayout.NORTH);

        // Fill the table model with the invalid sell rows:
        this.model = new NBasketInvalidSellTableModel();

        for (BasketInvalidSellRow row : invalidSells) {
            this.model.addRow(row);
        }

        this.table = new NTable(this.model);
        // The sortable column model must be installed before createDefaultColumnsFromModel, so
        // that the columns are built inside it rather than in the default model.
        this.columnModel = new SortTableColumnModel(this.table);
        this.table.setColumnModel(this.columnModel);
        this.table.createDefaultColumnsFromModel();
        this.table.setAutoCreateColumnsFromModel(true);
        this.table.setColumnSelectionAllowed(false);
        // With auto-resize off, the widths set in setColumnWidths are kept, and the scroll pane
        // scrolls sideways when the columns are wider than the view.
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.table.setShowGrid(false);
        this.table.setIntercellSpacing(new Dimension(0, 0));

        setColumnWidths();

        this.scrollPane = new JScrollPane(this.table);
        this.getContentPane().add(this.scrollPane, BorderLayout.CENTER);

        JButton changeButton = new JButton(CHANGE_TO_SHORTS_STR);
        JButton cancelButton = new JButton(CANCEL_BASKET_STR);

        // initialize action handlers for the two buttons...
        changeButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<>();
        buttonList.add(changeButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // The base size of 600 by 205 is scaled by ScaleUtil, so the dialog grows on scaled
        // displays.
        setSize(ScaleUtil.deriveSize(600), ScaleUtil.deriveSize(205));
        setDefaultLocation(frame);
        setVisible(true);
    }

    private void setColumnWidths()
    {
        NSwingUtils.setColumnPreferredWidth(this.table, 0, 110, 150);
        NSwingUtils.setColumnPreferredWidth(this.table, 1, 110, 150);
        NSwingUtils.setColumnPreferredWidth(this.table, 2, 110, 150);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();

        // Any other button leaves okButtonClicked false.
        if (CHANGE_TO_SHORTS_STR.equals(command)) {
            this.okButtonClicked = true;
        }

        // Both buttons close the dialog; only the flag set above records which one was pressed.
        dispose();
    }

    public boolean getOkButtonClicked()
    {
        return this.okButtonClicked;
    }
}
