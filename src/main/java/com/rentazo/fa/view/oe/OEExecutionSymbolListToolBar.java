/*
 * Shows a Swing side panel where the user picks a saved group list from the settings, subscribes
 * to every symbol in it, and lists the resolved symbols as checkboxes with totals and SELECT ALL /
 * CLEAR ALL controls. A combo choice goes to handleSymbolListSelectedAction, which asks
 * SymbolListManager to subscribe. A SymbolDataListener then resolves each symbol through the
 * master user's portfolio and reports SymbolData into a list guarded by dataLock. A one-second
 * Swing timer batches those reports into setToolBarSymbolDataList, which rebuilds the rows and
 * tells the parent view whether to run a full search or extend the current one.
 * SymbolGroupListener watches the group's source and app-wide group-list events and pushes symbol
 * diffs through the same path, while row clicks and layout save/load report selection state back
 * to the parent view.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.symbolList.GroupListSource;
import com.rentazo.fa.data.symbolList.SymbolListEvent;
import com.rentazo.fa.data.symbolList.SymbolListFactory;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.symbolList.SymbolListSource;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * Owns the Swing tree returned by getToolBarPanel; handlers that can be reached from event
 * callbacks move their Swing work onto the event dispatch thread with SwingUtilities.invokeLater.
 */
public class OEExecutionSymbolListToolBar {

    /**
     * Middle segment of the layout keys: loadLayout and saveLayout build
     * "<name>.symbolListToolBar" and then append one of the two suffixes below.
     */
    private static final String SYMBOL_LIST_TOOLBAR_LID = "symbolListToolBar";

    /**
     * The suffixes start with a dot, so with prefix "view" the keys become
     * "view.symbolListToolBar.symbolListName" and "view.symbolListToolBar.selectAllState".
     */
    private static final String SYMBOL_LIST_NAME_LID = ".symbolListName"; //NON-NLS
    private static final String SELECT_ALL_LID = ".selectAllState"; //NON-NLS
    /**
     * Period of the repeating file-check timer: 1000 * 15 = 15000 ms, so a file group is checked
     * every 15 seconds, though it is reloaded only after its own reload interval has passed.
     */
    private static final int CHECK_GROUP_FILE_INTERVAL = 1000 * 15;

    /**
     * Shared zero margin given to every symbol checkbox so rows pack tightly in the grid.
     */
    private static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

    private static final String NUM_SYMBOLS = "#Symbols"; //NON-NLS
    private static final String NUM_SELECTED = "#Selected"; //NON-NLS
    private static final String SYMBOL_LIST_STR = "Symbol List"; //NON-NLS
    private static final String AUTO_SELECT_ALL = "auto-select all symbols"; //NON-NLS
    private static final String SELECT_ALL = "SELECT ALL"; //NON-NLS
    private static final String CLEAR_ALL = "CLEAR ALL"; //NON-NLS

    /**
     * Orders checkbox rows by their displayed text each time the row list is rebuilt.
     */
    private CheckBoxComparator checkboxComparator = new CheckBoxComparator();
    private CellConstraints cell = new CellConstraints();
    /**
     * Created in initComponents; loadLayout and the delete handler select index 0 of the model to
     * return to the no-list entry.
     */
    private NJComboBox<SymbolGroupList> symbolListComboBox = null;
    private DefaultComboBoxModel<SymbolGroupList> comboBoxModel = null;
    /**
     * Null whenever no real group is chosen; the none entry is never stored here, so every null
     * check below means no list is selected.
     */
    private SymbolGroupList currentSelectedSymbolList = null;
    /**
     * Mirror of comboBoxModel's items in the same order; the add and delete handlers edit both at
     * the same index, so their positions must stay aligned.
     */
    private List<SymbolGroupList> currentSymbolLists = null;
    /**
     * Checkbox rows currently shown, reused across rebuilds and sorted by text after each one.
     */
    private final List<SymbolCheckBox> symbolRows = new ArrayList<>();
    private JPanel mainBarPanel;
    private JPanel symbolsMainPanel;
    private JPanel symbolsPanel;
    private JScrollPane symbolsScrollPane;
    private NLabel symbolCountField;
    private NLabel selectedCountField;
    private SelectButtonsPanel selectButtonsPanel;
    private NColoredToggleButton selectAllButton = new NColoredToggleButton(SELECT_ALL);
    private JButton selectNoneButton = new JButton(CLEAR_ALL);
    /**
     * True while in auto-select-all mode: rebuilt rows are all checked and the selected count
     * equals the total. Any manual click on a row turns it off.
     */
    private boolean selectAllActive = false;
    /**
     * Records the last requested visibility even before the panel exists.
     */
    private boolean isShowing = false;

    /**
     * Owns the subscriptions for the chosen list and feeds rebuilt symbol lists back into
     * setToolBarSymbolDataList.
     */
    private SymbolListManager symbolListManager;

    private Font viewFont = LAFSettings.getThemeFont();
    private OEExecutionTrackingView parentView = null;
    /**
     * Guards dispose so teardown runs once, and lets the group-list handlers ignore events that
     * arrive afterwards.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * Order matters: components must exist before setViewFont touches mainBarPanel and
     * selectButtonsPanel, and listeners are added last so building the combo box does not run the
     * handlers.
     */
    public OEExecutionSymbolListToolBar(OEExecutionTrackingView view) {
        parentView = view;
        symbolListManager = new SymbolListManager();
        initComponents();
        setViewFont(viewFont);

        // The combo action can fire for programmatic setSelectedIndex and setSelectedItem calls as
        // well as user picks; handleSymbolListSelectedAction does nothing unless the chosen list
        // actually changed.
        symbolListComboBox.addActionListener((e) -> handleSymbolListSelectedAction());

        selectAllButton.addActionListener((e) -> handleSelectAllAction());
        selectNoneButton.addActionListener((e) -> handleSelectNoneAction());
    }

    /**
     * Stops the manager's timer and subscriptions before removing the rows; the compare-and-set
     * makes a second call a no-op.
     */
    public void dispose() {
        if (isDisposed.compareAndSet(false, true)) {
            if (symbolListManager != null) {
                symbolListManager.dispose();
            }
            clearToolBarSymbols();
        }
    }

    public JComponent getToolBarPanel() {
        return mainBarPanel;
    }

    /**
     * Stores the font even before the panel exists; once it exists the font is applied to the
     * whole tree and, separately, to the select buttons panel.
     */
    public void setViewFont(Font font) {
        viewFont = font;
        if (mainBarPanel != null) {
            View.changeFontStatic(mainBarPanel, viewFont);
            selectButtonsPanel.setViewFont(viewFont);
        }
    }

    /**
     * Revalidates the parent as well, so the surrounding layout reclaims or gives up the bar's
     * space.
     */
    public void showSymbolListToolBar(boolean show) {
        isShowing = show;
        if (mainBarPanel != null) {
            mainBarPanel.setVisible(show);
            triggerUIRevalidate();
        }
    }

    public boolean isSymbolListToolBarShowing() {
        return isShowing;
    }

    /**
     * Returns null, not the empty entry's blank name, when no list is selected.
     */
    public String getSelectedSymbolListName() {
        return currentSelectedSymbolList != null ? currentSelectedSymbolList.getDisplayName() : null;
    }

    /**
     * Appends to the caller's list without clearing it, or to a new list when null is passed. Rows
     * lacking SymbolData or TSymInfo are skipped, and with no list selected nothing is added.
     */
    public List<TSymInfo> getSelectedSymbolsTSymInfo(List<TSymInfo> retList) {
        if (retList == null) {
            retList = new ArrayList<>();
        }
        if (currentSelectedSymbolList != null) {
            for (SymbolCheckBox checkBox : symbolRows) {
                if (checkBox.isSelected()) {
                    SymbolData sd = checkBox.getSymbolData();
                    if (sd != null && sd.getTSymInfo() != null) {
                        retList.add(sd.getTSymInfo().getRentazoTSymInfo());
                    }
                }
            }
        }
        return retList;
    }

