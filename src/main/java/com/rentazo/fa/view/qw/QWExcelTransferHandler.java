/*
 * Transfers QuoteWatch tables to and from spreadsheet text. exportString writes a tab-separated
 * header row, then one row per selected symbol: the symbol cell followed by an RTD formula for
 * each other column. importString splits pasted text into symbols, normalises them and inserts
 * them into the model at the row under location. It rejects any line that matches a field ID from
 * the resource bundle. Both paths support QuoteTableModel and QWBasicTableModel, and each handles
 * them separately.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.oe.userspread.qw.QWBasicTableModel;
import com.rentazo.fa.view.transfer.StringTransferHandler;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class QWExcelTransferHandler extends StringTransferHandler {

  /**
   * Letters used by getExcelColumnString to build column names.
   */
  private static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * Drop point set through setLocation. It starts at (0,0). A null value is allowed and makes
   * importString append.
   */
  private Point location = new Point(0, 0);
  private List<String> fields;
  /**
   * Overwritten on every exported row, so after an export it holds the last selected row's
   * SymbolData. It is exposed through getSymbolData.
   */
  private SymbolData data;

  public QWExcelTransferHandler() {
    initFieldsList();
  }

  /**
   * The "allFields" resource is a '~'-separated list of field IDs. isValidSymbol uses it to drop
   * pasted lines such as header cells.
   */
  private void initFieldsList() {
    ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.FieldIDBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    String fieldIDs = resourceHandler.getResourceString("allFields");
    String[] parts = fieldIDs.split("~");
    fields = new ArrayList<String>();
    for (String field : parts) {
      fields.add(field);
    }
  }

  protected void cleanup(JComponent c, boolean remove) {
  }

  /**
   * Unsupported components and unsupported models both yield an empty string. A Bloomberg symbol
   * row gets a fixed notice instead of data. A null SymbolData gives an empty line, so exported
   * rows stay aligned with the selection.
   */
  protected String exportString(JComponent c) {
    StringBuffer buffer = new StringBuffer();
    if (c instanceof JTable) {

      String defaultSymbology = UserData.getMasterUser().getSavedDefaultSymbology();

      JTable table = (JTable) c;
      TableModel model = table.getModel();
      boolean supportedModel = false;
      List<String> headers = new ArrayList<String>();
      List<SymbolData> symbolDataList = new ArrayList<SymbolData>();
      if (model instanceof QuoteTableModel) {
        supportedModel = true;
        getSymbolDataList(table, (QuoteTableModel) model, headers, symbolDataList);
      } else if (model instanceof QWBasicTableModel) {
        supportedModel = true;
        getSymbolDataList(table, (QWBasicTableModel) model, headers, symbolDataList);
      }
      if (supportedModel) {
        // Exceeding Excel's 256-column limit is only logged; all columns are still written.
        int columns = model.getColumnCount();
        if (columns > 256) {
          StringOut.println("Maximum columns allowed by Excel is 256.  We have " + columns + ".");
        }

        for (String header : headers) {
          buffer.append(header + "\t");
        }
        buffer.append("\n");

        // Data starts at spreadsheet row 2 because row 1 holds the headers. For i = 0 and k = 1
        // the formula reads OFFSET($A2,ROW()-2,COLUMN()-2) and OFFSET(B$1,ROW()-2,COLUMN()-2). In
        // cell B2 both offsets are zero, so the formula takes its symbol from A2 and its field
        // from B1.
        int rowOffset = 2;
        for (int i = 0; i < symbolDataList.size(); i++) {
          SymbolData sd = symbolDataList.get(i);
          data = sd;
          if (sd != null) {
            if (BloomberExportPrintHelper.isBloombergSymbol(sd)) {
              buffer.append("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
            } else {
              String symbolString = sd.getExportDisplaySymbolString();
              String exch = "";

              // the following section appends the exchange to the symbol
              // string when the symbology is Tradability, Instrument, or
              // Proprietary (as indicated by the default symbology).  If
              // the symbology is company and products, we don't append the
              // exchange.
              if (defaultSymbology.equals("T")
                  || defaultSymbology.equals("I")
                  || defaultSymbology.equals("P")) {
                int exchInt = sd.getExchangeInt();
                ExchangeCode exchCode = ExchangeCode.getExchangeCode(exchInt);
                if (exchCode != null) {
                  exch = "," + exchCode.getExchangeName();
                }
              }

              // look-up is done in Excel RTD function
              if (!sd.isOption()) {
                buffer.append(symbolString + exch + "\t");
              } else {
                buffer.append(symbolString + ",O" + exch + "\t");
              }

              // k starts at 1 because column 0 (A) holds the symbol text itself.
              for (int k = 1; k < columns; k++) {
                buffer.append("=RTD(\"RentazoRTD\",,\"QUOTE\",OFFSET($A" + (i + rowOffset) + ",ROW()-" + (i + rowOffset) + ",COLUMN()-" + (k + 1) + "),OFFSET(" + getExcelColumnString(k) + "$1,ROW()-" + (i + rowOffset) + ",COLUMN()-" + (k + 1) + "))\t");
              }
            }
          }
          buffer.append("\n");
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Adds a header for every model column and one entry per selected row, in selection order. An
   * entry can be null when the model has no symbol for that row.
   */
  private void getSymbolDataList(JTable table, QuoteTableModel model, List<String> headers, List<SymbolData> symbolDataList) {
    int columns = model.getColumnCount();
    for (int i = 0; i < columns; i++) {
      headers.add(model.getColumnName(i));
    }
    int[] rows = table.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      SymbolData sd = model.getSymbolAt(rows[i]);
      symbolDataList.add(sd);
    }
  }

  private void getSymbolDataList(JTable table, QWBasicTableModel model, List<String> headers, List<SymbolData> symbolDataList) {
    int columns = model.getColumnCount();
    for (int i = 0; i < columns; i++) {
      headers.add(model.getColumnName(i));
    }
    int[] rows = table.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      SymbolData sd = model.getSymbolDataAt(rows[i]);
      symbolDataList.add(sd);
    }
  }

  /**
   * Returns at once on a null string. For QuoteTableModel, a single pasted symbol over an existing
   * row gets a new empty row at that position, filled in the symbol column. Any other paste edits
   * the model's symbol list and saves it with resetSymbolsAndSave. For QWBasicTableModel, symbols
   * are inserted in sequence into the save list at a clamped position, and setSymbols applies the
   * list.
   */
  public void importString(JComponent c, String str) {
    if (str == null) return;
    JTable table = (JTable) c;
    Object obj = table.getModel();
    if (obj instanceof QuoteTableModel) {
      QuoteTableModel model = (QuoteTableModel) obj;
      List<String> symbolsList = model.getSymbols();
      List<String> alist = getSymbolsList(str);
      int row = table.getRowCount();
      int column = model.findSymbolColumn();

      // if one and only one symbol string has been copied onto a row, we will insert it at that row
      if (alist.size() == 1 && location != null && column >= 0 && table.rowAtPoint(location) != -1) {
        row = table.rowAtPoint(location);

        // The open editor is stopped before rows shift so its pending text is committed first. An
        // out-of-range editing-column lookup is ignored.
        if (table.isEditing()) {
          try {
            TableCellEditor editor = table.getCellEditor(row, table.getEditingColumn());
            if (editor != null) {
              editor.stopCellEditing();
            }
          } catch (ArrayIndexOutOfBoundsException ignored) {
          }
        }
        String symbolStr = fixupQWSymbolSubscribeString(alist.get(0));
        model.insertEmptyRowAt(row);
        model.setValueAt(symbolStr, row, column);

      } else {
        // otherwise the symbols are inserted one after another starting at the destination row
        for (int i = 0; i < alist.size(); i++) {
          // The row is recomputed on each pass but stays the same, so the i-th symbol lands at row
          // + i. With a null location the row stays the table's original row count.
          if (location != null) {
            row = table.rowAtPoint(location);
            if (row == -1) {
              row = table.getRowCount();
            }
            if (table.isEditing()) {
              try {
                TableCellEditor editor = table.getCellEditor(row, table.getEditingColumn());
                if (editor != null) {
                  editor.stopCellEditing();
                }
              } catch (ArrayIndexOutOfBoundsException ignored) {
              }
            }
          }
          // Pads with nulls up to the target row, which keeps add(row + i) in range. For example,
          // a list of size 3 with row 5 gets nulls at 3 and 4, then the first symbol goes in at 5.
          if (row >= symbolsList.size()) {
            for (int j = symbolsList.size(); j < row; j++) {
              symbolsList.add(j, null);
            }
          }
          String symbolStr = alist.get(i);
          symbolStr = fixupQWSymbolSubscribeString(symbolStr);
          symbolsList.add(row + i, symbolStr);
        }
        model.resetSymbolsAndSave(symbolsList);
      }

    } else if (obj instanceof QWBasicTableModel) {
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }
      QWBasicTableModel model = (QWBasicTableModel) obj;
      List<String> symbolsList = model.getSymbolSaveList();
      List<String> alist = getSymbolsList(str);

      int insertAtRow=-1;
      if (location != null) {
        insertAtRow = table.rowAtPoint(location);
      }
      // A drop outside any row (-1) or past the list's end appends at the end of the save list.
      if ((insertAtRow == -1) || (insertAtRow > symbolsList.size())) {
        insertAtRow = symbolsList.size();
      }

      for (int i = 0; i < alist.size(); i++) {
        String symbolStr = alist.get(i);
        symbolStr = fixupQWSymbolSubscribeString(symbolStr);
        symbolsList.add((i + insertAtRow), symbolStr);
      }
      model.setSymbols(symbolsList);
    }
  }

  /**
   * Takes each line's first tab-separated cell, trimmed. Text starting with "::" skips
   * normalisation. Other text is uppercased unless the default symbology is "R". A two-word symbol
   * whose second word is EQUITY gets " US " inserted, so "ABC EQUITY" becomes "ABC US EQUITY". The
   * portfolio then converts the text to its subscribe string. isValidSymbol then filters out nulls
   * and field IDs.
   */
  private List<String> getSymbolsList(String str) {
    List<String> list = new ArrayList<String>();
    if (str == null) return list;
    String[] rows = str.split("\n");
    for (int i = 0; i < rows.length; i++) {
      String[] parts = rows[i].split("\t", 2);
      String orgSymbol = parts[0].trim();

      String symbol = orgSymbol.toString();
      if (!symbol.startsWith("::")) { //should not ipmort -> ::-, ::+, etc.
        // the symbol stored in the view model symbol list must be UPPER CASE
        // when compared with the symbol string arriving in the quote message
        String defaultSymbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
        if (!"R".equals(defaultSymbology)) {
          symbol = symbol.toUpperCase();
        }
        String[] bbgSymbol = symbol.split(" ");
        if (bbgSymbol.length == 2) {
          if (bbgSymbol[1].toUpperCase().equals("EQUITY")) {
            symbol = bbgSymbol[0] + " US " + bbgSymbol[1];
          }
        }
        symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
      }
      if (isValidSymbol(symbol, orgSymbol)) {
        list.add(symbol);
      }
    }
    return list;
  }

  /**
   * Splits the symbology symbol at the first '~', or failing that at the first ':'. The right part
   * is read as an exchange name. Only when that name resolves to an ExchangeCode is the subscribed
   * string rebuilt from the left part and that code. Otherwise, and for null, the input is
   * returned unchanged.
   */
  public static String fixupQWSymbolSubscribeString(String symbolStr) {
    // the string to return:
    String retSymbol = symbolStr;
    // we only do this if we actually got a string:
    if (symbolStr != null) {
      SymbologyInfo info = new SymbologyInfo(symbolStr);
      String symbol = info.getSymbologySymbolString();
      // search for the tilde character:
      int index1 = symbol.indexOf('~');
      if (index1 != -1) {
        String symbolPart = symbol.substring(0,index1);
        String exchangePart = symbol.substring(index1 + 1);
        if (exchangePart.length() > 0) {
          ExchangeCode code = ExchangeCode.getExchangeCodeFromName(exchangePart);
          if (code != null) {
            info.setSymbologySymbolString(symbolPart);
            info.setExchangeCode(code.getExchangeCodeInt());
            info.updateSubscribedString();
            retSymbol = info.getSubscribedString();
          }
        }
      } else {
        // look for the colon character:
        int index2 = symbol.indexOf(':');
        if (index2 != -1) {
          String symbolPart = symbol.substring(0,index2);
          String exchangePart = symbol.substring(index2 + 1);
          if (exchangePart.length() > 0) {
            ExchangeCode code = ExchangeCode.getExchangeCodeFromName(exchangePart);
            if (code != null) {
              info.setSymbologySymbolString(symbolPart);
              info.setExchangeCode(code.getExchangeCodeInt());
              info.updateSubscribedString();
              retSymbol = info.getSubscribedString();
            }
          }
        }
      }
    }
    return retSymbol;
  }


  /**
   * Rejects null. It also rejects text when either the normalised or the original form equals a
   * known field ID, which catches pasted header cells in both forms.
   */
  private boolean isValidSymbol(String symbol, String orgSymbol) {
    if (symbol == null) return false;
    if (fields.size() > 0) {
      if (fields.contains(symbol) || fields.contains(orgSymbol)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds at most two letters: 0→A, 25→Z, 26→AA, 27→AB, 52→BA. The valid range is therefore 0 to
   * 701 (A to ZZ).
   */
  private String getExcelColumnString(int index) {
    StringBuffer buffer = new StringBuffer();
    int length = alphabet.length();
    int times = index / length;
    char letter = alphabet.charAt(index % length);
    if (times == 0) {
      buffer.append(letter);
    } else {
      buffer.append(alphabet.charAt(times - 1));
      buffer.append(letter);
    }
    return buffer.toString();
  }

  /**
   * Called before importString to set the drop point whose row receives the paste.
   */
  public void setLocation(Point location) {
    this.location = location;
  }

  /**
   * Returns null before any export, or when the last exported row had no SymbolData.
   */
  protected SymbolData getSymbolData() {
    return data;
  }
}
