/*
 * Builds a preferences panel where the user can switch symbol-conflict handling on, order a
 * priority list of regions, and prune a table of saved symbol/exchange defaults. load reads two
 * entries from the master user's settings collection 0. It fills the region list with the saved
 * order first, then any regions found in the securities-and-exchanges data, and decodes each
 * stored "symbol,exchangeCode" string into a table row. Edits stay in the widgets, two flags and a
 * list of remaining rows until save writes the region settings and then deletes or rewrites the
 * symbol data according to those flags. Every selection change, move, sort or removal ends in
 * updateState, which works out again which buttons are enabled.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.SymbolConflictConstants;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * Preferences panel to configure exchange selection defaults.
 */
public class MDPrefsPanelSymbolConflicts extends PreferencePanel implements SymbolConflictConstants
{

  /**
   * Resolved once when the class loads, and used below to look up every label string in the static
   * finals.
   */
  private static ResourceHandler stringResources = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final ResourceHandler imageResources = Resource.getResource(TMImageBundle.class);

  private final static String SYMBOL_CONFLICTS_STR = stringResources.getString("SCD_SymbolConflicts");

  private final static String ENABLE_STR = stringResources.getString("SCD_SymbolConflicts_Enable");

  private final static String REGION_PRIORITY_STR = stringResources.getString("SCD_SymbolConflicts_RegionPriority");

  private final static String SYMBOL_DEFAULTS_STR = stringResources.getString("SCD_SymbolDefaults");

  private final static String REMOVE_SELECTED_STR = stringResources.getString("SCD_RemoveSelected");

  private final static String CLEAR_ALL_STR = stringResources.getString("SCD_ClearAll");

  private final static String SYMBOL_COLUMN_NAME = stringResources.getString("SCTM_Symbol");

  private final static String EXCHANGE_COLUMN_NAME = stringResources.getString("SCTM_Exchange");

  private final static String REGION_COLUMN_NAME = stringResources.getString("SCTM_Region");

  /**
   * The column indices are static, so every instance shares them, and setColumnOrder can reassign
   * them. getColumnName and getValueAt compare against them to map a view column to a row field.
   */
  private static int SYMBOL_COLUMN_INDEX = 0;

  private static int EXCHANGE_COLUMN_INDEX = 1;

  private static int REGION_COLUMN_INDEX = 2;

  /**
   * Fixed column count. setColumnOrder only acts when it is given exactly this many names.
   */
  private static int NUM_COLS = 3;

  private final Icon moveUpIcon;

  private final Icon moveDownIcon;

  private JButton upButton;

  private JButton downButton;

  private JButton removeButton;

  private JButton clearAllButton;

  private JCheckBox enableCB;

  private JList regionsList;

  private JTable symbolTable;

  private SortTableColumnModel columnModel;

  private SymbolConflictTableModel tableModel;

  /**
   * Set by removeSelected once rows have been removed from the stored data's table. save then
   * rewrites the symbol data from saveSymbolList.
   */
  private boolean removeSelectedSymbols;

  // set true on clearAll, to delete the symbol conflicts setting
  private boolean clearAllData;

  /**
   * Holds "symbol,exchangeCode" strings for the rows left after the latest removeSelected. It is
   * only read in save when removeSelectedSymbols is true, so it may stay null otherwise.
   */
  private List<String> saveSymbolList;

  /**
   * Region order used by load when no settings entry has been saved yet.
   */
  private final String[] DEFAULT_REGION_LIST;

  /**
   * Constructs a new <code>MDPrefsPanelSymbolConflicts</code>.
   */
  public MDPrefsPanelSymbolConflicts()
  {
    // init icons
    moveUpIcon = ViewDefaults.getMoveUpImageIcon();
    // The icons must be set before initComponents, because createRegionPanel sizes the up/down
    // buttons from their dimensions.
    moveDownIcon = ViewDefaults.getMoveDownImageIcon();
    // init table model
    tableModel = new SymbolConflictTableModel();
    // tableModel is created above, before initComponents, because createSymbolPanel builds the
    // NTable on it. Both edit flags start false, so save leaves the symbol data untouched unless a
    // clear or removal happens.
    removeSelectedSymbols = false;
    clearAllData = false;
    DEFAULT_REGION_LIST = new String[]{"Americas Stocks",
        "EMEA Stocks",
        "Futures",
        "AsiaPac Stocks"};
    // Builds and lays out every widget. load fills them later with stored values.
    initComponents();
    initPreferenceSearchTags();
    // apply the dialog font to ourselves
    View.changeFontStatic(this, LAFSettings.getDialogFont());
    NSwingUtils.initPreferredRowHeight(symbolTable);
    // Sizes the viewport to about ten rows. load repeats these two calls after adding rows.
    NSwingUtils.setPreferredViewRows(symbolTable, 10); // TODO - make this configurable via a Prefs UI setting
  }

