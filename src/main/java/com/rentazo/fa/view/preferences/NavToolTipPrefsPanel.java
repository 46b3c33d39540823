/*
 * Builds the navigation tool-tip preference page and moves its values between the shared
 * NavToolSettings instance and the master user's stored settings. initSettings copies stored
 * values into that instance, keyed by each setting's layout ID. init then builds titled checkbox
 * groups, and each box is handed the value object that saveSettings later reads back into a new
 * entry under the same name. Within a group, one enable box drives its dependent boxes through
 * action events, which addEnabler wires up.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.GeneralSetting;
import com.rentazo.fa.view.NavToolSetting;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipSetting;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.NavToolBarBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class NavToolTipPrefsPanel extends PreferencePanel {
    private static final long serialVersionUID = 417441766982527346L;

    /**
     * Must stay above the other static fields: static initializers run in textual order and every
     * label below calls getString on this bundle, so a label declared earlier would hit a null
     * bundle and class initialization would fail.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(NavToolBarBundle.class.getName());

    private static final String GENERAL_LABEL = theStringBundle.getString("NTT_General");

    private static final String TIMING_LABEL = theStringBundle.getString("NTT_Timer");

    private static final String TIMING_SECONDS_LABEL = theStringBundle.getString("NTT_Timer_Seconds");

    private static final String ENABLE = theStringBundle.getString("NTT_Enable");

    private static final String ALT_CLICK = theStringBundle.getString("NTT_ALT_CLICK");

    private static final String SET_ALERT = theStringBundle.getString("NTT_Set_Alert");

    private static final String ANALYZE = theStringBundle.getString("NTT_Analyze");

    private static final String SHOW_TOP = theStringBundle.getString("NTT_Show_Top");

    private static final String NAMES = theStringBundle.getString("NTT_Names");

    private static final String MARKET_DATA_LABEL = theStringBundle.getString("NTT_Market_Data_Quotes");

    private static final String QUICK_QUOTE_LABEL = theStringBundle.getString("NTT_Quick_Quote");

    private static final String ACCOUNT_TM_LABEL = theStringBundle.getString("NTT_Account_TM");

    private static final String NEWS = theStringBundle.getString("NTT_News");

    private static final String CHART_LABEL = theStringBundle.getString("NTT_Chart");

    private static final String FILTER_LABEL = theStringBundle.getString("NTT_Filter");

    private static final String RFILTER_LABEL = theStringBundle.getString("NTT_RFilter");

    private static final String MONTAGE_LABEL = theStringBundle.getString("NTT_Montage");


    public NavToolTipPrefsPanel() {
        super();

        setName(NAV_TOOL_TIP_DIALOG_TITLE_STRING);
        // Loads stored values into the shared instance before init builds the boxes from them;
        // swapping these two calls would build the page from whatever the instance held before.
        initSettings();
        init();

        initPreferenceSearchTags();
    }

    /**
     * Declared below the constructor but still static, so it is set during class initialization,
     * before any constructor reads it, and after the bundle it depends on.
     */
    private static final String NAV_TOOL_TIP_DIALOG_TITLE_STRING = theStringBundle.getString("NTT_Title");


    public void load() {
    }

    /**
     * Always reports success, because saveSetting prints and swallows its own exceptions and
     * nothing else here can signal failure.
     */
    public boolean save() {
        saveSettings();
        return true;
    }

    public void cancel() {
    }

    /**
     * load Prefs
     */
    public static void initSettings() {
        // Collection 0 and the entry name must match what saveSettings writes. If either the
        // collection or the entry is missing, the shared instance keeps its current values rather
        // than being reset to defaults.
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

        if (setColl != null) {
            SettingsData settingsData = setColl.get("NavToolBarSettings");
            if (settingsData != null) {
                NavToolSettings settings = NavToolSettings.getInstance();

                initSetting(settings.getGeneralSetting(), settingsData);

                // Only entries that are NavToolSetting instances are loaded, and any other kind in
                // the map keeps its values; the cast is what selects the NavToolSetting overload
                // of initSetting.
                for (NavToolTipSetting setting : settings.getSettings().values()) {
                    if (setting instanceof NavToolSetting) {
                        NavToolSetting navSetting = (NavToolSetting) setting;
                        initSetting(navSetting, settingsData);
                    }
                }
            }
        }
    }

    /**
     * Keys are the layout ID, a dot and a field name, so with ID "X" the delay is read from
     * "X.showDelay". Absent keys give disabled, a delay of 0 and alt-click on. The suffixes must
     * match the GeneralSetting saveSetting exactly, or values will not survive a save and reload.
     */
    private static void initSetting(GeneralSetting settings, SettingsData settingsData) {
        String id = settings.getLayoutID();

        settings.enabled.setBool(settingsData.getBoolean(id + ".enabled", false));
        settings.showDelay.setIngteger(settingsData.getInt(id + ".showDelay", 0));
        settings.altClickEnabled.setBool(settingsData.getBoolean(id + ".altClick", true));
    }

    /**
     * Reads the enable flag and ten feature flags under the same ID-dot-name keys that the
     * NavToolSetting saveSetting writes, and every absent key means false. No delay or alt-click
     * keys are read for these settings.
     */
    private static void initSetting(NavToolSetting settings, SettingsData settingsData) {
        String id = settings.getLayoutID();

        settings.enabled.setBool(settingsData.getBoolean(id + ".enabled", false));

        settings.alert.setBool(settingsData.getBoolean(id + ".alert", false));
        settings.priceAlert.setBool(settingsData.getBoolean(id + ".priceAlert", false));
        settings.orderAlert.setBool(settingsData.getBoolean(id + ".orderAlert", false));
        settings.analyze.setBool(settingsData.getBoolean(id + ".analyze", false));
        settings.marketInformation.setBool(settingsData.getBoolean(id + ".marketInformation", false));
        settings.news.setBool(settingsData.getBoolean(id + ".news", false));
        settings.chart.setBool(settingsData.getBoolean(id + ".chart", false));
        settings.reverseFilter.setBool(settingsData.getBoolean(id + ".reverseFilter", false));
        settings.showTop.setBool(settingsData.getBoolean(id + ".showTop", false));
        settings.filter.setBool(settingsData.getBoolean(id + ".filter", false));
    }

    /**
     * Save Prefs
     */
    public static void saveSettings() {
        DataSource userData = UserData.getMasterUser();
        // A fresh entry is built instead of editing the stored one, so it holds only the keys
        // written below; collection ID 0 and the name match what initSettings looks up.
        SettingsData settingsData = new SettingsData(0, "NavToolBarSettings");

        NavToolSettings settings = NavToolSettings.getInstance();

        saveSetting(settings.getGeneralSetting(), settingsData);

        // Same type filter as initSettings, so saving and loading cover the same settings.
        for (NavToolTipSetting setting : settings.getSettings().values()) {
            if (setting instanceof NavToolSetting) {
                NavToolSetting navSetting = (NavToolSetting) setting;
                saveSetting(navSetting, settingsData);
            }
        }

        // The entry is added to the in-memory collection and then persisted, so a later
        // initSettings in this session reads the new values. Without collection 0, which
        // saveSetting also adds to, nothing is persisted.
        SettingsCollection sc = userData.getSettingsCollection(0);
        if (sc != null) {
            sc.add(settingsData);
            userData.saveSetting(settingsData);
        }
    }

    /**
     * If any getter throws, the trace is printed and this setting stops partway: keys after the
     * failing one are not put into sd, while later settings are still written.
     */
    private static void saveSetting(GeneralSetting setting, SettingsData sd) {
        try {
            String id = setting.getLayoutID();
            sd.putBoolean(id + ".enabled", setting.enabled.getBool());
            sd.putInt(id + ".showDelay", setting.showDelay.getInteger());
            sd.putBoolean(id + ".altClick", setting.altClickEnabled.getBool());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same eleven suffixes that the NavToolSetting initSetting reads, and handles an
     * exception the same way as the GeneralSetting version, with later keys of this setting
     * skipped.
     */
    private static void saveSetting(NavToolSetting setting, SettingsData sd) {
        try {
            String id = setting.getLayoutID();
            sd.putBoolean(id + ".enabled", setting.enabled.getBool());
            sd.putBoolean(id + ".alert", setting.alert.getBool());
            sd.putBoolean(id + ".priceAlert", setting.priceAlert.getBool());
            sd.putBoolean(id + ".orderAlert", setting.orderAlert.getBool());
            sd.putBoolean(id + ".analyze", setting.analyze.getBool());
            sd.putBoolean(id + ".marketInformation", setting.marketInformation.getBool());
            sd.putBoolean(id + ".news", setting.news.getBool());
            sd.putBoolean(id + ".chart", setting.chart.getBool());
            sd.putBoolean(id + ".reverseFilter", setting.reverseFilter.getBool());
            sd.putBoolean(id + ".showTop", setting.showTop.getBool());
            sd.putBoolean(id + ".filter", setting.filter.getBool());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds every group from the shared instance, so initSettings has to run first, as the
     * constructor does.
     */
    public void init() {
        NavToolSettings settings = NavToolSettings.getInstance();

        CellConstraints cell = new CellConstraints();

        // Content sits in columns 2 and 4 with a 5px gutter, and the outer columns grow to centre
        // it. The first and last rows share spare height 25 to 75, so with 100px spare, 25px goes
        // above the groups and 75px below, which keeps them near the top.
        FormLayout mainLayoout = new FormLayout("5px:grow, default, 5px, default, 5px:grow",
                "5px:grow(25), fill:default, 5px, fill:default, 5px, fill:default, 5px:grow(75)");
        // Grouping columns 2 and 4 gives both the same width, so the two groups in each row line
        // up.
        mainLayoout.addGroupedColumn(2);
        mainLayoout.addGroupedColumn(4);

        JPanel mainPanel = new JPanel(mainLayoout);
        // row 2
        mainPanel.add(getGlobalPanel(settings.getGeneralSetting()), cell.xyw(2, 2, 3));
        // row 4
        mainPanel.add(getMarketDataPanel(settings.getNavToolSetting(NavToolSettings.NAMES.marketData_quotes)), cell.xy(2, 4));
        // Rows 4 and 6 each pair one group in column 2 with one in column 4, while the general
        // group above spans columns 2 to 4 (xyw with width 3).
        mainPanel.add(getAccount_TMPanel(settings.getNavToolSetting(NavToolSettings.NAMES.account_tm)), cell.xy(4, 4));
        // row 6
        mainPanel.add(getRFilterPanel(settings.getNavToolSetting(NavToolSettings.NAMES.rFilter)), cell.xy(2, 6));
        // Row 6 holds the reverse-filter and montage groups, and the empty 5px rows between them
        // keep the groups apart.
        mainPanel.add(getMontagePanel(settings.getNavToolSetting(NavToolSettings.NAMES.montage)), cell.xy(4, 6));

        // Called after all groups are added, so they are all in the panel when the dialog font is
        // applied.
        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());
        setLayout(new BorderLayout());
        add(mainPanel);
    }

    /**
     * Registers each dependent box as an action listener of the enable box, so every action on the
     * enable box reaches all of them.
     */
    private static void addEnabler(NavCheckBox enableCB, NavCheckBox[] checkBoxs) {
        for (NavCheckBox ncb : checkBoxs) {
            enableCB.addActionListener(ncb);
        }

        // many hokey clicks to get them
        // enable and the state refreshed
        enableCB.doClick();
        // The second click sends another action event and, for a toggle box, undoes the first
        // click's change, so the enable box ends in its starting state while the dependents have
        // heard it. Without these calls they get no event until the user clicks.
        enableCB.doClick();
    }

    public static Component getMontagePanel(NavToolSetting settings) {
        // Montage group, where the alert box is the only dependent of the enable box.
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2"));
        NavCheckBox enableCB = new NavCheckBox(ENABLE, settings.enabled);
        NavCheckBox setAlert = new NavCheckBox(SET_ALERT, settings.alert);

        // The enable box spans three cells and wraps onto its own row, and each dependent box
        // below is indented 15lp beneath it.
        panel.add(enableCB, "span 3, wrap");
        panel.add(setAlert, "gapbefore 15lp, wrap");
        panel.setBorder(ViewUtil.getTitleBorder(MONTAGE_LABEL));

        NavCheckBox[] array = {setAlert};
        addEnabler(enableCB, array);

        return panel;
    }

    /**
     * Same pattern as the other groups, with the alert, quick-quote, news and reverse-filter boxes
     * as dependents.
     */
    public static Component getChartPanel(NavToolSetting settings) {
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2"));
        NavCheckBox enableCB = new NavCheckBox(ENABLE, settings.enabled);
        NavCheckBox setAlert = new NavCheckBox(SET_ALERT, settings.alert);
        NavCheckBox marketDataCheckBox = new NavCheckBox(QUICK_QUOTE_LABEL, settings.marketInformation);
        NavCheckBox newsCheckBox = new NavCheckBox(NEWS, settings.news);
        NavCheckBox rFilterCheckBox = new NavCheckBox(RFILTER_LABEL, settings.reverseFilter);

        panel.add(enableCB, "span 3, wrap");
        panel.add(setAlert, "gapbefore 15lp, wrap");
        // The 90lp trailing gap reserves space to the right of this box, which widens the group.
        panel.add(marketDataCheckBox, "gapbefore 15lp, gapafter 90lp, wrap");
        panel.add(newsCheckBox, "gapbefore 15lp, wrap");
        panel.add(rFilterCheckBox, "gapbefore 15lp, wrap");
        panel.setBorder(ViewUtil.getTitleBorder(CHART_LABEL));

        NavCheckBox[] array = {setAlert, marketDataCheckBox, newsCheckBox, rFilterCheckBox};
        addEnabler(enableCB, array);

        return panel;
    }


    /**
     * Reverse-filter group; the filter box is added without a wrap, so it ends the last row.
     */
    public static Component getRFilterPanel(NavToolSetting settings) {
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2"));
        NavCheckBox enableCB = new NavCheckBox(ENABLE, settings.enabled);
        NavCheckBox marketDataCheckBox = new NavCheckBox(QUICK_QUOTE_LABEL, settings.marketInformation);
        NavCheckBox newsCheckBox = new NavCheckBox(NEWS, settings.news);
        NavCheckBox chartCheckBox = new NavCheckBox(CHART_LABEL, settings.chart);
        NavCheckBox filterCheckBox = new NavCheckBox(FILTER_LABEL, settings.filter);
        NavCheckBox showTopCheckBox = new NavCheckBox(SHOW_TOP, settings.showTop);
        NumberSpinner maxNamesSpinner = new NumberSpinner();
        JLabel names = new JLabel(NAMES);

        panel.add(enableCB, "span 3, wrap");
        panel.add(marketDataCheckBox, "gapbefore 15lp, gapafter 90lp, wrap");
        panel.add(newsCheckBox, "gapbefore 15lp, wrap");
        panel.add(chartCheckBox, "gapbefore 15lp, wrap");
        panel.add(filterCheckBox, "gapbefore 15lp");
        panel.setBorder(ViewUtil.getTitleBorder(RFILTER_LABEL));

        NavCheckBox[] array = {marketDataCheckBox, newsCheckBox, chartCheckBox, filterCheckBox, showTopCheckBox};
        addEnabler(enableCB, array);

        return panel;
    }


    /**
     * Account group with six dependents; of the groups placed by init, it is the only one that
     * edits the analyze flag.
     */
    public static Component getAccount_TMPanel(NavToolSetting settings) {
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2"));
        NavCheckBox enableCB = new NavCheckBox(ENABLE, settings.enabled);
        NavCheckBox setAlert = new NavCheckBox(SET_ALERT, settings.alert);
        NavCheckBox marketDataCheckBox = new NavCheckBox(QUICK_QUOTE_LABEL, settings.marketInformation);
        NavCheckBox newsCheckBox = new NavCheckBox(NEWS, settings.news);
        NavCheckBox chartCheckBox = new NavCheckBox(CHART_LABEL, settings.chart);
        NavCheckBox rFilterCheckBox = new NavCheckBox(RFILTER_LABEL, settings.reverseFilter);
        NavCheckBox analyzeCheckBox = new NavCheckBox(ANALYZE, settings.analyze);

        panel.add(enableCB, "span 3, wrap");
        panel.add(setAlert, "gapbefore 15lp, wrap");
        panel.add(marketDataCheckBox, "gapbefore 15lp, gapafter 90lp, wrap");
        panel.add(newsCheckBox, "gapbefore 15lp, wrap");
        panel.add(chartCheckBox, "gapbefore 15lp, wrap");
        panel.add(rFilterCheckBox, "gapbefore 15lp, wrap");
        panel.add(analyzeCheckBox, "gapbefore 15lp, wrap");
        panel.setBorder(ViewUtil.getTitleBorder(ACCOUNT_TM_LABEL));

        NavCheckBox[] array = {setAlert, marketDataCheckBox, newsCheckBox, chartCheckBox, rFilterCheckBox, analyzeCheckBox};
        addEnabler(enableCB, array);

        return panel;
    }

    public static Component getMarketDataPanel(NavToolSetting settings) {
        // Unlike the other groups, fill lets this grid stretch to the space its cell gives, and
        // the quick-quote box gets a 150lp trailing gap instead of 90lp.
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2, fill"));
        NavCheckBox enableCB = new NavCheckBox(ENABLE, settings.enabled);
        NavCheckBox setAlert = new NavCheckBox(SET_ALERT, settings.alert);
        NavCheckBox marketDataCheckBox = new NavCheckBox(QUICK_QUOTE_LABEL, settings.marketInformation);
        NavCheckBox newsCheckBox = new NavCheckBox(NEWS, settings.news);
        NavCheckBox chartCheckBox = new NavCheckBox(CHART_LABEL, settings.chart);
        NavCheckBox rFilterCheckBox = new NavCheckBox(RFILTER_LABEL, settings.reverseFilter);

        panel.add(enableCB, "span 3, wrap");
        panel.add(setAlert, "gapbefore 15lp, wrap");
        panel.add(marketDataCheckBox, "gapbefore 15lp, gapafter 150lp, wrap");
        panel.add(newsCheckBox, "gapbefore 15lp, wrap");
        panel.add(chartCheckBox, "gapbefore 15lp, wrap");
        panel.add(rFilterCheckBox, "gapbefore 15lp, wrap");
        panel.setBorder(ViewUtil.getTitleBorder(MARKET_DATA_LABEL));

        NavCheckBox[] array = {setAlert, marketDataCheckBox, newsCheckBox, chartCheckBox, rFilterCheckBox};
        addEnabler(enableCB, array);

        return panel;
    }

    /**
     * settings is final because the anonymous listener below writes showDelay through it. This
     * group is not wired through addEnabler, so the timer box does not drive the alt-click box or
     * the spinner.
     */
    public static Component getGlobalPanel(final GeneralSetting settings) {
        JPanel panel = new JPanel(new MigLayout("insets 2 2 2 2"));
        NavCheckBox enableCB = new NavCheckBox(TIMING_LABEL, settings.enabled);
        JLabel seconds = new JLabel(TIMING_SECONDS_LABEL);
        NavCheckBox altClickCB = new NavCheckBox(ALT_CLICK, settings.altClickEnabled);

        final SizeIncrementEditor nSpinner = new SizeIncrementEditor(2);
        // The delay allows 0 to 30 in steps of 1, labelled as seconds, and starts from the stored
        // showDelay.
        nSpinner.setMinimum(0d);
        nSpinner.setMaximum(30d);
        nSpinner.setIncrement(1);
        nSpinner.setValue(settings.showDelay.getInteger());

        IncrementActionListener actionListener = new IncrementActionListener() {
            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                Object sourceObj = e.getSource();
                // Only a NumberSpinner source holding a Number is written back, and anything else
                // leaves showDelay unchanged; intValue truncates, so 2.9 would be stored as 2.
                if (sourceObj instanceof NumberSpinner) {
                    NumberSpinner spinner = ((NumberSpinner) sourceObj);
                    Object valueObj = spinner.getValue();
                    if (valueObj instanceof Number) {
                        settings.showDelay.setIngteger(((Number) valueObj).intValue());
                    }
                }
            }
        };
        nSpinner.addIncrementActionListener(actionListener);

        // The timer box, spinner and seconds label share the first row, and the alt-click box
        // wraps onto its own.
        panel.add(enableCB, "span 3");
        panel.add(nSpinner, "gapafter 5lp");
        panel.add(seconds, "wrap");
        panel.add(altClickCB, "span 5, wrap");
        panel.setBorder(ViewUtil.getTitleBorder(GENERAL_LABEL));

        return panel;
    }

}
