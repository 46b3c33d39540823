/*
 * Builds a tabbed dialog that edits a TSGroupPreferences object. A general tab holds tick-type
 * checkboxes, a tick-count or time-window limit, a size divisor and size/value filters, and two
 * further tabs hold the font and the color scheme. The constructor loads the given preferences
 * into the nested PrefsPanel, the font pane and the color-scheme pane, then sizes the window and
 * shows it. On OK, actionPerformed writes every tab's state back into that same object and records
 * the click; on any other command it asks the color-scheme pane to revert instead. Callers then
 * read getOkButtonClicked and getPreferences to learn whether the object was changed.
 */
package com.rentazo.fa.view.tsgroup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as its own listener for both dialog buttons, so one actionPerformed decides between saving
 * and discarding.
 */
public class TSGroupPreferencesDialog extends NDialog implements ActionListener
{
    /**
     * Every label below is looked up once, when the class loads, from this bundle, so the bundle
     * name and location govern all text in the dialog, including the OK text that actionPerformed
     * compares against.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // Dialog Buttons
    private static final String OK_STRING = theStringBundle.getString("OK_Str");

    private static final String TSO_TITLE = theStringBundle.getString("TSOD_Title");
    private static final String FONT_STRING = theStringBundle.getString("CFont_Font");

    private static final String GENERAL_TAB = theStringBundle.getString("TSOD_General_Tab");
    private static final String TRADE_STRING = theStringBundle.getString("TSOP_Trade");
    private static final String BID_STRING = theStringBundle.getString("TSOP_Bid");
    private static final String ASK_STRING = theStringBundle.getString("TSOP_Ask");
    private static final String FORMT_STRING = theStringBundle.getString("TSOP_FormT");
    private static final String VOLUMEONLY_STRING = theStringBundle.getString("TSOP_VolumeOnly");
    private static final String ECN_STRING = theStringBundle.getString("TSOP_ECN");
    private static final String NUM_TICKS_STRING = theStringBundle.getString("TSOP_NumTicks");
    private static final String TIME_PERIOD_STRING = theStringBundle.getString("TSOP_TrailingMins");
    private static final String DIVIDE_BY_100_STRING = theStringBundle.getString("TSOP_SizeDivideBy100");
    private static final String LOAD_STRING = theStringBundle.getString("TSGroupPref_LoadBorder");
    private static final String SETTINGS_STRING = theStringBundle.getString("TSGroupPref_SettingsBorder");
    private static final String SHOW_SIZE_GE_STRING = theStringBundle.getString("TSGroupPref_ShowSizeGE");
    private static final String STOCK = theStringBundle.getString("TSGroupPref_Stock");
    private static final String OPTIONS = theStringBundle.getString("TSGroupPref_Options");
    private static final String FUTURES = theStringBundle.getString("TSGroupPref_Futures");
    private static final String SHARES = theStringBundle.getString("TSGroupPref_Shares");
    private static final String CONTRACTS = theStringBundle.getString("TSGroupPref_Contracts");
    private static final String SHOW_VALUE_GE_STRING = theStringBundle.getString("TSGroupPref_ShowValueGE");
    private static final String VALUE_CURRENCY_INFO = theStringBundle.getString("TSGroupPref_CurrencyInfo");

    /**
     * The general tab; its saveTo is the first step of the dialog's own saveTo.
     */
    private PrefsPanel prefsPanel;
    private NFontPane fontOptionsPane;
    private ColorSchemePane colorSchemePane;
    /**
     * Stays false until OK is pressed, and the cancel path also sets it false explicitly.
     */
    private boolean okButtonClicked = false;
    /**
     * The caller's object; it is edited in place on OK and handed back by getPreferences, so it is
     * the same instance that was passed in.
     */
    private TSGroupPreferences prefs;

    /**
     * Lower bounds for the packed size, scaled by ScaleUtil so they follow display scaling; the
     * window may still pack larger than these.
     */
    private int minDefaultWidth = ScaleUtil.deriveSize(500);
    private int minDefaultHeight = ScaleUtil.deriveSize(600);