  /**
   * Initializes components.
   */
  private void initComponents()
  {
    JPanel enablePanel = createEnablePanel();
    JPanel regionPanel = createRegionPanel();
    JPanel symbolPanel = createSymbolPanel();
    CellConstraints cell = new CellConstraints();
    // Five columns and five rows with 6dlu gutters. The enable and region panels stack in column
    // 2, which is at least 90dlu wide, while the symbol panel spans rows 2 to 4 in the growing
    // column 4.
    setLayout(new FormLayout("6dlu, fill:[90dlu,default], 6dlu, fill:default:grow, 6dlu", "6dlu, default, 6dlu, fill:default:grow, 6dlu"));
    add(enablePanel, cell.xy(2, 2));
    add(regionPanel, cell.xy(2, 4));
    // The symbol panel spans three rows (2 to 4), so it stands beside both left-hand panels.
    add(symbolPanel, cell.xywh(4, 2, 1, 3));
    addComponentNames();
  }

  /**
   * Assigns component names to the buttons, checkbox and table. The table name given here replaces
   * the one set in createSymbolPanel, because this runs afterwards.
   */
  private void addComponentNames()
  {
    upButton.setName("button.up");
    downButton.setName("button.down");
    removeButton.setName("button.remove");
    clearAllButton.setName("button.clear");
    enableCB.setName("check.box.enable");
    symbolTable.setName("table.symbol");
  }

  /**
   * Creates and initializes the enable checkbox panel.
   */
  private JPanel createEnablePanel()
  {
    // Starts unchecked. load sets the stored FeatureEnabled value.
    enableCB = new JCheckBox(ENABLE_STR, false);

    JPanel enablePanel = new JPanel();
    enablePanel.setBorder(ViewDefaults.getTitleBorder(SYMBOL_CONFLICTS_STR));
    enablePanel.add(enableCB);

    return enablePanel;
  }

