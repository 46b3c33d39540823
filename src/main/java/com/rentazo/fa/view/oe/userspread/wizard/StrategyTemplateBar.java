/*
 * Builds a side panel for the spread builder where the user enters an underlier, sees the strategy
 * templates loaded for it as a sorted, filterable column of buttons, and picks one to generate a
 * spread. Entering a symbol makes SymbolManager subscribe leg market data through the builder; the
 * result reaches handleSymbolChanged, which asks strategyCollection for templates and, in its
 * callback, refilters through FindPanel into refreshLayout, which rebuilds the buttons. Clicking a
 * button builds a UserSpread from the template and loads it into the builder. Each spread change
 * then feeds MatchManager, which waits briefly, matches templates on a background worker and marks
 * the matching buttons. strategyList, strategyMap, strategyButtonMap and sortedStrategyKeyList are
 * shared by all of these and are only touched on the event thread, apart from the copy the
 * background match reads.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Shows the list of User Defined Strategies for the symbol entered.  The bar displays
 * the strategies for the symbol entered, filters by the Find-text field or certain criteria.
 */
public class StrategyTemplateBar extends JPanel implements ActionListener {

    /**
     * Fixed UI texts. FIND and CLEAR become button captions when the search or clear icons cannot
     * be loaded, STRATEGY_TYPES titles the list border, and UNDERLIER labels the symbol field.
     */
    private static final String FILTER = "Filter";
    private static final String STRATEGY_TYPES = "Strategy Types";
    private static final String FIND = "Find";
    private static final String CLEAR = "Clear";
    private static final String CLEAR_TOOLTIP = "Clear Filter";
    private static final String UNDERLIER = "Underlier";

    public final static Color DEFAULT_SEARCH_HIGHLIGHT_COLOR = new Color(120, 220, 0);