    /**
     * Building and sizing happen before setVisible, so the dialog appears already laid out; the
     * preview listener goes straight to the color-scheme pane and is not kept here.
     */
    public TSGroupPreferencesDialog(Container parent, boolean modal, TSGroupPreferences prefs, ColorSchemePreviewListener inCSPListener)
    {
        super(parent, TSO_TITLE, modal);
        this.prefs = prefs;

        this.initComponents(prefs, inCSPListener);
        this.initSizeAndLocation(parent);

        this.setVisible(true);
    }

    /**
     * Packs to the preferred size, then raises each dimension on its own to its minimum: with
     * unscaled minimums of 500 by 600, a packed 450 by 700 becomes 500 by 700, while 520 by 580
     * becomes 520 by 600. The location is set only after the final size is known, so placement
     * relative to the parent uses it.
     */
    private void initSizeAndLocation(Container parent)
    {
        pack();

        Dimension dim = getSize();
        if (dim.width < minDefaultWidth)
        {
            dim.width = minDefaultWidth;
        }
        if (dim.height < minDefaultHeight)
        {
            dim.height = minDefaultHeight;
        }
        setSize(dim);

        setDefaultLocation(parent);
    }

    /**
     * Each pane is seeded from prefs here, and the three tabs keep the edited state themselves
     * until saveTo copies it back. The dialog font is applied to the whole content pane last, so
     * it also reaches the tabbed pane and the buttons added above.
     */
    private void initComponents(TSGroupPreferences prefs, ColorSchemePreviewListener inCSPListener)
    {
        this.prefsPanel = new PrefsPanel(prefs);
        this.fontOptionsPane = new NFontPane(prefs.getFont());
        this.colorSchemePane = new ColorSchemePane(prefs.getColorScheme(), inCSPListener);

        NTabbedPane tabbedPane = new NTabbedPane();
        tabbedPane.add(GENERAL_TAB, this.prefsPanel);
        tabbedPane.add(FONT_STRING, this.fontOptionsPane);
        tabbedPane.add(ColorSchemePane.getTitle(), this.colorSchemePane);

        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPane, BorderLayout.CENTER);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        // The dialog is passed as listener for both buttons, so OK and cancel both arrive at
        // actionPerformed.
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(insetsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
    }

    /**
     * Meaningful once the dialog has been closed by one of its buttons; before that it reads
     * false.
     */
    public boolean getOkButtonClicked()
    {
        return this.okButtonClicked;
    }

    public TSGroupPreferences getPreferences()
    {
        return this.prefs;
    }

    /**
     * Copies the general tab, then the chosen font, then the chosen color scheme into prefs; no
     * checks are made here beyond those in PrefsPanel's getters.
     */
    private void saveTo(TSGroupPreferences prefs)
    {
        this.prefsPanel.saveTo(prefs);
        prefs.setFont(this.fontOptionsPane.getSelectedFont());
        prefs.setColorScheme(this.colorSchemePane.getSelectedColorScheme());
    }