  /**
   * Creates and initializes the region priority panel
   */
  private JPanel createRegionPanel()
  {
    // list of regions, in order of priority
    regionsList = new JList(new DefaultListModel());
    // Single selection is needed because doMoveUp and doMoveDown work on the one index returned by
    // getSelectedIndex.
    regionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    regionsList.setVisibleRowCount(6);

    // add list selection listener
    regionsList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Skips the intermediate events fired while a selection is still being changed, so
        // updateState runs once per finished change.
        if (e.getValueIsAdjusting())
        {
          return;
        }
        updateState();
      }
    });

    // up/down buttons
    upButton = new JButton(moveUpIcon);
    // The buttons start disabled because nothing is selected yet. updateState enables them
    // according to the selection position.
    upButton.setEnabled(false);
    // Pads the icon by 20 pixels in width and 10 in height, so a 16x16 icon gives a 36x26 button.
    upButton.setPreferredSize(new Dimension(moveUpIcon.getIconWidth() + 20, moveUpIcon.getIconHeight() + 10));
    upButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doMoveUp();
      }
    });

    downButton = new JButton(moveDownIcon);
    downButton.setEnabled(false);
    downButton.setPreferredSize(new Dimension(moveDownIcon.getIconWidth() + 20, moveDownIcon.getIconHeight() + 10));
    downButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doMoveDown();
      }
    });

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    buttonPanel.add(upButton);
    buttonPanel.add(downButton);

    JScrollPane scrollPane = new JScrollPane(regionsList);

    // Three columns with the middle one growing, and rows for the scrolling list, a 5dlu gap and
    // the button row. Cells are addressed as "column,row" strings below.
    JPanel regionPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 5dlu, default, 3dlu"));
    regionPanel.setBorder(ViewDefaults.getTitleBorder(REGION_PRIORITY_STR));
    regionPanel.add(scrollPane, "2,2");
    regionPanel.add(buttonPanel, "2,4");

    return regionPanel;
  }

  /**
   * Creates and initializes the symbol default panel
   */
  private JPanel createSymbolPanel()
  {
    // table of symbol defaults
    symbolTable = new NTable(tableModel);
    symbolTable.setName("table.symbolconflict");
    // Preferred viewport of 300x150 pixels. The constructor and load later adjust the height to
    // about ten rows.
    symbolTable.setPreferredScrollableViewportSize(new Dimension(300, 150));

    symbolTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // ignore extra messages
        if (e.getValueIsAdjusting())
        {
          return;
        }
        updateState();
      }
    });

    JTableHeader symbolTableHeader = symbolTable.getTableHeader();
    symbolTableHeader.setResizingAllowed(true);
    symbolTableHeader.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent event)
      {
        Point p = event.getPoint();
        // getColumnIndexAtX gives the column under the click, or -1 past the last column, which
        // the check below skips. columnModel is assigned further down in this method, before any
        // click can arrive.
        int index = columnModel.getColumnIndexAtX(p.x);
        if (index >= 0)
        { // to avoid -1 when the user clicks to the right
          // Records the sort column in the column model. sortTable then reads the column index and
          // direction back from it, and updateState refreshes the buttons for the reordered rows.
          columnModel.setSortColumn(index, true);
          sortTable();
          updateState();
        }
      }
    });

    columnModel = new SortTableColumnModel(symbolTable);
    columnModel.setTableHeader(symbolTableHeader);
    symbolTable.setColumnModel(columnModel);
    // Builds the table's columns from tableModel through the new SortTableColumnModel, so the
    // header names come from getColumnName.
    symbolTable.createDefaultColumnsFromModel(); // create the actual column objects from the model
    // Several rows may be selected, matching removeSelected, which removes every selected row.
    symbolTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    symbolTable.setColumnSelectionAllowed(false);
    symbolTable.setCellSelectionEnabled(false);
    symbolTable.setRowSelectionAllowed(true);
    symbolTable.setShowGrid(false);

    JScrollPane scrollPane = new JScrollPane(symbolTable);

    // remove/clear all buttons
    removeButton = new JButton(REMOVE_SELECTED_STR);
    removeButton.setEnabled(false);
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeSelected();
      }
    });

    clearAllButton = new JButton(CLEAR_ALL_STR);
    // The table is still empty during construction, so this starts disabled. updateState
    // recomputes it after load adds rows.
    clearAllButton.setEnabled(symbolTable.getModel().getRowCount() > 0);
    clearAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        clearAll();
      }
    });

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    buttonPanel.add(removeButton);
    buttonPanel.add(clearAllButton);

    JPanel symbolsPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 5dlu, default, 3dlu"));
    symbolsPanel.setBorder(ViewDefaults.getTitleBorder(SYMBOL_DEFAULTS_STR));
    symbolsPanel.add(scrollPane, "2,2");
    symbolsPanel.add(buttonPanel, "2,4");

    return symbolsPanel;
  }

  /**
   * Updates the state of the panel.
   */
  private void updateState()
  {
    // Up is enabled only when the selection is past the first item, and down only before the last.
    // With four regions and index 3 selected, up is on and down is off because lastIndex is 3.
    int selected = regionsList.getSelectedIndex();
    int lastIndex = regionsList.getModel().getSize() - 1;
    if (selected < 0)
    {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
    }
    else
    {
      upButton.setEnabled(selected >= 1);
      downButton.setEnabled(selected < lastIndex);
    }

    // Remove needs at least one selected row, and clear all needs at least one row.
    removeButton.setEnabled(symbolTable.getSelectedRowCount() > 0);
    clearAllButton.setEnabled(symbolTable.getRowCount() > 0);
  }

  /**
   * Handles user click the up button
   */
  private void doMoveUp()
  {
    // Relies on updateState keeping this button disabled at index 0. From index 0, the decrement
    // below would give -1 and the insert would throw.
    int selectedIndex = regionsList.getSelectedIndex();
    int size = regionsList.getModel().getSize();
    // Copies the model into a list, removes the selected item and inserts it one place earlier,
    // then replaces the list data. For [A,B,C,D] with index 2 selected, C is removed to give
    // [A,B,D] and inserted at 1 to give [A,C,B,D].
    List regions = new ArrayList();

    for (int i = 0; i < size; i++)
    {
      regions.add(regionsList.getModel().getElementAt(i));
    }
    Object region = regions.remove(selectedIndex);

    selectedIndex--;
    regions.add(selectedIndex, region);

    regionsList.setListData(regions.toArray());
    // setListData clears the selection, so the moved item is selected again, keeping it ready for
    // another move.
    regionsList.setSelectedIndex(selectedIndex);

    updateState();
  }

  /**
   * Handles user click the down button
   */
  private void doMoveDown()
  {
    // Mirror of doMoveUp. It relies on the down button being disabled on the last item, where the
    // insert would go past the end of the shortened list.
    int selectedIndex = regionsList.getSelectedIndex();
    int size = regionsList.getModel().getSize();
    List regions = new ArrayList();

    for (int i = 0; i < size; i++)
    {
      regions.add(regionsList.getModel().getElementAt(i));
    }
    Object region = regions.remove(selectedIndex);

    // For [A,B,C,D] with index 1 selected, B is removed to give [A,C,D] and inserted at 2 to give
    // [A,C,B,D].
    selectedIndex++;
    regions.add(selectedIndex, region);

    regionsList.setListData(regions.toArray());
    regionsList.setSelectedIndex(selectedIndex);

    updateState();
  }

  /**
   * Sorts the table
   */
  private void sortTable()
  {
    int sortIndex = columnModel.getSortColumnIndex();
    // A negative index means no sort column has been chosen, and the rows keep their order.
    if (sortIndex >= 0)
    {
      boolean isAscending = columnModel.getAscending();
      tableModel.sort(sortIndex, isAscending);
    }
  }

  /**
   * Returns the text before the first comma, so "ABC,5" gives "ABC". The input is expected to
   * contain a comma.
   */
  private String getSymbolFromSymbolExchangeString(String symbolExchangeString)
  {
    int index = symbolExchangeString.indexOf(',');
    return symbolExchangeString.substring(0, index);
  }

  /**
   * Parses the integer after the first comma as an exchange code and returns its description, or
   * null when no ExchangeCode matches. load drops rows whose exchange comes back null.
   */
  private String getExchangeFromSymbolExchangeString(String symbolExchangeString)
  {
    int index = symbolExchangeString.indexOf(',');
    String exInt = symbolExchangeString.substring(index + 1, symbolExchangeString.length());
    ExchangeCode exCode = ExchangeCode.getExchangeCode(Integer.parseInt(exInt));
    String exchangeDescription = null;
    if (exCode != null)
    {
      exchangeDescription = exCode.getExchangeDescription();
    }
    return exchangeDescription;
  }

  /**
   * Maps the stored exchange code to a region label. Listed exchanges use the "listed" key and
   * others use the code's own key to look up the securities-and-exchanges entry. Any label
   * containing "Futures" collapses to "Futures", matching the region names built in load. The
   * result is null when the code or the entry is unknown.
   */
  private String getRegionFromSymbolExchangeString(String symbolExchangeString)
  {
    int index = symbolExchangeString.indexOf(',');
    String exInt = symbolExchangeString.substring(index + 1, symbolExchangeString.length());
    ExchangeCode exCode = ExchangeCode.getExchangeCode(Integer.parseInt(exInt));
    String sandeKey = "";
    String regionAndClass = null;
    if (exCode != null)
    {
      if (exCode.isListedExchange())
      {
        sandeKey = "listed";
      }
      else
      {
        sandeKey = exCode.getSecuritiesAndExchangeKey();
      }
      SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchange(sandeKey, "securitiesAndExchanges");
      if (sande != null)
      {
        regionAndClass = sande.getRegionNameAndAssetClass();

        if (regionAndClass.indexOf("Futures") >= 0)
        {
          regionAndClass = "Futures";
        }
      }
    }

    return regionAndClass;
  }

  /**
   * Removes selected rows
   */
  private void removeSelected()
  {
    // Removal only takes effect when stored symbol data exists. Without it, only updateState runs.
    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
    SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
    if (settingsData != null)
    {
      int[] selectedRows = symbolTable.getSelectedRows();
      // Removes the rows from the highest index down, so earlier indices stay valid. For selected
      // rows [1,3], row 3 goes first and then row 1.
      for (int i = selectedRows.length - 1; i >= 0; i--)
      {
        tableModel.removeRow(selectedRows[i]);
      }

      // Rebuilds the remaining rows in storage form. It reads columns 0 and 1, which are symbol
      // and exchange under the default indices, and turns the exchange description back into its
      // integer code, so row ("ABC", description of code 5) becomes "ABC,5".
      int rowCount = tableModel.getRowCount();
      saveSymbolList = new ArrayList<String>(rowCount);
      for (int i = 0; i < rowCount; i++)
      {
        String symbol = tableModel.getValueAt(i, 0).toString();
        String exchange = tableModel.getValueAt(i, 1).toString();
        int exCode = ExchangeCode.getExchangeCodeFromExchangeDescription(exchange);
        saveSymbolList.add(symbol + "," + exCode);
      }

      // Nothing is persisted here. save uses this flag and saveSymbolList to delete or rewrite the
      // stored symbol data.
      removeSelectedSymbols = true;
    }

    updateState();
  }

  /**
   * Clears all defaults
   */
  private void clearAll()
  {
    // Like removeSelected, this acts only when stored symbol data exists. Otherwise the table is
    // left as it is.
    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
    SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
    if (settingsData != null)
    {
      tableModel.clear();
      // Tells save to delete the stored symbol data outright.
      clearAllData = true;
    }
    updateState();
  }

  /**
   * Loads the saved settings into the panel.
   */
  public void load()
  {
    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
    // The flag and region order live in SYMBOL_CONFLICTS_SETTINGS, while the symbol rows live in
    // SYMBOL_CONFLICTS_DATA. Either may be absent.
    SettingsData settings = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
    SettingsData symbolSettings = settingsCollection.get("SYMBOL_CONFLICTS_DATA");

    // the FeatureEnabled value
    boolean selected = false;
    if (settings != null)
    {
      selected = settings.getBoolean("FeatureEnabled", false);
    }
    enableCB.setSelected(selected);

    // the region priority
    ArrayList<String> rlist = new ArrayList<String>();
    // With no saved settings the default region list is used. Otherwise the saved regions are read
    // as Region_0 to Region_(RegionsCount-1), keeping only names that end in "Stocks" or
    // "Futures".
    if (settings == null)
    {
      for (String region : DEFAULT_REGION_LIST)
      {
        rlist.add(region);
      }
    }
    else
    { // first add the saved list
      int regionsCount = settings.getInt("RegionsCount", 0);
      for (int i = 0; i < regionsCount; i++)
      {
        String region = settings.get("Region_" + i, "");
        if (region.endsWith("Stocks") || region.endsWith("Futures"))
        {
          rlist.add(region);
        }
      }
    }
    // now add any remaining region names from sande
    String[] keys = SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges");
    for (String key : keys)
    {
      SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchange(key, "securitiesAndExchanges");
      if (sande != null)
      {
        String regionAndClass = sande.getRegionNameAndAssetClass();
        if (regionAndClass.indexOf("Futures") >= 0)
        {
          regionAndClass = "Futures";
        }
        if (!rlist.contains(regionAndClass))
        {
          if (regionAndClass.endsWith("Stocks") || regionAndClass.endsWith("Futures"))
          {
            rlist.add(regionAndClass);
          }
        }
      }
    }
    regionsList.setListData(rlist.toArray());

    // the symbol rows
    if (symbolSettings != null)
    {
      // Reads Symbol_0 to Symbol_(SymbolCount-1). Each value is a "symbol,exchangeCode" string,
      // and a row is added only when the symbol and the exchange description are non-null.
      int symbolCount = symbolSettings.getInt("SymbolCount", 0);
      for (int i = 0; i < symbolCount; i++)
      {
        String symbolExchStr = symbolSettings.get("Symbol_" + i, "");

        String symbol = getSymbolFromSymbolExchangeString(symbolExchStr);
        String exchange = getExchangeFromSymbolExchangeString(symbolExchStr);
        String region = getRegionFromSymbolExchangeString(symbolExchStr);
        if (symbol != null && exchange != null)
        {
          SymbolConflictRow row = new SymbolConflictRow(symbol, exchange, region);
          tableModel.addRow(row);
        }
      }
      NSwingUtils.initPreferredRowHeight(symbolTable);
      NSwingUtils.setPreferredViewRows(symbolTable, 10); // TODO - make this configurable via a Prefs UI setting
    }

    // update the state
    updateState();
  }

  /**
   * Saves the panel's settings.
   */
  public boolean save()
  {
    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
    SettingsData symbolSettings = settingsCollection.get("SYMBOL_CONFLICTS_DATA");

    // A new settings object is built each time, carrying the checkbox state and the region list in
    // its current display order, and it is always saved.
    SettingsData settings = new SettingsData(0, "SYMBOL_CONFLICTS_SETTINGS");
    settings.putBoolean("FeatureEnabled", enableCB.isSelected());

    ListModel model = regionsList.getModel();
    settings.putInt("RegionsCount", model.getSize());
    for (int i = 0; i < model.getSize(); i++)
    {
      settings.put("Region_" + i, model.getElementAt(i).toString());
    }

    UserData.getMasterUser().saveSetting(settings);

    // The symbol data is touched only if it already exists. It is deleted after a clear or when
    // removals left no rows, rewritten with the remaining rows after a partial removal, and
    // otherwise left unchanged.
    if (symbolSettings != null)
    {
      // the symbol rows to be saved are managed by two flags, the clearAllData flag and the removeSelectedSymbols flag
      if (clearAllData || (removeSelectedSymbols && saveSymbolList.size() == 0))
      {
        // all symbols have been deleted from table, delete symbol settings
        UserData.getMasterUser().deleteSetting(symbolSettings);
      }
      else
      {
        if (removeSelectedSymbols)
        {
          // save the remaining rows
          int symbolCount = saveSymbolList.size();
          // Only SymbolCount and the first SymbolCount keys are written. load reads no further
          // than SymbolCount, so keys left from a longer list are not read.
          symbolSettings.putInt("SymbolCount", symbolCount);
          for (int i = 0; i < symbolCount; i++)
          {
            symbolSettings.put("Symbol_" + i, saveSymbolList.get(i));
          }
          UserData.getMasterUser().saveSetting(symbolSettings);
        }
      }
    }

    // Always reports success.
    return true;
  }

  /**
   * Nothing to do.
   */
  public void cancel()
  {}

  /**
   * Immutable holder for one table row. getValueAt maps each field to a column through the static
   * column indices.
   */
  private final class SymbolConflictRow
  {

    private String symbol;

    private String exchange;

    private String region;

    /**
     * 
     * @param symbol
     * @param exchange
     * @param region any null value will be replaced by an empty string, to prevent nulls in the table
     */
    public SymbolConflictRow(String symbol, String exchange, String region)
    {
      this.symbol = symbol;
      this.exchange = exchange;
      // Storing an empty string instead of null also keeps sort from collecting a null for the
      // region column.
      this.region = region == null ? "" : region;
    }

    public String getSymbol()
    {
      return symbol;
    }

    public String getExchange()
    {
      return exchange;
    }

    public String getRegion()
    {
      return region;
    }

  }

  /**
   * Table model over a Vector of rows that is not editable. Every mutator fires a full
   * data-changed event, so the table redraws all rows.
   */
  private class SymbolConflictTableModel extends AbstractTableModel
  {

    private Vector<SymbolConflictRow> myRows;

    public SymbolConflictTableModel()
    {
      myRows = new Vector<SymbolConflictRow>();
    }

    public int getRowCount()
    {
      return myRows.size();
    }

    public int getColumnCount()
    {
      return NUM_COLS;
    }

    /**
     * Sets the order of columns in terms of name.
     * 
     * @param columns The names of columns in the order they should appear.
     */
    public void setColumnOrder(String[] columns)
    {
      // Acts only when the number of names equals NUM_COLS. Each name must match one of the three
      // column labels, or an exception is thrown. The indices are static, so the new order applies
      // to every instance.
      if (columns.length == getColumnCount())
      {
        for (int i = 0; i < columns.length; i++)
        {
          if (columns[i].equals(SYMBOL_COLUMN_NAME))
          {
            SYMBOL_COLUMN_INDEX = i;
          }
          else if (columns[i].equals(EXCHANGE_COLUMN_NAME))
          {
            EXCHANGE_COLUMN_INDEX = i;
          }
          else if (columns[i].equals(REGION_COLUMN_NAME))
          {
            REGION_COLUMN_INDEX = i;
          }
          else
          {
            throw new NullPointerException("Unknown column: " + columns[i]);
          }
        }
        fireTableStructureChanged();
      }
    }

    public String getColumnName(int column)
    {
      if (column == SYMBOL_COLUMN_INDEX)
      {
        return SYMBOL_COLUMN_NAME;
      }
      else if (column == EXCHANGE_COLUMN_INDEX)
      {
        return EXCHANGE_COLUMN_NAME;
      }
      else if (column == REGION_COLUMN_INDEX)
      {
        return REGION_COLUMN_NAME;
      }
      // Any index that matches none of the three column indices throws.
      throw new NullPointerException("Unhandled column: " + column);
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }

    /**
     * Retrives the SymbolConflictRow at the specified index
     * 
     * @param rowIndex
     * @return SymbolConflictRow
     */
    public SymbolConflictRow getRowAt(int rowIndex)
    {
      return myRows.get(rowIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      SymbolConflictRow row = myRows.get(rowIndex);
      if (columnIndex == SYMBOL_COLUMN_INDEX)
      {
        return row.getSymbol();
      }
      else if (columnIndex == EXCHANGE_COLUMN_INDEX)
      {
        return row.getExchange();
      }
      else if (columnIndex == REGION_COLUMN_INDEX)
      {
        return row.getRegion();
      }
      // Returns null for a column index that matches no field.
      return null;
    }

    /**
     * Add a new row.
     * 
     * @param row the row to add
     */
    public void addRow(SymbolConflictRow row)
    {
      myRows.add(row);
      // TODO - could determine proper location to insert and not totally regenerate grid?
      fireTableDataChanged();
    }

    /**
     * Removes the row at the specified index
     * 
     * @param row
     */
    public void removeRow(int row)
    {
      myRows.remove(row);
      fireTableDataChanged();
    }

    /**
     * Removes all rows
     */
    public void clear()
    {
      myRows.clear();
      fireTableDataChanged();
    }

    /**
     * Sorts the table using the data values in the specified column.
     * 
     * @param columnIndex index of the column of data to sort by
     * @param ascending if true, sorted in ascending order, else descending order
     */
    public void sort(int columnIndex, boolean ascending)
    {
      // Locks the row vector while the sort array is built and the rows are rebuilt.
      synchronized (myRows)
      {
        // Pairs each row position with its text in the sort column and passes both arrays to
        // Util.shuttlesort. The loops below treat indices as row positions in ascending order of
        // that text. Descending order reads the same array backwards.
        int[] indices = new int[getRowCount()];
        String[] strings = new String[getRowCount()];
        for (int row = 0; row < getRowCount(); row++)
        {
          indices[row] = row;
          strings[row] = (String) getValueAt(row, columnIndex);
        }
        Util.shuttlesort(indices, strings);
        Vector<SymbolConflictRow> newSortedItems = new Vector<SymbolConflictRow>(getRowCount());
        if (ascending)
        {
          for (int i = 0; i < indices.length; i++)
          {
            newSortedItems.add(myRows.get(indices[i]));
          }
        }
        else
        {
          for (int i = indices.length - 1; i >= 0; i--)
          {
            newSortedItems.add(myRows.get(indices[i]));
          }
        }
        // Replaces the contents in place instead of swapping the vector, then fires one change
        // event for the new order.
        myRows.clear();
        myRows.addAll(newSortedItems);
        fireTableDataChanged();
      }
    }

  }
}
