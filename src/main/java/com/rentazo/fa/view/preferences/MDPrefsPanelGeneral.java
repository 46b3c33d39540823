/*
 * Builds the general market-data preferences panel: three option checkboxes, a draw-speed combo
 * offering 1 to 10, and a price-format radio group with a hide-trailing-zeros checkbox. load()
 * copies current values from UserData and GridSnap into the controls and remembers the price
 * format it found. save() writes the controls both into a "MarketDataPreferences" SettingsData and
 * into UserData, warns about a restart when the chosen price format differs from the remembered
 * one, and starts or stops grid snapping only when the checkbox differs from the live state.
 * cancel() leaves the controls untouched, and the next load() overwrites them.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil.PriceFormatType;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.GridSnap;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Preferences Panel used in the Market Data Preferences window to set general
 * preferences such as click cycling, draw speed and price format.
 */
public class MDPrefsPanelGeneral extends PreferencePanel
{

    /**
     * Supplies the draw-speed and price-format texts; the checkbox captions below are literal
     * strings and do not come from this bundle.
     */
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String DRAWSPEED_WARNING = theStringBundle.getString("LPF_DrawSpeed_prompt");

    private static final String DRAWSPEED_STRING = theStringBundle.getString("LPF_DrawSpeed_String");

    private static final String DRAWSPEED_TITLE = theStringBundle.getString("LPF_DrawSpeed_title");

    private static final String PRICEFORMAT_LABEL = theStringBundle.getString("LPF_PriceForat_label");

    private static final String PRICEFORMAT_FRACTIONAL = theStringBundle.getString("LPF_PriceForat_Fractional");

    private static final String PRICEFORMAT_DECIMAL = theStringBundle.getString("LPF_PriceForat_Decimal");

    private static final String PRICEFORMAT_EXCHANGE = theStringBundle.getString("LPF_PriceForat_Exchange");

    /**
     * Title of the dialog that save() shows when the price format changes; the next constant is
     * its message body.
     */
    private static final String RESTART_APP_WARNING = theStringBundle.getString("LPF_PriceForat_Warning");

    private static final String RESTART_APP_WARNING_MSG = theStringBundle.getString("LPF_PriceForat_Warning_Msg");

    private final JCheckBox singleClickCyclingCheckBox = new JCheckBox("Enable Single Click Cycling");

    private final JCheckBox autoRollExpiredFuturesCheckBox = new JCheckBox("Auto Roll Expired Futures");

    private final JCheckBox snapToGridCheckBox = new JCheckBox("Align Windows to Grid");

    private final JCheckBox hideTrailingDecimalOnWholeNumBox = new JCheckBox("Hide trailing zeros for whole numbers");

    private final JRadioButton priceFormatFractionalRB = new JRadioButton(PRICEFORMAT_FRACTIONAL);

    private final JRadioButton priceFormatDecimalRB = new JRadioButton(PRICEFORMAT_DECIMAL);

    private final JRadioButton priceFormatExchangeRB = new JRadioButton(PRICEFORMAT_EXCHANGE);

    private final ButtonGroup priceFormatGroup = new ButtonGroup();

    /**
     * Not created at field initialisation but inside initDrawSpeedPanel, so it is null until
     * initComponents has run.
     */
    private JComboBox<String> drawSpeedComboBox;

    /**
     * Snapshot taken by load() that save() compares against; if save() runs before any load() it
     * is null, so whatever format is chosen differs and the restart warning appears.
     */
    private PriceFormatType systemPriceFormat;

    /**
     * One CellConstraints instance serves every add call in this panel and its sub-panels.
     */
    private CellConstraints cell = new CellConstraints();

    /**
     * Constructor
     */
    public MDPrefsPanelGeneral()
    {
        // Must run before setComponentNames, which names drawSpeedComboBox and would fail on the
        // still-null field otherwise.
        initComponents();
        setComponentNames();
        initPreferenceSearchTags();
    }

