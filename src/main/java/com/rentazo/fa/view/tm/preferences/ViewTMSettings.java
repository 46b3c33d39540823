/*
 * Builds a Swing preferences panel for trade-manager views and exposes each option as a getter and
 * setter pair that reads or writes the selection state of a check box or radio button. The
 * constructor creates the controls, arranges them in titled sub-panels stacked top to bottom, and
 * then assigns component names. Callers push stored preferences in through the setters and read
 * the user's choices back through the getters. The Swing controls are the only state, so a getter
 * returns whatever the last setter call or user click left behind. The task-banner buttons are
 * built only when the sell-side task view is enabled at construction time.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.tasks.TaskPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ViewTMSettings extends JPanel {
    private static final long serialVersionUID = -2620082428727102911L;

    /**
     * Resolved once during class initialization. Static fields initialize in declaration order, so
     * this must stay above the label constants that read from it, or they would see null.
     */
    static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    // view strings
    static final String VERTICAL = TM_STRINGS.getString("tm.label.vertical"); //$NON-NLS-1$
    static final String HORIZONTAL = TM_STRINGS.getString("tm.label.horizontal"); //$NON-NLS-1$

    // general strings
    static final String STATIC_VIEWS = TM_STRINGS.getString("tm.prefs.views.static_views"); //$NON-NLS-1$
    static final String SHOW_TARGET_ORDERS = TM_STRINGS.getString("tm.view.show.targetorders"); //$NON-NLS-1$
    static final String SHOW_HORZ_GRID = TM_STRINGS.getString("tm.view.show.horz.grid"); //$NON-NLS-1$
    static final String SHOW_VERT_GRID = TM_STRINGS.getString("tm.view.show.vert.grid"); //$NON-NLS-1$

    static final String ENABLE_SUMMARY = TM_STRINGS.getString("tm.view.enable.summary"); //$NON-NLS-1$
    static final String ENABLE_WAVE = TM_STRINGS.getString("tm.view.enable.summary.wave"); //$NON-NLS-1$
    static final String MULTILEG_SPREAD_SETTINGS_TITLE = TM_STRINGS.getString("tm.view.summary.multileg.title"); //$NON-NLS-1$
    static final String MULTILEG_HEAD_SYMBOL = TM_STRINGS.getString("tm.view.summary.multileg.headsymbol"); //$NON-NLS-1$
    static final String MULTILEG_LEG_SYMBOL = TM_STRINGS.getString("tm.view.summary.multileg.leg"); //$NON-NLS-1$
    static final String MULTILEG_HEAD_LEG_SYMBOL = TM_STRINGS.getString("tm.view.summary.multileg.headsymbolleg"); //$NON-NLS-1$
    static final String WARNINGS_TITLE = TM_STRINGS.getString("tm.view.summary.warnings.title"); //$NON-NLS-1$
    static final String SUMMARY_TITLE = TM_STRINGS.getString("tm.view.summary.title"); //$NON-NLS-1$
    static final String GENERAL_TITLE = TM_STRINGS.getString("tm.general.General_Title"); //$NON-NLS-1$
    static final String ENABLE_SUMMARY_FILTERING = TM_STRINGS.getString("tm.view.summary.pref.enable_filtering"); //$NON-NLS-1$

    /**
     * Maps a view name to its selection check box for getViewSelection; a name with no entry reads
     * as not selected.
     */
    private final Map<String, JCheckBox> viewSelectMap = new HashMap<>();

    /**
     * Unlike most controls below, these final fields are assigned in the constructor, so each must
     * be set exactly once there.
     */
    private final JCheckBox orderViewShowTargets;
    private final JCheckBox showHorizontialGrid;
    private final JCheckBox showVeriticalGrid;

    private final JCheckBox summaryFilterEnabled;
    private final JCheckBox waveEnabled;

    /**
     * Five filter check boxes; four take their labels from OrderEntryStrings, while the Ref. ID
     * label is a fixed string.
     */
    private final JCheckBox filterUserName = new JCheckBox(OrderEntryStrings.PREF_FILTER_USER);
    private final JCheckBox filterDest = new JCheckBox(OrderEntryStrings.PREF_FILTER_DEST);
    private final JCheckBox filterRefId = new JCheckBox("Ref. ID"); //$NON-NLS-1$
    private final JCheckBox filterMainOrderId = new JCheckBox(OrderEntryStrings.PREF_FILTER_MAIN_ORDER_ID);
    private final JCheckBox filterExchange = new JCheckBox(OrderEntryStrings.PREF_FILTER_EXCHANGE);

    private final JCheckBox showBannersCB = new JCheckBox(OrderEntryStrings.PREF_SHOW_BANNERS);

    private final JCheckBox showColBannersCB = new JCheckBox(OrderEntryStrings.PREF_SHOW_COL_BANNERS);

    private final JCheckBox overviewEnabled = new JCheckBox("Portfolio Overview"); //$NON-NLS-1$

    /**
     * Makes the three task-banner buttons mutually exclusive. They join the group only inside
     * createTaskBannerPanel.
     */
    private final ButtonGroup taskBannerGroup = new ButtonGroup();

    private final JRadioButton disable = new JRadioButton(OrderEntryStrings.PREF_TASK_BANNER_DISABLE);
    private final JRadioButton alwaysShow = new JRadioButton(OrderEntryStrings.PREF_TASK_BANNER_ALWAYS_SHOW);
    private final JRadioButton autoShow = new JRadioButton(OrderEntryStrings.PREF_TASK_BANNER_AUTO_SHOW);

    /**
     * Created here but filled in createSummaryViewsPanel. flowy stacks the heading and three
     * buttons vertically with no gaps or insets.
     */
    private final JPanel multilegPanel = new JPanel(new MigLayout("flowy, gap 0 0, ins 0"));
    /**
     * Grouping means selecting one multileg option clears the other two, so getMultilegSymbolType
     * sees at most one selected.
     */
    private final ButtonGroup multilegGroup = new ButtonGroup();
    private final JRadioButton headSymbol = new JRadioButton(MULTILEG_HEAD_SYMBOL);
    private final JRadioButton legSymbol = new JRadioButton(MULTILEG_LEG_SYMBOL);
    private final JRadioButton headLegSymbol = new JRadioButton(MULTILEG_HEAD_LEG_SYMBOL);

    /**
     * Builds every sub-panel, adds them to this panel in a fixed order, and names the controls.
     * panelName becomes this component's name.
     */
    public ViewTMSettings(String panelName) {
        // Must run before createSummaryViewsPanel, which derives the bold multileg heading from
        // getFont(); moving it later would give that heading a different base font.
        setFont(LAFSettings.getDialogFont());
        orderViewShowTargets = new JCheckBox(SHOW_TARGET_ORDERS);
        showHorizontialGrid = new JCheckBox(ViewTMSettings.SHOW_HORZ_GRID);
        showVeriticalGrid = new JCheckBox(ViewTMSettings.SHOW_VERT_GRID);

        summaryFilterEnabled = new JCheckBox(ENABLE_SUMMARY_FILTERING);
        waveEnabled = new JCheckBox(ENABLE_WAVE);

        multilegGroup.add(headSymbol);
        multilegGroup.add(legSymbol);
        multilegGroup.add(headLegSymbol);
        // Head plus legs is the default multileg choice until setMultilegSymbolType is called.
        headLegSymbol.setSelected(true);
        // layout panels
        setName(panelName);
        // flowy places each add() below in its own row of one column, so the sub-panels stack in
        // the order they are added; fillx lets them span the full width.
        setLayout(new MigLayout("flowy, fillx"));

        JPanel viewSelectionPanel = createStaticViewsPanel();

        JPanel miscSettingsPanel = new JPanel(new MigLayout());
        miscSettingsPanel.add(orderViewShowTargets, "wrap");
        miscSettingsPanel.add(showHorizontialGrid, "wrap");
        miscSettingsPanel.add(showVeriticalGrid);
        miscSettingsPanel.setBorder(ViewDefaults.getTitleBorder(ViewTMSettings.GENERAL_TITLE));

        JPanel summaryViews = createSummaryViewsPanel();

        // With wrap 3, the five boxes fill two rows: user, ref ID and main order ID, then
        // destination and exchange.
        JPanel filterComponentsPanel = new JPanel(new MigLayout("wrap 3"));
        filterComponentsPanel.add(filterUserName);
        filterComponentsPanel.add(filterRefId);
        filterComponentsPanel.add(filterMainOrderId);
        filterComponentsPanel.add(filterDest);
        filterComponentsPanel.add(filterExchange);
        filterComponentsPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.PREF_FILTER_TITLE));

        JPanel visualWarningsPanel = new JPanel(new MigLayout("wrap 1"));
        visualWarningsPanel.add(showBannersCB);
        visualWarningsPanel.add(showColBannersCB);
        // Checked only here. When false, the task-banner buttons are never grouped, shown or
        // preselected, so getTaskBannerBehavior returns DISABLED unless a setter selected a
        // button.
        if (TaskPanel.isSellSideTaskViewEnabled()) {
            JPanel taskBannerPanel = createTaskBannerPanel();
            visualWarningsPanel.add(taskBannerPanel);
        }

        visualWarningsPanel.setBorder(ViewDefaults.getTitleBorder(ViewTMSettings.WARNINGS_TITLE));

        // add components
        add(miscSettingsPanel, "pushx, growx");
        add(filterComponentsPanel, "pushx, growx");
        add(visualWarningsPanel, "pushx, growx");
        add(viewSelectionPanel, "pushx, growx");
        // pushy with top alignment gives the summary panel the leftover height while keeping its
        // content at the top edge.
        add(summaryViews, "pushy, ay top, pushx, growx");

        // Gives controls fixed names that do not depend on their localized labels. The overview
        // box is named separately in createStaticViewsPanel.
        setNames();
    }

    /**
     * Despite the parameter name, this sets the show-target-orders box, whose component name is
     * checkBox.merge.orders.
     */
    public void setOrderViewShowTargets(boolean isMergeOrders) {
        this.orderViewShowTargets.setSelected(isMergeOrders);
    }

    public void setShowVertialGrid(boolean isShowVGrid) {
        this.showVeriticalGrid.setSelected(isShowVGrid);
    }

    public void setShowHorzontalGrid(boolean isShowHGrid) {
        this.showHorizontialGrid.setSelected(isShowHGrid);
    }

    public void setWaveEnabled(boolean isWaveEnabled) {
        this.waveEnabled.setSelected(isWaveEnabled);
    }

    public boolean getWaveEnabled() {
        return this.waveEnabled.isSelected();
    }

    public void setSummaryFilterEnabled(boolean isSummaryFilter) {
        this.summaryFilterEnabled.setSelected(isSummaryFilter);
    }

    public boolean getSummaryFilterEnabled() {
        return this.summaryFilterEnabled.isSelected();
    }

    public void setFilterUserName(boolean isFilterUserName) {
        this.filterUserName.setSelected(isFilterUserName);
    }

    public boolean getFilterUserName() {
        return this.filterUserName.isSelected();
    }

    public void setFilterDest(boolean isFilterDest) {
        this.filterDest.setSelected(isFilterDest);
    }

    public boolean getFilterDest() {
        return this.filterDest.isSelected();
    }

    public void setFilterRefId(boolean isFilterRefId) {
        this.filterRefId.setSelected(isFilterRefId);
    }

    public boolean getFilterRefId() {
        return this.filterRefId.isSelected();
    }

    public void setFilterMainOrderId(boolean isFilter) {
        this.filterMainOrderId.setSelected(isFilter);
    }

    public boolean getFilterMainOrderId() {
        return this.filterMainOrderId.isSelected();
    }

    public void setFilterExchange(boolean isFilterExchange) {
        this.filterExchange.setSelected(isFilterExchange);
    }

    public boolean getFilterExchange() {
        return this.filterExchange.isSelected();
    }

    public void setShowBanners(boolean value) {
        this.showBannersCB.setSelected(value);
    }

    /**
     * Reads the same show-banners box that setShowBanners writes.
     */
    public boolean getShowFilterBanner() {
        return this.showBannersCB.isSelected();
    }

    public void setShowColumnBanners(boolean value) {
        this.showColBannersCB.setSelected(value);
    }

    public boolean getShowColumnBanners() {
        return this.showColBannersCB.isSelected();
    }

    /**
     * Builds the titled static-views section, which currently holds only the portfolio overview
     * check box.
     */
    private JPanel createStaticViewsPanel() {
        JPanel panel = new JPanel(new MigLayout("wrap 2"));

        // The box is named after the overview basket type's string form rather than in setNames.
        overviewEnabled.setName(BasketType.OVERVIEW.toString());

        JPanel insidePanel = new JPanel();
        insidePanel.setLayout(new BoxLayout(insidePanel, BoxLayout.X_AXIS));
        insidePanel.add(overviewEnabled);
        // The glue takes up spare width so the check box stays at the left edge of its row.
        insidePanel.add(Box.createHorizontalGlue());
        panel.add(insidePanel);

        panel.setBorder(ViewDefaults.getTitleBorder(ViewTMSettings.STATIC_VIEWS));
        return panel;
    }

    /**
     * Builds the summary section: the filter and wave boxes on the left and the multileg symbol
     * choices in a column on the right.
     */
    private JPanel createSummaryViewsPanel() {
        JPanel summaryViewsPanel = new JPanel(new MigLayout());
        final JLabel multilegLabel = new JLabel(MULTILEG_SPREAD_SETTINGS_TITLE);
        // Same size as the panel font, only bold. This relies on setFont having run in the
        // constructor.
        multilegLabel.setFont(this.getFont().deriveFont(Font.BOLD, getFont().getSize()));
        multilegPanel.add(multilegLabel);
        multilegPanel.add(headSymbol, "gapleft indent");
        multilegPanel.add(legSymbol, "gapleft indent");
        multilegPanel.add(headLegSymbol, "gapleft indent");

        // Wraps after the filter box with a 1px gap, so the wave box sits on the next row.
        summaryViewsPanel.add(summaryFilterEnabled, "wrap 1px");
        summaryViewsPanel.add(waveEnabled);
        // dock east pins the multileg column to the right edge, 30 pixels from the check boxes.
        summaryViewsPanel.add(multilegPanel, "dock east, gapleft 30");
        summaryViewsPanel.setBorder(ViewDefaults.getTitleBorder(ViewTMSettings.SUMMARY_TITLE));
        return summaryViewsPanel;
    }

    /**
     * Builds the task-banner row: a label followed by the three grouped buttons, laid out left to
     * right with no gaps or insets.
     */
    private JPanel createTaskBannerPanel() {
        JPanel showPanel = new JPanel(new MigLayout("flowx, gap 0 0, ins 0"));

        taskBannerGroup.add(disable);
        taskBannerGroup.add(alwaysShow);
        taskBannerGroup.add(autoShow);

        showPanel.add(new JLabel(OrderEntryStrings.PREF_TASK_BANNER_BEHAVIOR_TITLE));
        showPanel.add(disable);
        showPanel.add(alwaysShow);
        showPanel.add(autoShow);
        // Auto-show is the preselected default whenever this row is built.
        autoShow.setSelected(true);
        return showPanel;
    }

    /**
     * Looks up the box registered for viewName and returns its state; an unknown name, including
     * null with HashMap, yields false.
     */
    public boolean getViewSelection(String viewName) {
        boolean viewSelected = false;
        JCheckBox selectBox = viewSelectMap.get(viewName);
        if (selectBox != null) {
            viewSelected = selectBox.isSelected();
        }

        return viewSelected;
    }

    public boolean isOrderViewShowTargetOrders() {
        return orderViewShowTargets.isSelected();
    }

    public boolean isShowVerticalGrid() {
        return showVeriticalGrid.isSelected();
    }

    public boolean isShowHorzontalGrid() {
        return showHorizontialGrid.isSelected();
    }

    public void setOverviewEnabled(boolean isOverViewEnabled) {
        this.overviewEnabled.setSelected(isOverViewEnabled);
    }

    public boolean isOverviewEnabled() {
        return this.overviewEnabled.isSelected();
    }

    /**
     * Checks head first, then head plus legs, and falls through to legs when neither of those is
     * selected.
     */
    public MultilegSymbolType getMultilegSymbolType() {
        if (headSymbol.isSelected()) {
            return MultilegSymbolType.MULTILEG_SYMBOL_HEAD;
        } else if (headLegSymbol.isSelected()) {
            return MultilegSymbolType.MULTILEG_SYMBOL_HEADLEG;
        }
        return MultilegSymbolType.MULTILEG_SYMBOL_LEG;
    }

    /**
     * A null argument throws NullPointerException from the switch. The default branch maps any
     * value other than HEAD or HEADLEG to the legs button.
     */
    public void setMultilegSymbolType(MultilegSymbolType multilegSymbolType) {
        switch (multilegSymbolType) {
        case MULTILEG_SYMBOL_HEAD:
            headSymbol.setSelected(true);
            break;
        case MULTILEG_SYMBOL_HEADLEG:
            headLegSymbol.setSelected(true);
            break;
        case MULTILEG_SYMBOL_LEG:
        default:
            legSymbol.setSelected(true);
            break;
        }
    }

    /**
     * alwaysShow is tested before autoShow. DISABLED is returned when neither is selected, which
     * covers the disable button being chosen.
     */
    public TaskBannerBehavior getTaskBannerBehavior() {
        if (alwaysShow.isSelected()) {
            return TaskBannerBehavior.ALWAYS_SHOW;
        }
        if (autoShow.isSelected()) {
            return TaskBannerBehavior.AUTO_SHOW;
        }
        return TaskBannerBehavior.DISABLED;
    }

    /**
     * There is no default branch, so any value other than the three listed leaves the selection
     * unchanged, and null throws NullPointerException. Inside the group, selecting one button
     * clears the others.
     */
    public void setTaskBannerBehavior(TaskBannerBehavior behavior) {
        switch (behavior) {
        case ALWAYS_SHOW:
            alwaysShow.setSelected(true);
            break;
        case AUTO_SHOW:
            autoShow.setSelected(true);
            break;
        case DISABLED:
            disable.setSelected(true);
            break;
        }
    }

    /**
     * Assigns the fixed component names that let code find controls by name regardless of display
     * language.
     */
    private void setNames() {
        filterDest.setName("checkBox.filter.dest"); //$NON-NLS-1$
        filterExchange.setName("checkBox.filter.exchange"); //$NON-NLS-1$
        filterRefId.setName("checkBox.filter.refId"); //$NON-NLS-1$
        filterMainOrderId.setName("checkBox.filter.mainOrderId"); //$NON-NLS-1$
        filterUserName.setName("checkBox.filter.user.name"); //$NON-NLS-1$
        headLegSymbol.setName("radioButton.head.legs"); //$NON-NLS-1$
        headSymbol.setName("radioButton.head.only"); //$NON-NLS-1$
        legSymbol.setName("radioButton.legs.only"); //$NON-NLS-1$
        orderViewShowTargets.setName("checkBox.merge.orders"); //$NON-NLS-1$
        showHorizontialGrid.setName("checkBox.show.horz.grid"); //$NON-NLS-1$
        showVeriticalGrid.setName("checkBox.show.vert.grid"); //$NON-NLS-1$
        showBannersCB.setName("checkBox.show.banners"); //$NON-NLS-1$
        showColBannersCB.setName("checkBox.show.column.banners"); //$NON-NLS-1$
        waveEnabled.setName("checkBox.wave.enabled"); //$NON-NLS-1$
        disable.setName("radioButton.taskBanner.disable"); //$NON-NLS-1$
        autoShow.setName("radioButton.taskBanner.auto"); //$NON-NLS-1$
        alwaysShow.setName("radioButton.taskBanner.always"); //$NON-NLS-1$
    }

}