    /**
     * The first button gets a top and a bottom line and every later button only a bottom line, so
     * stacked buttons show one separator between neighbours instead of a doubled line.
     */
    private Border firstButtonBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getWindowBorderColor());
    private Border buttonBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor());
    /**
     * Shared zero margin for the checkboxes in FindPanel, so they sit flush in their form cells.
     */
    private Insets zeroInsets = new Insets(0, 0, 0, 0);

    /**
     * Font reapplied to the whole bar after each rebuild, because refreshLayout creates fresh
     * buttons that do not yet carry it.
     */
    private Font currentFont = LAFSettings.getThemeFont();
    /**
     * Shared constraints object. Each xy or xyw call reconfigures this same instance, so it must
     * be passed to add straight away, before the next call changes it.
     */
    private CellConstraints cell = new CellConstraints();

    /**
     * Templates currently listed after filtering; refreshLayout replaces the contents, and
     * MatchManager copies it before matching in the background.
     */
    private final List<StrategyTemplate> strategyList = new ArrayList<StrategyTemplate>();
    /**
     * Key-to-template lookup that StrategySortComparator uses to turn a button key back into its
     * template's sort string; refreshLayout adds an entry for every listed template.
     */
    private final HashMap<Object, StrategyTemplate> strategyMap = new HashMap<Object, StrategyTemplate>();
    /**
     * Key-to-button map for the buttons on screen. It is the only place selection and match state
     * is read from, and clearComponents empties it on each rebuild.
     */
    private final HashMap<Object, StrategyTemplateButton> strategyButtonMap = new HashMap<Object, StrategyTemplateButton>();

    /**
     * Keys in on-screen order, kept in step with layoutStrategyPanel so the arrow-key handlers can
     * find the neighbouring button.
     */
    private final List<Object> sortedStrategyKeyList = new ArrayList<Object>();

    private StrategyTemplateCollection strategyCollection = new StrategyTemplateCollection();
    private StrategySortComparator strategyComparator = new StrategySortComparator();

    /**
     * Owning builder; receives the generated spreads and match notifications, and is set to null
     * by dispose.
     */
    private UserSpreadBuilder spreadBuilder = null;

    private JPanel strategyPanel = new JPanel();
    /**
     * Kept as a field so makeSelectionVisible can move its viewport.
     */
    private JScrollPane strategyScollPane = null;

    private SummaryPanel summaryPanel = null;
    private FindPanel findPanel = null;
    private SymbolManager symbolManager = null;
    private MatchManager matchManager = null;

    /**
     * Set once by dispose; it makes dispose run its teardown only once and makes
     * subscribeMarketData ignore requests afterwards.
     */
    private AtomicBoolean disposed = new AtomicBoolean();

    /**
     * spreadBuilder must be set before refreshLayout, which calls back into it. refreshLayout runs
     * with no find text and an empty type mask to build the first, unfiltered-by-text list.
     */
    public StrategyTemplateBar(UserSpreadBuilder parent) {
        spreadBuilder = parent;
        initComponents();
        addListeners();
        refreshLayout(null, 0);
    }

    /**
     * compareAndSet lets only the first call tear down. SymbolManager.dispose runs while
     * spreadBuilder is still set because it unsubscribes through the builder; later callbacks test
     * strategyCollection for null to notice the teardown.
     */
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            clearComponents();
            removeListeners();
            strategyCollection.dispose();
            symbolManager.dispose();
            matchManager.dispose();
            strategyCollection = null;
            symbolManager = null;
            matchManager = null;
            spreadBuilder = null;
        }
    }

    /**
     * The managers are created first because the symbol panel is taken from SymbolManager and
     * placed in the top row.
     */
    private void initComponents() {
        symbolManager = new SymbolManager();
        matchManager = new MatchManager();
        summaryPanel = new SummaryPanel();
        findPanel = new FindPanel();
        JPanel symbolPanel = symbolManager.getSymbolPanel();
        findPanel.setBorder(ViewDefaults.getTitleBorder());
        strategyPanel.setBorder(ViewDefaults.getTitleBorder(STRATEGY_TYPES, 2));

        // Two rows are declared, but only the find panel is placed, in the first.
        JPanel filterPanel = new JPanel(new FormLayout("fill:default:grow", "default, default"));

        filterPanel.add(findPanel, cell.xy(1, 1));

        strategyScollPane = new JScrollPane(strategyPanel);
        strategyScollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        strategyScollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Scroll speed is too slow 
        strategyScollPane.getVerticalScrollBar().setUnitIncrement(20);

        // Four stacked rows: symbol panel, filter panel, the scrollable strategy list (the only
        // row that grows) and the summary at the bottom.
        setLayout(new FormLayout("fill:default:grow", "default, default, fill:default:grow, default"));
        add(symbolPanel, cell.xy(1, 1));
        add(filterPanel, cell.xy(1, 2));
        add(strategyScollPane, cell.xy(1, 3));
        add(summaryPanel, cell.xy(1, 4));

        // Disable texture paint
        putClientProperty("disableTexturePaint", Boolean.TRUE);
        findPanel.putClientProperty("disableTexturePaint", Boolean.TRUE);
        strategyPanel.putClientProperty("disableTexturePaint", Boolean.TRUE);
        filterPanel.putClientProperty("disableTexturePaint", Boolean.TRUE);

        initQAComponentNames();
    }

    /**
     * Forwards to the "Keep Leg 1" checkbox, which getReferenceMarketData reads when a strategy is
     * chosen.
     */
    public void setKeepLeg1ValuesOnStrategySelection(boolean keep) {
        findPanel.setKeepLeg1ValuesOnStrategySelection(keep);
    }

    private void initQAComponentNames() {
    }

    private void addListeners() {
    }

    private void removeListeners() {
    }

    /**
     * Ignores null and an unchanged font, so repeated calls with the same font do not walk the
     * component tree again.
     */
    public void setCurrentFont(Font font) {
        if (font != null && !Util.equals(currentFont, font)) {
            currentFont = font;
            View.changeFontStatic(this, currentFont);
        }
    }

    /**
     * Settings keys are prefixed per layout name; with name "main" the checkbox is stored under
     * "main.strategyTemplateBar.keepLeg1Values".
     */
    public void loadLayout(String name, SettingsData layout) {
        String prefix = name + ".strategyTemplateBar.";
        findPanel.loadLayout(prefix, layout);
    }

    public void saveLayout(String name, SettingsData layout) {
        String prefix = name + ".strategyTemplateBar.";
        findPanel.saveLayout(prefix, layout);
    }

    /**
     * Runs after each market-data result. With no existing spread it reloads templates, tries to
     * reselect the previous strategy and otherwise clears the builder's spread; with an existing
     * spread it only reloads and asks the builder to re-evaluate the match.
     */
    private void handleSymbolChanged(SymbolData baseSymbolData, UserSpread loadFromExistingSpread) {
        findPanel.setRefSymbolData(baseSymbolData);

        if (loadFromExistingSpread == null) {
            //-- Request Strategies from server 
            StringOut.println("StrategyTemplate - Loading Strategies from symbol " + baseSymbolData);

            // keep track of current selection 
            StrategyTemplate prevSelected = null;
            // The selected template must be noted now, because the refilter in the callback
            // rebuilds every button and drops the selection.
            for (StrategyTemplateButton button : strategyButtonMap.values()) {
                if (button.isSelected()) {
                    prevSelected = button.getStrategyDefinition();
                    break;
                }
            }
            final StrategyTemplate prevTemplate = prevSelected;

            // The callback runs after the new templates arrive; doFilterAction rebuilds the
            // buttons from the new collection before the previous choice is looked up in it.
            strategyCollection.requestStrategyTemplates(baseSymbolData, () -> {
                findPanel.doFilterAction();

                boolean initialized = false;
                if (prevTemplate != null) {
                    // this isn't the same strategy collection..so let's find it and select 
                    StrategyTemplate found = strategyCollection.findMatchingStrategyTemplate(prevTemplate);

                    if (found != null) {
                        StrategyTemplateButton button = strategyButtonMap.get(found.getUniqueMapKey());
                        if (button != null) {
                            button.setSelected(true);
                            // forceReset is true so the spread is rebuilt from the template
                            // against the new underlier even if the button is already marked as
                            // matched.
                            handleStrategyButtonClicked(button, true);
                            initialized = true;
                        }
                    }
                }

                // When nothing could be reselected for a real symbol, the builder's spread is
                // cleared; with a null symbol (a cleared field) the spread is left as is.
                if (!initialized && baseSymbolData != null) {
                    spreadBuilder.doActionClearSpread();
                }

                updateSummary();

                // The exchange check runs after the list is refreshed, so the error dialog shows
                // over the updated bar.
                if (baseSymbolData != null && !UserSpreadDataUtils.isUserDefinedSpreadsExchange(baseSymbolData.getExchangeInt())) {
                    // user spreads not supported for this exchange
                    JOptionPane.showMessageDialog(this, "The exchange is not supported for User Defined Strategies", "Error", JOptionPane.ERROR_MESSAGE);
                }

            });

        } else {
            //-- Load Strategies based on existing spread 
            StringOut.println("StrategyTemplate - Loading Strategies from existing spread");
            // For an existing spread there is no reselection or clearing; the builder is asked to
            // recompute the match so the spread's own strategy is highlighted.
            strategyCollection.requestStrategyTemplates(baseSymbolData, () -> {
                findPanel.doFilterAction();
                spreadBuilder.triggerUpdateStrategyTemplateMatch();
            });
        }
    }

    /**
     * Does not match at once; MatchManager delays the check and keeps only the latest spread.
     */
    public void strategyAttributeChanged(UserSpread spread) {
        matchManager.triggerMatchCheck(spread);
    }

    /**
     * symbolManager is null after dispose, so late calls do nothing.
     */
    public void loadExistingSpread(UserSpread spread) {
        if (symbolManager != null) {
            symbolManager.loadExistingSpread(spread);
        }
    }

    /**
     * Disposes the old buttons and forgets them; they stay inside strategyPanel until
     * layoutStrategyPanel removes them.
     */
    private void clearComponents() {
        for (StrategyTemplateButton button : strategyButtonMap.values()) {
            button.dispose();
        }
        strategyButtonMap.clear();
        summaryPanel.clear();
    }

    /**
     * Rebuilds the list from strategyCollection with the given find text and type bit mask (see
     * doFilterAction), then recreates every button and relays out the panel.
     */
    private void refreshLayout(String filter, int strategyTypeBitMask) {
        // Load the Strategies and Keys 

        strategyList.clear();
        strategyList.addAll(strategyCollection.getStrategyList(filter, strategyTypeBitMask));

        for (StrategyTemplate strategy : strategyList) {
            Object strategyKey = strategy.getUniqueMapKey();
            strategyMap.put(strategyKey, strategy);
        }

        // Old buttons are cleared only after the new list is loaded, which also hides the summary
        // because no button is selected any more.
        clearComponents();
        for (StrategyTemplate strategy : strategyList) {
            Object strategyKey = strategy.getUniqueMapKey();
            StrategyTemplateButton button = new StrategyTemplateButton(strategy);
            // The bar listens to every button, so both clicks and the arrow-key commands arrive in
            // actionPerformed.
            button.addActionListener(this);
            strategyButtonMap.put(strategyKey, button);
        }

        layoutStrategyPanel();

        View.changeFontStatic(this, currentFont);

        revalidate();
        repaint();

        // The new buttons replaced the ones that carried match and selection state, so the builder
        // is asked to run the match again.
        spreadBuilder.triggerUpdateStrategyTemplateMatch();
    }

    /**
     * Takes every key in the button map and sorts it with StrategySortComparator; the map keys are
     * already unique, so the set does not change the count.
     */
    private List<Object> getStrategyKeysToShow() {
        HashSet<Object> showKeys = new HashSet<Object>(strategyButtonMap.keySet());
        List<Object> sortedKeyList = new ArrayList<Object>(showKeys);
        Collections.sort(sortedKeyList, strategyComparator);
        return sortedKeyList;
    }

    /**
     * Puts the buttons into a fresh inner panel, one row each in sorted order, and swaps it in as
     * the only child of strategyPanel.
     */
    private void layoutStrategyPanel() {

        List<Object> sortedKeyList = getStrategyKeysToShow();

        sortedStrategyKeyList.clear();
        sortedStrategyKeyList.addAll(sortedKeyList);

        FormLayout layout = new FormLayout("fill:default:grow");
        JPanel panel = new JPanel(layout);

        boolean isFirstButton = true;
        for (Object strategyKey : sortedKeyList) {
            StrategyTemplateButton button = strategyButtonMap.get(strategyKey);
            if (button != null) {
                if (isFirstButton) {
                    button.setBorder(firstButtonBorder);
                    isFirstButton = false;
                } else {
                    button.setBorder(buttonBorder);
                }

                // add to panel 

                // every strategy in 1 row 
                layout.appendRow(RowSpec.decode("default"));
                // The row just appended is the last one, so the third button lands in row 3.
                int row = layout.getRowCount();
                panel.add(button, cell.xy(1, row));
            }
        }

        // Removing everything drops the previous inner panel along with the disposed buttons it
        // held.
        strategyPanel.removeAll();

        // A single row of default height keeps the inner panel at its natural height at the top,
        // while the scroll pane handles overflow.
        strategyPanel.setLayout(new FormLayout("fill:default:grow", "default"));
        strategyPanel.add(panel, cell.xy(1, 1));
    }

    /**
     * Buttons send "UP-ARROW" and "DOWN-ARROW" as commands for keyboard moves, compared without
     * case; any other command counts as a click.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof StrategyTemplateButton) {
            StrategyTemplateButton button = (StrategyTemplateButton) source;
            String command = e.getActionCommand();
            if ("UP-ARROW".equalsIgnoreCase(command)) {
                handleSelectPrevOrNextButton(button, true);
            } else if ("DOWN-ARROW".equalsIgnoreCase(command)) {
                handleSelectPrevOrNextButton(button, false);
            } else {
                handleStrategyButtonClicked(button, false);
            }
        }
    }

    /**
     * Get the LegMarketData for creating the real UserSpread.
     * 
     * This is the LegMarketData that is currently the underlier of the StrategyChooser, but we may
     * want to use "Leg 1" instead, if the checkbox is set to use "Leg 1" instead.   
     * 
     * @return LegMarketData
     */
    private LegMarketData getReferenceMarketData() {
        // Starts from the underlier's market data; when "Keep Leg 1" is checked and the current
        // spread's reference leg has the same underlier, the leg's own market data is used
        // instead.
        SymbolData referenceSD = null;
        LegMarketData referenceMarketData = symbolManager.getLegMarketData();
        if (referenceMarketData != null) {
            referenceSD = referenceMarketData.getBaseSymbolData();
        }

        if (findPanel.isKeepLeg1ValuesOnStrategySelection()) {
            // Reads the spread most recently given to triggerMatchCheck, which is the spread last
            // loaded into the builder.
            UserSpread spread = matchManager.spread;
            if (spread != null && spread.getLegCount() > 0) {
                UserSpreadLeg leg = getUnderlierReferenceLeg(spread);
                if (leg != null && leg.getBaseSymbolData() != null) {
                    SymbolData legBaseSD = leg.getBaseSymbolData();
                    // The leg is used only when its underlier has the same symbol hash key as the
                    // reference one.
                    if (!symbolDataChanged(referenceSD, legBaseSD)) {
                        // Underliers are the same, go ahead and use the leg 

                        boolean disableUseLeg = (referenceMarketData != null && referenceMarketData.getOptionChain() != null && leg.getOptionChain() == null);
                        if (!disableUseLeg) {
                            referenceMarketData = leg.createLegMarketData();
                        }
                    }
                }
            }
        }

        return referenceMarketData;
    }

    /**
     * Compares by SymbolDataUtil hash key rather than object equality, so two SymbolData instances
     * for the same symbol count as unchanged.
     */
    private boolean symbolDataChanged(SymbolData sd1, SymbolData sd2) {
        String key1 = SymbolDataUtil.getSymbolHashKey(sd1);
        String key2 = SymbolDataUtil.getSymbolHashKey(sd2);
        return !Util.isEqual(key1, key2);
    }

    /**
     * Moves one step in sortedStrategyKeyList and clicks the neighbour through doClickAction, so
     * it follows the same path as a mouse click. An unlisted key gives index -1 and nothing
     * happens; UP from index 0 computes -1 and returns.
     */
    private void handleSelectPrevOrNextButton(StrategyTemplateButton button, boolean previous) {
        Object strategyKey = button.getStrategyDefinition().getUniqueMapKey();
        int index = sortedStrategyKeyList.indexOf(strategyKey);
        if (index >= 0 && index < sortedStrategyKeyList.size()) {
            if (previous) {
                index--;
            } else {
                index++;
            }
            if (index < 0 || index >= sortedStrategyKeyList.size()) {
                // out of range
                return;
            }

            Object newKey = sortedStrategyKeyList.get(index);
            StrategyTemplateButton newButton = strategyButtonMap.get(newKey);
            if (newButton != null) {
                newButton.doClickAction();
            }
        }
    }

    /**
     * Only a selected button acts. A matched button just tells the builder and keeps the current
     * spread; otherwise all other buttons are cleared and a new spread is built from the template.
     * forceReset skips the matched shortcut.
     */
    private void handleStrategyButtonClicked(StrategyTemplateButton sourceButton, boolean forceReset) {
        if (sourceButton != null && sourceButton.isSelected()) {
            if (!forceReset && sourceButton.isMatched()) {
                // already matches the current spread, only mark it as selected 
                spreadBuilder.setMatchingStrategySelected(sourceButton.getStrategyDefinition());
                // Other selections are dropped, but their match marks stay, since the spread
                // itself is unchanged.
                clearSelectedAndMatches(true, false, sourceButton);
                sourceButton.setMatched(true);
            } else {
                // clear all other selected except for the source 
                clearSelectedAndMatches(true, true, sourceButton);
                sourceButton.setMatched(true);

                // build the spread from the template later on the event thread 
                final StrategyTemplate strategy = sourceButton.getStrategyDefinition();
                if (strategy != null) {
                    // Building and loading the spread is queued on the event thread, after the
                    // button and summary updates of this click.
                    SwingUtilities.invokeLater(() -> {
                        // Calculate the spread Object 
                        UserSpread spread = StrategyTemplateUtil.createUserSpread(strategy, getReferenceMarketData(),
                                spreadBuilder.getPrefs().isDisplayAsRoots());
                        // For collections that support GCD ratios and covered-option strategies,
                        // option leg ratios of 20 or less are multiplied by the minimum option
                        // ratio, and larger ones are kept. With a minimum of 100, ratios 1 and 2
                        // become 100 and 200, while 25 stays 25; the int cast drops any fraction
                        // first.
                        if (strategyCollection != null && strategyCollection.supportsRatioGCD() && strategy.isCoveredOptions()) {
                            // scale small option ratios by the minimum option ratio, then reduce by the GCD 
                            int minOptionRatio = strategyCollection.getMinRatio(false, strategy.isCoveredOptions());

                            List<UserSpreadLeg> legs = spread.getLegs();
                            for (UserSpreadLeg leg : legs) {
                                if (leg.isOptionLegType()) {
                                    int ratio = (int) leg.getRatio();
                                    if (ratio <= 20) {
                                        ratio *= minOptionRatio;
                                    }
                                    leg.setRatio(ratio);
                                }
                            }

                            UserSpreadUtils.updateLegsRatioGCD(spread);
                        }

                        // The builder takes over the generated spread before the match check and
                        // error handling below read it.
                        spreadBuilder.loadFrom(spread, false);

                        // update the spread state .
                        strategyAttributeChanged(spread);

                        // A nonzero code means leg values could not be generated; the status is
                        // read and cleared on the spread before the warning is shown.
                        int ccode = spread.getErrorCode();
                        if (ccode != 0) {
                            String error = spread.getErrorMessage();
                            spread.clearErrorStatus();

                            String message = "Unable to \"auto-generate\" initial leg values to match the strategy criteria. \nPlease review and edit the leg information.";
                            // -7: the In-the-Money strike could not be found
                            if (ccode == -7) {
                                message = "Warning - unable to generate initial leg values using the In-the-Money strike price. \nPlease review and edit the leg information.";
                            }

                            if (error != null && !error.isEmpty()) {
                                message += " \n\n       " + error + "  ";
                            }

                            JOptionPane.showMessageDialog(spreadBuilder, message, "Auto-Generate User Strategy", JOptionPane.WARNING_MESSAGE);
                        }

                    });
                }
            }
        }

        // Runs on every path, including when the clicked button ended up unselected, so the
        // summary reflects the current selection.
        updateSummary();
    }

    /**
     * Clears selection and/or match marks on every button except excludeButton; a null
     * excludeButton clears them all.
     */
    private void clearSelectedAndMatches(boolean clearSelected, boolean clearMatched, StrategyTemplateButton excludeButton) {
        for (StrategyTemplateButton button : strategyButtonMap.values()) {
            if (excludeButton != null && button == excludeButton) {
                continue;
            }

            if (clearSelected) {
                button.setSelected(false);
            }

            if (clearMatched) {
                button.setMatched(false);
            }
        }
    }

    /**
     * Shows the first selected button found in map iteration order, or hides the summary when none
     * is selected.
     */
    private void updateSummary() {
        StrategyTemplate selected = null;
        for (StrategyTemplateButton button : strategyButtonMap.values()) {
            if (button.isSelected()) {
                selected = button.getStrategyDefinition();
                break;
            }
        }
        summaryPanel.setSummary(selected);
    }

    /**
     * Find text field plus checkboxes that choose which strategy types to list; every change ends
     * in doFilterAction, which calls refreshLayout on the bar.
     */
    private class FindPanel extends JPanel {

        /**
         * Current underlier; an index underlier disables the Covered and Futures checkboxes and
         * forces Options on.
         */
        private SymbolData refSymbolData = null;
        /**
         * Options checkbox state saved on entering an index underlier and restored when leaving
         * it.
         */
        private boolean prevShowOptionsBeforeIndex = true;

        private JCheckBox keepLeg1Values;
        private JCheckBox options = new JCheckBox("Options", true);
        private JCheckBox covered = new JCheckBox("Covered Options", false);
        private JCheckBox futures = new JCheckBox("Futures", false);

        // change to  "true" to show Futures Strategy button 
        private final boolean SHOW_FUTURES = false;

        private JTextField findField = null;
        /**
         * Find text last applied; focus loss compares against it to skip a refilter when the text
         * did not change.
         */
        private String currentFilterFindTerm = "";

        public FindPanel() {
            init();
        }

        public void setKeepLeg1ValuesOnStrategySelection(boolean keep) {
            keepLeg1Values.setSelected(keep);
        }
        
        public boolean isKeepLeg1ValuesOnStrategySelection() {
            return keepLeg1Values.isSelected();
        }

        /**
         * A null or different underlier sets a marker term that no trimmed user text is likely to
         * equal, so the next focus-loss check sees a change. With "call" applied and a new symbol,
         * leaving the field still refilters.
         */
        public void setRefSymbolData(SymbolData sd) {
            boolean forceRefilter = false;
            if (sd == null || !sd.equals(refSymbolData)) {
                // underlier changed - force a refilter 
                forceRefilter = true;
            }
            refSymbolData = sd;

            // Index rules are applied before any refilter so the type mask already reflects the
            // new underlier.
            updateStateForSymbolData();

            if (forceRefilter) {
                setCurrentFilterFindTerm("-force refilter-");
            }
        }

        private void init() {
            keepLeg1Values = new JCheckBox("<html>Keep Leg 1 date and price when<br>selecting a different Strategy");
            keepLeg1Values.setVerticalTextPosition(JCheckBox.TOP);

            NSwingUtils.setMargin(keepLeg1Values, zeroInsets);
            NSwingUtils.setMargin(options, zeroInsets);
            NSwingUtils.setMargin(covered, zeroInsets);
            NSwingUtils.setMargin(futures, zeroInsets);

            // Non-focusable checkboxes do not take focus when clicked, so clicking them does not
            // fire the find field's focus-loss filter.
            keepLeg1Values.setFocusable(false);
            options.setFocusable(false);
            futures.setFocusable(false);
            covered.setFocusable(false);

            // Sets the default checkbox states before the text field exists; this call does not
            // use it.
            resetDefaultSelected(true);

            JLabel findLabel = new JLabel(FIND);
            findField = new JTextField(4);
            setCurrentFilterFindTerm("");

            NColoredButton findButton = new NColoredButton();
            findButton.setBackground(LAFSettings.getPanelBgColor());
            Icon icon = ViewDefaults.getSearch();
            // Without the search icon, the button shows the "Find" text and the label is hidden so
            // the word does not appear twice.
            if (icon != null) {
                findButton.setIcon(icon);
            } else {
                findLabel.setVisible(false);
                findButton.setText(FIND);
            }

            NColoredButton clearButton = new NColoredButton();
            clearButton.setBackground(LAFSettings.getPanelBgColor());
            clearButton.setToolTipText(CLEAR_TOOLTIP);
            Icon icon2 = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/textclear.svg", LAFSettings.getToolBarIconHeight());
            if (icon2 != null) {
                clearButton.setIcon(icon2);
            } else {
                clearButton.setText(CLEAR);
            }

            // place keepLeg1Values checkbox on a line by itself 
            CellConstraints cell = new CellConstraints();
            keepLeg1Values.getIconTextGap();
            JPanel keepLeg1Panel = new JPanel(new FormLayout("left:default:grow", "pref"));
            keepLeg1Panel.add(keepLeg1Values, cell.xy(1, 1));

            // Options sits in the first row; Covered gets the third row and spans all four
            // columns, left aligned and vertically centred.
            JPanel checkboxPanel = new JPanel(new FormLayout("left:default, 8dlu, left:default, 1px:grow", "default, 1dlu, default"));
            checkboxPanel.add(options, cell.xy(1, 1));
            checkboxPanel.add(covered, cell.xyw(1, 3, 4, "L,C"));

            JPanel findPanel = new JPanel(new FormLayout("default, 1dlu, fill:default:grow, 1dlu, default, 1dlu, default", "fill:default"));
            findPanel.add(findLabel, cell.xy(1, 1));
            findPanel.add(findField, cell.xy(3, 1));
            findPanel.add(findButton, cell.xy(5, 1));
            findPanel.add(clearButton, cell.xy(7, 1));

            // One-dlu gaps around three stacked sections: the find row, the checkboxes and the
            // "Keep Leg 1" checkbox with a wider gap above it.
            setLayout(new FormLayout("1dlu, fill:default:grow, 1dlu", "1dlu, default, 1dlu, default, 6dlu, default, 1dlu"));
            add(findPanel, cell.xy(2, 2));
            add(checkboxPanel, cell.xy(2, 4));
            add(keepLeg1Panel, cell.xy(2, 6));

            findField.setName("findField");
            findButton.setName("findButton");
            clearButton.setName("clearButton");

            options.setName("optionsCheckbox");
            covered.setName("coveredCheckbox");
            futures.setName("futuresCheckbox");
            keepLeg1Values.setName("keepLeg1Checkbox");

            // Every checkbox toggle refilters at once with the current text.
            options.addActionListener(e -> doFilterAction());
            covered.addActionListener(e -> doFilterAction());
            futures.addActionListener(e -> doFilterAction());

            // Enter filters and selects the text, so the next typing replaces the term.
            findField.addActionListener(e -> {
                doFilterAction();
                findField.selectAll();
            });

            findField.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(FocusEvent e) {
                    // On focus loss the list is rebuilt only if the trimmed text differs, ignoring
                    // case, from the term last applied.
                    doFilterAction(true);
                }

                @Override
                public void focusGained(FocusEvent e) {
                    // Records the text present on entry, so leaving without edits is recognised as
                    // unchanged.
                    findField.selectAll();
                    String findTerm = findField.getText();
                    findTerm = findTerm.trim();
                    setCurrentFilterFindTerm(findTerm);
                }
            });

            clearButton.addActionListener(e -> doClearAction());
        }

        /**
         * Missing keys fall back to these defaults. The saved Futures value is read but the
         * checkbox always ends unselected here.
         */
        public void loadLayout(String prefix, SettingsData layout) {
            boolean selectKeepLeg11 = layout.getBoolean(prefix + "keepLeg1Values", false);
            boolean selectOptions = layout.getBoolean(prefix + "showOptions", true);
            boolean selectCovered = layout.getBoolean(prefix + "showCoveredOptions", true);
            layout.getBoolean(prefix + "showFutures", false);

            keepLeg1Values.setSelected(selectKeepLeg11);
            options.setSelected(selectOptions);
            covered.setSelected(selectCovered);
            futures.setSelected(false);
        }

        /**
         * Futures is saved as selected only while SHOW_FUTURES is true and the box is checked.
         */
        public void saveLayout(String prefix, SettingsData layout) {
            layout.putBoolean(prefix + "keepLeg1Values", keepLeg1Values.isSelected());
            layout.putBoolean(prefix + "showOptions", options.isSelected());
            layout.putBoolean(prefix + "showCoveredOptions", covered.isSelected());
            layout.putBoolean(prefix + "showFutures", SHOW_FUTURES && futures.isSelected());
        }

        /**
         * null is stored as an empty string so the case-insensitive comparison in doFilterAction
         * never gets a null.
         */
        private void setCurrentFilterFindTerm(String term) {
            currentFilterFindTerm = term == null ? "" : term;
        }

        private String getCurrentFilterFindTerm() {
            return currentFilterFindTerm;
        }

        /**
         * Clears the text and the applied term, resets the checkboxes to their defaults
         * (unchecking "Keep Leg 1" too) and refilters.
         */
        private void doClearAction() {
            findField.setText("");
            setCurrentFilterFindTerm("");
            resetDefaultSelected(false);
            doFilterAction();
        }

        /**
         * Sets Options and Covered on, "Keep Leg 1" off and Futures disabled. Futures starts as
         * SHOW_FUTURES at init and unchecked on later resets.
         */
        private void resetDefaultSelected(boolean init) {

            prevShowOptionsBeforeIndex = true;
            keepLeg1Values.setEnabled(true);
            keepLeg1Values.setSelected(false);
            options.setEnabled(true);
            covered.setEnabled(true);
            futures.setEnabled(false);

            options.setSelected(true);
            covered.setSelected(true);

            if (init) {
                futures.setSelected(SHOW_FUTURES);
            } else {
                futures.setSelected(false);
            }

            // The index rules are applied again after the reset; with Covered enabled and an index
            // underlier, Options (now true) is saved and Covered is disabled.
            updateStateForSymbolData();
        }

        /**
         * Whether Covered is enabled marks if index mode is on, so each branch runs once per
         * change of underlier type and the saved Options state is not overwritten while still on
         * an index.
         */
        private void updateStateForSymbolData() {
            SymbolData sd = refSymbolData;
            if (sd != null && sd.isIndex()) {
                // set prev state and disable Futures and Options checkboxes 
                if (covered.isEnabled()) {
                    // For an index underlier, the Options state is saved and Options is forced on.
                    // This runs only while Covered is enabled.
                    prevShowOptionsBeforeIndex = options.isSelected();
                    covered.setEnabled(false);
                    futures.setEnabled(false);
                    if (!options.isSelected()) {
                        options.setSelected(true);
                    }
                }
            } else {
                // enable Futures and Options checkboxes and restore Options checkbox to prev state 
                if (!covered.isEnabled()) {
                    // This runs only while Covered is disabled, so the Options restore happens
                    // once after leaving an index underlier.
                    covered.setEnabled(true);
                    futures.setEnabled(SHOW_FUTURES);
                    options.setSelected(prevShowOptionsBeforeIndex);
                }
            }
        }

        public void doFilterAction() {
            doFilterAction(false);
        }

        /**
         * Builds the type mask from the checkboxes: Options and an enabled, checked Covered give
         * 3, Options alone gives 1, and an index underlier (Covered disabled) gives 1 or 0. A true
         * flag skips the rebuild when the text is unchanged.
         */
        public void doFilterAction(boolean checkFindTermChanged) {
            String findTerm = findField.getText();
            findTerm = findTerm.trim();

            if (checkFindTermChanged) {
                String prevTerm = getCurrentFilterFindTerm();
                if (findTerm.equalsIgnoreCase(prevTerm)) {
                    // unchanged .. exit 
                    return;
                }
            }

            setCurrentFilterFindTerm(findTerm);

            int strategyTypes = 0;
            // Outside index mode the current Options state is saved so leaving a later index
            // underlier restores it.
            if (covered.isEnabled()) {
                prevShowOptionsBeforeIndex = options.isSelected();
            }

            // bit 1: options strategies
            if (options.isSelected()) {
                strategyTypes |= 1;
            }

            // bit 2: covered options strategies
            if (covered.isEnabled() && covered.isSelected()) {
                strategyTypes |= 2;
            }

            // Colors are updated with the trimmed term, so text made only of spaces shows the
            // normal colors.
            updateColors(findTerm);
            refreshLayout(findTerm, strategyTypes);
        }

        /**
         * Normal colors for an empty term; otherwise the field gets a blend of the preference
         * highlight color and the panel background, weighted 0.75 and 0.25, with black text.
         */
        private void updateColors(String findTerm) {
            if ((findTerm == null) || (findTerm.isEmpty())) {
                findField.setBackground(LAFSettings.getTextBgColor());
                findField.setForeground(LAFSettings.getTextFgColor());
            } else {
                Color bg = LAFTheme.blendColor(PreferencePanel.DEFAULT_SEARCH_HIGHLIGHT_COLOR, LAFSettings.getPanelBgColor(), 0.75, 0.25);
                findField.setBackground(bg);
                findField.setForeground(Color.BLACK);
            }
        }

    }

    /**
     * Name and rule text for the selected template, shown below the list; it starts hidden and is
     * shown only for a real, non-custom template.
     */
    private class SummaryPanel extends JPanel {

        NLabel labelName = new NLabel();
        NLabel labelRule;

        public SummaryPanel() {
            labelName.setFontStylePct(Font.BOLD, 0.8);
            labelRule = new NLabel();
            labelRule.setFontSizeAdjustPct(0.8);

            super.setLayout(new BorderLayout());
            add(labelName, BorderLayout.NORTH);
            add(labelRule, BorderLayout.CENTER);
            setBorder(ViewDefaults.getTitleBorder());
            setVisible(false);
        }

        public void clear() {
            setSummary(null);
        }

        public void setSummary(StrategyTemplate template) {
            labelName.setText("");
            labelRule.setText("");

            // The custom strategy entry has no rule to show, so it hides the panel just like no
            // selection.
            if (template == null || template.isCustomStrategyIndicator()) {
                if (isVisible()) {
                    setVisible(false);
                }
            } else {
                labelName.setText(template.getDisplayName());
                labelName.invalidate();

                // The rule text is the template's tooltip, fetched with false.
                labelRule.setText(template.getTooltip(false));
                labelRule.invalidate();

                if (!isVisible()) {
                    setVisible(true);
                }
            }

            revalidate();
            repaint();
        }
    }

    /**
     * Orders button keys by their template's sort string. At each level a null key, a key without
     * a template and a null sort string come first, so [null, "B", "A"] becomes [null, "A", "B"].
     */
    private class StrategySortComparator implements Comparator<Object> {

        private StringComparator stringComparator = new StringComparator();

        public StrategySortComparator() {
            stringComparator.setCollatorStrength(3);
        }

        @Override
        public int compare(Object o1, Object o2) {

            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            } else if (o2 == null) {
                return 1;
            }

            StrategyTemplate s1 = strategyMap.get(o1);
            StrategyTemplate s2 = strategyMap.get(o2);

            if (s1 == null) {
                return (s2 == null) ? 0 : -1;
            } else if (s2 == null) {
                return 1;
            }

            String n1 = s1.getSortString();
            String n2 = s2.getSortString();

            if (n1 == null) {
                return (n2 == null) ? 0 : -1;
            } else if (n2 == null) {
                return 1;
            }

            // Sort strings are compared with the configured collator comparator.
            return stringComparator.compare(n1, n2);
        }

    }

    /**
     * Find the UserSpreadLeg that best describes the reference symbol for the spread.
     *
     * @param spread the spread to inspect
     * @return UserSpreadLeg
     */
    UserSpreadLeg getUnderlierReferenceLeg(UserSpread spread) {
        // Prefers the first option leg and falls back to the first leg; callers first check that
        // the spread has at least one leg.
        UserSpreadLeg leg = spread.getFirstOptionLeg();
        if (leg == null) {
            leg = spread.getLeg(0);
        }
        return leg;
    }

    /**
     * Owns the underlier field and its market-data subscription; each symbol change subscribes
     * through the builder's symbol manager and, on the event thread, updates the labels and calls
     * handleSymbolChanged.
     */
    private class SymbolManager implements SymbolTextFieldChangedListener {

        private JPanel symbolPanel = null;
        private OESymbolTextField symbolField = null;
        private JTextField tmpField = new JTextField(8);   // WORK AROUND - programatically changing fonts messes up the symbol field
        private JLabel groupNameField = new JLabel();
        private JLabel exchangeLabel = new JLabel();
        /**
         * Subscription currently held; it is unsubscribed when replaced by a different object,
         * when the symbol is cleared, and in dispose.
         */
        private LegMarketData legMarketData = null;

        /**
         * Existing spread waiting for its underlier subscription; set just before subscribing and
         * consumed once by the next updateMarketData.
         */
        private UserSpread loadSpread = null;

        SymbolManager() {
            initComponents();
            addListeners();
        }

        /**
         * Loads the bar from a spread already built: empty spreads and spread or multi-leg
         * underliers are skipped. After clearing the field, the underlier is subscribed, resolving
         * it first from the leg symbol when the leg has no base symbol.
         */
        public void loadExistingSpread(UserSpread spread) {
            if (spread == null || spread.getLegCount() == 0) {
                return;
            }

            UserSpreadLeg leg = getUnderlierReferenceLeg(spread);
            if (leg == null) {
                return;
            }
            SymbolData sd = leg.getBaseSymbolData();
            if (sd != null && SymbolDataUtil.isSpreadOrMultiLegType(sd)) {
                return;
            }

            // Clear old states incl. spread 
            clearSelectedAndMatches(true, true, null);
            symbolField.setText(null, false);

            // Try to load underlier based on existing spread's reference leg 
            if (sd != null) {
                // loadSpread is set on the event thread just before subscribing, so the result of
                // this request is the one that receives it.
                SwingUtilities.invokeLater(() -> {
                    loadSpread = spread;
                    subscribeMarketData(sd.getSubscribedSymbolString());
                });
            } else {
                // With no base symbol data, the leg symbol is subscribed only to learn its
                // underlier; that temporary subscription is dropped once the result is handled.
                String symbol = leg.getLegSymbolSubscribeString();
                spreadBuilder.getSymbolManager().subscribeLegMarketData(symbol, true, new RequestCompleteListener<LegMarketData>() {
                    @Override
                    public void handleRequestComplete(LegMarketData marketData, int ccode) {
                        SwingUtilities.invokeLater(() -> {
                            if (marketData != null) {
                                SymbolData baseSD = marketData.getBaseSymbolData();
                                if (baseSD != null && !SymbolDataUtil.isSpreadOrMultiLegType(baseSD)) {
                                    loadSpread = spread;
                                    subscribeMarketData(baseSD.getSubscribedSymbolString());
                                }
                                spreadBuilder.getSymbolManager().unsubscribeLegMarketData(marketData);
                            }
                        });
                    }
                });
            }
        }

        public LegMarketData getLegMarketData() {
            return legMarketData;
        }

        public JPanel getSymbolPanel() {
            return symbolPanel;
        }

        private void initComponents() {

            // create symbol TextBox component
            symbolField = new OESymbolTextField(6) {
                @Override
                public Dimension getPreferredSize() {
                    if (tmpField != null) {
                        return tmpField.getPreferredSize();
                    }
                    return super.getPreferredSize();
                }

                @Override
                public Dimension getMinimumSize() {
                    if (tmpField != null) {
                        return tmpField.getMinimumSize();
                    }
                    return super.getMaximumSize();
                }

                @Override
                public Dimension getMaximumSize() {
                    if (tmpField != null) {
                        return tmpField.getMaximumSize();
                    }
                    return super.getMaximumSize();
                }

                @Override
                public void setFont(Font font) {
                    if (tmpField != null) {
                        tmpField.setFont(font);
                    }
                    super.setFont(font);
                }

            };

            JLabel symbolLabel = new JLabel(UNDERLIER);
            symbolField.setToolBar(null);
            // The field fires symbol changes when it loses focus as well, and selects its text
            // when focused.
            symbolField.setFireOnLostFocus(true);
            symbolField.setSelectAllOnFocusGained(true);
            symbolField.setColumnsPlusComboPrototype(6);

            symbolField.setName("field.symbol");

            JPanel exchProviderPanel = new JPanel(new FormLayout("default, 2dlu, left:default:grow", "1dlu, default, 1dlu"));
            JLabel groupLabel = new JLabel("UDS Strategy Group:");
            exchProviderPanel.add(groupLabel, cell.xy(1, 2));
            exchProviderPanel.add(groupNameField, cell.xy(3, 2));

            // Label, growing symbol field and an exchange label at least 15 dlu wide on one row,
            // with the strategy group name on the row below.
            symbolPanel = new JPanel(new FormLayout("1dlu, default, 1dlu, fill:default:grow, 1dlu, fill:[15dlu,default], 1dlu", "1dlu, center:default, default, 1dlu"));
            symbolPanel.add(symbolLabel, cell.xy(2, 2));
            symbolPanel.add(symbolField, cell.xy(4, 2));
            symbolPanel.add(exchangeLabel, cell.xy(6, 2));
            symbolPanel.add(exchProviderPanel, cell.xyw(2, 3, 5));

            symbolPanel.setBorder(ViewDefaults.getTitleBorder());
        }

        /**
         * The field is cleared before unsubscribing, so nothing reads a subscription that is being
         * released.
         */
        public void dispose() {
            LegMarketData marketData = legMarketData;
            legMarketData = null;

            if (marketData != null) {
                spreadBuilder.getSymbolManager().unsubscribeLegMarketData(marketData);
            }
            removeListeners();
            symbolField.dispose();
        }

        private void addListeners() {
            // add underlier listener 
            symbolField.addSymbolTextFieldChangedListener(this);
        }

        private void removeListeners() {
            symbolField.removeSymbolTextFieldChangedListener(this);
        }

        @Override
        public void symbolChanged(String newSubscribeSymbol) {
            subscribeMarketData(newSubscribeSymbol);
        }

        /**
         * After dispose nothing is requested. An empty or null symbol clears the fields on the
         * event thread; otherwise the result of the asynchronous request is also handled on the
         * event thread.
         */
        void subscribeMarketData(String symbol) {

            if (disposed.get()) {
                return;
            }

            if (symbol == null || symbol.isEmpty()) {
                // unsubscribe current symbol and clear out fields
                SwingUtilities.invokeLater(() -> {
                    updateMarketData(symbol, null);
                });
                return;
            }

            StringOut.println("Strategy Template loading symbol string: " + symbol);
            spreadBuilder.getSymbolManager().subscribeLegMarketData(symbol, true, new RequestCompleteListener<LegMarketData>() {
                @Override
                public void handleRequestComplete(LegMarketData marketData, int ccode) {
                    SwingUtilities.invokeLater(() -> {
                        updateMarketData(symbol, marketData);
                    });
                }
            });
        }

        /**
         * Always takes and clears loadSpread first. A new subscription replaces the old one, which
         * is released unless it is the same object. A null result clears the labels and reports a
         * cleared symbol.
         */
        private void updateMarketData(String symbol, LegMarketData marketData) {

            UserSpread existingSpread = loadSpread;
            loadSpread = null;

            LegMarketData prevMarketData = legMarketData;
            legMarketData = marketData;

            if (marketData != null) {

                if (marketData != prevMarketData && prevMarketData != null) {
                    spreadBuilder.getSymbolManager().unsubscribeLegMarketData(prevMarketData);
                }

                SymbolData sd = marketData.getBaseSymbolData();
                String exch = "";
                // With no exchange code the label is empty and exchangeInt stays 0, so no group
                // name is looked up.
                int exchangeInt = 0;
                if (sd != null) {
                    setSymbolTextProgrammatically(sd.getDisplaySymbolString(false));
                    ExchangeCode code = SymbolDataUtil.getSymbolExchangeCode(sd);
                    if (code != null) {
                        exch = code.getExchangeName();
                        exchangeInt = code.getExchangeCodeInt();
                    }
                }

                exchangeLabel.setText(exch);

                String groupName = null;
                if (exchangeInt > 0) {
                    groupName = StrategyTemplateCollection.getStrategyProviderGroupName(exchangeInt);
                }
                if (groupName == null) {
                    groupName = "";
                }
                groupNameField.setText(groupName);

                // sd can be null here even though market data arrived; handleSymbolChanged then
                // behaves as for a cleared symbol apart from the spread handling.
                handleSymbolChanged(sd, existingSpread);

            } else {
                if (prevMarketData != null) {
                    spreadBuilder.getSymbolManager().unsubscribeLegMarketData(prevMarketData);
                }

                setSymbolTextProgrammatically("");
                exchangeLabel.setText("");
                groupNameField.setText("");

                handleSymbolChanged(null, null);
            }
        }

        /**
         * The listener is removed around the change so writing the resolved symbol back does not
         * trigger another subscription, and exchange prompting is off meanwhile.
         */
        private void setSymbolTextProgrammatically(String symbolText) {
            // disable prompting whenever we programatically set text
            symbolField.enablePromptForExchange(false);

            symbolField.removeSymbolTextFieldChangedListener(this);
            symbolField.setText(symbolText, false);
            symbolField.addSymbolTextFieldChangedListener(this);

            symbolField.enablePromptForExchange(true);
        }

        @Override
        public void targetChanged(NTarget newTarget) {
            // we don't support targets 
        }

    }

    /**
     * Delays match checks: each trigger stores the latest spread and restarts a one-shot 500 ms
     * timer, so triggers at 0, 200 and 400 ms give one check near 900 ms using the last spread.
     */
    private class MatchManager implements ActionListener {

        /**
         * Guards spread and the timer restarts between triggerMatchCheck, dispose and the timer
         * callback.
         */
        private Object lock = new Object();
        private Timer retriggerTimer = null;
        private UserSpread spread;

        public MatchManager() {
            // retrigger in 500 ms
            retriggerTimer = new Timer(500, this);
            retriggerTimer.setRepeats(false);
            retriggerTimer.setCoalesce(true);
        }

        public void dispose() {
            synchronized (lock) {
                retriggerTimer.stop();
                spread = null;
            }
        }

        public void triggerMatchCheck(UserSpread spread) {
            synchronized (lock) {
                this.spread = spread;
                retriggerTimer.restart();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the spread under the lock, so matching runs outside it.
            UserSpread tmpSpread = null;
            synchronized (lock) {
                tmpSpread = spread;
            }
            handleMatchCheck(tmpSpread);
        }

        private void handleMatchCheck(UserSpread spread) {
            // Matches against a copy, so a refreshLayout on the event thread cannot change the
            // list while the worker iterates it.
            final List<StrategyTemplate> templates = new ArrayList<StrategyTemplate>(strategyList);
            SwingWorker<List<StrategyTemplate>, Object> worker = new SwingWorker<List<StrategyTemplate>, Object>() {

                @Override
                protected ArrayList<StrategyTemplate> doInBackground() throws Exception {
                    ArrayList<StrategyTemplate> matchingList = new ArrayList<StrategyTemplate>();

                    StringBuilder debug = new StringBuilder();
                    for (StrategyTemplate template : templates) {
                        // The custom strategy entry is never matched here; it is marked only when
                        // nothing else matches.
                        if (template.isCustomStrategyIndicator()) {
                            continue;
                        }

                        debug.append(template.getDisplayName()).append(" - ");

                        StrategyTemplateMatcher.ExtraCriteria criteria = new StrategyTemplateMatcher.ExtraCriteria();
                        // strategyCollection is null after dispose, so GCD ratio checks then stay
                        // at the criteria's default.
                        if (strategyCollection != null) {
                            criteria.enableRatioGCDChecks = strategyCollection.supportsRatioGCD();
                        }

                        if (StrategyTemplateMatcher.isMatch(spread, template, criteria, debug)) {
                            matchingList.add(template);
                        } else {
                            if (StringOut.getDevLevel() >= 1) {
                                StringOut.println("Not a match: " + debug.toString());
                            }
                            debug.setLength(0);
                        }
                    }

                    return matchingList;
                }

                @Override
                protected void done() {

                    // done runs on the event thread; a failure in the matching work surfaces from
                    // get and is only logged.
                    try {
                        if (!isCancelled()) {
                            List<StrategyTemplate> matchingList = get();
                            handleMatchCheckNow(matchingList);
                        }
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }

                }

            };

            worker.execute();
        }

        /**
         * Clears all match marks and marks the matched buttons. The first match found with a
         * button is selected only if nothing was selected; with no matches the custom strategy is
         * marked instead. Then the selected button is scrolled into view.
         */
        private void handleMatchCheckNow(List<StrategyTemplate> matchingList) {
            SwingUtilities.invokeLater(() -> {
                StrategyTemplateButton selectedButton = null;
                boolean hasSelection = false;
                for (StrategyTemplateButton button : strategyButtonMap.values()) {
                    if (button.isSelected()) {
                        selectedButton = button;
                        hasSelection = true;
                        break;
                    }
                }

                for (StrategyTemplateButton button : strategyButtonMap.values()) {
                    button.setMatched(false);
                }

                StrategyTemplate firstMatch = null;
                if (!matchingList.isEmpty()) {

                    for (StrategyTemplate template : matchingList) {

                        StrategyTemplateButton matchingButton = strategyButtonMap.get(template.getUniqueMapKey());
                        if (matchingButton != null) {
                            matchingButton.setMatched(true);

                            if (firstMatch == null) {
                                firstMatch = template;

                                // don't select the first match if we already have one 
                                if (!hasSelection) {
                                    selectedButton = matchingButton;
                                    matchingButton.setSelected(true);
                                    // The summary is refreshed when a match is auto-selected; the
                                    // custom strategy branch skips this, and the summary would
                                    // hide for it anyway.
                                    updateSummary();
                                }
                            }
                        }
                    }

                } else {

                    // show the custom strategy as matched 
                    StrategyTemplate custom = (strategyCollection != null) ? strategyCollection.getCustomStrategy() : null;
                    if (custom != null) {
                        StrategyTemplateButton matchingButton = strategyButtonMap.get(custom.getUniqueMapKey());
                        if (matchingButton != null) {
                            matchingButton.setMatched(true);

                            // don't select the matched Custom strategy if we already have one 
                            if (!hasSelection) {
                                selectedButton = matchingButton;
                                matchingButton.setSelected(true);
                            }
                        }
                    }
                }

                if (selectedButton != null) {
                    final StrategyTemplateButton selectedButtonFinal = selectedButton;

                    // Queued once more so the scroll runs after the events already waiting in the
                    // queue have been handled.
                    SwingUtilities.invokeLater(() -> {
                        makeSelectionVisible(selectedButtonFinal);
                    });
                }

            });

        }

    }

    /**
     * Scrolls only as far as needed. Button bounds are inside the inner panel, so the
     * strategyPanel border's top inset is added. With y 200, inset 20 and height 30 the button
     * spans 220 to 250; a view at 0 with height 180 moves to 250 − 180 = 70, and a view at 300
     * moves to 220.
     */
    private void makeSelectionVisible(StrategyTemplateButton button) {

        if (button == null) {
            return;
        }

        Point viewPosition = strategyScollPane.getViewport().getViewPosition();
        Rectangle viewRect = strategyScollPane.getViewport().getViewRect();
        Rectangle buttonRect = button.getBounds();

        Border panelBorder = strategyPanel.getBorder();
        Insets panelBorderInsets = null;
        if (panelBorder != null) {
            panelBorderInsets = panelBorder.getBorderInsets(strategyPanel);
        }

        if (panelBorderInsets == null) {
            panelBorderInsets = new Insets(0, 0, 0, 0);
        }

        int buttonTop = buttonRect.y + panelBorderInsets.top;
        int buttonBottom = buttonTop + buttonRect.height;

        int viewTop = viewRect.y;
        int viewBottom = viewRect.y + viewRect.height;

        if (buttonTop < viewTop) {
            // it's above ...scroll up 
            viewPosition.y = buttonTop;
            strategyScollPane.getViewport().setViewPosition(viewPosition);
        }

        if (buttonBottom > viewBottom) {
            // it's below ...scroll down 
            viewPosition.y = (buttonBottom - viewRect.height);
            strategyScollPane.getViewport().setViewPosition(viewPosition);
        }
    }
}