    /**
     * Only a command equal to the localized OK text counts as OK; every other command, cancel
     * included, takes the else branch. The dialog is disposed in both cases.
     */
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();
        if (OK_STRING.equals(command))
        {
            this.okButtonClicked = true;
            this.saveTo(this.prefs);
        }
        else
        {
            // Asks the color-scheme pane to revert, because previews made while editing may
            // already have reached the listener even though prefs is left untouched on this path.
            this.colorSchemePane.revert();
            this.okButtonClicked = false;
        }
        this.dispose();
    }

    /**
     * Holds the general tab's widgets and converts between them and TSGroupPreferences: loadFrom
     * fills the widgets and saveTo reads them back. The orig fields remember each loaded number,
     * so a field whose text cannot be read falls back to it instead of failing.
     */
    private static class PrefsPanel extends JPanel
    {
        private JCheckBox tradeCheckbox = new JCheckBox(TRADE_STRING);
        private JCheckBox bidCheckbox = new JCheckBox(BID_STRING);
        private JCheckBox askCheckbox = new JCheckBox(ASK_STRING);
        private JCheckBox formatCheckbox = new JCheckBox(FORMT_STRING);
        private JCheckBox ecnCheckbox = new JCheckBox(ECN_STRING);
        private JCheckBox volumeCheckbox = new JCheckBox(VOLUMEONLY_STRING);
        private JCheckBox divBy100Checkbox = new JCheckBox(DIVIDE_BY_100_STRING);
        /**
         * After loading, exactly one of these two is selected, and it decides whether the limit is
         * a tick count or a time period.
         */
        private JRadioButton rbNumOfTicks;
        private JRadioButton rbTimePeriod;
        private JTextField numOfTicksTF;
        private JTextField timePeriodTF;
        private JCheckBox showSizeCheckbox = new JCheckBox(SHOW_SIZE_GE_STRING);
        private JCheckBox showValueCheckbox = new JCheckBox(SHOW_VALUE_GE_STRING);
        private NVIntegerField showStockSizeTF;
        private NVIntegerField showOptionsSizeTF;
        private NVIntegerField showFuturesSizeTF;
        private NVIntegerField showValueTF;
        private JLabel stockLabel = new JLabel(STOCK);
        private JLabel optionsLabel = new JLabel(OPTIONS);
        private JLabel futuresLabel = new JLabel(FUTURES);
        private JLabel stockSharesLabel = new JLabel(SHARES);
        private JLabel optionsContractsLabel = new JLabel(CONTRACTS);
        private JLabel futuresContractsLabel = new JLabel(CONTRACTS);
        /**
         * Left blank here; loadFrom sets it to the currency name in parentheses.
         */
        private JLabel valueCurrencyLabel = new JLabel();
        private JLabel valueCurrencyInfoLabel = new JLabel(VALUE_CURRENCY_INFO);

        /**
         * Values as shown in the fields at load time; origTimePeriod is in minutes, not the
         * seconds kept in the preferences.
         */
        private int origNumTicks;
        private int origTimePeriod;
        private int origStockShowSize;
        private int origOptionsShowSize;
        private int origFuturesShowSize;
        private int origShowValue;

        /**
         * The widgets must exist before loadFrom fills them, hence this order.
         */
        public PrefsPanel(TSGroupPreferences prefs)
        {
            super(new BorderLayout());
            this.initComponents();
            this.loadFrom(prefs);

            View.changeFontStatic(this, LAFSettings.getDialogFont());
        }

        /**
         * Builds three nested groups: a load box of tick-type checkboxes, a settings box with the
         * tick or time limit, the divide-by-100 option and the size and value filters, and an
         * outer form that stacks the two boxes.
         */
        public void initComponents()
        {
            this.rbNumOfTicks = new JRadioButton(NUM_TICKS_STRING, false);
            this.rbNumOfTicks.setHorizontalAlignment(JRadioButton.LEFT);
            this.numOfTicksTF = new JTextField();
            this.numOfTicksTF.setColumns(6);

            this.rbTimePeriod = new JRadioButton(TIME_PERIOD_STRING, false);
            this.rbTimePeriod.setHorizontalAlignment(JRadioButton.LEFT);
            this.timePeriodTF = new JTextField();
            this.timePeriodTF.setColumns(6);

            // Grouping the two radio buttons keeps at most one selected; setUseTickCount relies on
            // this when it selects one and clears the other.
            ButtonGroup rbLimitGroup = new ButtonGroup();
            rbLimitGroup.add(this.rbNumOfTicks);
            rbLimitGroup.add(this.rbTimePeriod);

            NSwingUtils.clearComponentInsets(this.tradeCheckbox);
            NSwingUtils.clearComponentInsets(this.bidCheckbox);
            NSwingUtils.clearComponentInsets(this.askCheckbox);
            NSwingUtils.clearComponentInsets(this.formatCheckbox);
            NSwingUtils.clearComponentInsets(this.ecnCheckbox);
            NSwingUtils.clearComponentInsets(this.volumeCheckbox);
            NSwingUtils.clearComponentInsets(this.rbNumOfTicks);
            NSwingUtils.clearComponentInsets(this.rbTimePeriod);
            NSwingUtils.clearComponentInsets(this.divBy100Checkbox);

            // One column with unlimited rows, so each added checkbox takes its own row, with
            // 5-pixel gaps.
            JPanel tickTypePanel = new JPanel(new GridLayout(0, 1, 5, 5));
            tickTypePanel.setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(LOAD_STRING), BorderFactory
                    .createEmptyBorder(0, 5, 3, 5)));
            // NOTE - bidCheckbox and askCheckbox are not added to this panel
            tickTypePanel.add(this.tradeCheckbox);
            tickTypePanel.add(this.formatCheckbox);
            tickTypePanel.add(this.ecnCheckbox);
            tickTypePanel.add(this.volumeCheckbox);

            // A single CellConstraints is reused for every add; each xy or xywh call sets it
            // afresh for the next component.
            CellConstraints cell = new CellConstraints();
            // Columns 1, 3 and 5 and rows 1, 3 and 5 are spacers, so components sit at columns 2
            // and 4 of rows 2 and 4.
            JPanel tickTimePanel = new JPanel(new FormLayout("3dlu, left:default, 3dlu, default, 3dlu:grow",
                    "1dlu, default, 2dlu, default, 2dlu"));
            tickTimePanel.setBorder(ViewDefaults.getTitleBorder(""));
            tickTimePanel.add(this.rbNumOfTicks, cell.xy(2, 2));
            tickTimePanel.add(this.numOfTicksTF, cell.xy(4, 2));
            tickTimePanel.add(this.rbTimePeriod, cell.xy(2, 4));
            tickTimePanel.add(this.timePeriodTF, cell.xy(4, 4));

            // Each filter field holds an integer and is given a minimum of 0; a blank field is
            // read back as a threshold of 0, see getIntValue.
            this.showStockSizeTF = new NVIntegerField();
            this.showStockSizeTF.setColumns(6);
            this.showStockSizeTF.setMinValue(0);

            this.showOptionsSizeTF = new NVIntegerField();
            this.showOptionsSizeTF.setColumns(6);
            this.showOptionsSizeTF.setMinValue(0);

            this.showFuturesSizeTF = new NVIntegerField();
            this.showFuturesSizeTF.setColumns(6);
            this.showFuturesSizeTF.setMinValue(0);

            this.showValueTF = new NVIntegerField();
            this.showValueTF.setColumns(6);
            this.showValueTF.setMinValue(0);

            NSwingUtils.clearComponentInsets(this.showSizeCheckbox);
            NSwingUtils.clearComponentInsets(this.showValueCheckbox);

            // User clicks on either filter checkbox re-run updateState, so the fields below each
            // box follow it.
            this.showSizeCheckbox.addActionListener(e -> updateState());
            this.showValueCheckbox.addActionListener(e -> updateState());

            // Column 2 indents the rows under each checkbox. The checkboxes span columns 2 to 7,
            // labels go in column 3, fields in 5 and units in 7, and the currency note sits in
            // column 9 across rows 10 to 12.
            JPanel showSizePanel = new JPanel(new FormLayout(
                    "0dlu, 20dlu, left:default, 5dlu, fill:default, 2dlu, default, 3dlu, default:grow, 3dlu",
                    "1dlu, default, 3dlu, default, 1dlu, default, 1dlu, default, 8dlu, default, 3dlu, default, 2dlu"));
            showSizePanel.add(this.showSizeCheckbox, cell.xywh(2, 2, 6, 1, CellConstraints.LEFT, CellConstraints.CENTER));
            showSizePanel.add(this.stockLabel, cell.xy(3, 4));
            showSizePanel.add(this.showStockSizeTF, cell.xy(5, 4));
            showSizePanel.add(this.stockSharesLabel, cell.xy(7, 4));
            showSizePanel.add(this.optionsLabel, cell.xy(3, 6));
            showSizePanel.add(this.showOptionsSizeTF, cell.xy(5, 6));
            showSizePanel.add(this.optionsContractsLabel, cell.xy(7, 6));
            showSizePanel.add(this.futuresLabel, cell.xy(3, 8));
            showSizePanel.add(this.showFuturesSizeTF, cell.xy(5, 8));
            showSizePanel.add(this.futuresContractsLabel, cell.xy(7, 8));
            // add value
            showSizePanel.add(this.showValueCheckbox, cell.xywh(2, 10, 6, 1, CellConstraints.LEFT, CellConstraints.CENTER));
            showSizePanel.add(this.showValueTF, cell.xy(5, 12));
            showSizePanel.add(this.valueCurrencyLabel, cell.xy(7, 12));
            showSizePanel.add(this.valueCurrencyInfoLabel, cell.xywh(9, 10, 1, 3, CellConstraints.LEFT, CellConstraints.BOTTOM));

            // The settings box puts the limit panel, the divide-by-100 checkbox and the filter
            // panel in rows 2, 4 and 6, with spacer rows between.
            JPanel optionPanel = new JPanel(new FormLayout("3dlu, left:default, 3dlu:grow",
                    "1dlu, default, 10dlu, default, 6dlu, default, 2dlu"));
            optionPanel.setBorder(ViewDefaults.getTitleBorder(SETTINGS_STRING));

            optionPanel.add(tickTimePanel, cell.xy(2, 2));
            optionPanel.add(this.divBy100Checkbox, cell.xy(2, 4));
            optionPanel.add(showSizePanel, cell.xy(2, 6));

            // Column 2 grows to fill the width and the last row grows, so extra height collects
            // below the two boxes.
            JPanel mainPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, default, 5dlu, default, 3dlu:grow"));
            mainPanel.add(tickTypePanel, cell.xy(2, 2));
            mainPanel.add(optionPanel, cell.xy(2, 4));

            this.setLayout(new BorderLayout());
            this.add(mainPanel, BorderLayout.CENTER);

            // Sets the initial enabled states; loadFrom repeats this once the checkboxes hold
            // their loaded values.
            updateState();
        }

        /**
         * The size checkbox enables the stock, options and futures rows; the value checkbox
         * enables only the value field and its two labels. Disabled fields keep their text and are
         * still saved.
         */
        private void updateState()
        {
            this.stockLabel.setEnabled(this.showSizeCheckbox.isSelected());
            this.optionsLabel.setEnabled(this.showSizeCheckbox.isSelected());
            this.futuresLabel.setEnabled(this.showSizeCheckbox.isSelected());
            this.stockSharesLabel.setEnabled(this.showSizeCheckbox.isSelected());
            this.optionsContractsLabel.setEnabled(this.showSizeCheckbox.isSelected());
            this.futuresContractsLabel.setEnabled(this.showSizeCheckbox.isSelected());
            this.showStockSizeTF.setEnabled(this.showSizeCheckbox.isSelected());
            this.showOptionsSizeTF.setEnabled(this.showSizeCheckbox.isSelected());
            this.showFuturesSizeTF.setEnabled(this.showSizeCheckbox.isSelected());

            this.showValueTF.setEnabled(this.showValueCheckbox.isSelected());
            this.valueCurrencyLabel.setEnabled(this.showValueCheckbox.isSelected());
            this.valueCurrencyInfoLabel.setEnabled(this.showValueCheckbox.isSelected());
        }

        /**
         * Loads each number through its setter, so the orig field is recorded alongside the
         * displayed text; the bid and ask checkboxes are not set from the flag.
         */
        public void loadFrom(TSGroupPreferences prefs)
        {
            this.setTradeBidAskFlag(prefs.getTradeBidAskFlag());
            this.setNumTicks(prefs.getMaxNumTicks());
            this.setTimePeriod(prefs.getMaxTimeDuration());
            this.setUseTickCount(prefs.isUseTickCount());
            this.setSizeDivideBy100(prefs.isSizeDivideBy100());
            this.setStockShowSize(prefs.getShowStockSizeGE());
            this.setOptionsShowSize(prefs.getShowOptionsSizeGE());
            this.setFuturesShowSize(prefs.getShowFuturesSizeGE());
            this.setShowValue(prefs.getShowNotionalValueGE());

            this.showSizeCheckbox.setSelected(prefs.isEnableSizeFilter());
            this.showValueCheckbox.setSelected(prefs.isEnableValueFilter());

            // The unit shown beside the value field is the USD symbol when the system does not
            // adjust currency, otherwise the system currency; it is display only and is never
            // saved.
            String prefCurrencyName = null;
            if (!OEFieldPrice.isSystemAdjustCurrency())
            {
                prefCurrencyName = CurrencyBundle.getSymbolKey("usd_key");
            }
            else
            {
                prefCurrencyName = OEFieldPrice.getSystemCurrency();
            }
            this.valueCurrencyLabel.setText("(" + prefCurrencyName + ")");

            // setSelected does not fire action events, so the checkbox listeners did not run
            // above; this call brings the enabled states in line with the loaded checkboxes.
            updateState();
        }

        /**
         * Writes every widget back, including thresholds whose fields are disabled, so turning a
         * filter off keeps its numbers for the next load.
         */
        public void saveTo(TSGroupPreferences prefs)
        {
            prefs.setTradeBidAskFlag(getTradeBidAskFlag());
            prefs.setMaxNumTicks(getNumTicks());
            prefs.setMaxTimeDuration(getTimePeriod());
            prefs.setUseTickCount(this.isUseTickCount());
            prefs.setSizeDivideBy100(this.isSizeDivideBy100());
            prefs.setEnableSizeFilter(this.showSizeCheckbox.isSelected());
            prefs.setEnableValueFilter(this.showValueCheckbox.isSelected());

            prefs.setShowStockSizeGE(this.getStockShowSize());
            prefs.setShowOptionsSizeGE(this.getOptionsShowSize());
            prefs.setShowFuturesSizeGE(this.getFuturesShowSize());
            prefs.setShowNotionalValueGE(this.getShowValue());
        }

        private void setSizeDivideBy100(boolean isDivBy100)
        {
            this.divBy100Checkbox.setSelected(isDivBy100);
        }

        private boolean isSizeDivideBy100()
        {
            return this.divBy100Checkbox.isSelected();
        }

        /**
         * Selecting the time period whenever useTicks is false means exactly one radio button is
         * on after loading.
         */
        private void setUseTickCount(boolean useTicks)
        {
            this.rbNumOfTicks.setSelected(useTicks);
            this.rbTimePeriod.setSelected(!useTicks);
        }

        private boolean isUseTickCount()
        {
            return this.rbNumOfTicks.isSelected();
        }

        /**
         * Remembers the loaded count so getNumTicks can fall back to it.
         */
        private void setNumTicks(int numTicks)
        {
            this.origNumTicks = numTicks;
            this.numOfTicksTF.setText(Integer.toString(numTicks));
        }

        /**
         * If Util.parseInt throws NumberFormatException for the field's text, the stack trace is
         * printed and the loaded count is returned, so unreadable text saves the previous value
         * rather than failing.
         */
        private int getNumTicks()
        {
            int returnNumTicks = this.origNumTicks;
            String numTicksString = this.numOfTicksTF.getText();
            try
            {
                returnNumTicks = Util.parseInt(numTicksString);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            return returnNumTicks;
        }

        /**
         * The preferences hold seconds but the field shows minutes; integer division drops
         * leftover seconds, so 150 shows as 2 and is saved back as 120 even if untouched.
         */
        private void setTimePeriod(int timePeriod)
        {
            int adjTimePeriod = timePeriod / 60;
            this.origTimePeriod = adjTimePeriod;
            this.timePeriodTF.setText(Integer.toString(adjTimePeriod));
        }

        /**
         * Parses minutes from the field, falling back to the loaded minutes if parsing throws
         * NumberFormatException, then multiplies by 60: a field reading 5 saves 300.
         */
        private int getTimePeriod()
        {
            int timePeriod = this.origTimePeriod;
            String timePeriodString = this.timePeriodTF.getText();
            try
            {
                timePeriod = Util.parseInt(timePeriodString);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }

            // convert minutes back to seconds
            return timePeriod * 60;
        }

        /**
         * Zero or negative thresholds show as an empty field, which getIntValue reads back as 0,
         * so a loaded -3 saves as 0.
         */
        private void setStockShowSize(int value)
        {
            this.origStockShowSize = value;
            if (value > 0)
            {
                this.showStockSizeTF.setText(Integer.toString(value));
            }
            else
            {
                this.showStockSizeTF.setText("");
            }
        }

        /**
         * A blank field gives 0 and unreadable text gives the loaded value; see getIntValue.
         */
        private int getStockShowSize()
        {
            return getIntValue(this.showStockSizeTF, this.origStockShowSize);
        }

        /**
         * Same display rule as the stock threshold: only positive values appear as text.
         */
        private void setOptionsShowSize(int value)
        {
            this.origOptionsShowSize = value;
            if (value > 0)
            {
                this.showOptionsSizeTF.setText(Integer.toString(value));
            }
            else
            {
                this.showOptionsSizeTF.setText("");
            }
        }

        private int getOptionsShowSize()
        {
            return getIntValue(this.showOptionsSizeTF, this.origOptionsShowSize);
        }

        /**
         * Same display rule as the stock threshold: only positive values appear as text.
         */
        private void setFuturesShowSize(int value)
        {
            this.origFuturesShowSize = value;
            if (value > 0)
            {
                this.showFuturesSizeTF.setText(Integer.toString(value));
            }
            else
            {
                this.showFuturesSizeTF.setText("");
            }
        }

        private int getFuturesShowSize()
        {
            return getIntValue(this.showFuturesSizeTF, this.origFuturesShowSize);
        }

        /**
         * Same display rule as the size thresholds, applied to the value filter in the currency
         * shown beside it.
         */
        private void setShowValue(int value)
        {
            this.origShowValue = value;
            if (value > 0)
            {
                this.showValueTF.setText(Integer.toString(value));
            }
            else
            {
                this.showValueTF.setText("");
            }
        }

        private int getShowValue()
        {
            return getIntValue(this.showValueTF, this.origShowValue);
        }

        /**
         * Asks the field for its integer with -1 as the result when none is available, and treats
         * -1 as that case. An empty or null text then yields 0, while any other text restores
         * origValue; for example, a blank field saves 0 and text that cannot become a number saves
         * the value loaded earlier.
         */
        private int getIntValue(NVIntegerField field, int origValue)
        {
            int value = field.getInt(-1);

            if (value == -1)
            {
                String string = field.getText();
                if (string == null || string.length() == 0)
                {
                    value = 0;
                }
                else
                {
                    value = origValue;
                }
            }

            return value;
        }

        /**
         * Sets only the four boxes shown in the load group, each from its own TradeBidAskInfo test
         * on the flag; bid and ask stay unchecked.
         */
        private void setTradeBidAskFlag(int tradeBidAskFlag)
        {
            this.tradeCheckbox.setSelected(TradeBidAskInfo.isTrade(tradeBidAskFlag));
            this.formatCheckbox.setSelected(TradeBidAskInfo.isFormT(tradeBidAskFlag));
            this.ecnCheckbox.setSelected(TradeBidAskInfo.isECNTrade(tradeBidAskFlag));
            this.volumeCheckbox.setSelected(TradeBidAskInfo.isForVolumeOnly(tradeBidAskFlag));
        }

        /**
         * Builds the flag from zero, ORing in one fixed bit for each checked box in the load
         * group; with trade and ECN checked the result is 1 | 0x40 = 0x41. Because it starts from
         * zero, any other bits in the loaded flag are not kept.
         */
        private int getTradeBidAskFlag()
        {
            int returnFlag = 0;

            if (this.tradeCheckbox.isSelected())
            {
                returnFlag |= 1;
            }
            if (this.formatCheckbox.isSelected())
            {
                returnFlag |= 0x20;
            }
            if (this.ecnCheckbox.isSelected())
            {
                returnFlag |= 0x40;
            }
            if (this.volumeCheckbox.isSelected())
            {
                returnFlag |= 0x400;
            }

            return returnFlag;
        }
    }

}