    /**
     * Same as getSelectedSymbolsTSymInfo but takes every row, checked or not.
     */
    public List<TSymInfo> getSymbolsTSymInfo(List<TSymInfo> retList) {
        if (retList == null) {
            retList = new ArrayList<>();
        }
        if (currentSelectedSymbolList != null) {
            for (SymbolCheckBox checkBox : symbolRows) {
                SymbolData sd = checkBox.getSymbolData();
                if (sd != null && sd.getTSymInfo() != null) {
                    retList.add(sd.getTSymInfo().getRentazoTSymInfo());
                }
            }
        }
        return retList;
    }

    /**
     * Reads the two keys written by saveLayout. If the saved group no longer exists in the
     * settings, the combo box stays on the entry at index 0.
     */
    public void loadLayout(String name, SettingsData layout) {
        // Accepts the prefix with or without a trailing dot: both "oe" and "oe." give
        // "oe.symbolListToolBar".
        if (!name.endsWith(".")) {
            name += ".";
        }
        name += SYMBOL_LIST_TOOLBAR_LID;

        // A missing key defaults to false, so layouts saved without the flag start outside
        // select-all mode.
        selectAllActive = layout.getBoolean(name + SELECT_ALL_LID, false);
        selectButtonsPanel.setSelectAllState(selectAllActive);

        // reset to the empty entry before restoring the saved symbol list, if it still exists
        currentSelectedSymbolList = null;
        symbolListComboBox.setSelectedIndex(0);

        String groupName = layout.get(name + SYMBOL_LIST_NAME_LID, null);
        if (groupName != null) {
            // Selecting a freshly built instance works because SymbolGroupList equality compares
            // names only, so it matches the existing combo entry.
            SymbolGroupList list = getSymbolGroupList(groupName);
            if (list != null) {
                symbolListComboBox.setSelectedItem(list);
            }
        }
        // Called explicitly so the subscription is set up even if the combo box did not fire; if
        // it already fired for this selection, the call finds no change and does nothing.
        handleSymbolListSelectedAction();
    }

    /**
     * Writes the list name only for a real group; with no list selected the key is left out, which
     * loadLayout reads as no list.
     */
    public void saveLayout(String name, SettingsData layout) {
        if (!name.endsWith(".")) {
            name += ".";
        }
        name += SYMBOL_LIST_TOOLBAR_LID;
        layout.putBoolean(name + SELECT_ALL_LID, selectAllActive);
        if (currentSelectedSymbolList != null && !currentSelectedSymbolList.isNoneEntry()) {
            layout.put(name + SYMBOL_LIST_NAME_LID, currentSelectedSymbolList.getGroupName());
        }
    }

