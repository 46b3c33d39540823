/*
 * Shows a dialog with one coloured button per order side: Buy and Sell for any symbol, plus Buy
 * Cover and Sell Short when SymbolData reports a stock. It records which side was pressed. The
 * constructor lays out the panels, packs, positions and shows the dialog. Every button routes to
 * actionPerformed, which stores the pressed button's PMS side and disposes the dialog.
 * getSelectedSide then yields PMS_SIDE_NONE unless a side button closed the dialog, and an
 * AtomicBoolean makes disposal happen once.
 */
package com.rentazo.fa.view.pms.complianceorderplugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Prompts for the order side of interest for a compliance check.
 */
public class PMSPluginSelectSideDialog extends NDialog implements ActionListener {
    private static final String TITLE = "Check Compliance";

    private static final String PROMPT = "Select the Order Side for the Compliance Check";

    private JButton okButton;
    /**
     * Set true only by a side button carrying a non-NONE side; OK and Cancel both leave it false.
     */
    private boolean okButtonClicked = false;

    /**
     * The raw PMS side of the last side button pressed; getSelectedSide exposes it only when
     * okButtonClicked is true.
     */
    private int selectedSide = PMSPluginConstants.PMS_SIDE_NONE;
    /**
     * Flipped by the first dispose call, so a second dispose and any action event arriving after
     * closing both become no-ops.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * Each button carries its own PMS side, so one shared listener can read the side from the
     * event source.
     */
    private class TradeTypeButton extends NColoredButton {
        private final int tradeType;
        private final int pmsSide;

        public TradeTypeButton(String tradeTypeString, int tradeType, int pmsSide) {
            super(tradeTypeString);
            setPaintDisabledGray(true);

            this.tradeType = tradeType;
            this.pmsSide = pmsSide;
        }

        public int getTradeType() {
            return tradeType;
        }

        public int getPmsSide() {
            return pmsSide;
        }
    }

    /**
     * The trade type values 1, 2, 3 and 99 equal the internal ids of PMSSide BUY, SELL, SSHORT and
     * BCOVER. These field initializers run before the constructor body, so initMainPanel can style
     * the buttons.
     */
    private TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, 1,
            PMSPluginConstants.PMS_SIDE_BUY);
    private TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, 2,
            PMSPluginConstants.PMS_SIDE_SELL);
    private TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, 3,
            PMSPluginConstants.PMS_SIDE_SSHORT);
    private TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, 99,
            PMSPluginConstants.PMS_SIDE_BCOVER);


    public PMSPluginSelectSideDialog(View parentFrame, SymbolData data) {
        super(parentFrame, TITLE, true);

        JPanel mainPanel = initMainPanel(data);
        JPanel buttonBar = initButtonPanel();
        // Must follow initButtonPanel, which creates okButton; this leaves only the side buttons
        // and Cancel visible.
        okButton.setVisible(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);

        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

        // Closing from the window frame disposes without reaching actionPerformed, so
        // getSelectedSide then returns NONE.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        setResizable(true);
        // Packing before setDefaultLocation gives the dialog its final size before it is
        // positioned.
        pack();

        setDefaultLocation(parent);
        setVisible(true);
    }

    /**
     * compareAndSet lets only the first caller reach super.dispose.
     */
    public void dispose() {
        if (isDisposed.compareAndSet(false, true)) {
            super.dispose();
        }
    }

    private JPanel initMainPanel(SymbolData data) {
        jbBuy.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        jbBuy.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        jbSell.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        jbSell.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        jbSellShort.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        jbSellShort.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        jbBuyCover.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        jbBuyCover.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        // All four buttons get the listener even though non-stocks only place Buy and Sell.
        jbBuy.addActionListener(this);
        jbBuyCover.addActionListener(this);
        jbSell.addActionListener(this);
        jbSellShort.addActionListener(this);

        CellConstraints cc = new CellConstraints();
        JPanel panel;

        // only stocks get the cover and short buttons
        if (data.isStock()) {
            panel = new JPanel(new FormLayout("5dlu:grow, fill:[50dlu, pref], 5dlu:grow", "3dlu, default, 1dlu, " +
                    "default, 1dlu, default, 1dlu, default, 3dlu"));
            panel.add(jbBuy, cc.xy(2, 2));
            panel.add(jbBuyCover, cc.xy(2, 4));
            panel.add(jbSell, cc.xy(2, 6));
            panel.add(jbSellShort, cc.xy(2, 8));
        } else {
            panel = new JPanel(new FormLayout("5dlu:grow, fill:[50dlu, pref], 5dlu:grow", "3dlu, default, 1dlu, default, 3dlu"));
            panel.add(jbBuy, cc.xy(2, 2));
            panel.add(jbSell, cc.xy(2, 4));
        }

		panel.setBorder(ViewDefaults.getTitleBorder(PROMPT, TitledBorder.DEFAULT_JUSTIFICATION));

        // Wraps the titled panel in a 5dlu margin with a centre column at least 180dlu wide that
        // grows with the dialog.
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:[180dlu, default]:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
        mainPanel.add(panel, cc.xy(2, 2));

        return mainPanel;
    }

    private JPanel initButtonPanel() {
        okButton = new JButton(OK_STRING);
        okButton.setOpaque(false);
        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setOpaque(false);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        installKeyboardActions(okButton, cancelButton);

        return createButtonPanelNew(buttonList, true);
    }

    /**
     * Every accepted event disposes the dialog. For example, clicking Sell sets selectedSide to 2
     * and okButtonClicked to true, so getSelectedSide returns 2. Clicking Cancel leaves the flag
     * false, which yields 0.
     */
    public void actionPerformed(ActionEvent aEvent) {
        if (!isDisposed.get()) {
            // The flag is reset first so that a non-side source, OK included, always leaves it
            // false.
            okButtonClicked = false;
            Object source = aEvent.getSource();
            if (source instanceof TradeTypeButton) {
                TradeTypeButton button = (TradeTypeButton) source;
                selectedSide = button.getPmsSide();

                if (selectedSide != PMSPluginConstants.PMS_SIDE_NONE) {
                    okButtonClicked = true;
                }
            }

            dispose();
        }
    }

    /**
     * Returns PMS_SIDE_NONE (0) whenever no side button closed the dialog.
     */
    public int getSelectedSide() {
        return okButtonClicked ? selectedSide : PMSPluginConstants.PMS_SIDE_NONE;
    }

    /**
     * Despite its name, this is true only when a side button was pressed; the OK button itself
     * leaves it false.
     */
    public boolean okButtonClicked() {
        return okButtonClicked;
    }

}
