/*
 * Builds a Swing preferences panel for the FX ticket. At construction it loads three boolean
 * settings from an OrderEntryDefaults and shows them as a single/double click radio pair and a
 * target checkbox. saveTo writes them back. After construction the widgets hold the state: the
 * restore button and restoreDefaults only change selections, so nothing is stored until a caller
 * passes a defaults object to saveTo. The target section is added only when TargetPlugin reports
 * its feature as enabled.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ClickTradingFXView extends JPanel {
    private OrderEntryDefaults defaults;
    private static final ResourceHandler stringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String FX_TICKET_STRING = stringBundle.getString("FX_Ticket_Frame_Title");
    public static final String SINGLE_CLICK_STR = OrderEntryStrings.resourceHandler.getString("click.trading.single.click");
    public static final String DOUBLE_CLICK_STR = OrderEntryStrings.resourceHandler.getString("click.trading.double.click");
    public static final String RESTORE_ALL_DEFAULTS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.restore.all.defaults");

    /**
     * Keys are built by plain concatenation with no separator, so the single click key is
     * "click.trading..fxsingle.click.enabled". They differ from the keys in
     * ClickTradingGeneralView, so the FX and general click settings are stored separately.
     */
    public static final String CLICK_TRADING_FX = "click.trading..fx";
    public static final String CLICK_TRADING_SINGLE_CLICK_ENABLED = CLICK_TRADING_FX + "single.click.enabled";
    public static final String CLICK_TRADING_DOUBLE_CLICK_ENABLED = CLICK_TRADING_FX + "double.click.enabled";
    public static final String CLICK_TRADING_TARGETS_ENABLE = CLICK_TRADING_FX + "target.click.enabled";

    private JLabel fxLabel = new JLabel(FX_TICKET_STRING);
    private ButtonGroup clickRadioGroup;
    private JRadioButton singleClickRB;
    private JRadioButton doubleClickRB;
    private JCheckBox targetTradeFromTM;
    private JButton restoreDefaultsButton = new JButton(RESTORE_ALL_DEFAULTS_STR);
    private final CellConstraints cc = new CellConstraints();

    /**
     * setComponentNames must follow initFXPanel because it dereferences the buttons created there.
     */
    public ClickTradingFXView(OrderEntryDefaults defaults) {
        this.defaults = defaults;

        initFXPanel();
        setComponentNames();
    }

    private void initFXPanel() {

        // These fallbacks apply when a key is absent: single click on, double click and target
        // off.
        boolean singleClickEnabled = defaults.getBooleanProperty(null, CLICK_TRADING_SINGLE_CLICK_ENABLED, true);
        boolean doubleClickEnabled = defaults.getBooleanProperty(null, CLICK_TRADING_DOUBLE_CLICK_ENABLED, false);
        boolean targetClickEnabled = defaults.getBooleanProperty(null, CLICK_TRADING_TARGETS_ENABLE, false);
        boolean targetPluginSupported = TargetPlugin.isFeatureEnabled();

        singleClickRB = new JRadioButton(SINGLE_CLICK_STR);
        singleClickRB.setSelected(singleClickEnabled);

        doubleClickRB = new JRadioButton(DOUBLE_CLICK_STR);
        doubleClickRB.setSelected(doubleClickEnabled);

        // ButtonGroup.add keeps the first selected button it sees and deselects any later one. So
        // if both keys were stored true, single click wins, and if both are false, neither radio
        // is selected.
        clickRadioGroup = new ButtonGroup();
        clickRadioGroup.add(singleClickRB);
        clickRadioGroup.add(doubleClickRB);

        targetTradeFromTM = new JCheckBox("Open FX Ticket from Trade Manager Targets");
        // A stored true is ignored when the target feature is off. The checkbox, which is then
        // never shown, stays unselected, and saveTo writes false for the target key.
        targetTradeFromTM.setSelected(targetClickEnabled && targetPluginSupported);

        initCheckboxOrRadioInsets(singleClickRB);
        initCheckboxOrRadioInsets(doubleClickRB);
        initCheckboxOrRadioInsets(targetTradeFromTM);

        restoreDefaultsButton.addActionListener(l -> resetDefaults());

        // The FX label sits in column 2 of row 2, and the two radios stack in column 4 at rows 2
        // and 4.
        JPanel clickTradePanel = new JPanel(new FormLayout("5dlu, default, 6dlu, left:default, 5dlu", "3dlu, default, 2dlu, default, 5dlu"));
        clickTradePanel.add(fxLabel, cc.xy(2, 2));
        clickTradePanel.add(singleClickRB, cc.xy(4, 2));
        clickTradePanel.add(doubleClickRB, cc.xy(4, 4));
        clickTradePanel.setBorder(ViewDefaults.getTitleBorder("Order Submission in FX Ticket"));

        JPanel clickTradePanel2 = null;
        if (targetPluginSupported) {
            clickTradePanel2 = new JPanel(new FormLayout("5dlu, left:default, 5dlu",
                    "3dlu, default, 5dlu"));
            clickTradePanel2.add(targetTradeFromTM, cc.xy(2, 2));
            clickTradePanel2.setBorder(ViewDefaults.getTitleBorder("Launch FX Ticket"));
        }

        // Row 4 holds the target panel when present and stays empty otherwise. Row 7 grows, which
        // pushes the restore button in row 8 to the bottom, and "L,C" keeps the button
        // left-aligned and vertically centered.
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "5dlu, pref, 5dlu, pref, 10dlu, pref, 20dlu:grow, pref, 5dlu"));
        mainPanel.add(clickTradePanel, cc.xy(2, 2));
        if (targetPluginSupported) {
            mainPanel.add(clickTradePanel2, cc.xy(2, 4));
        }
        mainPanel.add(restoreDefaultsButton, cc.xy(2, 8, "L,C"));
        mainPanel.setBorder(ViewDefaults.getTitleBorder());

        this.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "5dlu, fill:default:grow, 5dlu"));
        add(mainPanel, "2, 2");
    }

    //todo refactor. copypaste from ClickTradingGeneralView
    private void initCheckboxOrRadioInsets(AbstractButton checkboxOrRadio) {
        NSwingUtils.setMargin(checkboxOrRadio, new Insets(0,1,0,0));
        checkboxOrRadio.setIconTextGap(2);
    }

    private void setComponentNames() {
        singleClickRB.setName("button.single.click");
        doubleClickRB.setName("button.double.click");
        targetTradeFromTM.setName("checkbox.target");
    }

    /**
     * Handler for the restore button. It leaves single click selected, double click off and the
     * target checkbox cleared.
     */
    private void resetDefaults() {
        singleClickRB.setSelected(true);
        doubleClickRB.setSelected(false);
        targetTradeFromTM.setSelected(false);
    }

    /**
     * Does nothing when allDefaults is false; otherwise it reaches the same widget state as the
     * restore button handler.
     */
    protected void restoreDefaults(boolean allDefaults) {
        if (allDefaults) {
            clickRadioGroup.clearSelection();
            singleClickRB.setSelected(true);
            targetTradeFromTM.setSelected(false);
        }
    }

    /**
     * Each value is stored as the text "true" or "false" under the keys above. The widgets are
     * read as they stand, including changes made since construction.
     */
    public void saveTo(OrderEntryDefaults saveDefaults) {
        saveDefaults.setProperty(null, CLICK_TRADING_SINGLE_CLICK_ENABLED, Boolean.toString(singleClickRB.isSelected()));
        saveDefaults.setProperty(null, CLICK_TRADING_DOUBLE_CLICK_ENABLED, Boolean.toString(doubleClickRB.isSelected()));
        saveDefaults.setProperty(null, CLICK_TRADING_TARGETS_ENABLE, Boolean.toString(targetTradeFromTM.isSelected()));
    }
}
