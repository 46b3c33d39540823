/*
 * Confirmation dialog whose button row depends on constructor flags and brand. The constructor
 * ends by showing the dialog, and each button press records one of the int codes and disposes the
 * dialog. Callers read the choice with getUserSelection. Button labels double as action commands,
 * so actionPerformed maps the label strings back to codes.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class VerifyCompanyPositionDialog extends NDialog implements ActionListener {

    protected static ResourceHandler resourceHandler =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.oe.OEViewBasicBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static String VERIFY_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirmation");
    protected static final String NO_STRING = "No";
    public static final String SHORT_STRING = "Short";
    protected static final String CONTINUE_STRING = "Continue";
    protected static final String BUY_COVER_STRING = "Buy Cover";
    protected static final String LONG_STRING = "Long";
    public static final String BUY_STRING = "Buy";
    public static final String SELL_STRING = "Sell";
    public static final String SPLIT_STRING = "Split";
    public static final String CANCEL_PAUSED_STRING = "Cancel Paused Order";
    public static final String CHANGE_PAUSED_STRING = "Change Paused Order";
    public static final String CLOSE_STRING = "Close";
    
    
    public static final int NO = 0;
    public static final int SHORT = 2;
    public static final int COVER = 3;
    public static final int CONTINUE = 4;
    public static final int BUY = 5;
    public static final int SELL = 6;
    public static final int SPLIT = 7;
    public static final int CHANGE_PAUSED = 8;
    public static final int CANCEL_PAUSED = 9;
    
    /**
     * Starts as NO, which is also the result when no button action has fired.
     */
    protected int userSelection = NO;

    public VerifyCompanyPositionDialog(Container parent, JPanel message, boolean canShort, int tradeType, boolean isPausedOrder, boolean canSplit, String buttonText) {
        super(parent, VERIFY_TITLE, true);
        setResizable(false);
        JButton noButton = new JButton(NO_STRING);
        noButton.addActionListener(this);
        // The trade button gets text and a listener only when buttonText is non-null. Its text is
        // also its action command, so text other than the listed strings leaves userSelection
        // unchanged when pressed.
        JButton tradeButton = new JButton();
        if (buttonText != null) {
            tradeButton.setText(buttonText);
            tradeButton.addActionListener(this);
        }

        JButton continueButton = new JButton(CONTINUE_STRING);
        continueButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        List<Component> buttonList = new ArrayList<Component>();
        // Order is: the trade button if it has text, then Continue unless the brand is SAC, then
        // No. SAC paused orders add Change and Cancel buttons and relabel No as Close, which
        // actionPerformed also maps to NO. For example, SAC, paused, with "Sell" gives: Sell,
        // Close, Change Paused Order, Cancel Paused Order.
        if (!tradeButton.getText().isEmpty()) {
            buttonList.add(tradeButton);
        }
        if (!CompanyBrand.isSAC()) {
            buttonList.add(continueButton);
        }
        buttonList.add(noButton);
        
        if (CompanyBrand.isSAC() && isPausedOrder) {
            JButton changePausedOrderButton = new JButton(CHANGE_PAUSED_STRING);
            changePausedOrderButton.addActionListener(this);
            buttonList.add(changePausedOrderButton);
            
            JButton cancelPausedOrderButton = new JButton(CANCEL_PAUSED_STRING);
            cancelPausedOrderButton.addActionListener(this);
            buttonList.add(cancelPausedOrderButton);
            noButton.setText(CLOSE_STRING);
        }

        JPanel buttonPanel = createButtonPanel(buttonList, true, 1);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(message, BorderLayout.CENTER);

        pack();
        setDefaultLocation(parent);
        noButton.requestFocus();
        // When shorting is not allowed, the trade button is hidden and disabled and No fills both
        // keyboard-action slots. Otherwise the trade button takes focus, overriding the earlier
        // focus request on No.
        if (!canShort) {
            tradeButton.setVisible(false);
            tradeButton.setEnabled(false);
            installKeyboardActions(noButton, noButton);
        } else {
            installKeyboardActions(tradeButton, noButton);
            tradeButton.requestFocus();
        }
        // Shown only after packing, placement and focus setup, so the dialog appears fully laid
        // out.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A command that matches none of these strings keeps the previous selection, but the
        // dialog is disposed on every action.
        String command = e.getActionCommand();
        if (NO_STRING.equals(command)) {
            userSelection = NO;
        } else if (SHORT_STRING.equals(command)) {
            userSelection = SHORT;
        } else if (BUY_COVER_STRING.equals(command)) {
            userSelection = COVER;
        } else if (BUY_STRING.equals(command)) {
            userSelection = BUY;
        } else if (SELL_STRING.equals(command)) {
            userSelection = SELL;
        } else if (CONTINUE_STRING.equals(command)) {
            userSelection = CONTINUE;
        } else if (SPLIT_STRING.equals(command)) {
            userSelection = SPLIT;
        } else if (CHANGE_PAUSED_STRING.equals(command)) {
            userSelection = CHANGE_PAUSED;
        } else if (CANCEL_PAUSED_STRING.equals(command)) {
            userSelection = CANCEL_PAUSED;
        } else if (CLOSE_STRING.equals(command)) {
            userSelection = NO;
        }
        dispose();
    }

    public int getUserSelection() {
        return userSelection;
    }
}
