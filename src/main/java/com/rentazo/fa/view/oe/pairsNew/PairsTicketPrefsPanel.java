/*
 * Builds a tabbed Swing settings dialog that edits one PairsTicketPrefs object for a pairs order
 * ticket. The outer panel creates three tabs: general check boxes, a font chooser and
 * ratio/notional settings. Each tab has loadFrom and saveTo methods over the same preferences
 * object. The constructor loads every tab from that object, and only an OK click writes the tab
 * values back into it. The view type (click-trade ticket or default ticket) picks the dialog
 * title, the ratio tab's layout and its fallback radio choice.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValuePrice;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Implements PairsConstants so the nested panels can use its constants, such as REF_ID_TITLE,
 * without qualification.
 */
public class PairsTicketPrefsPanel extends SettingsPanel implements PairsConstants {

    private static final String TITLE_CLICK_TICKET = "Pairs Click Ticket Preferences";
    private static final String TITLE_TICKET = "Pairs Ticket Preferences";

    private static final String GENERAL_TAB = "General";
    private static final String FONT_TAB = "Font";
    private static final String RATIO_NOTIONAL_TAB = "Ratio/Notional";

    /**
     * Stays false unless OK is pressed, so callers can tell whether the preferences object was
     * written to.
     */
    private boolean okButtonClicked = false;
    private FontOptionsTab fontOptionsPane;

    private PairsGeneralPanel preferencesGeneralPanel;
    private PairsRatioNotionalPanel prefsRatioNotionalPanel;
    private NTabbedPane tabbedPanel = new NTabbedPane();

    /**
     * The one object every tab reads from and writes to; it is edited in place, not copied.
     */
    private PairsTicketPrefs preferences = null;


    /**
     * When prefs is null, a fresh object for pairsViewType is used; otherwise prefs' own view type
     * decides the title and layout, and pairsViewType is ignored.
     */
    public PairsTicketPrefsPanel(PairsTicketPrefs prefs, PairsViewType pairsViewType) {
        super();
        if (prefs == null) {
            prefs = new PairsTicketPrefs(pairsViewType);
        }
        if (prefs.getViewType() == PairsViewType.CLICK_TRADE_TICKET) {
            setTitle(TITLE_CLICK_TICKET);
        } else {
            setTitle(TITLE_TICKET);
        }
        // Must be set before setupPanels, because FontOptionsTab reads the font from it and
        // PairsRatioNotionalPanel reads preferences.getViewType() while being constructed; setting
        // it later would fail with a NullPointerException.
        this.preferences = prefs;
        setupPanels();
        // Runs after every tab is built, so the stored values replace the check box defaults and
        // the values from PairsRatioNotionalPanel.resetDefaults.
        loadPreferences();
    }

    @Override
    public void dispose() {
        preferencesGeneralPanel.dispose();
        fontOptionsPane.dispose();
        // With these fields nulled, loadPreferences or savePreferences can no longer run on this
        // panel after disposal.
        preferencesGeneralPanel = null;
        fontOptionsPane = null;
        tabbedPanel = null;
    }