    /**
     * Inits the components and adds them to the screen.
     */
    private void initComponents()
    {
        initCheckBoxOrRadio(singleClickCyclingCheckBox);
        initCheckBoxOrRadio(autoRollExpiredFuturesCheckBox);
        initCheckBoxOrRadio(snapToGridCheckBox);

        // Start unchecked; load() later sets the stored values.
        singleClickCyclingCheckBox.setSelected(false);
        autoRollExpiredFuturesCheckBox.setSelected(false);
        snapToGridCheckBox.setSelected(false);

        // Panel inside panel - to group these preferences
        JPanel drawSpeedPanel = initDrawSpeedPanel();
        JPanel priceFormatPanal = initPriceFormatPanel();

        // Column 2 holds all content between 10dlu margins; the even rows 2 to 10 hold the five
        // items, and the odd rows are spacing.
        JPanel mainPanel = new JPanel(new FormLayout("10dlu, left:pref:grow, 10dlu", "8dlu, pref, 8dlu, pref, 8dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu"));
        mainPanel.add(singleClickCyclingCheckBox, cell.xy(2, 2));
        mainPanel.add(autoRollExpiredFuturesCheckBox, cell.xy(2, 4));
        mainPanel.add(snapToGridCheckBox, cell.xy(2, 6));
        mainPanel.add(drawSpeedPanel, cell.xy(2, 8));
        mainPanel.add(priceFormatPanal, cell.xy(2, 10));
        mainPanel.setBorder(ViewDefaults.getTitleBorder());

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

        // Centres mainPanel horizontally; the grow weights 25 and 75 put a quarter of any spare
        // height above it and three quarters below.
        setLayout(new FormLayout("5dlu:grow, pref, 5dlu:grow", "5dlu:grow(25), pref, 5dlu:grow(75)"));
        add(mainPanel, cell.xy(2, 2));

    }

    /**
     * Removes the border and margin so each button's box lines up flush with the column edge, like
     * the labels.
     */
    private void initCheckBoxOrRadio(AbstractButton checkbox)
    {
        checkbox.setBorder(BorderFactory.createEmptyBorder());
        NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
    }

    private JPanel initDrawSpeedPanel()
    {
        NWrappingLabel drawSpeedDescription = new NWrappingLabel(DRAWSPEED_WARNING);

        // Speed menu
        String options[] = new String[10];
        // Fills "1" to "10", so index i stands for speed i+1: index 0 is "1" and index 9 is "10".
        // load() and save() both depend on this mapping.
        for (int i = 0; i < options.length; i++)
        {
            options[i] = Integer.toString(i + 1);
        }

        drawSpeedComboBox = new JComboBox<String>(options);
        // Sizes the combo from the width of " 20 " rather than from its items.
        drawSpeedComboBox.setPrototypeDisplayValue(" 20 ");
        drawSpeedComboBox.setSelectedIndex(0);

        JLabel drawSpeedLabel = new JLabel(DRAWSPEED_TITLE);

        JPanel drawSpeedPanel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu, default, 5dlu:grow", "pref"));
        drawSpeedPanel.add(drawSpeedLabel, cell.xy(2, 1));
        drawSpeedPanel.add(drawSpeedComboBox, cell.xy(4, 1));

        // The description column is at least 200dlu wide and grows, giving the wrapping label a
        // width to wrap within.
        JPanel retval = new JPanel(new FormLayout("5dlu, fill:200dlu:grow, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu"));
        retval.add(drawSpeedDescription, cell.xy(2, 2));
        retval.add(drawSpeedPanel, cell.xy(2, 4));

        retval.setBorder(ViewDefaults.getTitleBorder(DRAWSPEED_STRING));
        return retval;
    }

