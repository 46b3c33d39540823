/*
 * Serves one order side at a time. It shows the offending orders in a read-only table and picks
 * its message and change-button text by that side. Change, continue and exclude each alter the
 * rows or the confirm panel's validated flags, then hide the console and pass every order not yet
 * checked back to the validate action's confirmOrders on a later event. Close only hides it. The
 * button panel is built here and handed out through getButtonPanel.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.ValidateOrdersAction;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the orders whose side does not fit the position: sells (side 2) or buys (1) beyond it,
 * sell shorts (3) against a long position and buy covers (99) without a short one. The orders can
 * be changed to the fitting side, excluded, or sent as they are when every one of them may
 * override the position; each choice hides the console and runs the validation again.
 */
public class SShortOrBCoverErrorConsole extends ErrorConsole {
    private static final ResourceHandler stringBundle = Resource.getResource(IdeaLinkBundle.class);
    private static final ResourceHandler viewBundle = TradeManagerView.TM_STRINGS;
    private static final String EXCLUDE = viewBundle.getResourceString("tm.console.exclude");
    private static final String CLOSE = viewBundle.getResourceString("tm.console.close");
    private static final String CONTINUE = viewBundle.getResourceString("tm.console.continue");
    private static final String NOT_IN_PORTFOLIO = "Not in portfolio";
    private static final String REVERSES_POSITION = "Reverses position";
    private static final String[] COLUMNS = {"Symbol", "Side", "Quantity", "Position", "Account", "Note"};

    private final ValidateOrdersAction action;
    /**
     * Every order of the confirmation; after a choice, the unchecked ones are validated again.
     */
    private final List<OrderConfirmRow> orders;
    /**
     * Only the orders listed in the table. The choices act on these alone, and dispose empties
     * this list, which is the caller's own.
     */
    private final List<OrderConfirmRow> invalidOrders;
    /**
     * Side of every listed order, in the codes of the class comment; any code other than 1, 3 and
     * 99 is handled as a sell.
     */
    private final int side;
    private final JButton changeButton;
    private final JButton continueButton = new JButton(CONTINUE);
    private final JButton excludeButton = new JButton(EXCLUDE);
    private final JButton closeButton = new JButton(CLOSE);
    private final JPanel buttonPanel;

    public SShortOrBCoverErrorConsole(ValidateOrdersAction action, List<OrderConfirmRow> orders,
            List<OrderConfirmRow> invalidOrders, int side, boolean isChangingOrder) {
        this.action = action;
        this.orders = orders;
        this.invalidOrders = invalidOrders;
        this.side = side;
        setLayout(new BorderLayout());

        JLabel label = new JLabel(stringBundle.getString(getMessageKey(side, isChangingOrder)));
        label.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        add(label, BorderLayout.NORTH);

        JTable table = new JTable(createTableModel());
        table.setName("table.position.violations");
        table.setColumnSelectionAllowed(false);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEtchedBorder());
        // The header is added by hand because the table is not inside a scroll pane.
        tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        add(tablePanel, BorderLayout.CENTER);
        add(Box.createHorizontalStrut(5), BorderLayout.WEST);
        add(Box.createHorizontalStrut(5), BorderLayout.EAST);
        setBorder(BorderFactory.createEmptyBorder(3, 0, 5, 0));

