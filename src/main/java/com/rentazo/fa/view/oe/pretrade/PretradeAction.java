/*
 * Starts pretrade analysis for the order-entry view that owns the clicked toolbar button or menu
 * item. Options tickets are always refused, and futures tickets are refused unless feature 110 is
 * enabled for the master user. That same flag chooses the outcome: if it is set, an analytics
 * request goes through JPMSAnalyticsHelper; if not, a PretradeFrame opens. On the analytics path,
 * the side comes from the ticket, and the modal SideSelectionDialog asks the user for it when the
 * ticket reports NONE.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.helpers.JPMSAnalyticsHelper;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PretradeAction extends ViewAction {
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        OEView oeView = null;
        // The flag is read once per click and used twice: it decides whether futures tickets may
        // continue, and it picks the request path over the frame path.
        boolean useJPMSAnalytics = UserData.getMasterUser().isFeatureEnabled(110);


        // Only these two source types can resolve a view; any other source leaves oeView null, so
        // the click does nothing.
        if (source instanceof ToolBarButton) {
            ToolBarButton sourceComponent = (ToolBarButton) source;
            ToolBar toolBar = sourceComponent.getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof OEView) {
                    oeView = (OEView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem sourceComponent = (NTBMenuItem) source;
            View parentView = sourceComponent.getParentView();
            if (parentView instanceof OEView) {
                oeView = (OEView) parentView;
            }
        }


        // Options are checked first, so they are rejected whatever the flag says.
        if (oeView != null) {
            if (oeView instanceof OptionsTicket) {
                JOptionPane.showMessageDialog(oeView,
                        "Pretrade analysis is not available for options",
                        "Pretrade Not Available",
                        JOptionPane.WARNING_MESSAGE);
            } else if (oeView instanceof FuturesTicket && !useJPMSAnalytics) {
                JOptionPane.showMessageDialog(oeView,
                        "Pretrade analysis is not available for futures",
                        "Pretrade Not Available",
                        JOptionPane.WARNING_MESSAGE);
            } else {


                // data may be null here; only the analytics path checks it, and the frame path
                // passes it on as it is.
                SymbolData data = oeView.getSymbolData();
                JComponent comp = oeView.getOrderSizeComponent();

                // Size stays 0 unless the size component is a SizeIncrementEditor; intValue
                // truncates, so an editor value of 150.7 gives 150.
                int size = 0;
                if (comp instanceof SizeIncrementEditor) {
                    SizeIncrementEditor editor = (SizeIncrementEditor) comp;
                    Double value = editor.getDouble();
                    size = value.intValue();
                }

                if (useJPMSAnalytics) {
                    TradeType side = null;
                    // Only these two ticket types can report a side.
                    if (oeView instanceof OrderEntryView) {
                        side = ((OrderEntryView) oeView).getSideForAnalytics();
                    } else if (oeView instanceof FuturesTicket) {
                        side = ((FuturesTicket) oeView).getSideForAnalytics();
                    }

                    // The dialog is modal, so this call blocks until the user presses OK or
                    // Cancel.
                    if (side == TradeType.NONE) {
                        side = createSideSelectionDialog(oeView);
                    }


                    // A cancelled dialog leaves the side as NONE and ends here, as does a size of
                    // 0 from a component that is not an editor.
                    if (data == null || size <= 0 || side == TradeType.NONE) {
                        JOptionPane.showMessageDialog(oeView,
                                "Order is missing fields, Pretrade analysis is not available",
                                "Pretrade Not Available",
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        JPMSAnalyticsHelper.createAndSendPreTradeAnalyticsRequestNewOrder(data, size, side);
                    }
                } else {
                    // The frame path neither validates the side nor rejects a size of 0.
                    new PretradeFrame(oeView, data, size, 1);
                }
            }
        }
    }


    /**
     * A modal picker that offers five sides as radio buttons; the choice is read through getSide
     * once the constructor returns.
     */
    class SideSelectionDialog extends NDialog implements ActionListener {
        private JRadioButton buyRadio = new JRadioButton(TradeType.BUY.toString());
        private JRadioButton sellRadio = new JRadioButton(TradeType.SELL.toString());
        private JRadioButton sellShortRadio = new JRadioButton(TradeType.SELL_SHORT.toString());
        private JRadioButton sellShortExRadio = new JRadioButton(TradeType.SELL_SHORT_EXEMPT.toString());
        private JRadioButton buyCoverRadio = new JRadioButton(TradeType.BUY_COVER.toString());

        /**
         * Stays NONE if the user cancels or presses OK with no radio selected.
         */
        private TradeType side = TradeType.NONE;

        @SuppressWarnings({"MagicNumber"})
        public SideSelectionDialog(Container parent, String title, boolean modal) {
            super(parent, title, modal);

            // The 2x3 grid holds five radios, so one cell stays empty.
            JPanel mainPanel = new JPanel(new GridLayout(2, 3));
            mainPanel.setBorder(BorderFactory.createTitledBorder("Side"));

            buyRadio.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
            sellRadio.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
            sellShortRadio.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
            sellShortExRadio.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
            buyCoverRadio.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));

            mainPanel.add(buyRadio);
            mainPanel.add(sellRadio);
            mainPanel.add(sellShortRadio);
            mainPanel.add(sellShortExRadio);
            mainPanel.add(buyCoverRadio);

            // The group makes the radios mutually exclusive; none is preselected, so OK alone
            // yields NONE.
            ButtonGroup sideGroup = new ButtonGroup();
            sideGroup.add(buyRadio);
            sideGroup.add(sellRadio);
            sideGroup.add(sellShortRadio);
            sideGroup.add(sellShortExRadio);
            sideGroup.add(buyCoverRadio);

            // This dialog is passed in, so its own actionPerformed receives the button commands.
            JPanel btnPanel = createOkCancelButtonPanel(this, this);

            add(mainPanel);
            add(btnPanel, BorderLayout.SOUTH);

            pack();

            setDefaultLocation(parent);
            // This comes last because for a modal dialog setVisible blocks until dispose; the
            // components must be added and packed before that.
            setVisible(true);
        }

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            // Any command other than OK skips the reading of the radios and leaves side unchanged.
            if (OK_STRING.equals(command)) {
                // The radios share a ButtonGroup, so at most one can be checked.
                if (buyRadio.isSelected()) {
                    side = TradeType.BUY;
                } else if (sellRadio.isSelected()) {
                    side = TradeType.SELL;
                } else if (sellShortRadio.isSelected()) {
                    side = TradeType.SELL_SHORT;
                } else if (sellShortExRadio.isSelected()) {
                    side = TradeType.SELL_SHORT_EXEMPT;
                } else if (buyCoverRadio.isSelected()) {
                    side = TradeType.BUY_COVER;
                }
            }
            // Disposing on every command closes the dialog and releases the blocked setVisible, so
            // createSideSelectionDialog can go on to read the side.
            dispose();
        }

        public TradeType getSide() {
            return side;
        }
    }

    /**
     * Returns NONE when the user cancels or picks nothing.
     */
    private TradeType createSideSelectionDialog(OEView parentView) {
        SideSelectionDialog dialog = new SideSelectionDialog(parentView, "Please Select Side", true);
        return dialog.getSide();
    }

}