    private JPanel initPriceFormatPanel()
    {
        // System Price Format
        // Hide Trailing Decimal On Whole Numbers
        initCheckBoxOrRadio(hideTrailingDecimalOnWholeNumBox);
        hideTrailingDecimalOnWholeNumBox.setSelected(false);

        // Price Format buttons
        initCheckBoxOrRadio(priceFormatFractionalRB);
        initCheckBoxOrRadio(priceFormatDecimalRB);
        initCheckBoxOrRadio(priceFormatExchangeRB);

        // With 4 rows fixed, GridLayout derives the column count from the component count. Seven
        // components give ceil(7/4)=2 columns, filled row by row: label|blank,
        // Fractional|hide-zeros, Decimal|blank, Exchange.
        JPanel retval = new JPanel(new GridLayout(4, 1, 5, 5));
        retval.add(new JLabel(PRICEFORMAT_LABEL));

        // Group the buttons together.
        priceFormatGroup.add(priceFormatFractionalRB);
        priceFormatGroup.add(priceFormatDecimalRB);
        priceFormatGroup.add(priceFormatExchangeRB);

        // Blank labels are placeholders that keep the hide-zeros checkbox on the Fractional row.
        retval.add(new JLabel(" "));
        retval.add(priceFormatFractionalRB);
        retval.add(hideTrailingDecimalOnWholeNumBox);
        retval.add(priceFormatDecimalRB);
        retval.add(new JLabel(" "));
        retval.add(priceFormatExchangeRB);
        return retval;

    }

    /**
     * Load the settings.
     */
    public void load()
    {
        boolean isGridSnapActive = GridSnap.isEnabled();
        snapToGridCheckBox.setSelected(isGridSnapActive);

        boolean isSingleClickCycling = UserData.isEnableSingleClickCycling();
        singleClickCyclingCheckBox.setSelected(isSingleClickCycling);

        boolean isAutoRollExpiredFutures = UserData.isAutoRollExpiredFutures();
        autoRollExpiredFuturesCheckBox.setSelected(isAutoRollExpiredFutures);

        boolean isHideTrailingDecimalOn = UserData.isEnableHideTrailingDecimalOnWholeNum();
        hideTrailingDecimalOnWholeNumBox.setSelected(isHideTrailingDecimalOn);

        // Retrieve pricing format
        systemPriceFormat = UserData.getSystemPriceFormatType();
        // Unknown falls through to the Fractional case, so a stored Unknown format shows
        // Fractional selected.
        switch (UserData.getSystemPriceFormatType())
        {
            case Fractional:
            case Unknown:
                priceFormatFractionalRB.setSelected(true);
                break;

            case Decimal:
                priceFormatDecimalRB.setSelected(true);
                break;

            case Exchange:
                priceFormatExchangeRB.setSelected(true);
                break;
        }

        int drawSpeed = UserData.getSystemDrawSpeed();
        // Clamps the speed to 1..10 so that index drawSpeed-1 stays in 0..9. For example, a stored
        // 0 selects index 0, and a stored 15 selects index 9.
        if (drawSpeed < 1)
        {
            drawSpeed = 1;
        }
        if (drawSpeed > 10)
        {
            drawSpeed = 10;
        }

        drawSpeedComboBox.setSelectedIndex(drawSpeed - 1);

    }

    /**
     * Returns the master user's settings collection 0, or null when there is no master user.
     */
    private SettingsCollection getGeneralPrefTypeSettingsCollection()
    {
        SettingsCollection retval = null;

        if (UserData.getMasterUser() != null)
        {
            retval = UserData.getMasterUser().getSettingsCollection(0);
        }

        return retval;
    }

    private SettingsData getMarketDataPrefs()
    {
        SettingsCollection sc = getGeneralPrefTypeSettingsCollection();
        // Falls back to a newly created entry when there is no collection or no stored entry, so
        // save() always has an object to write into.
        SettingsData retval = (sc == null) ? null : sc.get("MarketDataPreferences");
        if (retval == null)
        {
            retval = SettingsData.createSettings(0, "MarketDataPreferences", true);
        }
        return retval;
    }

