/*
 * Shows delimited text as a grid of columns, with a row of combo boxes above it where each column
 * is assigned a TIColumnDefinitionEntry. The panel builds its widgets and then passes data and
 * delimiters on to TIPreviewTableModel, which splits the text and fires events. tableChanged
 * handles those events by rebuilding the combo box row and preselecting entries from the first
 * data row. entriesAreValid checks the chosen combo boxes against each definition's unique and
 * required flags. saveLayout and loadLayout keep the chosen titles in settings, keyed by column
 * index.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.TIPreviewLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A panel that displays a preview of the data to be imported into the idea
 * link table.
 */
public class TIPreviewTable extends JPanel implements TableModelListener
{
  private static final ResourceBundle stringBundle = ResourceBundle.getBundle( TIPreviewLangBundle.class.getName());
  /**
   * Message texts below come from this handler and are read once, when the class is loaded; dialog
   * titles come from stringBundle instead.
   */
  public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  public static final String ERROR_PROMPT = theStringBundle.getString("TIPT_ErrorPrompt");
  public static final String UNIQUE_ERROR = theStringBundle.getString("TIPT_UniqueError");
  public static final String REQUIRED_ERROR = theStringBundle.getString("TIPT_RequiredError");
  public final static String PARSING_ERROR_PROMPT = theStringBundle.getString("TIPT_ParsingErrorPrompt");

  protected static final String SPACE_STRING = " ";

  protected JTable table;
  protected TIPreviewTableModel model;
  /**
   * Child i of this panel must stay the combo box for column i, because setHeaderItem looks up
   * components by position.
   */
  protected TableImportPreviewTableHeader header = new TableImportPreviewTableHeader();
  protected TIColumnDefinitions columnDefinitions;
  protected TableImportPane tableImportPane;
  private boolean hasParsingErrors = false;

  // Settings file keys
  protected final static String NUM_COLUMS_LID = "TIPTnumColumns";  //$NON-NLS-1$
  protected final static String COLUMN_NAME_LID = "TIPTColumnName";  //$NON-NLS-1$

  /**
   * Constructor for the TIPreviewTable object
   *
   * @param columnDefinitions The list of TIColumnDefinitionEntry objects.
   * @param data              The data to display.
   * @param delimiters        The delimiters used to seperate the data into columns.
   */
  public TIPreviewTable(TableImportPane tableImportPane, TIColumnDefinitions columnDefinitions,
                        String data, String delimiters) {
    // Both fields must be set before setData runs. Parsing reads definitions and calls back into
    // tableImportPane for the starting row.
    this.tableImportPane = tableImportPane;
    this.columnDefinitions = columnDefinitions;

    addComponents(columnDefinitions);
    // Delimiters go in before data because setData parses at once with whatever delimiters the
    // model holds.
    setDelimiters(delimiters);
    setData(data);
  }

  protected void addComponents(TIColumnDefinitions columnDefinitions) {
    JPanel tableParentPanel = new JPanel(new BorderLayout());

    model = new TIPreviewTableModel(this, columnDefinitions);
    table = new JTable(model);
    // The custom combo box panel replaces the standard header. It sits north of the table inside
    // the same scrolled panel, so it scrolls sideways with the columns.
    table.setTableHeader(null);

    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(false);
    // Each structure change in the model reaches tableChanged here, which rebuilds the combo box
    // row.
    model.addTableModelListener(this);
    table.setAutoCreateColumnsFromModel(true);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    table.setFont(LAFSettings.getDialogFont());
    int smaller = -1 * ScaleUtil.deriveSize(1);
    NSwingUtils.initRowHeight(table, LAFSettings.getDialogFont(), smaller);

    // The viewport is a scaled 400 pixels wide and tall enough for eight rows at the current row
    // height.
    Dimension dim = new Dimension(ScaleUtil.deriveSize(400), table.getRowHeight() * 8);
    table.setPreferredScrollableViewportSize(dim);
    tableParentPanel.add(header, BorderLayout.NORTH);
    tableParentPanel.add(table, BorderLayout.CENTER);
    JScrollPane scrollPane = new JScrollPane(tableParentPanel);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(100);

    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
  }

  public void cleanup() {
    model.cleanup();
  }

  public void setData(String data) {
    model.setData(data);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /**
   * Width and height are fixed at scaled 400 by 150, whatever the content. getMinimumSize returns
   * the same, so layouts cannot shrink the panel.
   */
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    dim.height = ScaleUtil.deriveSize(150);
    dim.width = ScaleUtil.deriveSize(400);
    return dim;
  }

