/*
 * Builds the trade manager preferences dialog as tabs, each a sub-panel in a scroll pane. The
 * constructor loads each sub-panel from the toolbar view's defaults, global properties and toolbar
 * filters. On OK, each sub-panel writes back into the shared defaults and related targets, then
 * setPrefData pushes the defaults to table panels, rebuilds the global properties, primes the
 * toolbar filters, refreshes banners and commits. Cancel only disposes. Two static helpers read a
 * boolean or a font from a properties set, falling back when values are absent.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.layout.GlobalProperties;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collection;

import javax.swing.JScrollPane;

public class TMSettingsPanel extends SettingsPanel {
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String VIEWS_STRING = OrderEntryStrings.TAB_VIEWS;
    private static final String PREFERENCES_TITLE = STRINGS.getResourceString("tm.title.preferences");
    private static final String FONT_STRING = STRINGS.getResourceString("tm.title.preferences.fonts");
    private static final String COLOR_STRING = STRINGS.getResourceString("tm.title.preferences.colors");
    private static final String ACTIONS_STRING = STRINGS.getResourceString("tm.title.preferences.actions");
    private static final String ROLLUP_STRING = STRINGS.getResourceString("tm.prefs.rollup.tab.title");
    private final FontTMSettings fontPanel;
    private final ColorTMSettings colorsPanel;
    private final ViewTMSettings visibleViewsPanel;
    private final RollupTMSettings rollupPanel;
    private final DActionsPanel actionsPanel;
    private final DSpinnersPanel spinnersPanel;
    private final TMGeneralPreferences generalPrefsPanel;
    private final TMTargetTicketsPrefsView targetTicketsPanel;
    private final NTabbedPane mainPane;
    /**
     * Set once by the constructor; every later method reads defaults, panels, global properties
     * and the toolbar through it.
     */
    private TMToolbar.TMToolbarView toolbarView = null;

    public TMSettingsPanel(final TMToolbar.TMToolbarView toolbarView) {
        this.toolbarView = toolbarView;

        // May be null, in which case no view is preselected in the colour, actions and spinner
        // tabs.
        final TMPanel focusedPanel = toolbarView.getFocusedTMPanel();
        final Collection<TMPanel> tmPanels = toolbarView.getTMPanels();

        setLayout(new BorderLayout());
        mainPane = new NTabbedPane();

        fontPanel = new FontTMSettings(FONT_STRING, toolbarView.getFont());
        colorsPanel = new ColorTMSettings(COLOR_STRING, tmPanels, focusedPanel);
        generalPrefsPanel = new TMGeneralPreferences();
        generalPrefsPanel.setDefaults(toolbarView.getDefaults());
        visibleViewsPanel = new ViewTMSettings(VIEWS_STRING);
        final GlobalProperties globalProperties = toolbarView.getGlobalProperties();
        visibleViewsPanel.setOrderViewShowTargets(globalProperties.isShowTargetOrders());
        // The grid flags live as string properties in the defaults, not in GlobalProperties, and
        // default to false; doOkClicked writes them back under the same keys.
        visibleViewsPanel.setShowVertialGrid(toolbarView.getDefaults().getBooleanProperty("dash2.view.show.vert.grid", false));
        visibleViewsPanel.setShowHorzontalGrid(toolbarView.getDefaults().getBooleanProperty("dash2.view.show.horz.grid", false));
        visibleViewsPanel.setSummaryFilterEnabled(globalProperties.isSummaryFilterEnabled());
        visibleViewsPanel.setWaveEnabled(globalProperties.isWaveEnabled());
        visibleViewsPanel.setMultilegSymbolType(globalProperties.getMultilegSymbolType());
        visibleViewsPanel.setOverviewEnabled(globalProperties.isOverviewEnabled());
        visibleViewsPanel.setTaskBannerBehavior(globalProperties.getTaskBannerBehavior());

        final TMToolbar toolbar = toolbarView.getTmToolbar();
        visibleViewsPanel.setFilterUserName(toolbar.getFilterUserName());
        visibleViewsPanel.setFilterDest(toolbar.getFilterDest());
        visibleViewsPanel.setFilterRefId(toolbar.getFilterRefId());
        visibleViewsPanel.setFilterMainOrderId(toolbar.getFilterMainOrderId());
        visibleViewsPanel.setFilterExchange(toolbar.getFilterExchange());
        visibleViewsPanel.setShowBanners(toolbar.getShowToolbarFilterBanner());
        visibleViewsPanel.setShowColumnBanners(toolbar.getShowColumnFilterBanner());
        actionsPanel = new DActionsPanel(ACTIONS_STRING);
        // The returned flag only decides whether the actions tab is added; the panel is built
        // either way and doOkClicked still reads from it.
        final boolean showActions = actionsPanel.setViewDefaults(toolbarView);
        rollupPanel = new RollupTMSettings(toolbarView.getTMPanels(), focusedPanel);
        // The tab title comes from getName, so the rollup panel is named here before it is added.
        rollupPanel.setName(ROLLUP_STRING);
        spinnersPanel = new DSpinnersPanel(toolbarView);
        targetTicketsPanel = new TMTargetTicketsPrefsView();
        targetTicketsPanel.loadPrefs();

        // Each tab wraps its panel in a scroll pane with the panel background colour on the
        // viewport, titled by the panel's getName; the order of adds is the tab order.
        JScrollPane scrollPane = new JScrollPane(generalPrefsPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(generalPrefsPanel.getName(), scrollPane);

        scrollPane = new JScrollPane(fontPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(fontPanel.getName(), scrollPane);

        scrollPane = new JScrollPane(colorsPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(colorsPanel.getName(), scrollPane);

        scrollPane = new JScrollPane(visibleViewsPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(visibleViewsPanel.getName(), scrollPane);

        if (showActions) {
            scrollPane = new JScrollPane(actionsPanel);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
            mainPane.add(actionsPanel.getName(), scrollPane);
        }

        scrollPane = new JScrollPane(rollupPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(rollupPanel.getName(), scrollPane);

        scrollPane = new JScrollPane(spinnersPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(spinnersPanel.getName(), scrollPane);

        scrollPane = new JScrollPane(targetTicketsPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        mainPane.add(targetTicketsPanel.getName(), scrollPane);

        if (focusedPanel != null) {
            colorsPanel.setSelectedView(focusedPanel);
            actionsPanel.setSelectedView(focusedPanel);
            spinnersPanel.setSelectedView(focusedPanel);
        }
        add(mainPane, BorderLayout.CENTER);
        setTitle(PREFERENCES_TITLE);
        // Applied after all tabs are added so the dialog font reaches every child component.
        View.changeFontStatic(mainPane, LAFSettings.getDialogFont());
    }

    public Font getSelectedFont() {
        return (fontPanel.getSelectedFont());
    }

    /**
     * Reaches only table panels nested in AbstractTMPanel containers; other top-level panels are
     * skipped. Each gets the defaults, and action button panels also rebuild their action panels
     * from them.
     */
    private void initPanels(final boolean showColumnBanners) {
        toolbarView.getTMPanels().stream()
                .filter(p -> p instanceof AbstractTMPanel)
                .map(p -> (AbstractTMPanel) p)
                .flatMap(a -> a.subPanels())
                .filter(a -> a instanceof TableTMPanel)
                .map(a -> (TableTMPanel) a)
                .forEach(t -> {
                    final TMProperties properties = toolbarView.getDefaults();
                    t.setProperties(properties);
                    if (t instanceof ActionButtonTMPanel) {
                        ((ActionButtonTMPanel) t).doActionPanels(properties);
                    }
                }
                );
        final TMProperties properties = toolbarView.getDefaults();
        // The main action panel is refreshed on its own, apart from the stream above.
        final ActionButtonTMPanel accountActionPanel = toolbarView.getMainActionPanel();
        accountActionPanel.doActionPanels(properties);
        final GlobalProperties oldGlobalProperties = toolbarView.getGlobalProperties();
        // copyBuilder keeps every field of the old properties except the six taken from the views
        // tab.
        final GlobalProperties newGlobalProperties = oldGlobalProperties.copyBuilder()
                .setIsShowTargetOrders(visibleViewsPanel.isOrderViewShowTargetOrders())
                .setIsSummaryFilter(visibleViewsPanel.getSummaryFilterEnabled())
                .setIsWaveEnabled(visibleViewsPanel.getWaveEnabled())
                .setMultilegSymbolType(visibleViewsPanel.getMultilegSymbolType())
                .setIsOverviewEnabled(visibleViewsPanel.isOverviewEnabled())
                .setTaskBannerBehavior(visibleViewsPanel.getTaskBannerBehavior())
                .build();
        toolbarView.setGlobalProperties(newGlobalProperties);
        final TMToolbar toolbar = toolbarView.getTmToolbar();
        // The column banner flag comes from the argument, not the views tab, so a toggle requested
        // through setPrefData takes effect.
        toolbar.primeToolbarFilterComponents(visibleViewsPanel.getFilterUserName(),
                visibleViewsPanel.getFilterDest(), visibleViewsPanel.getFilterRefId(), visibleViewsPanel.getFilterMainOrderId(),
                visibleViewsPanel.getFilterExchange(), visibleViewsPanel.getShowFilterBanner(), showColumnBanners);

    }

    @Override
    public void doOkClicked() {
        // Every tab writes its changes before setPrefData runs, so the table panels and
        // commitSettings see the new values.
        colorsPanel.applyColorSettings();
        final TMProperties defaults = toolbarView.getDefaults();
        generalPrefsPanel.applyDefaults(defaults);
        actionsPanel.getDefaults(defaults);
        spinnersPanel.applyChanges();
        rollupPanel.doOkClicked();
        toolbarView.setFont(getSelectedFont());
        targetTicketsPanel.savePrefs();
        defaults.setProperty("dash2.view.show.vert.grid", Boolean.toString(visibleViewsPanel.isShowVerticalGrid()));
        defaults.setProperty("dash2.view.show.horz.grid", Boolean.toString(visibleViewsPanel.isShowHorzontalGrid()));
        // False keeps the column banner setting exactly as chosen in the views tab.
        setPrefData(false);
        dispose();
    }

    /**
     * A true toggleValue inverts the views tab's column banner flag before applying; a checked box
     * then yields false. It also re-applies the rest of the views tab and commits.
     */
    public void setPrefData(final boolean toggleValue) {
        boolean showColumnBanners = visibleViewsPanel.getShowColumnBanners();
        if (toggleValue) {
            showColumnBanners = !showColumnBanners;
        }
        initPanels(showColumnBanners);
        // Banners are refreshed only when the hosting view is a TradeManagerView.
        if (toolbarView.getView() instanceof TradeManagerView) {
            ((TradeManagerView) toolbarView.getView()).updateAllBanners();
        }
        toolbarView.commitSettings();
    }

    @Override
    public void dispose() {

        spinnersPanel.dispose();
        colorsPanel.cleanup();
        targetTicketsPanel.dispose();
    }

    @Override
    public void doCancelClicked() {
        dispose();
    }

    /**
     * Returns defaultValue when defaults is null or the key is missing. Otherwise it parses with
     * Boolean.valueOf, so only "true" in any case gives true, and "yes" gives false. A null string
     * yields false.
     */
    public static boolean getDefaultBoolean(final TMProperties defaults, final String defaultSetKey, final boolean defaultValue) {
        if (defaults == null) {
            return defaultValue;
        }
        final String stringValue = defaults.getProperty(defaultSetKey, Boolean.toString(defaultValue));
        boolean returnValue = false;
        if (stringValue != null) {
            returnValue = Boolean.valueOf(stringValue);
        }
        return returnValue;
    }

    public static Font getDefaultFont(final TMProperties defaults, final String fontID, final String fontSizeID, final String fontStyleID) {
        // Fallback when defaults is null: the list's default font at the scaled size of 10.
        Font returnFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
        if (defaults == null) {
            return returnFont;
        }
        // Missing keys fall back to SansSerif, size 10 and PLAIN. For example, size "12" and style
        // "1" give a bold font at ScaleUtil.deriveSize(12).
        final String newFontName = defaults.getProperty(fontID, "SansSerif");
        final String fontSize = defaults.getProperty(fontSizeID, Integer.toString(10));
        final String fontStyle = defaults.getProperty(fontStyleID, Integer.toString(Font.PLAIN));
        if (newFontName != null) {
            int newFontSize = 10;
            if (fontSize != null) {
                newFontSize = USNumberFormatUtil.parseInt(fontSize);
            }
            int newFontStyle = Font.PLAIN;
            if (fontStyle != null) {
                newFontStyle = USNumberFormatUtil.parseInt(fontStyle);
            }
            returnFont = new Font(newFontName, newFontStyle, ScaleUtil.deriveSize(newFontSize));
        }
        return returnFont;
    }

}
