/*
 * Shows a dialog that lists restricted basket orders and lets the user continue or cancel the
 * basket. The title, the two message lines and the button labels come from the basket string
 * bundle. The constructor builds the layout and shows the dialog as its last step. Either button
 * disposes it, and the caller then reads getOkButtonClicked.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketRestrictedRow;
import com.rentazo.fa.view.NDialog;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NBasketRestrictedDialog extends NDialog implements ActionListener {
    private static final String TITLE_STR = NBasketFrame.theStringBundle.getString("BRD_Title");
    private static final String MESSAGE_STR = NBasketFrame.theStringBundle.getString("BRD_Message");
    private static final String MESSAGE2_STR = NBasketFrame.theStringBundle.getString("BRD_Message2");
    private static final String CONTINUE_STR = NBasketFrame.theStringBundle.getString("BRD_Continue");
    private static final String CANCEL_BASKET_STR = NBasketFrame.theStringBundle.getString("BRD_CancelBasket");
    private final JLabel messageLabel;
    private final JLabel messageLabel2;
    private final JScrollPane scrollPane;
    /**
     * Becomes true only when the continue button fires; cancelling or closing the window leaves it
     * false.
     */
    private boolean okButtonClicked = false;
    private final JList list;
    public NBasketRestrictedDialog(Container frame, List<BasketRestrictedRow> invalidOrders) {
        super(frame, TITLE_STR, true);
        setResizable(true);
        getContentPane().setLayout(new BorderLayout());
        JPanel messagePanel = new JPanel(new BorderLayout());
        messageLabel = new JLabel(MESSAGE_STR);
        messageLabel.setPreferredSize(new Dimension(100, 30));
        messageLabel2 = new JLabel(MESSAGE2_STR);
        messageLabel2.setPreferredSize(new Dimension(100, 30));
        messagePanel.add(messageLabel, BorderLayout.NORTH);
        messagePanel.add(messageLabel2, BorderLayout.SOUTH);
        getContentPane().add(messagePanel, BorderLayout.NORTH);

        // The list holds the given rows in order. The default renderer shows each row's toString
        // text, and an empty list shows nothing.
        list = new JList(invalidOrders.toArray());
        scrollPane = new JScrollPane(list);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JButton changeButton = new JButton(CONTINUE_STR);
        JButton cancelButton = new JButton(CANCEL_BASKET_STR);
        changeButton.addActionListener(this);
        cancelButton.addActionListener(this);

        java.util.List<Component> buttonList = new ArrayList<>();
        buttonList.add(changeButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        setSize(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(205));
        setDefaultLocation(frame);
        setVisible(true);
    }

    /**
     * A button with no explicit action command reports its label. So only the button labelled
     * CONTINUE_STR sets the flag, and both buttons close the dialog.
     */
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();

        if (CONTINUE_STR.equals(command)) {
            okButtonClicked = true;
        }

        dispose();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }
}