    /**
     * Save the settings.
     */
    public boolean save()
    {
        SettingsData mdPrefsSD = getMarketDataPrefs();

        boolean isSingleClickCycling = singleClickCyclingCheckBox.isSelected();
        mdPrefsSD.putBoolean("SingleClickCyclingEnabled", isSingleClickCycling);
        UserData.setEnableSingleClickCycling(isSingleClickCycling);

        boolean autoRollExpiredFutures = autoRollExpiredFuturesCheckBox.isSelected();
        mdPrefsSD.putBoolean("AutoRollExpiredFutures", autoRollExpiredFutures);
        UserData.setAutoRollExpiredFutures(autoRollExpiredFutures);

        boolean isHideTrailingDecimalOn = hideTrailingDecimalOnWholeNumBox.isSelected();
        mdPrefsSD.putBoolean("hideTrailingDecimalOnWholeNumEnabled", isHideTrailingDecimalOn);
        UserData.setEnableHideTrailingDecimalOnWholeNum(isHideTrailingDecimalOn);

        // Save the pricing format
        PriceFormatType localPriceFormat = PriceFormatType.Fractional;
        if (priceFormatFractionalRB.isSelected())
        {
            // Stored codes are 1 for Fractional, 2 for Decimal and 3 for Exchange.
            mdPrefsSD.putInt("PricingFormat", 1);
            UserData.setSystemPriceFormat(PriceFormatType.Fractional);
            localPriceFormat = PriceFormatType.Fractional;
        }
        else if (priceFormatDecimalRB.isSelected())
        {
            mdPrefsSD.putInt("PricingFormat", 2);
            UserData.setSystemPriceFormat(PriceFormatType.Decimal);
            localPriceFormat = PriceFormatType.Decimal;
        }
        else if (priceFormatExchangeRB.isSelected())
        {
            mdPrefsSD.putInt("PricingFormat", 3);
            UserData.setSystemPriceFormat(PriceFormatType.Exchange);
            localPriceFormat = PriceFormatType.Exchange;
        }
        // Compares against the load-time snapshot. For example, loading Decimal and saving
        // Exchange shows the dialog, and so does loading Unknown and saving Fractional, because
        // Unknown is not Fractional.
        if (localPriceFormat != systemPriceFormat)
        {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), RESTART_APP_WARNING_MSG, RESTART_APP_WARNING, JOptionPane.WARNING_MESSAGE);
        }
        // Without a master user, the values still reach UserData, but mdPrefsSD is not persisted.
        if (UserData.getMasterUser() != null)
        {
            UserData.getMasterUser().saveSetting(mdPrefsSD);
        }

        // Grid snap is switched for the open windows and kept in the startup properties.
        if (snapToGridCheckBox.isSelected() != GridSnap.isEnabled())
        {
            // Reached only when the checkbox disagrees with the live state, so an unchanged
            // setting never restarts or stops snapping.
            if (snapToGridCheckBox.isSelected())
            {
                GridSnap.startAll();
            }
            else
            {
                GridSnap.stopAll();
            }
        }

        int index = drawSpeedComboBox.getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected; this falls back to speed 1.
        if (index == -1)
        {
            index = 0;
        }
        UserData.setSystemDrawSpeed(index + 1);// 1-based index instead of
                                               // 0-based

        return true;
    }

    /**
     * cancel
     */
    public void cancel()
    {

    }

    /**
     * Sets the component names.
     */
    private void setComponentNames()
    {
        // Set component name for tests.
        drawSpeedComboBox.setName("combo.box.draw.speed");
        priceFormatDecimalRB.setName("radio.button.price.format.decimal");
        priceFormatExchangeRB.setName("radio.button.price.format.exchange");
        priceFormatFractionalRB.setName("radio.button.price.format.fraction");
        hideTrailingDecimalOnWholeNumBox.setName("check.box.hide.decimal");
        singleClickCyclingCheckBox.setName("check.box.enable.single.click.cycling");
        autoRollExpiredFuturesCheckBox.setName("check.box.auto.roll.expired.futures");
        snapToGridCheckBox.setName("check.box.align.grid");

    }

    @Override
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags)
    {
        // Adds "cycle" as an extra search term for this panel.
        preferenceSearchTags.addSearchTagsFromLabel("cycle");
    }
}
