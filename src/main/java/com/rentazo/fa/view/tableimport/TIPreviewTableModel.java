package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.symbol.ImportOptionResolver;
import com.rentazo.fa.resources.lang.TIPreviewLangBundle;
import com.rentazo.fa.view.InvokeSwing;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

/**
 * The table model used by the TIPreviewTable object.
 */
public class TIPreviewTableModel extends AbstractTableModel implements ImportOptionResolver.ParseOptionsListener {

  private final static ResourceBundle stringBundle = ResourceBundle.getBundle(TIPreviewLangBundle.class.getName());
  private final static String ERROR_TITLE = stringBundle.getString( "tipreview.err.table.parse");

  private static final long serialVersionUID = -5159112465012861524L;

  private static final String EMPTY_STRING = "";
  private static final String RETURN_STRING = "\r\n";
  private static final String QUOTEMARK = "\"";

  private String data;
  private String delimiters = EMPTY_STRING;
  private String[] rawRowData;
  private java.util.List<List<String>> parsedData;

  private int columnCount = 0;
  private boolean treatConsecutiveDelimitersAsOne = false;
  private final java.util.List<JComboBox<TIColumnDefinitionEntry>> headerComponents = new ArrayList<>();
  private final TIPreviewTable previewTable;
  private final TIColumnDefinitions columnDefinitions;
  private Vector<TIColumnDefinitionEntry> headerOptions = new Vector<>();

  private TIOptionResolver importOptionResolver = null;

  /**
   * Constructor for the TIPreviewTableModel object
   *
   * @param columnDefinitions The list of TIColumnDefinitionEntry objects.
   */
  public TIPreviewTableModel(TIPreviewTable previewTable, TIColumnDefinitions columnDefinitions) {
    this.previewTable = previewTable;
    this.columnDefinitions = columnDefinitions;

    for(TIColumnDefinitionEntry entry : columnDefinitions)
    {
      headerOptions.addElement(entry);
    }
  }

  public void cleanup() {
    if (importOptionResolver != null) {
      importOptionResolver.dispose();
    }
  }

  /**
   * getRowCount
   *
   * @return    Int
   */
  public int getRowCount() {
    int rowCount = 0;
    if (rawRowData != null) {
      rowCount = rawRowData.length;
    }
    return rowCount;
  }

  /**
   * getColumnCount
   *
   * @return    Int
   */
  public int getColumnCount() {
    return columnCount;
  }

  /**
   * getValueAt
   *
   * @param   rowIndex    A parameter
   * @param   columnIndex A parameter
   * @return    Object
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    String returnData = EMPTY_STRING;
    // Out-of-range or missing cells read as "".
    if ((parsedData != null) && (rowIndex >= 0) && (rowIndex < parsedData.size())) {
      List<String> rowData = parsedData.get(rowIndex);
      if ((rowData != null) && (columnIndex >= 0) && (columnIndex < rowData.size())) {
        returnData = rowData.get(columnIndex);
      }
    }

    return returnData;
  }

  /**
   * getData
   *
   * @return    The data
   */
  public String getData() {
    return data;
  }

  /**
   *
   * @param   data A parameter
   */
  public void setData(String data) {
    if (data == null) {
      data = EMPTY_STRING;
    }

    this.data = data;

    calculateRowData();
  }

  /**
   * calculateRowData
   */
  private void calculateRowData() {
    // Separate the data into individual rows and remove any blank rows
    ArrayList<String> rowStrings = new ArrayList<>();
    // RETURN_STRING acts as a character set here, so \r and \n each split rows and empty tokens
    // are never returned. For example, "a\r\n\r\nb" gives two rows.
    StringTokenizer rowST = new StringTokenizer(data, RETURN_STRING);
    while (rowST.hasMoreTokens()) {
      String rowStr = rowST.nextToken();
      // Rows with no letter or digit, such as ",,," or spaces only, are dropped, so row indexes do
      // not follow source line numbers.
      if (containsData(rowStr)) {
        rowStrings.add(rowStr);
      }
    }

    // Copy the valid rows into an array to be used later.
    rawRowData = new String[rowStrings.size()];
    int j = 0;
    for (String rowStr : rowStrings) {
      rawRowData[j++] = rowStr;
    }

    parseData();
  }