  public void setDelimiters(String delimiters) {
    model.setDelimiters(delimiters);
  }

  public String getData() {
    return model.getData();
  }

  public TableImportPane getTableImportPane() {
    return tableImportPane;
  }

  public TIPreviewTableModel getModel() {
    return model;
  }

  /**
   * With ignoreHeaders true, the model keeps its current combo boxes and their selections and
   * fires no structure change.
   */
  public void parseData(boolean ignoreHeaders) {
    model.parseData(ignoreHeaders);
  }

  public void setTreatConsecutiveDelimitersAsOne(boolean treatConsecutiveDelimitersAsOne) {
    model.setTreatConsecutiveDelimitersAsOne(treatConsecutiveDelimitersAsOne);
  }

  /**
   * Marker event that the model fires once option resolution finishes. tableChanged skips the
   * header rebuild for it, so the user's selections survive.
   */
  public static class DontUpdateHeadersTableModelEvent extends TableModelEvent {
    public DontUpdateHeadersTableModelEvent(TableModel source) {
      super(source);
    }
  }

  public void tableChanged(TableModelEvent e)
  {
    if (!(e instanceof DontUpdateHeadersTableModelEvent))
    {
      // Adds the model's combo boxes in column order, one per column, so header position and
      // column index match.
      header.removeAll();
      int columnCount = model.getColumnCount();
      for (int i = 0; i < columnCount; i++) {
        JComboBox<TIColumnDefinitionEntry> comboBox = model.getHeaderComponent(i);
        comboBox.setFont(LAFSettings.getDialogFont());
        header.add(comboBox);
      }

      int numColumns = model.getColumnCount();
      int numRows = model.getRowCount();

      // Guesses each column's definition from the first row's cell: findColumnType tries a title
      // match first, then matchesType. Unmatched columns keep the combo box default.
      if (numRows > 0) {
        for (int i = 0; i < numColumns; i++) {
          String entryValue = (String) model.getValueAt(0, i);
          TIColumnDefinitionEntry entry = model.findColumnType(entryValue);
          if (entry != null) {
            setHeaderItem(entry, i);
          }
        }
      }
    }
  }
  /**
   * setHeaderItem: Sets a column header combo box to the given entry
   *
   * @param   entry   the entry to set it to
   * @param   index   the index to set
   */
  public void setHeaderItem(TIColumnDefinitionEntry entry, int index) {
    // The pane's item listener is detached around the selection, so a programmatic preselection
    // does not notify tableImportPane.
    Component comp = header.getComponent(index);
    if (comp instanceof JComboBox) {
      ((JComboBox)comp).removeItemListener(tableImportPane);
      ((JComboBox)comp).setSelectedItem(entry);
      ((JComboBox)comp).addItemListener(tableImportPane);
    }
  }

  public void setHasParsingErrors(boolean hasParsingErrors) {
    this.hasParsingErrors = hasParsingErrors;
  }

  public boolean entriesAreValid() {

    boolean areValid = true;
    // Check if parsing resulted in an error
    if (hasParsingErrors)
    {
      int result = 0;
      if (View.getParentILFrame(this) == null) {
        result = JOptionPane.showConfirmDialog(null, PARSING_ERROR_PROMPT, stringBundle.getString( "tipreview.err.table.parse"), JOptionPane.YES_NO_OPTION);
      } else {
        result = JOptionPane.showConfirmDialog(View.getParentILFrame(this).getFrame(), PARSING_ERROR_PROMPT, stringBundle.getString( "tipreview.err.table.parse"), JOptionPane.YES_NO_OPTION);
      }
      if (result == JOptionPane.NO_OPTION)
        return false;
    }

    // One line is appended per failed check. A definition that is both unique and required can add
    // two lines, and all of them appear in a single dialog.
    StringBuffer errorSB = new StringBuffer(ERROR_PROMPT);
    //Check if any entries are unique and do not occur more than once.
    TIColumnDefinitionEntry entry;
    for (Iterator iterator = columnDefinitions.iterator(); iterator.hasNext(); ) {
      entry = (TIColumnDefinitionEntry) iterator.next();
      if (entry != null) {
        if (entry.isUnique()) {
          boolean isUnique = isEntryUnique(entry);
          if (!isUnique) {
            errorSB.append('\n');
            errorSB.append(entry.getTitle());
            errorSB.append(UNIQUE_ERROR);
            areValid = false;
          }
        }

        if (entry.isRequired()) {
          boolean exists = entryExists(entry);
          if (!exists) {
            errorSB.append('\n');
            errorSB.append(entry.getTitle());
            errorSB.append(REQUIRED_ERROR);
            areValid = false;
          }
        }
      }
    }

    if (!areValid) {
      // Dialogs use the enclosing frame as parent when there is one, and no parent otherwise.
      if (View.getParentILFrame(this) == null) {
        JOptionPane.showMessageDialog(null, errorSB.toString());
      } else {
        JOptionPane.showMessageDialog(View.getParentILFrame(this).getFrame(), errorSB.toString());
      }
    }

    return areValid;
  }

