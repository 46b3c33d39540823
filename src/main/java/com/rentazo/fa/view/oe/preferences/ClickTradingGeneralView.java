/*
 * Builds the general click trading preferences panel: an enable checkbox gating a single/double
 * click radio pair, plus a radio pair choosing where the pop-up ticket is placed. Values are
 * loaded from an OrderEntryDefaults at construction and written back only by saveTo. The enable
 * checkbox's listener keeps the click radios enabled and selected in step with it. resetDefaults
 * and restoreDefaults set the same widgets directly, because programmatic selection changes fire
 * no ActionEvent. initGeneralPanel must run first in the constructor, since it creates every
 * component the later init calls dereference.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ClickTradingGeneralView extends JPanel {
    private OrderEntryDefaults defaults;
    public static final String ENABLE_CLICK_TRADING_STR = OrderEntryStrings.resourceHandler.getString("click.trading.enable");
    public static final String SINGLE_CLICK_STR = OrderEntryStrings.resourceHandler.getString("click.trading.single.click");
    public static final String DOUBLE_CLICK_STR = OrderEntryStrings.resourceHandler.getString("click.trading.double.click");
    public static final String TICKET_PLACEMENT_STR = OrderEntryStrings.resourceHandler.getString("click.trading.ticketPlacement");
    public static final String CENTER_ON_SCREEN_STR = OrderEntryStrings.resourceHandler.getString("click.trading.ticketPlacement.centerOnScreen");
    public static final String NEAR_CLICK_POINT_STR = OrderEntryStrings.resourceHandler.getString("click.trading.ticketPlacement.nearClickPoint");
    public static final String RESTORE_ALL_DEFAULTS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.restore.all.defaults");

    /**
     * Here the prefix ends with a dot, so keys read like "click.trading.enabled", which keeps them
     * apart from the FX view's keys.
     */
    public static final String CLICK_TRADING = "click.trading.";
    public static final String CLICK_TRADING_ENABLED = CLICK_TRADING + "enabled";
    public static final String CLICK_TRADING_SINGLE_CLICK_ENABLED = CLICK_TRADING + "single.click.enabled";
    public static final String CLICK_TRADING_DOUBLE_CLICK_ENABLED = CLICK_TRADING + "double.click.enabled";
    public static final String CLICK_TRADING_TICKET_PLACEMENT = CLICK_TRADING + "ticketPlacement";

    /**
     * These are the stored placement codes. On reading, any value other than 1 counts as near
     * click point.
     */
    public static final int TICKET_PLACEMENT_NEAR_CLICK_POINT = 0;
    public static final int TICKET_PLACEMENT_CENTER_ON_SCREEN = 1;

    /**
     * Bold variant of the look-and-feel dialog font, applied only to the enable checkbox in
     * initFont.
     */
    private Font fontBoldDefault = LAFSettings.getDialogFont().deriveFont(Font.BOLD);
    private EnableClickTradingActionListener enableClickTradingActionListener = new EnableClickTradingActionListener();
    private JCheckBox enableClickTradingCB;
    private ButtonGroup clickRadioGroup;
    private JRadioButton singleClickRB;
    private JRadioButton doubleClickRB;
    private ButtonGroup ticketLocationGroup;
    private JRadioButton centerOnScreenRB;
    private JRadioButton nearClickPointRB;
    private JButton restoreDefaultsButton = new JButton(RESTORE_ALL_DEFAULTS_STR);
    private final CellConstraints cc = new CellConstraints();

    public ClickTradingGeneralView(OrderEntryDefaults defaults) {
        this.defaults = defaults;

        initGeneralPanel();
        setComponentNames();
        initListeners();
        initFont();
    }

    private void initGeneralPanel() {
        // Every fallback is off or zero, so a store with none of these keys gives click trading
        // disabled, no click mode chosen and near click point placement.
        boolean clickTradingEnabled = defaults.getBooleanProperty(null, CLICK_TRADING_ENABLED, false);
        boolean singleClickEnabled = defaults.getBooleanProperty(null, CLICK_TRADING_SINGLE_CLICK_ENABLED, false);
        boolean doubleClickEnabled = defaults.getBooleanProperty(null, CLICK_TRADING_DOUBLE_CLICK_ENABLED, false);
        int ticketPlacement = defaults.getIntProperty(null, CLICK_TRADING_TICKET_PLACEMENT, TICKET_PLACEMENT_NEAR_CLICK_POINT);

        enableClickTradingCB = new JCheckBox(ENABLE_CLICK_TRADING_STR);
        enableClickTradingCB.setSelected(clickTradingEnabled);

        singleClickRB = new JRadioButton(SINGLE_CLICK_STR);
        // The click radios start disabled unless click trading was stored as enabled. Their stored
        // selection is still applied, so a disabled radio can show as selected.
        singleClickRB.setEnabled(clickTradingEnabled);
        singleClickRB.setSelected(singleClickEnabled);

        doubleClickRB = new JRadioButton(DOUBLE_CLICK_STR);
        doubleClickRB.setEnabled(clickTradingEnabled);
        doubleClickRB.setSelected(doubleClickEnabled);

        // Adding to the group deselects a later selected radio, so stored true for both keys
        // leaves only single click selected.
        clickRadioGroup = new ButtonGroup();
        clickRadioGroup.add(singleClickRB);
        clickRadioGroup.add(doubleClickRB);

        JLabel tickePlacement = new JLabel(TICKET_PLACEMENT_STR);
        nearClickPointRB = new JRadioButton(NEAR_CLICK_POINT_STR);
        // Exactly one placement radio ends up selected. For example, a stored 5 fails the equality
        // with 1 and selects near click point.
        nearClickPointRB.setSelected(ticketPlacement != TICKET_PLACEMENT_CENTER_ON_SCREEN);
        centerOnScreenRB = new JRadioButton(CENTER_ON_SCREEN_STR);
        centerOnScreenRB.setSelected(ticketPlacement == TICKET_PLACEMENT_CENTER_ON_SCREEN);

        ticketLocationGroup = new ButtonGroup();
        ticketLocationGroup.add(nearClickPointRB);
        ticketLocationGroup.add(centerOnScreenRB);
        initCheckboxOrRadioInsets(enableClickTradingCB);
        initCheckboxOrRadioInsets(singleClickRB);
        initCheckboxOrRadioInsets(doubleClickRB);
        initCheckboxOrRadioInsets(nearClickPointRB);
        initCheckboxOrRadioInsets(centerOnScreenRB);

        restoreDefaultsButton.addActionListener(l -> resetDefaults());

        // Columns 2 and 4 hold the enable checkbox and the click radios; columns 6 and 8 hold the
        // placement label and its radios. The last column grows to absorb extra width.
        FormLayout formLayout = new FormLayout("5dlu, default, 6dlu, left:default, 20dlu, default, 6dlu, left:default, 5dlu:grow",
                "3dlu, default, 2dlu, default, 5dlu");
        JPanel clickTradePanel = new JPanel(formLayout);
        clickTradePanel.add(enableClickTradingCB, cc.xy(2, 2));
        clickTradePanel.add(singleClickRB, cc.xy(4, 2));
        clickTradePanel.add(doubleClickRB, cc.xy(4, 4));
        clickTradePanel.add(tickePlacement, cc.xy(6, 2));
        clickTradePanel.add(nearClickPointRB, cc.xy(8, 2));
        clickTradePanel.add(centerOnScreenRB, cc.xy(8, 4));
        clickTradePanel.setBorder(ViewDefaults.getTitleBorder("Pop-Up Ticket"));

        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "5dlu, pref, 5dlu, pref, 10dlu, pref, 20dlu:grow, pref, 5dlu"));
        mainPanel.add(clickTradePanel, cc.xy(2, 2));
        mainPanel.add(restoreDefaultsButton, cc.xy(2, 8, "L,C"));
        mainPanel.setBorder(ViewDefaults.getTitleBorder());

        this.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "5dlu, fill:default:grow, 5dlu"));
        add(mainPanel, "2, 2");
    }

    private void initCheckboxOrRadioInsets(AbstractButton checkboxOrRadio) {
        NSwingUtils.setMargin(checkboxOrRadio, new Insets(0,1,0,0));
        checkboxOrRadio.setIconTextGap(2);
    }

    /**
     * Handler for the restore button. In Swing, setSelected(false) does not deselect a grouped
     * radio, so clearSelection is what empties the click group. Placement ends on center on
     * screen, whereas restoreDefaults(true) selects near click point.
     */
    private void resetDefaults() {
        enableClickTradingCB.setSelected(false);
        singleClickRB.setEnabled(false);
        singleClickRB.setSelected(false);
        doubleClickRB.setEnabled(false);
        clickRadioGroup.clearSelection();
        nearClickPointRB.setSelected(false);
        centerOnScreenRB.setSelected(true);
    }

    private void setComponentNames() {
        enableClickTradingCB.setName("button.enable.click.trading");
        singleClickRB.setName("button.single.click");
        doubleClickRB.setName("button.double.click");
        centerOnScreenRB.setName("radio.centerOnScreen");
        nearClickPointRB.setName("radio.nearClickPoint");
    }

    /**
     * Acts only when allDefaults is true. The radios are disabled directly because clearing the
     * checkbox programmatically does not run the enable listener.
     */
    protected void restoreDefaults(boolean allDefaults) {
        if (allDefaults) {
            enableClickTradingCB.setSelected(false);
            clickRadioGroup.clearSelection();
            singleClickRB.setEnabled(false);
            doubleClickRB.setEnabled(false);
            nearClickPointRB.setSelected(true);
            centerOnScreenRB.setSelected(false);
        }
    }

    /**
     * Booleans are stored as "true"/"false" text, and placement goes through setIntProperty.
     * Disabled radios are saved as they stand, so a selected single click is written true even
     * while click trading is off.
     */
    public void saveTo(OrderEntryDefaults saveDefaults) {
        saveDefaults.setProperty(null, CLICK_TRADING_ENABLED, Boolean.toString(enableClickTradingCB.isSelected()));
        saveDefaults.setProperty(null, CLICK_TRADING_SINGLE_CLICK_ENABLED, Boolean.toString(singleClickRB.isSelected()));
        saveDefaults.setProperty(null, CLICK_TRADING_DOUBLE_CLICK_ENABLED, Boolean.toString(doubleClickRB.isSelected()));
        // Only a selected center on screen maps to 1; anything else saves 0.
        int ticketPlacement = TICKET_PLACEMENT_NEAR_CLICK_POINT;
        if (centerOnScreenRB.isSelected()) {
            ticketPlacement = TICKET_PLACEMENT_CENTER_ON_SCREEN;
        }
        saveDefaults.setIntProperty(null, CLICK_TRADING_TICKET_PLACEMENT, ticketPlacement);
    }

    private void initFont() {
        enableClickTradingCB.setFont(fontBoldDefault);
    }

    private void initListeners() {
        enableClickTradingCB.addActionListener(enableClickTradingActionListener);
    }

    /**
     * Runs when the user toggles the enable checkbox. Enabling turns the radios on and always
     * selects single click; disabling turns them off and clears the group. Example: with double
     * click chosen, unchecking and then rechecking ends with single click selected.
     */
    protected class EnableClickTradingActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            singleClickRB.setEnabled(enableClickTradingCB.isSelected());
            doubleClickRB.setEnabled(enableClickTradingCB.isSelected());
            if (!enableClickTradingCB.isSelected()) {
                clickRadioGroup.clearSelection();
            } else {
                singleClickRB.setSelected(true);
            }
        }
    }
}