  /**
   * Does this string contain any data
   * visible characters?
   *
   * @param str data to validate
   * @return boolean value
   */
  private boolean containsData(String str) {
    for (int i = 0; i < str.length(); i++) {
      if (Character.isLetterOrDigit(str.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Parse all of the data into it's individual fragments.
   */
  public void parseData() {
    parseData(false);
  }

  public void parseData(boolean ignoreHeaders) {

    // Empty data returns before reparsing. getRowCount already reports 0 because it reads
    // rawRowData.
    if (rawRowData.length <= 0) {
      return;
    }

    parseRowData();
    // The first row is split with the same tokenizer rules as the data rows, so each title lines
    // up with its column.
    java.util.List<String> titles = parseRowData(rawRowData[0], delimiters, treatConsecutiveDelimitersAsOne);

    // With ignoreHeaders set, the existing combo boxes and their selections are kept and no
    // structure event is fired.
    if (!ignoreHeaders) {
      setHeaderPopups();
      fireTableStructureChanged();
    }

    // fireTableStructureChanged notifies listeners synchronously, so TIPreviewTable.tableChanged
    // may already have preselected columns from row 0 before the selections are read here.
    List<Object> headers=headerComponents.stream().map(JComboBox::getSelectedItem).collect(Collectors.toList());

    // Only the newest resolver is kept; the previous one is disposed before a new one is created.
    if (importOptionResolver != null) {
      importOptionResolver.dispose();
    }
    importOptionResolver = new TIOptionResolver();
    importOptionResolver.handleOptions(columnDefinitions, titles, headers, parsedData, previewTable.getStartingRow(), this);
  }

  @Override
  public void parseOptionsComplete(List<String> errorList, BasketExecutionException basketException) {

    InvokeSwing.now(() -> {

      // Repaints the cells without rebuilding the header combo boxes, so the user's column choices
      // survive.
      fireTableChanged(new TIPreviewTable.DontUpdateHeadersTableModelEvent(this));

      if (errorList != null && !errorList.isEmpty()) {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        for (String error : errorList) {
          if (builder.length() > 0) {
            builder.append("\n");
          }
          builder.append(error);
        }
        Object obj = builder.toString();

        // Twenty or more errors go in a 500 by 300 scrollable text area instead of a plain
        // message.
        if (errorList.size() >= 20) {
          JTextArea textArea = new JTextArea((String) obj);
          JScrollPane sp = new JScrollPane(textArea);
          sp.setPreferredSize(new Dimension(500, 300));
          obj = sp;
        }

        JOptionPane.showMessageDialog(previewTable, obj, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
        // Set after the modal dialog closes. entriesAreValid reads this flag to ask whether to
        // import anyway.
        previewTable.setHasParsingErrors(true);
      }

    });
  }

  /**
   * Parse the raw data into it's individual fragments.
   * and figure out the number of different columns.
   */
  private void parseRowData() {
    columnCount = 0;

    if ((rawRowData != null) && (delimiters != null)) {
      parsedData = new ArrayList<List<String>>(rawRowData.length);
      for (int i = 0; i < rawRowData.length; i++) {
        List<String> rowData = parseRowData(rawRowData[i], delimiters, treatConsecutiveDelimitersAsOne);
        parsedData.add(rowData);
        // The column count is the widest row, and shorter rows read as "" through getValueAt.
        columnCount = Math.max(columnCount, rowData.size());
      }
    }
  }

  private List<String> parseRowData(String rawRowData, String delimiters, boolean treatConsecutiveDelimitersAsOne) {
    ArrayList<String> parsedData = new ArrayList<String>();

    if ((rawRowData != null) && (delimiters != null)) {
      // With returnDelims set, each delimiter character comes back as its own token, and the quote
      // is one of them because setDelimiters appends it. A quote toggles quoted mode; inside
      // quotes every token, delimiters included, is accumulated, and the closing quote emits the
      // result as one field. Outside quotes a delimiter emits an empty field only at the start of
      // the row, or after another delimiter unless consecutive delimiters count as one. A trailing
      // delimiter adds nothing. With ",": a,,b gives [a, "", b], or [a, b] when treating
      // consecutive delimiters as one; ,a gives ["", a]; "x,y",z gives [x,y | z]. Text after an
      // unclosed quote is dropped.
      StringTokenizer tokenizer = new StringTokenizer(rawRowData, delimiters, true);

      boolean inQuotes = false;
      String quotedString = EMPTY_STRING;
      boolean lastValueWasDelimiter = false;

      for (int j = 0; tokenizer.hasMoreTokens(); j++) {
        boolean  addData = true;
        String columnData = tokenizer.nextToken();
        // The quote is checked before isDelimiter because it is also in the delimiter set.
        if (QUOTEMARK.equals(columnData)) {
          inQuotes = !inQuotes;
          if (inQuotes) {
            quotedString = EMPTY_STRING;
          } else {
            columnData = quotedString;
            lastValueWasDelimiter = false;
          }
        } else if (isDelimiter(columnData)) {
          if (inQuotes) {
            quotedString += columnData;
          } else {
            addData = false;
            if (lastValueWasDelimiter) {
              if (!treatConsecutiveDelimitersAsOne) {
                columnData = EMPTY_STRING;
                addData = true;
              }
            } else if (j == 0) {
              columnData = EMPTY_STRING;
              addData = true;
            }
            lastValueWasDelimiter = true;
          }
        } else {
          if (inQuotes) {
            quotedString += columnData;
          } else {
            lastValueWasDelimiter = false;
          }
        }

        if (addData && !inQuotes) {
          parsedData.add(columnData);
        }
      }
    }

    return parsedData;
  }


  /**
   * This finds the type of TIColumnDefinitionEntry that matches the
   * given data.
   *
   * @param   inData A parameter
   * @return    A TIColumnDefinitionEntry object that corresponds to the given
   * data.
   */
  protected TIColumnDefinitionEntry findColumnType(String inData) {
    TIColumnDefinitionEntry returnEntry = null;

    // A title match on any entry wins over a type match on an earlier one.
    for(TIColumnDefinitionEntry entry : columnDefinitions)
    {
      if (entry.matchesTitle(inData)) {
        returnEntry = entry;
        break;
      }
    }

    if(returnEntry == null)
    {
      for(TIColumnDefinitionEntry entry : columnDefinitions)
      {
        if(entry.matchesType(inData))
        {
          returnEntry = entry;
          break;
        }
      }
    }

    return returnEntry;
  }

  /**
   * This finds the TIColumnDefinitionEntry whose title matches the
   * given title.
   *
   * @param   inTitle A parameter
   * @return    A TIColumnDefinitionEntry object that corresponds to the given
   * title.
   */
  protected TIColumnDefinitionEntry findColumnTitle(String inTitle) {
    TIColumnDefinitionEntry returnEntry = null;

    if (inTitle != null) {
      for(TIColumnDefinitionEntry entry : columnDefinitions)
      {
        if (entry.matchesTitle(inTitle)) {
          returnEntry = entry;
          break;
        }
      }
    }

    return returnEntry;
  }

  /**
   * Sets the popup menu used by the header.
   */
  void setHeaderPopups() {
    sortHeaderOptions();

    headerComponents.clear();
    int numColumns = getColumnCount();

    for (int i = 0; i < numColumns; i++) {
      // Every combo box is built on the same headerOptions vector, which DefaultComboBoxModel uses
      // directly, so the vector is sorted before they are created. Each box starts on the first
      // sorted entry when the vector is non-empty.
      JComboBox<TIColumnDefinitionEntry> comboBox = new JComboBox<>(headerOptions);
      // TIPreviewTable.setHeaderItem detaches and reattaches this same listener.
      comboBox.addItemListener(previewTable.getTableImportPane());
      headerComponents.add(comboBox);
    }
  }

  private void sortHeaderOptions() {
    if (headerOptions != null) {
      TIColumnDefinitionEntry[] entryArray = new TIColumnDefinitionEntry[headerOptions.size()];
      headerOptions.copyInto(entryArray);
      // Arrays.sort needs the entries to be Comparable and throws ClassCastException otherwise.
      // The sort is stable.
      Arrays.sort(entryArray);
      headerOptions.clear();
      for (TIColumnDefinitionEntry entry : entryArray) {
        headerOptions.add(entry);
      }
    }
  }

  /**
   * getHeaderComponent
   *
   * @param   columnIndex A parameter
   * @return    The header combo box for the column, or null if there is none
   */
  public JComboBox<TIColumnDefinitionEntry> getHeaderComponent(int columnIndex) {
    JComboBox<TIColumnDefinitionEntry> returnComponent = null;
    if ((columnIndex >= 0) && (columnIndex < headerComponents.size())) {
      returnComponent = headerComponents.get(columnIndex);
    }
    return returnComponent;
  }

  public int getHeaderComponentCount() {
    return headerComponents.size();
  }

  /**
   * Does the given data match the specified delimiters.
   *
   * @param   inData A parameter
   * @return    true if the data is one of the delimiters
   */
  private boolean isDelimiter(String inData) {
    boolean isDelimiter = false;
    if (inData != null) {
      // A token is either a single delimiter character or a run containing none, so indexOf
      // matches only single delimiter tokens.
      int delimIndex = delimiters.indexOf(inData);
      if (delimIndex != -1) {
        isDelimiter = true;
      }
    }
    return isDelimiter;
  }

  /**
   * Gets the delimiters attribute of the TIPreviewTableModel object
   *
   * @return    The delimiters value
   */
  public String getDelimiters() {
    return delimiters;
  }

  /**
   * Sets the delimiters attribute of the TIPreviewTableModel object
   *
   * @param   delimiters The new delimiters value
   */
  public void setDelimiters(String delimiters) {
    // Appending the quote makes the tokenizer return quotes as tokens, e.g. ",\t" becomes ",\t\"".
    // A null or empty value is stored as it is, and an empty one leaves each row as a single
    // field.
    if ((delimiters != null) && (delimiters.length() > 0)) {
      delimiters += QUOTEMARK;
    }

    this.delimiters = delimiters;
  }

  /**
   * Gets the treatConsecutiveDelimitersAsOne attribute of the
   * TIPreviewTableModel object
   *
   * @return    The treatConsecutiveDelimitersAsOne value
   */
  public boolean isTreatConsecutiveDelimitersAsOne() {
    return treatConsecutiveDelimitersAsOne;
  }

  /**
   * Sets the treatConsecutiveDelimitersAsOne attribute of the
   * TIPreviewTableModel object
   *
   * @param   treatConsecutiveDelimitersAsOne The new treatConsecutiveDelimitersAsOne value
   */
  public void setTreatConsecutiveDelimitersAsOne(boolean treatConsecutiveDelimitersAsOne) {
    this.treatConsecutiveDelimitersAsOne = treatConsecutiveDelimitersAsOne;
  }

  public TIColumnDefinitionEntry[] getSelectedColumns() {
    int numComponents = getHeaderComponentCount();
    // There is one slot per combo box. A slot stays null when its selection is not a
    // TIColumnDefinitionEntry.
    TIColumnDefinitionEntry[] returnData = new TIColumnDefinitionEntry[numComponents];
    for (int i = 0; i < numComponents; i++) {
      JComboBox<TIColumnDefinitionEntry> headerComponent = getHeaderComponent(i);
      if (headerComponent != null) {
        Object selectItem = headerComponent.getSelectedItem();
          if (selectItem instanceof TIColumnDefinitionEntry) {
            returnData[i] = (TIColumnDefinitionEntry) selectItem;
          }
      }
    }
    return returnData;
  }

  public void setColumn(int columnIndex, TIColumnDefinitionEntry column) {
    JComboBox<TIColumnDefinitionEntry> headerComponent = getHeaderComponent(columnIndex);
    if (headerComponent != null) {
      headerComponent.setSelectedItem(column);
    }
  }

  public List<String>[] getSelectedRowData() {
    int columnCount = getColumnCount();
    int rowCount = getRowCount();

    // The result is rowCount by columnCount, with short rows padded with "" and row 0 included.
    List<String>[] returnData = new ArrayList[rowCount];

    for (int i = 0; i < rowCount; i++) {
      returnData[i] = new ArrayList<String>();
      for (int j = 0; j < columnCount; j++) {
        String cellData = (String) getValueAt(i, j);
        returnData[i].add(cellData);
      }
    }
    return returnData;
  }
}