  /**
   * Compares the definition with each combo box's selection using equals and stops at the first
   * match. With no combo boxes it returns false.
   */
  public boolean entryExists(TIColumnDefinitionEntry entry) {
    boolean exists = false;
    int numComponents = model.getHeaderComponentCount();
    for (int i = 0; (i < numComponents) && (!exists); i++) {
      Component component = model.getHeaderComponent(i);
      if (component instanceof JComboBox) {
        Object selectItem = ((JComboBox)component).getSelectedItem();
          if (entry.equals(selectItem)) {
            exists = true;
          }
      }
    }
    return exists;
  }

  /**
   * Counts matching selections and stops at the second one. Zero matches still count as unique;
   * absence is left to entryExists. For example, two columns both set to the same entry give
   * false.
   */
  public boolean isEntryUnique(TIColumnDefinitionEntry entry) {
    boolean isUnique = true;
    int numOfOccurances = 0;
    int numComponents = model.getHeaderComponentCount();
    for (int i = 0; (i < numComponents) && (isUnique); i++) {
      Component component = model.getHeaderComponent(i);
      if (component instanceof JComboBox) {
        Object selectItem = ((JComboBox)component).getSelectedItem();
          if (entry.equals(selectItem)) {
            numOfOccurances++;
            if (numOfOccurances > 1)
              isUnique = false;
          }
      }
    }
    return isUnique;
  }

  public TIColumnDefinitionEntry[] getSelectedColumns() {
    return model.getSelectedColumns();
  }

  public List<String>[] getSelectedRowData() {
    return model.getSelectedRowData();
  }

  class TableImportPreviewTableHeader extends JPanel {
    public TableImportPreviewTableHeader() {
      BoxLayout boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
      setLayout(boxLayout);
    }
  }

  /**
   * Save the currently selected columns to the settings.
   *
   * @param settingsData
   */
  public void saveLayout(SettingsData settingsData) {
    // Writes the count under NUM_COLUMS_LID and each title under the index prefixed to
    // COLUMN_NAME_LID, so column 0's key is "0TIPTColumnName".
    TIColumnDefinitionEntry[] entries = model.getSelectedColumns();
    int numColumns = entries.length;
    settingsData.putInt(NUM_COLUMS_LID, numColumns);
    for (int i = 0; i < numColumns; i++) {
      settingsData.put(i + COLUMN_NAME_LID, entries[i].getTitle());
    }
  }

  /**
   * Load the selected columns from the settings.
   *
   * @param settingsData
   */
  public void loadLayout(SettingsData settingsData) {

    // A missing count reads as 0, which restores nothing. Titles with no matching definition are
    // skipped. Indices past the current combo boxes are ignored by setColumn, which leaves the
    // pane's item listener attached.
    int numColumns = settingsData.getInt(NUM_COLUMS_LID, 0);

    for (int i = 0; i < numColumns; i++) {
      String columnName = settingsData.get( i + COLUMN_NAME_LID);
      TIColumnDefinitionEntry entry = findEntry(columnName);
      if (entry != null) {
        model.setColumn(i, entry);
      }
    }
  }

  /**
   * Returns the first definition, in list order, whose matchesTitle accepts the title. A null
   * title returns null.
   */
  protected TIColumnDefinitionEntry findEntry(String title) {
    TIColumnDefinitionEntry returnEntry = null;
    if (title != null) {
      for (int i = 0; i < columnDefinitions.count(); i++) {
        TIColumnDefinitionEntry entry = columnDefinitions.get(i);
        if ((entry != null) && (entry.matchesTitle(title))) {
          returnEntry = entry;
          break;
        }
      }
    }
    return returnEntry;
  }

  public int getRowCount()
  {
    return model.getRowCount();
  }

  public List<String> getSymbolList() {
    return tableImportPane.getSymbolList();
  }

  /**
   * The model asks for this during each parse and hands it to the option resolver together with
   * the parsed rows.
   */
  public int getStartingRow() {
    return tableImportPane.getStartingRow();
  }
}