    /**
     * Builds the whole component tree once; the symbol rows are added later by
     * setToolBarSymbolDataList into symbolsPanel.
     */
    private void initComponents() {
        Vector<SymbolGroupList> symboLists = getSupportedSymbolLists();
        // DefaultComboBoxModel keeps the Vector it is given as its own storage, so
        // currentSymbolLists is a separate copy that the add and delete handlers keep in step with
        // the model.
        currentSymbolLists = new ArrayList<>(symboLists);
        comboBoxModel = new DefaultComboBoxModel<>(symboLists);
        symbolListComboBox = new NJComboBox<>(comboBoxModel);
        // The prototype only sets the combo box's preferred width from the sample text; it is
        // never shown or selected.
        symbolListComboBox.setPrototypeDisplayValue(new SymbolGroupList("mmmmmmmmmmm"));
        symbolListComboBox.setMaximumRowCount(20);

        selectAllActive = false;
        selectAllButton.setSelected(false);
        selectButtonsPanel = new SelectButtonsPanel(selectAllButton, selectNoneButton);

        NLabel symbolCountLabel = new NLabel(NUM_SYMBOLS);
        symbolCountLabel.setFontSizeAdjustPct(0.85);

        NLabel selectedCountLabel = new NLabel(NUM_SELECTED);
        selectedCountLabel.setFontSizeAdjustPct(0.85);

        symbolCountField = new NLabel(" ");
        symbolCountField.setFontSizeAdjustPct(0.85);
        symbolCountField.setForeground(LAFSettings.getReadOnlyLabelColor());

        selectedCountField = new NLabel(" ");
        selectedCountField.setFontSizeAdjustPct(0.85);
        selectedCountField.setForeground(LAFSettings.getReadOnlyLabelColor());

        // Columns 2, 4, 6 and 8 hold the two label/value pairs; the value columns grow so the
        // counts have room.
        JPanel symbolCountPanel = new JPanel(new FormLayout("1dlu, default, 2dlu, fill:15dlu:grow, 4dlu, default, 2dlu, fill:15dlu:grow, 1dlu", "default"));
        symbolCountPanel.add(symbolCountLabel, cell.xy(2, 1));
        symbolCountPanel.add(symbolCountField, cell.xy(4, 1));
        symbolCountPanel.add(selectedCountLabel, cell.xy(6, 1));
        symbolCountPanel.add(selectedCountField, cell.xy(8, 1));

        JPanel comboboxPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu", "1dlu, default, 3dlu, default, 3dlu, default"));
        comboboxPanel.add(symbolListComboBox, cell.xy(2, 2));
        comboboxPanel.add(selectButtonsPanel, cell.xy(2, 4));
        comboboxPanel.add(symbolCountPanel, cell.xy(2, 6));
        comboboxPanel.setBorder(ViewDefaults.getTitleBorder(SYMBOL_LIST_STR, 2));

        symbolsPanel = new JPanel();
        symbolsScrollPane = new JScrollPane(symbolsPanel);
        // Horizontal scrolling is turned off, so long symbol texts cannot widen the bar; only
        // vertical scrolling is possible.
        symbolsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        symbolsMainPanel = new JPanel(new FormLayout("2dlu, fill:pref:grow, 2dlu", "fill:default:grow"));
        symbolsMainPanel.add(symbolsScrollPane, cell.xy(2, 1));
        symbolsMainPanel.setBorder(ViewDefaults.getTitleBorder());

        // Row 2 holds the list chooser at its natural height and row 3 the symbol list, which
        // takes any extra vertical space.
        mainBarPanel = new JPanel(new FormLayout("2dlu, fill:pref:grow, 2dlu", "0dlu, default, fill:default:grow, 0dlu"));
        mainBarPanel.add(comboboxPanel, cell.xy(2, 2));
        mainBarPanel.add(symbolsMainPanel, cell.xy(2, 3));
        mainBarPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LAFSettings.getWindowBorderColor()));
    }

    /**
     * Rebuilds the rows from a new SymbolData list, keeps each symbol's checked state by key, then
     * tells the parent view how to refresh. It is called from the manager's Swing timer, and
     * sdList is the manager's copy list, which is only read here.
     */
    private void setToolBarSymbolDataList(List<SymbolData> sdList) {
        // Keys come from initSymbolKey, so two SymbolData differing only in country, center or
        // symbol type share one key, and the later one wins in this map.
        HashMap<String, SymbolData> inSymbolMap = new HashMap<>();
        for (SymbolData sd : sdList) {
            String key = initSymbolKey(sd);
            inSymbolMap.put(key, sd);
        }

        // Snapshot of the old rows taken before any row is reused, since the loop below overwrites
        // their data.
        HashMap<String, SymbolData> prevSymbolMap = new HashMap<>();
        HashSet<String> wasSelected = new HashSet<>();
        for (SymbolCheckBox checkBox : symbolRows) {
            if (checkBox.getSymbolKey() != null) {
                if (checkBox.isSelected()) {
                    wasSelected.add(checkBox.getSymbolKey());
                }
                prevSymbolMap.put(checkBox.getSymbolKey(), checkBox.getSymbolData());
            }
        }

        // Grows or shrinks the row list to exactly one row per entry; removed rows are disposed so
        // they drop their own action listener.
        int count = sdList.size();
        while (symbolRows.size() < count) {
            symbolRows.add(new SymbolCheckBox());
        }
        while (symbolRows.size() > count) {
            int lastIndex = symbolRows.size() - 1;
            if (lastIndex >= 0) {
                SymbolCheckBox checkbox = symbolRows.remove(lastIndex);
                checkbox.dispose();
            }
        }

        // Rows are rebound by position, not by symbol, and the wasSelected set carries each
        // checked state across. In select-all mode every row is checked regardless.
        for (int x = 0; x < count; x++) {
            SymbolData sd = sdList.get(x);
            SymbolCheckBox checkbox = symbolRows.get(x);
            checkbox.setSymbolData(sd);
            if (selectAllActive || wasSelected.contains(checkbox.getSymbolKey())) {
                checkbox.setSelected(true);
            } else {
                checkbox.setSelected(false);
            }
        }

        // The sort runs after rebinding because the comparator reads the checkbox text set by
        // setSymbolData.
        Collections.sort(symbolRows, checkboxComparator);

        // A fresh one-column grid is built on every rebuild and swapped into symbolsPanel, so
        // symbolsPanel never holds rows from an earlier rebuild.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        for (SymbolCheckBox checkbox : symbolRows) {
            panel.add(checkbox);
        }
        View.changeFontStatic(panel, viewFont);

        symbolsPanel.removeAll();
        // The row column is at least 30dlu wide and otherwise its preferred width; the grid sits
        // at the top of the growing row.
        symbolsPanel.setLayout(new FormLayout("1dlu, [30dlu, pref], 5dlu", "3dlu, top:default:grow, 3dlu"));
        symbolsPanel.add(panel, cell.xy(2, 2));

        triggerUIRevalidate();
        updateSymbolCounts();


        // Diff by key between the new and previous lists. Example: old keys {A, B}, new {A, B, C}:
        // added [C], removed [], previous not empty, so only C is passed to
        // addSymbolsToFilterSearch.
        List<String> addedSymbols = new ArrayList<>(inSymbolMap.keySet());
        addedSymbols.removeAll(prevSymbolMap.keySet());

        List<String> removedSymbols = new ArrayList<>(prevSymbolMap.keySet());
        removedSymbols.removeAll(inSymbolMap.keySet());

        if (parentView != null) {
            // A full search is forced on the first fill (no previous rows) or when any symbol
            // left. Example: old {A, B}, new {A}: removed [B], so clickSearchButton runs. When
            // both key sets are equal nothing is added, so the else branch also runs a full
            // search.
            boolean forceNewSearch = prevSymbolMap.isEmpty();
            if (!removedSymbols.isEmpty()) {
                forceNewSearch = true;
            }

            boolean hasAddedSymbols = (addedSymbols.size() >= 1);
            if (!forceNewSearch && hasAddedSymbols) {
                List<SymbolData> addedSymbolDataList = new ArrayList<>();
                for (String key : addedSymbols) {
                    SymbolData sd = inSymbolMap.get(key);
                    if (sd != null) {
                        addedSymbolDataList.add(sd);
                    }
                }

                parentView.addSymbolsToFilterSearch(addedSymbolDataList);

            } else {
                parentView.clickSearchButton();
            }
        }
    }

    /**
     * Used at dispose, on a list change and on unsubscribe; the count fields are left blank rather
     * than showing 0.
     */
    private void clearToolBarSymbols() {
        symbolsPanel.removeAll();
        for (SymbolCheckBox checkbox : symbolRows) {
            checkbox.dispose();
        }
        symbolRows.clear();

        symbolCountField.setText(" ");
        selectedCountField.setText(" ");
        triggerUIRevalidate();
    }

    /**
     * Invalidates the rows panel, then revalidates from the bar's parent when it is attached, so
     * the parent layout also accounts for the bar's new size.
     */
    private void triggerUIRevalidate() {
        symbolsPanel.invalidate();
        if (mainBarPanel.getParent() != null) {
            mainBarPanel.getParent().revalidate();
        } else {
            mainBarPanel.revalidate();
        }
        mainBarPanel.repaint();
    }

    /**
     * Reached only from a user click on a row. Any manual change ends select-all mode, and the
     * parent receives the explicit list of checked symbols.
     */
    private void handleSymbolSelectionChanged() {
        selectAllActive = false;
        selectButtonsPanel.setSelectAllState(false);
        updateSymbolCounts();

        List<TSymInfo> selectedList = new ArrayList<>();
        getSelectedSymbolsTSymInfo(selectedList);
        parentView.handleSelectedSymbolsChanged(selectedList);
    }

    /**
     * Sets the mode and button look without touching rows or counts; the parent is told with null
     * instead of a list, as the select-all and clear-all handlers also do.
     */
    private void setSelectAllActiveFlagOnly(boolean active) {
        selectAllActive = active;
        selectButtonsPanel.setSelectAllState(selectAllActive);
        parentView.handleSelectedSymbolsChanged(null);
    }

    /**
     * The flag follows the toggle button's new state. Rows are checked only when a list is
     * selected; with none, only the flag and the counts change.
     */
    private void handleSelectAllAction() {
        selectAllActive = selectAllButton.isSelected();
        selectButtonsPanel.setSelectAllState(selectAllActive);
        if (currentSelectedSymbolList != null) {
            for (SymbolCheckBox checkbox : symbolRows) {
                checkbox.setSelected(true);
            }
        }
        updateSymbolCounts();
        parentView.handleSelectedSymbolsChanged(null);
    }

    /**
     * Unchecks every row and leaves select-all mode, so with N rows the counts read N and 0.
     */
    private void handleSelectNoneAction() {
        selectAllActive = false;
        selectButtonsPanel.setSelectAllState(false);
        if (currentSelectedSymbolList != null) {
            for (SymbolCheckBox checkbox : symbolRows) {
                checkbox.setSelected(false);
            }
        }
        updateSymbolCounts();
        parentView.handleSelectedSymbolsChanged(null);
    }

    /**
     * Three cases: no list gives blank fields, select-all reports the row count for both without
     * scanning, and otherwise the checked rows are counted. Example: 12 rows with 5 checked shows
     * 12 and 5.
     */
    private void updateSymbolCounts() {
        if (currentSelectedSymbolList == null) {
            symbolCountField.setText(" ");
            selectedCountField.setText(" ");
        } else if (selectAllActive) {
            int symbolCount = symbolRows.size();
            symbolCountField.setText(Integer.toString(symbolCount));
            selectedCountField.setText(Integer.toString(symbolCount));
        } else {
            int symbolCount = symbolRows.size();
            int selectedCount = 0;
            for (SymbolCheckBox checkbox : symbolRows) {
                if (checkbox.isSelected()) {
                    selectedCount++;
                }
            }
            symbolCountField.setText(Integer.toString(symbolCount));
            selectedCountField.setText(Integer.toString(selectedCount));
        }
    }

    /**
     * Arrives from the event registry, so the Swing work is posted with invokeLater; the disposed
     * and null checks run first on the caller's thread.
     */
    private void handleGroupListDeletedEvent(String groupName) {
        if (isDisposed.get()) {
            return;
        }
        if (groupName == null) {
            return;
        }

        SwingUtilities.invokeLater(() -> {
            // If the deleted group is the one shown, the combo box first returns to index 0, which
            // through the combo action drops the subscription.
            if (currentSelectedSymbolList != null && groupName.equals(currentSelectedSymbolList.getGroupName())) {
                symbolListComboBox.setSelectedIndex(0);
            }

            // A name-only SymbolGroupList is enough to search with, since equality compares names.
            // The bounds check keeps the model and the mirror list from being edited at an index
            // only one of them has.
            SymbolGroupList findGroup = new SymbolGroupList(groupName);
            if (currentSymbolLists.contains(findGroup)) {
                int index = currentSymbolLists.indexOf(findGroup);
                if (index >= 0 && index < comboBoxModel.getSize()) {
                    comboBoxModel.removeElementAt(index);
                    currentSymbolLists.remove(index);
                }
            }
        });
    }

    /**
     * Looks the group up in the settings on the event dispatch thread; if it is not found there,
     * or is already listed, nothing changes.
     */
    private void handleGroupListAddedEvent(String groupName) {
        if (isDisposed.get()) {
            return;
        }
        if (groupName == null) {
            return;
        }

        SwingUtilities.invokeLater(() -> {
            SymbolGroupList group = getSymbolGroupList(groupName);
            if (group != null && !currentSymbolLists.contains(group)) {

                currentSymbolLists.add(group);
                // Re-sorting the mirror list gives the insertion position, and the same index is
                // used in the model, which relies on both lists already sharing one order. An
                // index equal to the model size appends at the end.
                Collections.sort(currentSymbolLists, new StringComparator());

                int index = currentSymbolLists.indexOf(group);
                if (index >= 0 && index <= comboBoxModel.getSize()) {
                    comboBoxModel.insertElementAt(group, index);
                }
            }
        });
    }

    /**
     * True only for a non-empty name that no combo entry has, compared by name. It reads
     * currentSymbolLists, so its caller runs it on the event dispatch thread.
     */
    private boolean checkIsGroupListNewBandaid(String eventGroupName) {
        boolean isNew = false;
        if (eventGroupName != null && !eventGroupName.isEmpty()) {
            SymbolGroupList tmp = new SymbolGroupList(eventGroupName);
            if (!currentSymbolLists.contains(tmp)) {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * Compares the new combo choice with the previous one by group name; the empty entry and null
     * both count as no list. Repeated calls with the same selection do nothing.
     */
    private void handleSymbolListSelectedAction() {
        SymbolGroupList prevSelectedSymbolList = currentSelectedSymbolList;

        SymbolGroupList item = (SymbolGroupList) symbolListComboBox.getSelectedItem();
        if (item == null || item.isNoneEntry()) {
            currentSelectedSymbolList = null;
        } else {
            currentSelectedSymbolList = item;
        }

        boolean isDifferentSymbolList = false;
        if (prevSelectedSymbolList == null) {
            if (currentSelectedSymbolList != null) {
                isDifferentSymbolList = true;
            }
        } else if (!prevSelectedSymbolList.equals(currentSelectedSymbolList)) {
            isDifferentSymbolList = true;
        }

        // On a change: select-all goes on, the parent drops its tracked orders and tables, old
        // rows are removed, then the group is re-read from the settings and subscribed. Passing
        // null to subscribeSymbolGroupList unsubscribes and clears.
        if (isDifferentSymbolList) {
            setSelectAllActiveFlagOnly(true);
            parentView.clearTrackedOrdersAndTables();
            clearToolBarSymbols();

            if (currentSelectedSymbolList != null) {
                currentSelectedSymbolList.reloadGroupList();
            }
            symbolListManager.subscribeSymbolGroupList(currentSelectedSymbolList);
        }
    }

    /**
     * Lays out the SELECT ALL toggle and CLEAR ALL button side by side in equal-width grouped
     * columns, with the auto-select-all note and a divider line below.
     */
    private class SelectButtonsPanel extends JPanel implements ExcludeAutoFont {

        private Icon greenIcon = ViewDefaults.getGreenCheckSmall();
        private NLabel selectAllLabel = new NLabel();
        private AbstractButton selectAllButton;
        private AbstractButton selectNoneButton;
        private boolean selectAllState = false;

        private SelectButtonsPanel(AbstractButton selectAllButton, AbstractButton selectNoneButton) {

            this.selectAllButton = selectAllButton;
            this.selectNoneButton = selectNoneButton;

            selectAllButton.setFocusable(false);
            selectNoneButton.setFocusable(false);

            selectAllButton.setForeground(LAFSettings.getLabelFgColor());
            selectAllButton.setBackground(LAFSettings.getPanelBgColor());
            selectNoneButton.setForeground(LAFSettings.getLabelFgColor());
            selectNoneButton.setBackground(LAFSettings.getPanelBgColor());

            Insets insets = new Insets(1, 2, 2, 2);
            NSwingUtils.setMargin(selectAllButton, insets);
            NSwingUtils.setMargin(selectNoneButton, insets);

            selectAllLabel.setFontSizeAdjustPct(0.8);
            selectAllLabel.setIconTextGap(2);
            selectAllLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            selectAllLabel.setHorizontalAlignment(SwingConstants.CENTER);

            Border dividerBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor());
            JLabel dividerLabel = new JLabel();
            dividerLabel.setBorder(dividerBorder);

            CellConstraints cell = new CellConstraints();
            FormLayout layout = new FormLayout("fill:default:grow, 0dlu, fill:default:grow", "default, default, 2dlu, default");
            layout.addGroupedColumn(1);
            layout.addGroupedColumn(3);
            setLayout(layout);
            add(selectAllButton, cell.xy(1, 1));
            add(selectNoneButton, cell.xy(3, 1));
            add(selectAllLabel, cell.xyw(1, 2, 3, "C,C"));
            add(dividerLabel, cell.xyw(1, 4, 3));
        }

        /**
         * Keeps the toggle state, the note label and the button colors together, so each caller
         * changes the select-all look through this one method.
         */
        private void setSelectAllState(boolean selectAll) {
            selectAllButton.setSelected(selectAll);
            selectAllState = selectAll;
            if (selectAllState) {
                selectAllLabel.setIcon(greenIcon);
                selectAllLabel.setText(AUTO_SELECT_ALL);
                selectAllButton.setForeground(LAFSettings.getSelectedTextFgColor());
                selectAllButton.setBackground(LAFSettings.getSelectedTextBgColor());
            } else {
                selectAllLabel.setIcon(null);
                selectAllLabel.setText(" ");
                selectAllButton.setForeground(LAFSettings.getButtonFgColor());
                selectAllButton.setBackground(LAFSettings.getButtonBgColor());
            }
        }

        /**
         * Fonts that are FontUIResource instances are skipped. The font the label reports after
         * setFont is copied to both buttons, so all three match.
         */
        private void setViewFont(Font font) {
            if (!(font instanceof FontUIResource)) {
                selectAllLabel.setFont(font);
                Font adj = selectAllLabel.getFont();
                selectNoneButton.setFont(adj);
                selectAllButton.setFont(adj);
            }
        }
    }

    /**
     * Row for one symbol that listens to its own clicks; its key and data are replaced each time
     * the row list is rebuilt.
     */
    private class SymbolCheckBox extends JCheckBox implements ActionListener {

        private SymbolData symbolData = null;
        private String symbolKey = null;

        private SymbolCheckBox() {
            addActionListener(this);
            NSwingUtils.setMargin(this, ZERO_INSETS);
        }

        /**
         * Detaches the self-listener and clears text, state and data, so a dropped row holds no
         * symbol.
         */
        private void dispose() {
            removeActionListener(this);
            setText(null);
            setSelected(false);
            symbolData = null;
            symbolKey = null;
        }

        private void setSymbolData(SymbolData sd) {
            this.symbolData = sd;
            this.symbolKey = initSymbolKey(sd);
            setText(sd.getDisplaySymbolString(false));
        }

        private String getSymbolKey() {
            return symbolKey;
        }

        private SymbolData getSymbolData() {
            return symbolData;
        }

        /**
         * ActionEvents come from user clicks; setSelected calls from code do not fire them, so
         * programmatic changes never reach handleSymbolSelectionChanged.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSelectedState();
            handleSymbolSelectionChanged();
        }

        /**
         * Overridden so the text color follows the checked state whatever sets it.
         */
        @Override
        public void setSelected(boolean b) {
            super.setSelected(b);
            updateSelectedState();
        }

        /**
         * Unchecked rows use the disabled label color.
         */
        private void updateSelectedState() {
            boolean selected = isSelected();
            if (selected) {
                setForeground(LAFSettings.getLabelFgColor());
            } else {
                setForeground(LAFSettings.getLabelFgColorDisabled());
            }
        }
    }

    /**
     * Compares by displayed text, so rows sort by how the symbol is shown, not by key.
     */
    private static class CheckBoxComparator implements Comparator<SymbolCheckBox> {

        private StringComparator stringComparator = new StringComparator();

        @Override
        public int compare(SymbolCheckBox cb1, SymbolCheckBox cb2) {
            String str1 = cb1.getText();
            String str2 = cb2.getText();
            return stringComparator.compare(str1, str2);
        }
    }

    /**
     * Holds the subscription state for one chosen group at a time. dataLock guards symbolGroup,
     * symbolDataListener and the symbol lists, which the listener callbacks and the Swing timer
     * both use; incoming data is batched by delayTimer before the rows are rebuilt.
     */
    private class SymbolListManager {

        /**
         * Lock order: SymbolDataListener callbacks call into this class while holding their own
         * dataMapLock and then take dataLock, so code holding dataLock must not wait on a
         * dataMapLock.
         */
        private final Object dataLock = new Object();
        private SymbolGroupList symbolGroup = null;
        private final SymbolGroupListener symbolGroupListener = new SymbolGroupListener();
        private SymbolDataListener symbolDataListener = null;
        /**
         * SymbolData delivered by the current listener, in arrival order; read by
         * handleTimerFired.
         */
        private final List<SymbolData> symbolDataList = new ArrayList<>();
        private final List<TSymInfo> symbolTSymInfoList = new ArrayList<>();
        /**
         * Handed to setToolBarSymbolDataList so the toolbar reads a snapshot instead of the live
         * list.
         */
        private final List<SymbolData> copySymbolDataList = new ArrayList<>();
        /**
         * Non-repeating, coalescing one-second timer restarted on each added or removed symbol.
         * Example: symbols arriving at 0, 200 and 500 ms cause a single rebuild at about 1500 ms.
         */
        private Timer delayTimer = null;
        private AtomicBoolean isManagerDisposed = new AtomicBoolean(false);

        SymbolListManager() {
            delayTimer = new Timer(1000, (e) -> handleTimerFired());
            delayTimer.setRepeats(false);
            delayTimer.setCoalesce(true);
        }

        /**
         * Stops the timer and detaches the listeners once. The old data listener is disposed
         * outside dataLock because its dispose takes dataMapLock.
         */
        public void dispose() {
            if (isManagerDisposed.compareAndSet(false, true)) {
                delayTimer.stop();

                SymbolDataListener prevListener = null;
                synchronized (dataLock) {
                    prevListener = symbolDataListener;
                    symbolDataListener = null;
                    symbolDataList.clear();
                    symbolTSymInfoList.clear();
                    copySymbolDataList.clear();
                    symbolGroupListener.dispose();
                    symbolGroup = null;
                }
                if (prevListener != null) {
                    prevListener.dispose();
                }
            }
        }

        /**
         * Runs on the event dispatch thread as a Swing timer action; it copies the list under
         * dataLock and rebuilds the rows from the copy.
         */
        private void handleTimerFired() {
            if (isManagerDisposed.get()) {
                return;
            }
            copySymbolDataList.clear();
            synchronized (dataLock) {
                copySymbolDataList.addAll(symbolDataList);
            }

            OEExecutionSymbolListToolBar.this.setToolBarSymbolDataList(copySymbolDataList);
        }

        /**
         * Replaces the current subscription. A null group, or one with no GroupList, clears
         * everything and removes the rows on the event dispatch thread.
         */
        private void subscribeSymbolGroupList(SymbolGroupList inSymbolGroup) {
            if (isManagerDisposed.get()) {
                return;
            }

            delayTimer.stop();

            if (inSymbolGroup == null || inSymbolGroup.getGroupList() == null) {
                clearSymbolGroupList();
                SwingUtilities.invokeLater(() -> OEExecutionSymbolListToolBar.this.clearToolBarSymbols());
                return;
            }

            SymbolDataListener prevListener = null;
            // The new listener is installed under the lock before any of its subscriptions start,
            // so callbacks from the old listener fail the identity check in the handlers below and
            // are ignored.
            synchronized (dataLock) {
                prevListener = symbolDataListener;
                symbolDataListener = null;
                symbolDataList.clear();
                symbolTSymInfoList.clear();
                symbolGroupListener.clearSymbolGroupList();

                symbolGroup = inSymbolGroup;
                symbolDataListener = new SymbolDataListener();
            }
            // Subscriptions start outside the lock, and the previous listener is disposed only
            // afterwards.
            symbolGroupListener.setSymbolGroupList(inSymbolGroup);
            symbolDataListener.setSymbolGroupList(inSymbolGroup);
            if (prevListener != null) {
                prevListener.dispose();
            }
        }

        /**
         * Applies a changed symbol set to the existing listener without resubscribing symbols that
         * stay. It acts only when the current group has the same name, ignoring case.
         */
        private void updateSymbolGroupList(SymbolGroupList inSymbolGroup) {
            if (isManagerDisposed.get()) {
                return;
            }

            if (inSymbolGroup == null || inSymbolGroup.getGroupList() == null) {
                clearSymbolGroupList();
                SwingUtilities.invokeLater(() -> OEExecutionSymbolListToolBar.this.clearToolBarSymbols());
                return;
            }

            String inName = inSymbolGroup.getGroupName();
            SymbolDataListener sdListener = null;
            synchronized (dataLock) {
                if (symbolDataListener != null) {
                    if (symbolGroup != null && symbolGroup.getGroupName().equalsIgnoreCase(inName)) {
                        sdListener = symbolDataListener;
                    }
                }
            }

            if (sdListener != null) {
                List<String> inSymbols = inSymbolGroup.getSubscribeSymbolStrings();
                sdListener.updateSymbolList(inSymbols);
            }
        }

        /**
         * Same teardown as dispose but leaves the manager usable; the group listener detaches its
         * watched source, while its event registry listener stays.
         */
        private void clearSymbolGroupList() {
            delayTimer.stop();

            SymbolDataListener prevSymbolDataListener = null;
            synchronized (dataLock) {
                prevSymbolDataListener = symbolDataListener;
                symbolDataListener = null;
                symbolDataList.clear();
                symbolTSymInfoList.clear();
                copySymbolDataList.clear();
                symbolGroupListener.clearSymbolGroupList();
                symbolGroup = null;
            }

            if (prevSymbolDataListener != null) {
                prevSymbolDataListener.dispose();
            }
        }

        /**
         * Hops to the event dispatch thread to test whether the name is already in the combo
         * lists, then does the rest in a background task. For a new name it first adds the combo
         * entry, then refreshes the symbols.
         */
        private void handleGroupListChangedEvent(String inGroupName) {
            if (isManagerDisposed.get()) {
                return;
            }
            if (inGroupName == null) {
                return;
            }

            SwingUtilities.invokeLater(() -> {
                if (checkIsGroupListNewBandaid(inGroupName)) {
                    CompletableFuture.runAsync(() -> {
                        OEExecutionSymbolListToolBar.this.handleGroupListAddedEvent(inGroupName);
                        CompletableFuture.runAsync(() -> handleGroupListSymbolsUpdated(inGroupName));
                    });
                } else {
                    CompletableFuture.runAsync(() -> handleGroupListSymbolsUpdated(inGroupName));
                }
            });
        }

        /**
         * Only the group currently subscribed is refreshed; events for other groups are dropped.
         * The group is re-read from the settings and diffed against the live subscription.
         */
        private void handleGroupListSymbolsUpdated(String inGroupName) {
            if (isManagerDisposed.get()) {
                return;
            }
            if (inGroupName == null) {
                return;
            }

            // Read under the lock, then used outside it so reloading does not hold dataLock.
            SymbolGroupList currentGroup = null;
            synchronized (dataLock) {
                currentGroup = symbolGroup;
            }
            if (currentGroup == null) {
                return;
            }

            if (inGroupName.equals(currentGroup.getGroupName())) {
                currentGroup.reloadGroupList();
                updateSymbolGroupList(currentGroup);
            }
        }

        /**
         * Three error codes are logged under the names in their messages and dropped; any other
         * non-zero code falls through and the symbol is still added. Data from a replaced listener
         * is ignored.
         */
        private void handleSymbolDataReady(SymbolDataListener listener, SymbolData sd) {
            if (isManagerDisposed.get()) {
                return;
            }

            if (listener == null || sd == null) {
                return;
            }

            int errorCode = sd.getErrorCode();
            if (errorCode != 0) {
                if (errorCode == 259) {
                    StringOut.println("OEExecutionSymbolList - NERR_NODATA for symbol " + sd);
                    return;
                } else if (errorCode == 4110) {
                    StringOut.println("OEExecutionSymbolList - NERR_AUTH_RIGHTS for symbol " + sd);
                    return;
                } else if (errorCode == 4352) {
                    StringOut.println("OEExecutionSymbolList - NERR_PR_SYM_NOT_FOUND for symbol " + sd);
                    return;
                }
            }

            synchronized (dataLock) {
                if (listener != symbolDataListener) {
                    return;
                }
                symbolDataList.add(sd);
                // Each arrival pushes the rebuild back to one second after the latest change.
                delayTimer.restart();
            }
            StringOut.println("OEExecutionSymbolList - symbol added: " + sd);
        }

        /**
         * Removes the first entry equal to sd, then schedules a rebuild the same way as an
         * arrival.
         */
        private void handleSymbolDataRemoved(SymbolDataListener listener, SymbolData sd) {
            if (isManagerDisposed.get()) {
                return;
            }

            if (listener == null || sd == null) {
                return;
            }

            synchronized (dataLock) {
                if (listener != symbolDataListener) {
                    return;
                }
                symbolDataList.remove(sd);
                delayTimer.restart();
            }
            StringOut.println("OEExecutionSymbolList - symbol removed: " + sd);
        }

        /**
         * Records resolved TSymInfo for the current listener only.
         */
        private void handleTSymInfoReady(SymbolDataListener listener, String symbol, TSymInfo tSymInfo) {
            if (isManagerDisposed.get()) {
                return;
            }
            synchronized (dataLock) {
                if (listener != symbolDataListener) {
                    return;
                }
                symbolTSymInfoList.add(tSymInfo);
            }
        }

        /**
         * One instance per manager, rebound on each subscription. It watches whichever source the
         * group uses and, through GroupListChangedListener, all group-list events; each source
         * change funnels into handleGroupListSymbolsUpdated with the bound group's name.
         */
        private class SymbolGroupListener implements GlobalGroupResultListener, CustomerFieldSymbolListChangedListener, SymbolListListener, ActionListener {

            private SymbolGroupList symbolGroupList;
            private SymbolListSource symbolListSource;
            /**
             * This object is the timer's ActionListener; it is started only for file groups and
             * stopped when they are unbound.
             */
            private Timer fileGroupListReloadTimer = new Timer(CHECK_GROUP_FILE_INTERVAL, this);
            /**
             * Time of the last reload from the file, in epoch milliseconds; set when a file group
             * is bound and after each detected change.
             */
            private long lastFileReloadTime = 0;

            private SymbolGroupListener() {
                fileGroupListReloadTimer.setRepeats(true);
                fileGroupListReloadTimer.setCoalesce(true);
                // Registered when the listener is created, so events for any group arrive here,
                // not only for the bound one.
                EventRegistry.addListener("GroupListEvent", new GroupListChangedListener(this));
            }

            private void dispose() {
                clearSymbolGroupList();
                EventRegistry.removeListener("GroupListEvent", this);
            }

            /**
             * Detaches the previous source first, using the still-set symbolGroupList, then
             * forgets it.
             */
            private void clearSymbolGroupList() {
                removeSymbolGroupListeners(symbolGroupList);
                symbolGroupList = null;
                symbolListSource = null;
            }

            private void setSymbolGroupList(SymbolGroupList symbolGroupList) {
                clearSymbolGroupList();
                if (symbolGroupList != null) {
                    this.symbolGroupList = symbolGroupList;
                    addSymbolGroupListeners(symbolGroupList);
                }
            }

            /**
             * Chooses one branch in a fixed order: global, customer field, symbol list source,
             * file. A group matching none of them has no source watched and only changes through
             * group-list events.
             */
            private void addSymbolGroupListeners(SymbolGroupList groupSymbolList) {
                GroupList groupList = groupSymbolList.getGroupList();

                if (groupList.isGlobalGroup()) {
                    // One GlobalGroup per name is shared through the repository; an existing one
                    // is updated with this GroupList rather than replaced.
                    GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                    if (globalGroup == null) {
                        globalGroup = new GlobalGroup(groupList);
                        GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
                        // A newly created group that contains a position item pauses the calling
                        // thread for one second before the listener is added.
                        if (groupList.containsPositionItem()) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        globalGroup.setGroupList(groupList, true);
                    }
                    globalGroup.addResultListener(this);

                } else if (groupList.isCustomerFieldGroup()) {
                    CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), this);

                } else if (groupList.isSymbolListSourceSupported()) {
                    symbolListSource = SymbolListFactory.getSymbolListSource(groupList);
                    symbolListSource.addSymbolListListener(this);

                } else if (groupList.isFileGroup()) {
                    lastFileReloadTime = System.currentTimeMillis();
                    fileGroupListReloadTimer.restart();
                }
            }

            /**
             * Mirrors the branch order of addSymbolGroupListeners, so the same kind of source is
             * detached that was attached.
             */
            private void removeSymbolGroupListeners(SymbolGroupList prevGroupSymbolList) {
                GroupList prevGroupList = null;
                if (prevGroupSymbolList != null) {
                    prevGroupList = prevGroupSymbolList.getGroupList();
                }

                if (prevGroupList != null) {
                    if (prevGroupList.isGlobalGroup()) {
                        GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(prevGroupList.getName());
                        if (globalGroup != null) {
                            globalGroup.removeResultListener(this);
                        }
                    } else if (prevGroupList.isCustomerFieldGroup()) {
                        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);

                    } else if (prevGroupList.isSymbolListSourceSupported()) {
                        if (symbolListSource != null) {
                            symbolListSource.removeSymbolListListener(this);
                            symbolListSource = null;
                        }
                    } else if (prevGroupList.isFileGroup()) {
                        fileGroupListReloadTimer.stop();
                    }
                }
            }

            /**
             * The three source callbacks ignore the event contents and refresh the bound group by
             * name; they do nothing while unbound.
             */
            @Override
            public void updateGlobalGroup(GroupList groupList) {
                if (symbolGroupList == null) {
                    return;
                }

                SymbolListManager.this.handleGroupListSymbolsUpdated(symbolGroupList.getGroupName());
            }

            @Override
            public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event) {
                if (symbolGroupList == null) {
                    return;
                }
                SymbolListManager.this.handleGroupListSymbolsUpdated(symbolGroupList.getGroupName());
            }

            @Override
            public void handleSymbolListEvent(SymbolListEvent event) {
                if (symbolGroupList == null) {
                    return;
                }
                SymbolListManager.this.handleGroupListSymbolsUpdated(symbolGroupList.getGroupName());
            }

            /**
             * File-timer tick, every 15 seconds. A reload happens only when the group allows file
             * reload, its interval has passed, and the file changed since the last reload.
             */
            @Override
            public void actionPerformed(ActionEvent event) {
                if (symbolGroupList == null) {
                    return;
                }

                GroupList groupList = symbolGroupList.getGroupList();
                if (groupList != null && groupList.isFileReload()) {
                    int reloadMinutes = groupList.getFileReloadTime();
                    // Example: getFileReloadTime() of 5 gives 5 * 1000 * 60 = 300000 ms; the long
                    // literals keep the product in long arithmetic.
                    long reloadMillis = (reloadMinutes * 1000L * 60L);
                    long nowTime = System.currentTimeMillis();

                    // Example: with the last reload at time T and a 300000 ms interval, ticks
                    // before T + 300000 do nothing; later ticks reload only if the file's
                    // modification time is after T.
                    if (lastFileReloadTime + reloadMillis <= nowTime) {
                        boolean changed = fileHasChanged(groupList, lastFileReloadTime);
                        if (changed) {
                            // The timestamp moves only on a reload, so an unchanged file is
                            // checked again on every later tick.
                            lastFileReloadTime = nowTime;
                            SymbolListManager.this.handleGroupListSymbolsUpdated(symbolGroupList.getGroupName());
                        }
                    }
                }
            }

            /**
             * A missing file counts as unchanged.
             */
            private boolean fileHasChanged(GroupList currentGroupList, long lastFileReloadTime) {
                boolean changed = false;
                String fileName = currentGroupList.getFileName();

                File file = new File(fileName);
                if (file.exists()) {
                    long lastModifiedTime = file.lastModified();
                    if (lastModifiedTime > lastFileReloadTime) {
                        changed = true;
                    }
                }
                return changed;
            }

            /**
             * Adapter handed to EventRegistry; it forwards only GroupListEvent objects.
             */
            class GroupListChangedListener extends EREventListener {

                private GroupListChangedListener(Object target) {
                    super(target);
                }

                @Override
                public void doEvent(EventObject event) {
                    if (event instanceof GroupListEvent) {
                        GroupListEvent groupEvent = (GroupListEvent) event;
                        handleGroupListEvent(groupEvent);
                    }
                }

                private void handleGroupListEvent(GroupListEvent event) {
                    String groupName = event.getGroupName();
                    if (groupName == null) {
                        return;
                    }

                    // A changed event refreshes symbols, while added and deleted events update the
                    // combo box; if an event reports changed along with added or deleted, both
                    // paths run.
                    if (event.isGroupListChangedEvent()) {
                        SymbolListManager.this.handleGroupListChangedEvent(groupName);
                    }

                    if (event.isGroupListAddedEvent()) {
                        OEExecutionSymbolListToolBar.this.handleGroupListAddedEvent(groupName);
                    } else if (event.isGroupListDeletedEvent()) {
                        OEExecutionSymbolListToolBar.this.handleGroupListDeletedEvent(groupName);
                    }
                }
            }
        }

        /**
         * Tracks one subscription set: each unique symbol string is resolved and watched through
         * the master user's portfolio until its SymbolData arrives. After dispose, late callbacks
         * unsubscribe or are ignored.
         */
        private class SymbolDataListener implements NSymbolChangedListener, NSymbolResolveListener {

            // Both maps will contain the same keys
            private Object dataMapLock = new Object();
            // map of symbol string to SymbolData, value is null until the symbol is secured
            private HashMap<String, SymbolData> symbolDataMap = new HashMap<>();
            // map of symbol string to TSymInfo, value may be null if symbol has not resolved yet
            private HashMap<String, TSymInfo> tSymInfoMap = new HashMap<>();
            /**
             * Set once by dispose; the callbacks check it inside dataMapLock, so none slip past a
             * dispose that has already cleared the maps.
             */
            private AtomicBoolean listenerDisposed = new AtomicBoolean(false);

            /**
             * Registers every symbol in both maps with null values first, so callbacks arriving
             * during the loop find their key. Duplicates in the group collapse to one
             * subscription.
             */
            private void setSymbolGroupList(SymbolGroupList inSymbolGroup) {

                List<String> symbolList = inSymbolGroup.getSubscribeSymbolStrings();
                List<String> symbolListNoDups;
                synchronized (dataMapLock) {
                    for (String symbol : symbolList) {
                        symbolDataMap.put(symbol, null);
                        tSymInfoMap.put(symbol, null);
                    }
                    symbolListNoDups = new ArrayList<>(symbolDataMap.keySet());
                }
                for (String symbol : symbolListNoDups) {
                    SymbologyInfo info = new SymbologyInfo(symbol);

                    UserData.getMasterUser().getPortfolio().resolveSymbol(info, this);
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, this);
                }
            }

            /**
             * Diffs the new strings against the map keys. Example: current {A, B}, input [B, C,
             * C]: added [C], removed [A]; A is unsubscribed and reported removed, C is resolved
             * and watched, and B is left alone.
             */
            private void updateSymbolList(List<String> inSymbolList) {
                if (listenerDisposed.get()) {
                    return;
                }

                HashSet<String> inSymbolListNoDups = new HashSet<>(inSymbolList);
                List<String> currentList;

                synchronized (dataMapLock) {
                    currentList = new ArrayList<>(symbolDataMap.keySet());
                }

                List<String> addedList = new ArrayList<>(inSymbolListNoDups);
                addedList.removeAll(currentList);

                List<String> removedList = new ArrayList<>(currentList);
                removedList.removeAll(inSymbolListNoDups);

                if (addedList.isEmpty() && removedList.isEmpty()) {
                    return;
                }

                if (!removedList.isEmpty()) {
                    List<SymbolData> unsubscribeList = new ArrayList<>();
                    synchronized (dataMapLock) {
                        for (String symbol : removedList) {
                            tSymInfoMap.remove(symbol);
                            SymbolData sd = symbolDataMap.remove(symbol);
                            unsubscribeList.add(sd);
                        }
                    }

                    // Symbols still waiting for data are only dropped from the maps; only those
                    // with SymbolData are unsubscribed and reported to the manager.
                    for (SymbolData sd : unsubscribeList) {
                        if (sd != null) {
                            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                            handleSymbolDataRemoved(this, sd);
                        }
                    }
                }

                // New symbols get null map entries before subscribing, as in setSymbolGroupList,
                // so their callbacks are recognised.
                if (!addedList.isEmpty()) {
                    synchronized (dataMapLock) {
                        for (String symbol : addedList) {
                            symbolDataMap.put(symbol, null);
                            tSymInfoMap.put(symbol, null);
                        }
                    }

                    for (String symbol : addedList) {
                        SymbologyInfo info = new SymbologyInfo(symbol);
                        UserData.getMasterUser().getPortfolio().resolveSymbol(info, this);
                        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, this);
                    }
                }
            }


            /**
             * Change-type mask handed to the portfolio for this listener.
             */
            @Override
            public int getChangeTypeMask() {
                return 1;
            }

            /**
             * Type 1 events store the SymbolData, hand it to the manager and end the watch for
             * that symbol. Other types end the watch only if data is already stored; unknown
             * symbols or a disposed listener also unsubscribe.
             */
            @Override
            public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                SymbolData sd = event.getSymbolData();
                if (sd == null) {
                    return;
                }

                String symbol = symbologyInfo.getOriginalString();
                boolean doUnsubscribe = false;

                // handleSymbolDataReady runs while dataMapLock is held and then takes dataLock,
                // which fixes the lock order.
                synchronized (dataMapLock) {
                    if (listenerDisposed.get()) {
                        doUnsubscribe = true;
                    } else if (!symbolDataMap.containsKey(symbol)) {
                        StringOut.println("SymbolGroupList - subscriber could not find symbol: " + symbol);
                        doUnsubscribe = true;
                    } else {
                        if (event.getType() == 1) {
                            doUnsubscribe = true;

                            symbolDataMap.put(symbol, sd);
                            handleSymbolDataReady(this, sd);

                        } else {
                            SymbolData mapSD = symbolDataMap.get(symbol);
                            if (mapSD != null) {
                                doUnsubscribe = true;
                            }
                        }
                    }
                }

                // Unsubscribing happens after dataMapLock is released.
                if (doUnsubscribe) {
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                }
            }

            /**
             * Stores the TSymInfo and forwards it while the symbol is still tracked; resolves for
             * unknown symbols are only logged.
             */
            @Override
            public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
                String symbol = symbologyInfo.getOriginalString();
                synchronized (dataMapLock) {
                    if (listenerDisposed.get()) {
                        return;
                    }
                    if (!tSymInfoMap.containsKey(symbol)) {
                        StringOut.println("SymbolGroupList - resolve listener could not find symbol: " + symbol);
                    } else {
                        tSymInfoMap.put(symbol, tSymInfo);
                        handleTSymInfoReady(this, symbol, tSymInfo);
                    }
                }
            }

            /**
             * Runs once. The maps are copied and cleared under the lock, then unsubscribed outside
             * it; only symbols that already have SymbolData are passed to
             * removeSymbolChangedListener, since it takes a SymbolData.
             */
            private void dispose() {
                if (listenerDisposed.compareAndSet(false, true)) {
                    HashMap<String, SymbolData> unsubscribeMap = null;
                    synchronized (dataMapLock) {
                        if (!symbolDataMap.isEmpty()) {
                            unsubscribeMap = new HashMap<>(symbolDataMap);
                            symbolDataMap.clear();
                            tSymInfoMap.clear();
                        }
                    }
                    if (unsubscribeMap != null) {
                        for (SymbolData sd : unsubscribeMap.values()) {
                            if (sd != null) {
                                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Combo entry wrapping a GroupList and its name. Equality and hash use the name only, so
     * entries built from a name alone can find real entries in lists and in the combo box.
     */
    private static class SymbolGroupList {

        private GroupList groupList;
        private String groupName;

        private SymbolGroupList(GroupList group) {
            setGroupList(group);
        }

        private SymbolGroupList(String name) {
            groupList = null;
            groupName = name;
        }

        /**
         * Entries built from a name alone have no GroupList and count as the none entry, including
         * the " " placeholder.
         */
        private boolean isNoneEntry() {
            return groupList == null;
        }

        /**
         * Takes the name from the GroupList, so after a reload the name follows the settings
         * entry.
         */
        private void setGroupList(GroupList group) {
            synchronized (this) {
                groupList = group;
                groupName = group.getName();
            }
        }

        private synchronized GroupList getGroupList() {
            return groupList;
        }

        /**
         * Re-reads the GroupList from the settings under the same name; if it is gone, the old
         * GroupList stays.
         */
        private void reloadGroupList() {
            if (groupList != null) {
                GroupList updatedGroupList = OEExecutionSymbolListToolBar.getGroupList(groupList.getName());
                if (updatedGroupList != null) {
                    setGroupList(updatedGroupList);
                }
            }
        }

        /**
         * Turns the group's raw symbol strings into subscription strings: trim, strip one pair of
         * surrounding quotes, drop empty and special rows, fill a missing id type with the group's
         * default, then normalize through SymbologyInfo.
         */
        private List<String> getSubscribeSymbolStrings() {
            List<String> returnSymbolList = new ArrayList<>();

            GroupList groupList = getGroupList();
            if (groupList != null) {
                List<String> symbolList = null;
                // Default id type used for global groups and for symbol list sources that have
                // none; the other kinds use the portfolio's default symbology.
                String symbologyIDType = "T";

                if (groupList.isGlobalGroup()) {
                    GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                    if (globalGroup != null) {
                        symbolList = globalGroup.getSymbolList();
                    }

                } else if (groupList.isCustomerFieldGroup()) {
                    symbolList = groupList.getSymbolList();
                    symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                } else if (groupList.isSymbolListSourceSupported()) {
                    symbolList = groupList.getSymbolList();
                    GroupListSource symbolListSource = SymbolListFactory.getSymbolListSource(groupList);
                    if (symbolListSource != null) {
                        symbologyIDType = symbolListSource.getDefaultSymbologyType();
                    }
                } else if (groupList.isFileGroup()) {
                    symbolList = groupList.getSymbolList();
                    symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();

                } else {
                    symbolList = groupList.getSymbolList();
                    symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                }

                if (symbolList == null) {
                    symbolList = new ArrayList<>();
                }

                for (String symbolString : symbolList) {
                    if (symbolString != null) {
                        symbolString = symbolString.trim();

                        // Example: the five-character "ABC" with its quotes becomes ABC; a bare
                        // pair of quotes (two characters) is left as it is.
                        if (symbolString.length() > 2) {  // to eliminate things that are too short to have the quotes
                            int lastIndex = symbolString.length() - 1;
                            if (symbolString.charAt(0) == '"' && symbolString.charAt(lastIndex) == '"') {
                                symbolString = symbolString.substring(1, lastIndex);
                            }
                        }

                        // Example: "::ABC" is special and dropped, while "::" alone and "::A|B"
                        // are not special.
                        if (isSpecialRow(symbolString) || symbolString.isEmpty()) {
                            symbolString = null;

                        } else {
                            SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                            String id = symbologyInfo.getIdType();
                            if (id == null || id.isEmpty()) {
                                symbologyInfo.setIdType(symbologyIDType);
                            }

                            symbolString = symbologyInfo.getSubscribedString();
                        }
                    }
                    if (symbolString != null) {
                        returnSymbolList.add(symbolString);
                    }
                }
            }
            return returnSymbolList;
        }

        private boolean isSpecialRow(String symbol) {
            return (symbol != null && symbol.indexOf('|') == -1 && symbol.startsWith("::") && symbol.length() > "::".length()); // NON-NLS
        }

        private String getGroupName() {
            return groupName;
        }

        private String getDisplayName() {
            return groupName;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }

        /**
         * Hash uses only groupName, matching equals; a null name hashes to 31.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
            return result;
        }

        /**
         * Two entries are equal when their names are equal, or both null; the GroupList is not
         * compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof SymbolGroupList)) {
                return false;
            }

            SymbolGroupList other = (SymbolGroupList) obj;
            String groupNameThis = this.groupName;
            String groupNameOther = other.groupName;

            if (groupNameThis == null) {
                return groupNameOther == null;
            } else {
                return groupNameThis.equals(groupNameOther);
            }
        }
    }
    ///////////////////////////////////////////////////////////////////
    ////////////////////// STATIC HELPER METHODS //////////////////////
    ///////////////////////////////////////////////////////////////////

    private static String initSymbolKey(SymbolData sd) {
        // Key for matching rows across rebuilds: the symbol's subscribed string with country,
        // center and symbol type blanked. Null SymbolData gives a null key, and such rows are
        // skipped when old selections are gathered.
        if (sd == null) {
            return null;
        }
        // strip country, center and symbol type from the key
        SymbologyInfo info = sd.getRentazoSymbologyInfo();
        info.setCountryCode("");
        info.setCenterCode("");
        info.setSymbolType("");
        info.updateSubscribedString();
        return info.getSubscribedString();
    }

    /**
     * Returns null when the name is null, empty, or not in the settings collection.
     */
    private static SymbolGroupList getSymbolGroupList(String groupName) {
        SymbolGroupList tsGroupList = null;

        GroupList groupList = getGroupList(groupName);
        if (groupList != null) {
            tsGroupList = new SymbolGroupList(groupList);
        }
        return tsGroupList;
    }


    /**
     * Looks the name up in settings collection 2 of the master user, the same collection that
     * fills the combo box.
     */
    private static GroupList getGroupList(String groupName) {
        GroupList groupList = null;

        if (groupName != null && !groupName.isEmpty()) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            groupList = (GroupList) settingsCollection.get(groupName);
        }
        return groupList;
    }

    /**
     * Returns the symbol lists offered as options in the combo box, preceded by an empty entry.
     */
    private static final Vector<SymbolGroupList> getSupportedSymbolLists() {

        Vector<SymbolGroupList> lists = new Vector<>();
        // The placeholder has a blank name and no GroupList, so isNoneEntry is true for it.
        lists.add(new SymbolGroupList(" "));
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            if (settingsCollection != null) {
                String[] groupListNames = settingsCollection.getSettingNames();

                for (String groupListName : groupListNames) {
                    GroupList group = (GroupList) settingsCollection.get(groupListName);

                    if (group != null) {
                        // LME and monitored-pairs groups are left out, and null entries are
                        // skipped.
                        if (group.isLMEGroup()) {
                            continue;
                        }
                        if (group.isMonitoredPairsGroup()) {
                            continue;
                        }
                        lists.add(new SymbolGroupList(group));
                    }
                }
            }
        }
        // Ordered with StringComparator, the same comparator handleGroupListAddedEvent uses, so
        // later insertions follow this order.
        Collections.sort(lists, new StringComparator());
        return lists;
    }
}