        changeButton = new JButton(stringBundle.getString(getChangeKey(side)));
        List<JButton> buttons = new ArrayList<JButton>();
        // The side of an order already working is not changed.
        if (!isChangingOrder) {
            buttons.add(changeButton);
        }
        buttons.add(continueButton);
        buttons.add(excludeButton);
        buttons.add(closeButton);
        for (JButton button : buttons) {
            // The console itself handles every button; actionPerformed tells them apart by source.
            button.addActionListener(this);
        }
        // Continue needs every listed order to allow a position override; an empty list allows it.
        continueButton.setEnabled(canOverrideAll());
        // Built once here and returned as is by getButtonPanel.
        buttonPanel = NDialog.createButtonPanel(buttons);
    }

    private static String getMessageKey(int side, boolean isChangingOrder) {
        // For an order being changed, only the direction matters: buys and buy covers get the
        // cover message, while sells and sell shorts get the short message.
        boolean buySide = side == 1 || side == 99;
        if (isChangingOrder) {
            return buySide ? "BISD_Change_Cover_Message" : "BISD_Change_Short_Message";
        }
        switch (side) {
            case 1:
                return "BISD_Buy_Message";
            case 3:
                return "BISD_Short_Message";
            case 99:
                return "BISD_Cover_Message";
            default:
                return "BISD_Sell_Message";
        }
    }

    private static String getChangeKey(int side) {
        // Each side is offered its counterpart: buys go to covers, shorts to sells, covers to buys
        // and, by default, sells to shorts.
        switch (side) {
            case 1:
                return "BISD_ChangeToCovers";
            case 3:
                return "BISD_ChangeToSells";
            case 99:
                return "BISD_ChangeToBuys";
            default:
                return "BISD_ChangeToShorts";
        }
    }

    private DefaultTableModel createTableModel() {
        NumberFormat format = NumberFormat.getIntegerInstance();
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (OrderConfirmRow order : invalidOrders) {
            // "Not in portfolio" takes precedence over "Reverses position"; an order with neither
            // has an empty note.
            String note = order.isSecurityNotInPortfolio() ? NOT_IN_PORTFOLIO
                    : (order.isReversePosition() ? REVERSES_POSITION : "");
            String account = order.getAccountMessage() == null ? "" : order.getAccountMessage().getDisplayName();
            // Quantity and position use the default locale's integer format, so 1500 may show as
            // 1,500.
            model.addRow(new Object[] {order.getSymbol(), OEFieldTradeType.getDisplayString(false, false, order.getSide()),
                    format.format(order.getQuantity()), format.format(order.getPosition()), account, note});
        }
        return model;
    }

    private boolean canOverrideAll() {
        for (OrderConfirmRow order : invalidOrders) {
            if (!order.isCanOverridePositionCrossover()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives each listed order the side that fits its position, and marks it handled.
     */
    private void changeSides() {
        for (OrderConfirmRow order : invalidOrders) {
            switch (side) {
                case 1:
                    order.setSideToBuyCover();
                    break;
                case 3:
                    order.setSideToSell();
                    break;
                case 99:
                    order.setSideToBuy();
                    break;
                default:
                    // Sells, and any other code, become sell shorts through the plain side setter.
                    order.setSide(3);
                    break;
            }
            order.setOrderHandled(true);
        }
    }

    /**
     * Lets the listed side pass the next validation as it is.
     */
    private void markValidated() {
        OrderConfirmPanel panel = action.getConfirmPanel();
        switch (side) {
            case 1:
                panel.setBuysValidated(true);
                break;
            case 3:
                panel.setSellShortsValidated(true);
                break;
            case 99:
                panel.setBuyCoversValidated(true);
                break;
            default:
                panel.setSellsValidated(true);
                break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Close, or any other source, hides the console without revalidating.
        boolean revalidate = true;
        // The change button reaches this only when the console was built for a new order, since it
        // is never added to the panel otherwise.
        if (source == changeButton) {
            changeSides();
        } else if (source == continueButton) {
            markValidated();
        } else if (source == excludeButton) {
            for (OrderConfirmRow order : invalidOrders) {
                // Checking an order excludes it: the remaining list below keeps only unchecked
                // orders.
                order.setChecked(true, true);
            }
        } else {
            revalidate = false;
        }
        setVisible(false);
        if (revalidate) {
            // Runs after the console is hidden, so a following console can take its place.
            final List<OrderConfirmRow> remaining = new ArrayList<OrderConfirmRow>();
            // Built from all orders, not just the listed ones, so orders excluded earlier stay out
            // as well.
            for (OrderConfirmRow order : orders) {
                if (!order.isChecked()) {
                    remaining.add(order);
                }
            }
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // The list is fixed now; the call itself waits until the current event is
                    // done.
                    action.confirmOrders(remaining);
                }
            });
        }
    }

    @Override
    public JPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Drops the listed rows; the confirm panel keeps the orders themselves.
     */
    @Override
    public void dispose() {
        // This list is the constructor's argument, not a copy, so the caller's list is emptied as
        // well.
        invalidOrders.clear();
    }
}
