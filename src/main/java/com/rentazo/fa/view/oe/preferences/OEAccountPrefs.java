/*
 * Builds a tabbed preferences panel for an order-entry account or positions window and writes the
 * user's edits back into an OrderEntryDefaults object. initComponents must run first: it clones
 * the given defaults, builds each settings view from the clone, then adds the views as tabs. The
 * parent's type decides which views and tabs exist. A positions frame gets views, position
 * colours, assets and monthly P&L; other parents get order log, auto export and account colours.
 * saveDefaults later collects every view's values into the defaults it is given. OK or cancel is
 * recorded in buttonAction for the caller, and the last selected tab is kept in a static field
 * shared by every instance.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrameZ;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class OEAccountPrefs extends SettingsPanel {
    /**
     * -1 == NONE, 0 == CANCEL, 1 == OK
     */
    public int buttonAction = BUTTON_ACTION_NONE;
    /**
     * Values stored in buttonAction; it stays NONE until doOkClicked or doCancelClicked runs.
     */
    public static final int BUTTON_ACTION_NONE = -1;
    public static final int BUTTON_ACTION_CANCEL = 0;
    public static final int BUTTON_ACTION_OK = 1;
    /**
     * Static, so one value is shared by all instances: close writes it and initTabbedPane reads it
     * when the next panel is built.
     */
    private static int previousTab = 0; // persist tab across instantiations

    /**
     * Views
     */
    protected MonthPandLPrefs monthPandLPrefs;
    /**
     * Stays null when the parent is an OEPositionsFrame, which is why saveDefaults checks it for
     * null before use.
     */
    protected OrderLogPrefsView orderLogPrefs;
    protected OEGeneralPrefsView oeGeneralPrefs;
    protected NFontPane fontOptionsPane;
    protected AccountColorPrefsView accountColorOptionsPane;
    protected PositionColorPrefsView positionColorOptionsPane;
    protected ActionsOptionsPane actionsOptionsPane;
    protected OEAccountViewPrefs accountViewPrefs;
    protected AutoExportPrefsView autoExportPrefs;
    protected ProfitAndLossPrefsView profitAndLossPrefs;
    /**
     * Created only for an OEPositionsFrame parent; the code that uses it repeats the same
     * parent-type test, so it is never read when null.
     */
    protected VPrefsView viewsPrefs;
    protected AssetsUnderManagementPrefsView assetsUnderManagementPrefsView;
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    NTabbedPane tabbedPanel = new NTabbedPane();
    /**
     * Holds the clone made in initComponents; the views are initialised from this object, not from
     * the caller's defaults.
     */
    OrderEntryDefaults oeDefaultsWorkingSet = null;
    protected ILFrame parent = null;
    /**
     * Set only by main. When true, addFeatureTab still adds its tab if the feature lookup throws.
     */
    private static boolean debugging = false;
    /**
     * Starts true and changes only when saveDefaults runs for a positions frame.
     */
    private boolean showFilterBanner = true;

    /**
     * OEAccountPrefs
     *
     * @param parent
     *         ILFrame
     */
    public OEAccountPrefs(ILFrame parent) {
        // Only the parent and title are set here; no view exists until initComponents is called.
        this.parent = parent;
        setTitle(OrderEntryStrings.ACCOUNT_PREFS_TITLE_STRING);
    }

    /**
     * getDefaultBoolean convienient method that requires two parameters in the OrderEntryDefaults class to be able to
     * traverse the default values
     *
     * @param defaults
     *         OrderEntryDefaults
     * @param defaultSetKey
     *         Object
     * @param id
     *         String
     * @return boolean
     */
    public static boolean getDefaultBoolean(OrderEntryDefaults defaults, Object defaultSetKey, String id) {
        // A missing property gives false. Boolean.valueOf is true only for "true" in any letter
        // case, so "TRUE" gives true and "yes" or "1" gives false.
        String stringValue = defaults.getProperty(defaultSetKey, id);

        boolean returnValue = false;

        if (stringValue != null) {
            returnValue = Boolean.valueOf(stringValue).booleanValue();
        }

        return returnValue;
    }

    public static Font getDefaultFont(OrderEntryDefaults defaults, String fontID, String fontSizeID,
            String fontStyleID) {
        // fontStyleID is passed before fontSizeID, the reverse of this method's parameter order,
        // and the theme font is passed as the last argument.
        return defaults.getFont(fontID, fontStyleID, fontSizeID, LAFSettings.getThemeFont());
    }

    /**
     * getColorWholeRow returns a boolean value contained in the OrderEntryDefaults correlating to a String id. If
     * this method returns true then the row in the Table will acually have the color, otherwise just the text in the
     * row will have the appropriate color
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return boolean
     */
    protected boolean getColorWholeRow(OrderEntryDefaults defaults) {
        // Defaults to true when the property is absent, unlike getColorCustomRow which defaults to
        // false. A stored "false" turns whole-row colouring off.
        boolean colorWholeRow = true;

        String tempString = defaults.getProperty(null, "account.view.colorWholeRow");

        if (tempString != null) {
            colorWholeRow = Boolean.valueOf(tempString).booleanValue();
        }

        return colorWholeRow;
    }

    protected boolean getColorCustomRow(OrderEntryDefaults defaults) {
        // Absent or any value other than "true" gives false.
        boolean colorCustomRow = false;

        String tempString = defaults.getProperty(null, "account.view.colorCustomRow");

        if (tempString != null) {
            colorCustomRow = Boolean.valueOf(tempString).booleanValue();
        }

        return colorCustomRow;
    }

    /**
     * getFGRowColor
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return Color
     */
    protected Color getFGRowColor(OrderEntryDefaults defaults) {
        // Each of these protected colour getters only delegates to the defaults. initViews calls
        // them, so a subclass can override them to change the colours the panes start with.
        return defaults.getFGRowColor();
    }

    /**
     * getBGRowColor
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return Color
     */
    protected Color getBGRowColor(OrderEntryDefaults defaults) {
        return defaults.getBGRowColor();
    }

    /**
     * getPositiveFGPLColor
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return Color
     */
    protected Color getPositiveFGPLColor(OrderEntryDefaults defaults) {
        return defaults.getPositivePandLFGColor();
    }

    /**
     * getNegativeFGPLColor
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return Color
     */
    protected Color getNegativeFGPLColor(OrderEntryDefaults defaults) {
        return defaults.getNegativePandLFGColor();
    }

    /**
     * getPositiveBGPLColor
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return Color
     */
    protected Color getPositiveBGPLColor(OrderEntryDefaults defaults) {
        return defaults.getPositivePandLBGColor();
    }

    /**
     * getNegativeBGPLColor
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return Color
     */
    protected Color getNegativeBGPLColor(OrderEntryDefaults defaults) {
        return defaults.getNegativePandLBGColor();
    }

    /**
     * initViews
     *
     * @param defaults
     *         OrderEntryDefaults
     */
    protected void initViews(OrderEntryDefaults defaults) {

        // The row flags and colours are read once here and handed to whichever colour pane this
        // parent type gets.
        boolean colorWholeRow = getColorWholeRow(defaults);
        boolean colorCustomRow = getColorCustomRow(defaults);
        Color fgColor = getFGRowColor(defaults);
        Color bgColor = getBGRowColor(defaults);

        // Each action-bar side is off unless the property is set to true.
        boolean showLeft = defaults.getBooleanProperty(null, "account.view.action.show.left", false);
        boolean showRight = defaults.getBooleanProperty(null, "account.view.action.show.right", false);
        boolean showTop = defaults.getBooleanProperty(null, "account.view.action.show.top", false);
        boolean showBottom = defaults.getBooleanProperty(null, "account.view.action.show.bottom", false);

        // Both action fonts are read with FontList's default font as the fallback argument.
        Font actionFont = defaults.getFont("account.view.action.font", "account.view.action.font.style",
                "account.view.action.font.size", FontList.getDefaultFont(), true);
        Font actionListFont = defaults.getFont("account.view.action.font.list", "account.view.action.font.list.style",
                "account.view.action.font.list.size", FontList.getDefaultFont(), true);

        // The general view is built for every parent type and filled from the defaults through
        // initGUI.
        oeGeneralPrefs = new OEGeneralPrefsView(parent);
        oeGeneralPrefs.initGUI(defaults);

        monthPandLPrefs = new MonthPandLPrefs();

        // Order log and auto export are built only for non-positions parents, and the views pane
        // only for positions frames. The fields left null here are skipped by initTabbedPane and
        // saveDefaults through the same instanceof test.
        if (!(parent instanceof OEPositionsFrame)) {
            orderLogPrefs = new OrderLogPrefsView(parent);
            orderLogPrefs.initGUI(defaults);
            autoExportPrefs = new AutoExportPrefsView(defaults);
        }
        else {
            viewsPrefs = new VPrefsView(parent, defaults);
        }
        // These two views are built for every parent type. The assets view is given no defaults
        // here.
        profitAndLossPrefs = new ProfitAndLossPrefsView(defaults);
        assetsUnderManagementPrefsView = new AssetsUnderManagementPrefsView();
        Font accountFont = defaults.getAccountFont(LAFSettings.getThemeFont());
        fontOptionsPane = new NFontPane(accountFont);
        // Tabs are titled from each component's getName, so this name becomes the font tab's
        // label.
        fontOptionsPane.setName(OrderEntryStrings.resourceHandler.getString("tab.name.five"));

        // A positions frame gets four P&L colours (positive and negative, foreground and
        // background) plus the row colours. Other parents get the custom-row flag instead of the
        // P&L colours.
        if (parent instanceof OEPositionsFrame) {

            Color posColor = getPositiveFGPLColor(defaults);
            Color negColor = getNegativeFGPLColor(defaults);
            Color posBGColor = getPositiveBGPLColor(defaults);
            Color negBGColor = getNegativeBGPLColor(defaults);

            positionColorOptionsPane = new PositionColorPrefsView(this, colorWholeRow, fgColor, bgColor, posColor,
                    negColor, posBGColor, negBGColor);
        }
        else {
            accountColorOptionsPane = new AccountColorPrefsView(this, colorWholeRow, colorCustomRow, fgColor, bgColor);
        }

        // The action pane starts from the four side flags and two fonts, plus an empty int array
        // and four zeros.
        actionsOptionsPane = new ActionsOptionsPane(showLeft, showRight, showTop, showBottom, actionFont,
                actionListFont, new int[0], 0, 0, 0, 0);

        // Built for every parent, although its tab is shown only for tabbed account frames.
        // saveDefaults and viewNeedsRefresh use it without a null check, so it must always exist.
        accountViewPrefs = new OEAccountViewPrefs(parent);
        accountViewPrefs.init(defaults);
    }

    public boolean getShowFilterBanner() {
        return showFilterBanner;
    }

    /**
     * Wraps comp in a scroll pane and adds it as a tab titled by comp.getName(), but only if the
     * master user has featureID enabled. If that lookup throws, the tab is added only in debugging
     * mode; otherwise it is left out silently.
     */
    protected void addFeatureTab(JComponent comp, int featureID) {
        final JScrollPane scrollPane = new JScrollPane(comp);

        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

        try {
            if (UserData.getMasterUser().isFeatureEnabled(featureID)) {
                tabbedPanel.add(comp.getName(), scrollPane);
            }
        } catch (Exception e) {
            if (debugging) {
                tabbedPanel.add(comp.getName(), scrollPane);
            }
        }
    }

    /**
     * initTabbedPane
     */
    protected void initTabbedPane() {
        // Tabs are added in a fixed order: general, order log, account view, auto export, P&L,
        // assets and monthly P&L, font, colours, views, then actions. previousTab is an index into
        // this order, so reordering changes which tab reopens.
        boolean isPositionsFrame = parent instanceof OEPositionsFrame;

        final JScrollPane scrollPaneGeneralPrefs = new JScrollPane(oeGeneralPrefs);
        scrollPaneGeneralPrefs.getViewport().setBackground(LAFSettings.getPanelBgColor());

        tabbedPanel.add(oeGeneralPrefs.getName(), scrollPaneGeneralPrefs);

        JScrollPane scrollPane = null;

        if (!isPositionsFrame) {
            scrollPane = new JScrollPane(orderLogPrefs);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            tabbedPanel.add(orderLogPrefs.getName(), scrollPane);
        }

        // The account view tab appears only for the two tabbed account frame types.
        if ((parent instanceof OEAccountTabbedFrame) || (parent instanceof OEAccountTabbedFrameZ)) {
            scrollPane = new JScrollPane(accountViewPrefs);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            tabbedPanel.add(accountViewPrefs.getName(), scrollPane);
        }

        if (!isPositionsFrame) {
            scrollPane = new JScrollPane(autoExportPrefs);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            tabbedPanel.add(autoExportPrefs.getName(), scrollPane);
        }

        scrollPane = new JScrollPane(profitAndLossPrefs);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPanel.add(profitAndLossPrefs.getName(), scrollPane);

        if (isPositionsFrame) {
            scrollPane = new JScrollPane(assetsUnderManagementPrefsView);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
            tabbedPanel.add(assetsUnderManagementPrefsView.getName(), scrollPane);

            scrollPane = new JScrollPane(monthPandLPrefs);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
            // Unlike the other tabs, this title comes from MonthPandLPrefs.getTitle() rather than
            // the component's name.
            tabbedPanel.add(MonthPandLPrefs.getTitle(), scrollPane);
        }

        scrollPane = new JScrollPane(fontOptionsPane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

        tabbedPanel.add(fontOptionsPane.getName(), scrollPane);

        if (!isPositionsFrame) {
            scrollPane = new JScrollPane(accountColorOptionsPane);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            tabbedPanel.add(accountColorOptionsPane.getName(), scrollPane);
        }
        else {
            scrollPane = new JScrollPane(positionColorOptionsPane);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            tabbedPanel.add(positionColorOptionsPane.getName(), scrollPane);

            scrollPane = new JScrollPane(viewsPrefs);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            tabbedPanel.add(viewsPrefs.getName(), scrollPane);
        }

        // The actions tab goes through the feature check, so it may be absent, which changes the
        // tab count.
        addFeatureTab(actionsOptionsPane, 19);

        // The general tab is selected first, but the setSelectedIndex call below overrides this
        // with the remembered index.
        tabbedPanel.setSelectedComponent(scrollPaneGeneralPrefs);
        tabbedPanel.setChildrenOpaque(false);

        // The tab count differs by parent type and enabled features. For example, if the last
        // panel closed on index 8 and this one has only 7 tabs, selection restarts at 0 instead of
        // using an index that does not exist.
        if (previousTab >= tabbedPanel.getTabCount()) {
            previousTab = 0; // start at zero when the remembered tab no longer exists
        }

        tabbedPanel.setSelectedIndex(previousTab);
    }

    /**
     * initComponents
     *
     * @param defaultsIn
     *         OrderEntryDefaults
     * @throws Exception
     */
    public void initComponents(OrderEntryDefaults defaultsIn) throws Exception {
        // Work on a copy of the passed defaults.
        oeDefaultsWorkingSet = (OrderEntryDefaults)defaultsIn.clone();

        // Views must exist before initTabbedPane, which wraps them in scroll panes and would
        // otherwise add null views.
        initViews(oeDefaultsWorkingSet);

        initTabbedPane();

        // Applied after the tabs are added, so the tabbed pane passed here already holds every
        // view.
        View.changeFontStatic(tabbedPanel, LAFSettings.getDialogFont());

        setLayout(new BorderLayout(0, 0));
        add(tabbedPanel, BorderLayout.CENTER);
    }

    /**
     * saveDefaults
     *
     * @param defaults
     *         OrderEntryDefaults
     * @return boolean
     */
    public boolean saveDefaults(OrderEntryDefaults defaults) {
        // Each saveTo returns a defaults object that replaces the local reference, so later steps
        // write into whatever the earlier step returned. Any exception stops the remaining steps,
        // is printed and gives false; values written before the failure remain in defaults.
        try {

            if (orderLogPrefs != null) {
                defaults = orderLogPrefs.saveTo(defaults);
            }

            // Not null-checked: if initComponents has not run, this throws and the method returns
            // false.
            defaults = profitAndLossPrefs.saveTo(defaults);

            if (parent instanceof OEPositionsFrame) {
                defaults = viewsPrefs.saveTo(defaults);
                // An absent property keeps the banner shown; any stored value other than "true"
                // hides it.
                String strVal = defaults.getProperty(null, "oev.pref.views.show.banners.lid");
                showFilterBanner = strVal == null ? true : Boolean.valueOf(strVal);
            }

            defaults = oeGeneralPrefs.saveTo(defaults);

            Font newFont = fontOptionsPane.getSelectedFont();

            // A null selection leaves the stored account font unchanged.
            if (newFont != null) {
                defaults.putAccountFont(newFont);
            }

            if (parent instanceof OEPositionsFrame) {
                // Colours are stored as the decimal string of getRGB. For example, opaque red,
                // 0xFFFF0000, is stored as "-65536".
                Color posFgColor = positionColorOptionsPane.getPositiveForegroundColor();

                defaults.setProperty(null, "account.view.foregroundColor.pos.pl",
                        String.valueOf(posFgColor.getRGB()));

                Color negFgColor = positionColorOptionsPane.getNegativeForegroundColor();

                defaults.setProperty(null, "account.view.foregroundColor.neg.pl",
                        String.valueOf(negFgColor.getRGB()));

                Color posBgColor = positionColorOptionsPane.getPositiveBackgroundColor();

                defaults.setProperty(null, "account.view.backgroundColor.pos.pl",
                        String.valueOf(posBgColor.getRGB()));

                Color negBgColor = positionColorOptionsPane.getNegativeBackgroundColor();

                defaults.setProperty(null, "account.view.backgroundColor.neg.pl",
                        String.valueOf(negBgColor.getRGB()));

                boolean colorWholeRow = positionColorOptionsPane.getColorWholeRow();

                defaults.setProperty(null, "account.view.colorWholeRow", Boolean.toString(colorWholeRow));

                Color fgColor = positionColorOptionsPane.getForegroundColor();

                defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(fgColor.getRGB()));

                Color bgColor = positionColorOptionsPane.getBackgroundColor();

                defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(bgColor.getRGB()));

                // applyAssets takes no defaults, so the assets settings are not written into
                // defaults by this call.
                assetsUnderManagementPrefsView.applyAssets();
            }
            else {
                boolean colorWholeRow = accountColorOptionsPane.getColorWholeRow();
                boolean colorCustomRow = accountColorOptionsPane.getColorCustomRow();

                // Whole-row colouring wins when both boxes are set, so at most one of the two
                // flags is ever stored as true; neither set stores both as false.
                if (colorWholeRow) {
                    defaults.setProperty(null, "account.view.colorWholeRow", Boolean.toString(true));
                    defaults.setProperty(null, "account.view.colorCustomRow", Boolean.toString(false));
                }
                else if (colorCustomRow) {
                    defaults.setProperty(null, "account.view.colorWholeRow", Boolean.toString(false));
                    defaults.setProperty(null, "account.view.colorCustomRow", Boolean.toString(true));
                }
                else {
                    defaults.setProperty(null, "account.view.colorWholeRow", Boolean.toString(false));
                    defaults.setProperty(null, "account.view.colorCustomRow", Boolean.toString(false));
                }

                Color fgColor = accountColorOptionsPane.getForegroundColor();

                defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(fgColor.getRGB()));

                Color bgColor = accountColorOptionsPane.getBackgroundColor();

                defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(bgColor.getRGB()));
            }

            // These keys are the same ones initViews reads, so the next panel starts from what is
            // saved here.
            defaults.setProperty(null, "account.view.action.show.left", Boolean.toString(actionsOptionsPane.showLeft()));

            defaults.setProperty(null, "account.view.action.show.right",
                    Boolean.toString(actionsOptionsPane.showRight()));

            defaults.setProperty(null, "account.view.action.show.top", Boolean.toString(actionsOptionsPane.showTop()));

            defaults.setProperty(null, "account.view.action.show.bottom",
                    Boolean.toString(actionsOptionsPane.showBottom()));

            Font actionFont = actionsOptionsPane.getActionFont();
            defaults.putFont("account.view.action.font", "account.view.action.font.style",
                    "account.view.action.font.size", actionFont);

            Font actionListFont = actionsOptionsPane.getActionListFont();
            defaults.putFont("account.view.action.font.list", "account.view.action.font.list.style",
                    "account.view.action.font.list.size", actionListFont);

            // accountViewPrefs is saved for every parent, even when its tab was not shown.
            defaults = accountViewPrefs.saveTo(defaults);

            // Only settings already in the defaults' list are updated, matched to panels by id. A
            // setting with no matching panel is left as is, and a panel with no matching setting
            // is ignored. saveChanges runs before copy so the copied settings include the panel's
            // edits.
            if (autoExportPrefs != null) {
                List<AutoExportSettings> list = defaults.getAutoExportSettings();
                HashMap<String, AutoExportPanel> exportMap = autoExportPrefs.getPanelMap();

                for (AutoExportSettings setting : list) {
                    AutoExportPanel autoExportPanel = exportMap.get(setting.getId());

                    if (autoExportPanel != null) {
                        autoExportPanel.saveChanges();
                        setting.copy(exportMap.get(setting.getId()).getAutoExportSettings());
                    }
                }
            }
        }
        catch (Exception e) {
            StringOut.printException(e);
            return false;
        }

        return true;
    }

    /**
     * close
     */
    protected void close() {
        // Remembers the selected tab so the next panel opens on it, subject to the bounds check in
        // initTabbedPane.
        previousTab = tabbedPanel.getSelectedIndex();
        setVisible(false);
    }

    /**
     * cancelButtonActionPerformed
     */
    public void cancelButtonActionPerformed() {
        // Only records the choice; the caller reads it through getButtonAction.
        buttonAction = BUTTON_ACTION_CANCEL;
    }

    /**
     * okButtonActionPerformed
     */
    public void okButtonActionPerformed() {
        // Only records the choice; the caller reads it through getButtonAction.
        buttonAction = BUTTON_ACTION_OK;
    }

    /**
     * getButtonAction
     *
     * @return int
     */
    public int getButtonAction() {
        return buttonAction;
    }

    /**
     * main
     *
     * @param args
     *         String[]
     */
    public static void main(String[] args) {
        // Lets addFeatureTab show the actions tab even if the feature lookup fails when run this
        // way.
        debugging = true;

        ILFrame frame = new ILFrame();
        OEAccountPrefs view = new OEAccountPrefs(frame);

        try {
            // Exceptions from building the views are printed, and the panel is still made visible.
            view.initComponents(OESettingsData.getClonedDefaults());
        }
        catch (Exception e) {
            StringOut.printException(e);
        }

        view.setVisible(true);
    }

    public boolean viewNeedsRefresh() {
        // Reports whether the account view settings changed; it throws if initComponents has not
        // run.
        return accountViewPrefs.isSettingsHaveChanged();
    }

    @Override
    public void dispose() {
        // Routed through close, so the selected tab is remembered and the panel is hidden.
        close();
    }

    @Override
    public void doCancelClicked() {
        cancelButtonActionPerformed();
    }

    @Override
    public void doOkClicked() {
        okButtonActionPerformed();
    }

    public void selectPanel(String panelName) {
        // Selection by panel name is delegated to NTabbedPane.selectPanel.
        tabbedPanel.selectPanel(panelName);
    }

}