    private void setupPanels() {
        preferencesGeneralPanel = new PairsGeneralPanel();
        // Each tab is named before it is added, and the order of the add calls sets the tab order,
        // so index 0 below is General.
        preferencesGeneralPanel.setName(GENERAL_TAB);
        fontOptionsPane = new FontOptionsTab(preferences);
        fontOptionsPane.setName(FONT_TAB);
        prefsRatioNotionalPanel = new PairsRatioNotionalPanel();
        prefsRatioNotionalPanel.setName(RATIO_NOTIONAL_TAB);
        tabbedPanel.add(preferencesGeneralPanel);
        tabbedPanel.add(fontOptionsPane);
        tabbedPanel.add(prefsRatioNotionalPanel);
        tabbedPanel.setSelectedIndex(0);
        // Scroll layout keeps the three tabs on one row instead of wrapping them when the dialog
        // is narrow.
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);


        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabbedPanel);
        panel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());


        setLayout(new BorderLayout());
        add(panel);

        // Applies the dialog font to the whole tab tree after every component exists, so each
        // nested label and control gets it.
        View.changeFontStatic(panel, LAFSettings.getDialogFont());
    }

    private void loadPreferences() {
        preferencesGeneralPanel.loadFrom(preferences);
        fontOptionsPane.loadFrom(preferences);
        prefsRatioNotionalPanel.loadFrom(preferences);
    }

    /**
     * Writes every tab into the shared object with no validation or rollback; a partly valid state
     * can't arise here because every control always holds a value.
     */
    private void savePreferences() {
        preferencesGeneralPanel.saveTo(preferences);
        fontOptionsPane.saveTo(preferences);
        prefsRatioNotionalPanel.saveTo(preferences);
    }

    @Override
    public boolean verifyDoClose() {
        // No input is checked before closing; the spinner and combo guards in saveTo handle
        // unexpected values instead.
        return true;
    }

    @Override
    public void doCancelClicked() {
        // Leaves the preferences object untouched, so values edited in the tabs are dropped.
        okButtonClicked = false;
    }

    @Override
    public void doOkClicked() {
        okButtonClicked = true;
        // The flag is set before saving, so it reads true even while the save is running.
        savePreferences();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }


    /**
     * Static nested class: it never touches the outer preferences field and gets its data only
     * through loadFrom and saveTo.
     */
    private static class PairsGeneralPanel extends JPanel {
        /**
         * One CellConstraints instance is reused for every add call in this panel.
         */
        CellConstraints cc = new CellConstraints();

        JCheckBox showLegQuotesCheckBox = new JCheckBox("Show Leg Quotes", false);
        JCheckBox showPairsLookupCheckBox = new JCheckBox("Show Pairs Lookup Bar", false);
        JCheckBox showActivateRuleCheckBox = new JCheckBox("Show Activation Rule", false);
        /**
         * The initial selected states here only last until loadFrom overwrites them during the
         * outer constructor.
         */
        JCheckBox showRatioNotionalCheckBox = new JCheckBox("Show Quantity Calculator", true);
        JCheckBox showSettlementTypeCheckBox = new JCheckBox("Show Settlement Type", true);

        JCheckBox defaultSellShortCheckBox = new JCheckBox("Default Sell to Sell-Short on Setup", true);
        JCheckBox defaultBuyCoverCheckBox = new JCheckBox("Default Buy to Buy Cover on Unwind", true);

        JCheckBox useTargetRefIDCheckBox = new JCheckBox("Use Target Ref ID on Target Based Orders", true);
        JCheckBox usePairSymbolRefIDCheckBox = new JCheckBox("Use Pair Symbol as Ref ID", true);
        JCheckBox displayRefIDsCheckBox = new JCheckBox("Display Ref ID fields in Ticket", true);


        public PairsGeneralPanel() {
            super();
            // The sections are built in one order but placed in another: display settings in row
            // 2, Ref ID in row 4 and defaults in row 6.
            JPanel displaySettingsPanel = initDisplaySettings();
            JPanel defaultsPanel = initDefaults();
            JPanel refIDPanel = initRefIDSettings();
            // Runs after the init methods, though every check box already exists as a field
            // initializer.
            setNames();

            // The outer 5dlu columns and rows give margins; the even rows hold the three titled
            // sections and the grown middle column stretches them to full width.
            setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                    "5dlu, default, 5dlu, default, 5dlu, default, 5dlu"));
            add(displaySettingsPanel, cc.xy(2, 2));
            add(refIDPanel, cc.xy(2, 4));
            add(defaultsPanel, cc.xy(2, 6));
        }

        private JPanel initDefaults() {
            initInsets(defaultSellShortCheckBox);
            initInsets(defaultBuyCoverCheckBox);

            // Column 1 gives a 12dlu indent and rows alternate 2dlu gaps with content, so each
            // check box sits in an even row.
            JPanel defaultsPanel = new JPanel(new FormLayout("12dlu, left:default:grow, 1dlu",
                    "2dlu, default, 2dlu, default, 2dlu"));
            defaultsPanel.add(defaultSellShortCheckBox, cc.xy(2, 2));
            defaultsPanel.add(defaultBuyCoverCheckBox, cc.xy(2, 4));
            defaultsPanel.setBorder(ViewDefaults.getTitleBorder("Defaults"));
            return defaultsPanel;
        }

        private JPanel initRefIDSettings() {
            initInsets(useTargetRefIDCheckBox);
            initInsets(usePairSymbolRefIDCheckBox);
            initInsets(displayRefIDsCheckBox);

            JPanel refIDPanel = new JPanel(new FormLayout("12dlu, left:default:grow, 1dlu",
                    "2dlu, default, 2dlu, default, 2dlu, default, 2dlu"));
            refIDPanel.add(useTargetRefIDCheckBox, cc.xy(2, 2));
            refIDPanel.add(usePairSymbolRefIDCheckBox, cc.xy(2, 4));
            refIDPanel.add(displayRefIDsCheckBox, cc.xy(2, 6));
            // The border title comes from PairsConstants, not a literal as in the other two
            // sections.
            refIDPanel.setBorder(ViewDefaults.getTitleBorder(REF_ID_TITLE));
            return refIDPanel;
        }


        private JPanel initDisplaySettings() {
            initInsets(showLegQuotesCheckBox);
            initInsets(showPairsLookupCheckBox);
            initInsets(showActivateRuleCheckBox);
            initInsets(showRatioNotionalCheckBox);
            initInsets(showSettlementTypeCheckBox);

            JPanel displaySettings = new JPanel(new FormLayout("12dlu, left:default:grow, 1dlu",
                    "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu"));
            displaySettings.add(showLegQuotesCheckBox, cc.xy(2, 2));
            displaySettings.add(showPairsLookupCheckBox, cc.xy(2, 4));
            displaySettings.add(showActivateRuleCheckBox, cc.xy(2, 6));
            displaySettings.add(showRatioNotionalCheckBox, cc.xy(2, 8));
            displaySettings.add(showSettlementTypeCheckBox, cc.xy(2, 10));
            displaySettings.setBorder(ViewDefaults.getTitleBorder("Display Settings"));
            return displaySettings;
        }


        /**
         * Names each check box independently of its visible label text.
         */
        private void setNames() {
            showLegQuotesCheckBox.setName("checkBox.view.ShowLegQuotes");
            showPairsLookupCheckBox.setName("checkBox.view.ShowPairsLookup");
            showActivateRuleCheckBox.setName("checkBox.view.ShowActivationRule");
            showRatioNotionalCheckBox.setName("checkBox.view.ShowRatioNotionalFields");
            showSettlementTypeCheckBox.setName("checkBox.view.ShowSettlementType");

            defaultSellShortCheckBox.setName("checkBox.view.DefaultShortSellOnSetup");
            defaultBuyCoverCheckBox.setName("checkBox.view.DefaultBuyCoverOnUnwind");

            useTargetRefIDCheckBox.setName("checkBox.view.UseTargetRefID");
            usePairSymbolRefIDCheckBox.setName("checkBox.view.UsePairSymbolID");
            displayRefIDsCheckBox.setName("checkBox.view.DisplayRefIDs");
        }

        public void dispose() {

        }

        /**
         * Each check box maps to exactly one getter, and saveTo mirrors this list with the
         * matching setters; a new option needs a field, a layout row, a name and both methods.
         */
        public void loadFrom(PairsTicketPrefs prefs) {
            showLegQuotesCheckBox.setSelected(prefs.isShowLegQuotes());
            showPairsLookupCheckBox.setSelected(prefs.isShowPairLookup());
            showActivateRuleCheckBox.setSelected(prefs.isShowActivationRule());
            showRatioNotionalCheckBox.setSelected(prefs.isShowCalculator());
            showSettlementTypeCheckBox.setSelected(prefs.isShowSettlementType());
            defaultSellShortCheckBox.setSelected(prefs.isSellShortSetup());
            defaultBuyCoverCheckBox.setSelected(prefs.isBuyCoverUnwind());
            useTargetRefIDCheckBox.setSelected(prefs.isUseTargetRefID());
            usePairSymbolRefIDCheckBox.setSelected(prefs.isUsePairSymbolRefID());
            displayRefIDsCheckBox.setSelected(prefs.isDisplayRefIDs());
        }

        public void saveTo(PairsTicketPrefs prefs) {
            prefs.setShowLegQuotes(showLegQuotesCheckBox.isSelected());
            prefs.setShowPairLookup(showPairsLookupCheckBox.isSelected());
            prefs.setShowActivationRule(showActivateRuleCheckBox.isSelected());
            prefs.setShowCalculator(showRatioNotionalCheckBox.isSelected());
            prefs.setShowSettlementType(showSettlementTypeCheckBox.isSelected());
            prefs.setSellShortSetup(defaultSellShortCheckBox.isSelected());
            prefs.setBuyCoverUnwind(defaultBuyCoverCheckBox.isSelected());
            prefs.setUseTargetRefID(useTargetRefIDCheckBox.isSelected());
            prefs.setUsePairSymbolRefID(usePairSymbolRefIDCheckBox.isSelected());
            prefs.setDisplayRefIDs(displayRefIDsCheckBox.isSelected());
        }
    }


    /**
     * Inner class that keeps its own NFontPane, distinct from the outer field of the same name.
     */
    private class FontOptionsTab extends JPanel {
        private NFontPane fontOptionsPane = null;

        public FontOptionsTab(PairsTicketPrefs prefs) {
            // A 5px margin on each side around a single grown cell that holds the font pane.
            super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));

            // The pane starts with the stored font, and loadFrom sets it again through
            // setSelectedFont.
            fontOptionsPane = new NFontPane(prefs.getViewFont());
            // The string constraint places the pane at column 2, row 2, the grown cell of this
            // layout.
            add(fontOptionsPane, "2,2");
            // ScaleUtil.deriveSize scales the 400 by 400 size, so the chooser keeps its proportion
            // on scaled displays.
            fontOptionsPane.setPreferredSize(new Dimension(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(400)));
        }

        public void dispose() {
            fontOptionsPane.dispose();
        }

        public void loadFrom(PairsTicketPrefs prefs) {
            fontOptionsPane.setSelectedFont(prefs.getViewFont());
        }

        public void saveTo(PairsTicketPrefs prefs) {
            prefs.setViewFont(fontOptionsPane.getSelectedFont());
        }
    }


    /**
     * Non-static because the constructor and resetDefaults read the outer preferences view type.
     */
    private class PairsRatioNotionalPanel extends JPanel {
        CellConstraints cc = new CellConstraints();
        ButtonGroup bg = new ButtonGroup();
        private JLabel roundingPrefsLabel = new JLabel("Quantity Rounding");
        /**
         * The moved labels stand in place of controls; rounding and currency are not stored by
         * this tab.
         */
        private JLabel roundingPrefsMovedLabel = new JLabel("[see global Preferences > Order Defaults]");
        private JLabel currencyPrefsLabel = new JLabel("Notional Value Currency");
        private JLabel currencyPrefsMovedLabel = new JLabel("[see global Preferences > Currency]");
        private JLabel valueIncrLabel = new JLabel("Notional Spinner Increment Size");
        private JLabel priceLabel = new JLabel("Notional Pricing");
        private JLabel supportKMLabel = new JLabel("Enable k = x1000 m = x1000000");
        private NJComboBox priceCombo;
        private SpinnerSkin.StyledNumberSpinner incrementField;
        private JCheckBox supportKMCheckBox = new JCheckBox();

        private JLabel ratioDefaultsLabel = new JLabel("Link Legs By - default state for new Pairs Ticket");
        private JRadioButton ratioDisabledRadioBtn = new JRadioButton("None", false);
        private JRadioButton linkRatioNotionalRadioBtn = new JRadioButton("Notional Value", true);
        private JRadioButton linkRatioSizeRadioBtn = new JRadioButton("Size Ratio", false);


        public PairsRatioNotionalPanel() {
            super();
            // initNotionalValuesPanel creates priceCombo and incrementField, so it must run before
            // setNames, which calls setName on both.
            JPanel defaultsPanel = initDefaultsPanel();
            JPanel notionalPanel = initNotionalValuesPanel();
            setNames();

            // Only the default ticket shows the link-legs radio buttons; other view types build
            // them but lay out just the notional section.
            if (preferences.getViewType() == PairsViewType.DEFAULT_TICKET) {
                setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                        "5dlu, default, 5dlu, default, 5dlu"));
                add(defaultsPanel, cc.xy(2, 2));
                add(notionalPanel, cc.xy(2, 4));
            } else {
                setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                        "5dlu, default, 5dlu"));
                add(notionalPanel, cc.xy(2, 2));
            }
            // Sets a baseline state for every control; the outer loadPreferences call then
            // overwrites each one.
            resetDefaults();
        }

        private JPanel initDefaultsPanel() {
            initInsets(ratioDisabledRadioBtn);
            initInsets(linkRatioNotionalRadioBtn);
            initInsets(linkRatioSizeRadioBtn);

            // Grouping the three buttons lets only one stay selected, which saveTo's three-way
            // choice relies on.
            bg.add(ratioDisabledRadioBtn);
            bg.add(linkRatioNotionalRadioBtn);
            bg.add(linkRatioSizeRadioBtn);

            JPanel showLegPanel = new JPanel(new FormLayout("10dlu, 10dlu, left:default:grow, 10dlu",
                    "2dlu, default, 4dlu, default, 2dlu, default, 2dlu, default, 2dlu"));
            // The heading spans columns 2 to 4, and the buttons sit one column further in, so they
            // appear indented below it.
            showLegPanel.add(ratioDefaultsLabel, cc.xyw(2, 2, 3));
            // Shown as None, Size Ratio, Notional Value, which differs from the field order.
            showLegPanel.add(ratioDisabledRadioBtn, cc.xy(3, 4));
            showLegPanel.add(linkRatioSizeRadioBtn, cc.xy(3, 6));
            showLegPanel.add(linkRatioNotionalRadioBtn, cc.xy(3, 8));
            showLegPanel.setBorder(ViewDefaults.getTitleBorder("Notional Defaults"));
            return showLegPanel;
        }

        private void setNames() {
            priceCombo.setName("combo.price");
            incrementField.setName("spinner.increment.size");
            supportKMCheckBox.setName("checkbox.support.km");
            ratioDisabledRadioBtn.setName("radioButton.disableRatios");
            linkRatioNotionalRadioBtn.setName("radioButton.linkNotional");
            linkRatioSizeRadioBtn.setName("radioButton.linkSize");
        }

        /**
         * The spinner value and price come straight from the stored object, with no range or
         * membership check here.
         */
        public void loadFrom(PairsTicketPrefs prefs) {
            supportKMCheckBox.setSelected(prefs.isNotionalMultiplierEnabled());
            incrementField.setValue(prefs.getNotionalSpinnerIncrement());
            priceCombo.setSelectedItem(prefs.getNotionalValuePrice());

            //Radio button defaults
            if (prefs.isLinkLegsBySizeRatio()) {
                // Size ratio is checked first, so if both stored flags are true the size-ratio
                // button wins; if neither is true, None is chosen.
                linkRatioSizeRadioBtn.setSelected(true);
            } else if (prefs.isLinkLegsByNotionalValue()) {
                linkRatioNotionalRadioBtn.setSelected(true);
            } else {
                ratioDisabledRadioBtn.setSelected(true);
            }
        }

        public void saveTo(PairsTicketPrefs prefs) {
            //ratio Defaults: 1 = size ratio, 2 = notional value, 0 = none
            if (linkRatioSizeRadioBtn.isSelected()) {
                prefs.setRatiosMode(1);
            } else if (linkRatioNotionalRadioBtn.isSelected()) {
                prefs.setRatiosMode(2);
            } else {
                prefs.setRatiosMode(0);
            }

            //notional value
            prefs.setNotionalMultiplierEnabled(supportKMCheckBox.isSelected());
            // The price is only written when the selected item is a NotionalValuePrice; otherwise,
            // for example with a null selection, the stored price is left as it was.
            Object price = priceCombo.getSelectedItem();
            if (price instanceof NotionalValuePrice) {
                prefs.setNotionalValuePrice((NotionalValuePrice) price);
            }

            Object value = incrementField.getValue();
            if (value instanceof Number) {
                // intValue drops any fraction, so a spinner value of 250.7 would store 250; a
                // non-numeric value leaves the stored increment unchanged.
                prefs.setNotionalSpinnerIncrement(((Number) value).intValue());
            }
        }


        private JPanel initNotionalValuesPanel() {
            initInsets(supportKMCheckBox);
            //spinner model
            NumberSpinner.NeoSpinnerNumberModel integerModel = new NumberSpinner.NeoSpinnerNumberModel(100, 1, 10000000, 100, true);
            // The 6 passed here goes to the styled spinner factory together with the integer model
            // above.
            incrementField = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 6, integerModel);
            // The combo lists the values from NotionalValuePrice.getList(true) wrapped in a
            // Vector, so its items are NotionalValuePrice instances.
            priceCombo = new NJComboBox<NotionalValuePrice>(new DefaultComboBoxModel(new Vector<NotionalValuePrice>(NotionalValuePrice.getList(true))));
            // Each odd content row pairs a label in column 2 with a control or note in column 4;
            // the currency and rounding rows show notes instead of controls.
            FormLayout layout = new FormLayout("10dlu, default, 10dlu, left:default, 10dlu",
                    "5dlu, default, 5dlu, default, 5dlu, default, 4dlu, default, 5dlu, default, 5dlu");
            JPanel panel = new JPanel(layout);
            panel.add(currencyPrefsLabel, cc.xy(2, 2));
            panel.add(currencyPrefsMovedLabel, cc.xy(4, 2));
            panel.add(roundingPrefsLabel, cc.xy(2, 4));
            panel.add(roundingPrefsMovedLabel, cc.xy(4, 4));
            panel.add(priceLabel, cc.xy(2, 6));
            panel.add(priceCombo, cc.xy(4, 6));
            panel.add(valueIncrLabel, cc.xy(2, 8));
            panel.add(incrementField, cc.xy(4, 8));
            panel.add(supportKMLabel, cc.xy(2, 10));
            panel.add(supportKMCheckBox, cc.xy(4, 10));
            panel.setBorder(ViewDefaults.getTitleBorder("Notional Value"));
            return panel;
        }

        private void resetDefaults() {
            // These match the spinner model's starting value, the Last price and the enabled k/m
            // multiplier.
            incrementField.setValue(100);
            priceCombo.setSelectedItem(NotionalValuePrice.Last);
            supportKMCheckBox.setSelected(true);
            // The fallback link mode follows the layout choice: None for tickets without the
            // defaults section, Notional Value for the default ticket.
            if (preferences.getViewType() != PairsViewType.DEFAULT_TICKET) {
                ratioDisabledRadioBtn.setSelected(true);
            } else {
                linkRatioNotionalRadioBtn.setSelected(true);
            }
        }
    }

    /**
     * Zeroes a button's margin so its box lines up with the form column instead of being pushed
     * inward by the look-and-feel padding.
     */
    private static void initInsets(AbstractButton radioOrCheckBox) {
        NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
    }

}
