/*
 * Writes the rows of one or more Swing table models to a file as comma or custom-delimited text,
 * an HSSF workbook, a bare symbol list, DDE formulas or RTD formulas, with the format chosen by
 * the file filter. Each constructor fills an ExportInfo, sometimes asks the user for a target file
 * through ExportDialog, and then calls fileAction once per table. The first call opens the shared
 * writer and the last call closes it, so several tables can be appended into one file.
 * getDelimitedData turns a model into text lines, reading columns in the JTable's on-screen order
 * when a table is given. For OCC output it hands off to getOCCTable, which can resolve symbols on
 * other threads and waits on a latch for up to 30 seconds. Rows that the export print helper flags
 * get "N/A" in flagged fields, and a fixed data-restriction notice is appended after them.
 */
package com.rentazo.fa.view;

import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertBasicDataItem;
import com.rentazo.fa.data.alert.AlertExpressionImpl;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.oc.OCReader;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.alert.AlertBasicTableModel;
import com.rentazo.fa.view.alert.log.AlertLogTableModel;
import com.rentazo.fa.view.alert.orders.OrderAlertTableModel;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.log.LogItem;
import com.rentazo.fa.view.log.LogTableModel;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OELogView;
import com.rentazo.fa.view.oe.OETrackingSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.ts.TSViewTableModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Every instance does all of its work inside its constructor, so creating one performs the export.
 * The two stream fields carry the open file from one fileAction call to the next.
 */
public class TableExport {

    /**
     * Looked up once when the class loads; the bundle supplies the DDE server name used in every
     * DDE formula.
     */
    private final static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler(
                    "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Placed between "=" and "|" in each DDE cell formula, so it must match the name the DDE
     * server registers.
     */
    private static final String DDE_SERVER_NAME = theStringBundle.getString("DDEServerName");

    private static final String EMPTY_STRING = "";
    /**
     * DDE topic that follows the "|" in each formula, ahead of the "!" item part.
     */
    private static final String DDE_QUOTE_STR = "QUOTE";
    /**
     * Used for every filter that is not a CustomDelimiterFilter, and as the field separator in DDE
     * output.
     */
    private static final String DEFAULT_DELIMITER = ",";
    private static final String TAB = "\t";
    /**
     * Every exported line ends in CRLF whatever the platform, so files open the same way on any
     * system.
     */
    private static final String CARRIAGE_RETURN_NEW_LINE = "\r\n";

    /**
     * Created only when fileAction runs with isFirstTable true and closed only when it runs with
     * isLastTable true, so calls for one file must run in order on the same instance.
     */
    private FileWriter out;
    /**
     * Opened for the first table of a workbook export; each later call writes a whole workbook to
     * it, and the last call closes it.
     */
    private FileOutputStream outfile;

    /**
     * This class is used to export the TableModel data AND the column order
     * This is the constructor you want to use in order for output to match what
     * the user sees
     * 
     * @param tm
     *            the table model we are exporting from
     * @param t
     *            the JTable we extract the column order from
     */
    public TableExport(TableModel tm, JTable t, File file, FileFilter filter) {
        // A single table is both the first and the last table, so fileAction opens, fills and
        // closes the file in one call.
        ExportInfo exportInfo = new ExportInfo();
        exportInfo.tableModel = tm;
        exportInfo.table = t;
        exportInfo.totalsTableModel = null;
        exportInfo.totalsTable = null;
        exportInfo.viewName = null;
        exportInfo.tableTitle = null;
        fileAction(file, filter, exportInfo, true, true);
    }

    /**
     * This class is used to export the TableModel data AND the column order
     * This is the constructor you want to use in order for output to match what
     * the user sees. There's a parameter that's used for the debug info in the
     * output pane
     *
     * @param tm       the table model we are exporting from
     * @param t        the JTable we extract the column order from
     * @param viewName
     *            the name of the export view
     */
    public TableExport(TableModel tm, JTable t, File file, FileFilter filter, String viewName) {
        ExportInfo exportInfo = new ExportInfo();
        exportInfo.tableModel = tm;
        exportInfo.table = t;
        exportInfo.totalsTableModel = null;
        exportInfo.totalsTable = null;
        // A non-null view name makes fileAction print the file path and the header line to the
        // debug output.
        exportInfo.viewName = viewName;
        exportInfo.tableTitle = null;
        fileAction(file, filter, exportInfo, true, true);
    }

    /**
     * This class is used to export the TableModel data AND the column order
     * This is the constructor you want to use in order for output to match what
     * the user sees
     * 
     * @param tms
     *            the list of table models we are exporting from
     * @param tables
     *            the list of JTables we extract the column order from
     */
    public TableExport(List<TableModel> tms, List<JTable> tables, File file, FileFilter filter) {
        // Pairs models and tables by index, so tables must have at least as many entries as tms; a
        // pair with either side null is skipped without any output.
        if (tms != null && tms.size() > 0) {
            TableModel tm;
            JTable table;
            boolean isFirst = true;
            int lastIndex = tms.size() - 1;

            for (int x = 0; x < tms.size(); x++) {
                tm = tms.get(x);
                table = tables.get(x);

                if (tm != null && table != null) {
                    ExportInfo exportInfo = new ExportInfo();
                    exportInfo.tableModel = tm;
                    exportInfo.table = table;
                    exportInfo.totalsTableModel = null;
                    exportInfo.totalsTable = null;
                    exportInfo.viewName = null;
                    exportInfo.tableTitle = null;
                    // isLast is true only at the final list index. isFirst moves on to the next
                    // non-null pair, so a null first entry does not stop the file from being
                    // opened.
                    boolean isLast = (x == lastIndex);
                    if (isFirst) {
                        isFirst = false;
                        fileAction(file, filter, exportInfo, true, isLast);
                    } else {
                        fileAction(file, filter, exportInfo, false, isLast);
                    }
                }
            }
        }
    }

    /**
     * This class is used to export the TableModel data AND the column order
     * This is the constructor you want to use in order for output to match what
     * the user sees
     * 
     * @param owner
     *            the window parent
     * @param tms
     *            the list of table models we are exporting from
     * @param tables
     *            the list of JTables we extract the column order from
     * @param tableTitles
     *            the titles written above each table
     * @param file
     *            the file preset in the export dialog
     * @param timeStamp
     *            whether the export dialog appends a time stamp
     */
    public TableExport(final Container owner, final List<TableModel> tms, final List<JTable> tables, final List<String> tableTitles, File file, boolean timeStamp) {
        // Same pairing as the list constructor, but the target file comes from a dialog shown
        // once, and tableTitles must be index-aligned with tms.
        FileFilter filter = null;
        File file2 = null;

        if (tms != null && tms.size() > 0) {
            TableModel tm;
            JTable table;
            String tableTitle;
            boolean isFirst = true;
            int lastIndex = tms.size() - 1;
            for (int x = 0; x < tms.size(); x++) {
                tm = tms.get(x);
                table = tables.get(x);
                tableTitle = tableTitles.get(x);
                if (tm != null && table != null) {
                    ExportInfo exportInfo = new ExportInfo();
                    exportInfo.tableModel = tm;
                    exportInfo.table = table;
                    exportInfo.totalsTableModel = null;
                    exportInfo.totalsTable = null;
                    exportInfo.viewName = null;
                    exportInfo.tableTitle = tableTitle;
                    boolean isLast = (x == lastIndex);
                    // The dialog uses the first non-null model; the chosen file and filter are
                    // kept in file2 and filter and reused for every later table.
                    if (isFirst) {
                        isFirst = false;
                        ExportDialog ed = new ExportDialog(owner, tms.get(x));
                        ed.setFileExport(file);
                        file2 = ed.doFileDialog(timeStamp);
                        // A cancelled dialog returns before anything is opened or written, so no
                        // file is created.
                        if (file2 == null) {
                            return; // abort!
                        } else {
                            filter = ed.getFilter();
                        }
                        fileAction(file2, filter, exportInfo, true, isLast);
                    } else {
                        fileAction(file2, filter, exportInfo, false, isLast);
                    }
                }
            }
        }
    }

    /**
     * This class is used to export the TableModel data
     * 
     * @param owner
     *            the window parent
     * @param tm
     *            the table model we are exporting from
     */
    public TableExport(final Container owner, final TableModel tm) {
        // With no JTable, columns come out in model order; with no view name, nothing is logged.
        this(owner, tm, null, null);
    }

    /**
     * This class is used to export the TableModel data AND the column order
     * This is the constructor you want to use in order for output to match what
     * the user sees
     * 
     * @param owner
     *            the window parent
     * @param tm
     *            the table model we are exporting from
     * @param t
     *            the JTable we extract the column order from
     */
    public TableExport(final Container owner, final TableModel tm, final JTable t) {
        this(owner, tm, t, null);
    }

    /**
     * This class is used to export the TableModel data AND the column order
     * This is the constructor you want to use in order for output to match what
     * the user sees
     * 
     * @param owner
     *            the window parent
     * @param tm
     *            the table model we are exporting from
     * @param t
     *            the JTable we extract the column order from
     * @param viewName
     *            the name of the export view
     */
    public TableExport(final Container owner, final TableModel tm, final JTable t, final String viewName) {
        // A null model or a cancelled dialog leaves this constructor with no file touched.
        FileFilter filter = null;
        File file = null;
        if (tm != null) {
            ExportDialog ed = new ExportDialog(owner, tm);
            file = ed.doFileDialog();
            if (file != null) {
                filter = ed.getFilter();

                ExportInfo exportInfo = new ExportInfo();
                exportInfo.tableModel = tm;
                exportInfo.table = t;
                exportInfo.totalsTableModel = null;
                exportInfo.totalsTable = null;
                exportInfo.viewName = viewName;
                exportInfo.tableTitle = null;
                fileAction(file, filter, exportInfo, true, true);
            }
        }
    }

    /**
     * @param parent
     *            the window parent
     * @param dataTableModel
     *            the table model we are exporting from
     * @param totalsTableModel
     *            the table model representing the total rows
     * @param dataTable
     *            the JTable we extract the column order from
     * @param totalsTable
     *            the JTable summarizing the totals of the main table
     */
    public TableExport(final Container parent, final TableModel dataTableModel, final TableModel totalsTableModel, final JTable dataTable, final JTable totalsTable) {
        FileFilter filter = null;
        File file = null;
        if (dataTableModel != null) {
            ExportDialog ed = new ExportDialog(parent, dataTableModel);
            file = ed.doFileDialog();
            if (file != null) {
                filter = ed.getFilter();
                // Both branches differ only in whether the totals model and table are set.
                // getDelimitedData adds a totals section only when totalsTableModel is non-null.
                if (totalsTableModel != null) {
                    ExportInfo exportInfo = new ExportInfo();
                    exportInfo.tableModel = dataTableModel;
                    exportInfo.table = dataTable;
                    exportInfo.totalsTableModel = totalsTableModel;
                    exportInfo.totalsTable = totalsTable;
                    exportInfo.tableTitle = null;
                    exportInfo.viewName = null;
                    fileAction(file, filter, exportInfo, true, true);
                } else {
                    ExportInfo exportInfo = new ExportInfo();
                    exportInfo.tableModel = dataTableModel;
                    exportInfo.table = dataTable;
                    exportInfo.totalsTableModel = null;
                    exportInfo.totalsTable = null;
                    exportInfo.tableTitle = null;
                    exportInfo.viewName = null;
                    fileAction(file, filter, exportInfo, true, true);
                }
            }
        }
    }

    /**
     * Builds a one-sheet workbook with a header row of column names followed by one row per
     * exported data row. Any exception is printed and null is returned, which fileAction treats as
     * nothing to write.
     */
    protected HSSFWorkbook getExcelSheet(TableModel model, JTable table) {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sh = wb.createSheet();
        HSSFRow row = null;
        HSSFCell cell = null;
        int rowNo = 0;
        int colNo = 0;
        int col = 0;
        int rowCount;
        boolean isBBGSymbol;
        boolean hasBloombergData = false;
        try {
            row = sh.createRow(rowNo++);
            // Walks view positions up to the model's column count and maps each one to a model
            // index, so the sheet follows the on-screen column order. With no table the mapping is
            // the identity. The table must show as many columns as the model has.
            for (colNo = 0, col = 0; colNo < model.getColumnCount(); colNo++) {
                col = table != null ? table.convertColumnIndexToModel(colNo) : colNo;
                cell = row.createCell(colNo);
                cell.setCellValue(model.getColumnName(col));
            }

            row = null;
            cell = null;

            // For a QuoteTableModel this drops trailing rows with no symbol; other models use
            // their full row count.
            rowCount = getRowCount(model);
            int firstRow = 0;
            // An order-log view exports only its last MAX_ROWS_IN_EXPORT_TABLE rows. If that cap
            // were 500 and there were 1200 rows, export would start at row 700.
            if (model instanceof OELogTableModel) {
                OELogTableModel oeModel = (OELogTableModel) model;
                OEAccountView accView = oeModel.getAccountView();
                if (accView instanceof OELogView) {
                    firstRow = rowCount - OELogView.MAX_ROWS_IN_EXPORT_TABLE;
                }
            }
            // A negative start, which happens when there are fewer rows than the cap, is raised to
            // 0 so every row is exported.
            firstRow = (firstRow < 0) ? 0 : firstRow;
            for (int rowNum = firstRow; rowNum < rowCount; rowNum++) {
                row = sh.createRow(rowNo++);
                isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(rowNum, model);
                if (!hasBloombergData && isBBGSymbol) {
                    hasBloombergData = true;
                }
                for (col = 0, colNo = 0; colNo < model.getColumnCount(); colNo++) {
                    cell = row.createCell(colNo);
                    col = table != null ? table.convertColumnIndexToModel(colNo) : colNo;
                    Object o = model.getValueAt(rowNum, col);
                    if (o != null) {
                        // Flagged fields in flagged rows become "N/A". Otherwise only String and
                        // Double results are written, so a null value or any other type leaves the
                        // cell blank.
                        Object cellObjectValue = isBBGSymbol && BloomberExportPrintHelper.isBloombergField(o) ? "N/A" : getCellObjectExcelValue(o);
                        if (cellObjectValue instanceof String) {
                            cell.setCellValue((String) cellObjectValue);
                        } else if (cellObjectValue instanceof Double) {
                            cell.setCellValue(((Double) cellObjectValue).doubleValue());
                        }
                    }
                    cell = null;
                }
                row = null;
            }
            // A single notice row is added after all the data when any exported row was flagged.
            if (hasBloombergData) {
                row = sh.createRow(rowNo++);
                cell = row.createCell(0);
                cell.setCellValue("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
            }
            return wb;

        } catch (Exception ex) {
            StringOut.println("Error exporting data");
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Fills the first sheet of a workbook loaded from the template file system pFs. Row 0 holds
     * bold column names. Row 1 holds column IDs, with connection details in cells 250 to 254, and
     * is hidden. The data rows follow. On an exception the error is printed and whatever workbook
     * exists at that point is returned, which is null if the template could not be loaded.
     */
    protected HSSFWorkbook getExcelSheetWithMacro(POIFSFileSystem pFs, final QuoteTableModel model, final JTable table) {
        int rowNo = 0;
        HSSFWorkbook wb = null;
        HSSFSheet sh = null;
        try {
            wb = new HSSFWorkbook(pFs);
            sh = wb.getSheetAt(0);
            // Falls back to a new sheet only when getSheetAt gives back null.
            if (sh == null) {
                sh = wb.createSheet();
            }

            HSSFRow row = null;
            HSSFCell cell = null;

            row = sh.createRow(rowNo++);
            HSSFCellStyle cellStyle = wb.createCellStyle();
            HSSFFont cellFont = wb.createFont();
            cellFont.setBold(true);
            cellStyle.setFont(cellFont);

            for (int col = 0; col < model.getColumnCount(); col++) {
                cell = row.createCell(col);
                cell.setCellStyle(cellStyle);
                cell.setCellValue(model.getColumnName(col));
            }

            row = sh.createRow(rowNo++);
            for (int col = 0; col < model.getColumnCount(); col++) {
                cell = row.createCell(col);
                // The second row carries numeric column IDs under the names, one per model column.
                cell.setCellValue(model.getColumnID(col));
            }

            // Fixed cells 250 to 254 hold, in order, the master user's domain, the authentication
            // address and port, and a second address and port.
            cell = row.createCell(250);
            cell.setCellValue(UserData.getMasterUser().getDomain());

            cell = row.createCell(251);
            OEEnvironment env = UserData.getPreferredOEEnviroment();
            cell.setCellValue(UserData.getAuthenticationIP(env));

            cell = row.createCell(252);
            cell.setCellValue(UserData.getAuthenticationPort(env));

            String numOfServersString = UserData.getStartupProperties().getProperty("NumOfServers");
            // The NumOfServers startup property decides the last two cells. A value above 1 gives
            // server index 1; otherwise the primary address and port are repeated.
            int numOfServers = USNumberFormatUtil.parseInt(numOfServersString);

            cell = row.createCell(253);
            if (numOfServers > 1) {
                cell.setCellValue(UserData.getAuthenticationIP(env, 1));
            } else {
                cell.setCellValue(UserData.getAuthenticationIP(env));
            }

            cell = row.createCell(254);
            if (numOfServers > 1) {
                cell.setCellValue(UserData.getAuthenticationPort(env, 1));
            } else {
                cell.setCellValue(UserData.getAuthenticationPort(env));
            }
            // A zero height hides the ID and connection row from view while keeping its values in
            // the sheet.
            row.setZeroHeight(true);

            final int rowCount = getRowCount(model);

            for (int rowNum = 0; rowNum < rowCount; rowNum++) {
                row = sh.createRow(rowNo++);
                for (int col = 0; col < model.getColumnCount(); col++) {
                    cell = row.createCell(col);
                    // Header cells use model order, but data cells map each view index to its
                    // model index when a table is given.
                    int c = col;
                    if (table != null) {
                        c = table.convertColumnIndexToModel(col);
                    }
                    Object o = model.getValueAt(rowNum, c);

                    if (o != null) {
                        Object value = getCellObjectExcelValue(o);
                        if (value instanceof String) {
                            String str = (String) value;
                            cell.setCellValue(str);
                        } else if (value instanceof Double) {
                            double val = ((Double) value).doubleValue();
                            cell.setCellValue(val);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            StringOut.println("Error exporting data");
            ex.printStackTrace();
        }
        return wb;

    }

    /**
     * Returns a Double for NumberAD values so the workbook stores a numeric cell, and an empty
     * string for country flags. Attribute ID 3841 becomes the parent's export display symbol when
     * a parent exists; any other value gives its toString. A null input gives null.
     */
    private Object getCellObjectExcelValue(Object o) {
        Object value = null;
        if (o != null) {
            if (o instanceof SymbolAttributeData) {
                SymbolAttributeData attr = (SymbolAttributeData) o;
                SymbolData sd = attr.getParent();
                if (attr instanceof NumberAD) {
                    value = ((NumberAD) attr).getDoubleValue();
                } else if (o instanceof CountryFlagAD) {
                    value = EMPTY_STRING;
                } else {
                    value = o.toString();
                    // If the parent SymbolData is null, the value stays as the attribute's
                    // toString.
                    if ((attr.getID() != null) && (attr.getID().getAttributeID() == 3841)) {
                        if (sd != null) {
                            value = sd.getExportDisplaySymbolString();
                        }
                    }
                }
            } else {
                value = o.toString();
            }
        }
        return value;
    }

    /**
     * Text form used by delimited export when there is no JTable. It never returns null: a null
     * input or a null value gives the empty string.
     */
    private static String getCellObjectStringValue(final Object o) {
        String value = null;
        if (o != null) {
            value = o.toString();
            if (o instanceof SymbolAttributeData) {
                SymbolAttributeData attr = (SymbolAttributeData) o;
                SymbolData sd = attr.getParent();
                // Country flags export as empty text. Attribute ID 3841 uses the parent's export
                // display symbol, as in the workbook path.
                if (o instanceof CountryFlagAD) {
                    value = EMPTY_STRING;
                } else if ((attr.getID() != null) && (attr.getID().getAttributeID() == 3841)) {
                    if (sd != null) {
                        value = sd.getExportDisplaySymbolString();
                    }
                }
            } else if (o instanceof Alert) {
                // Alerts export their right-hand custom value rather than toString, but only when
                // an expression implementation exists.
                Alert alert = (Alert) o;
                AlertExpressionImpl impl = alert.getExpressionImpl();
                if (impl != null) {
                    double price = impl.getCustomValueRightDouble();
                    if (BasicAlertUtil.isVolumeAlert(alert) || BasicAlertUtil.isVolumeAlert(alert)) {
                        // The value is cast to long, dropping any fraction, and formatted with
                        // default-locale grouping. In a US locale, 1500000.9 becomes "1,500,000".
                        value = NumberFormat.getInstance().format((long) price);
                    } else {
                        UniversalNumberFormat format = new UniversalNumberFormat();
                        format.setPriceBases(alert.getServerPriceBase(), alert.getDisplayPriceBase());
                        // Other alert values are formatted through the shared
                        // UniversalNumberFormat instance.
                        value = UniversalNumberFormat.getInstance().format(Double.valueOf(price));
                    }
                }
            }
        }
        if (value == null) {
            value = EMPTY_STRING;
        }
        return value;
    }

    /**
     * For a QuoteTableModel it returns one past the last row holding a symbol, so empty rows in
     * the middle are kept. Rows [sym, empty, sym, empty, empty] give 3, and a model with no
     * symbols gives 0.
     */
    private static int getRowCount(TableModel model) {
        int retVal = 0;
        int _rowCount = model.getRowCount();
        if (model instanceof QuoteTableModel) {
            SymbolData symData;
            for (int r = 0; r < _rowCount; r++) {
                symData = ((QuoteTableModel) model).getSymbolAt(r);
                if (symData != null) {
                    retVal = r + 1;

                }
            }
        } else {
            retVal = _rowCount;
        }
        return retVal;
    }

    /**
     * This is a helper method to generate the delimited data from the
     * constructors
     * 
     * @param exportInfo
     *            the table model, column order table, optional totals and the
     *            delimiter used to separate the fields. The delimiter can be
     *            set to DDE or RTD for dynamic data formulas
     * @param newFile
     *            false if this table is appended after a previous one
     * @return List - A string list result, or null on error
     */
    private static List<String> getDelimitedData(ExportInfo exportInfo, boolean newFile) {
        // fileAction sets delim and doOCCFormatting before calling, and delim must be non-null.
        // The result is a list of CRLF-terminated lines whose first element is the header line, or
        // null after any exception.
        String delim = exportInfo.delim;
        boolean currentOCCFormat = exportInfo.doOCCFormatting;
        boolean hasBloombergData = false;
        
        final TableModel dataTableModel = exportInfo.tableModel;
        final TableModel totalsTableModel = exportInfo.totalsTableModel;
        final JTable dataTable = exportInfo.table;
        final JTable totalsTable = exportInfo.totalsTable;
        final String tableTitle = exportInfo.tableTitle;
        
        List<String> results = Collections.synchronizedList(new ArrayList<String>());
        // Added to support DDE
        if (delim.equalsIgnoreCase("DDE")) {
            return getDDEFormattedData(dataTableModel, DEFAULT_DELIMITER);
        }
        // Added to support RTD
        if (delim.equalsIgnoreCase("RTD")) {
            return getRTDFormattedData(dataTableModel);
        }
        // One buffer is reused for every line; each row clears it with setLength(0) before
        // appending.
        StringBuffer temp = new StringBuffer();
        try {
            // An appended table starts with an empty line, which separates it from the previous
            // table in the same file.
            if (!newFile) {
                temp.append(CARRIAGE_RETURN_NEW_LINE);
            }
            if (tableTitle != null && tableTitle.length() > 0) {
                temp.append(tableTitle);
                temp.append(CARRIAGE_RETURN_NEW_LINE);
            }

            for (int i = 0; i < dataTableModel.getColumnCount(); i++) {
                int col = i;
                if (dataTable != null) {
                    col = dataTable.convertColumnIndexToModel(i);
                }
                String columnName = dataTableModel.getColumnName(col);
                // The first brace placeholder in a column name is replaced with the global
                // currency display string, so "Value {0}" becomes "Value " followed by that
                // string. quoteReplacement keeps any "$" or "\" in it literal.
                if (columnName.matches(".*\\{.*\\}.*")) {
                    columnName = columnName.replaceFirst("\\{.*\\}", Matcher.quoteReplacement(Currencies.getGlobalCurrencyDisplayString()));
                }

                // HTML tags are stripped without adding spaces, so "<html>Last<br>Price</html>"
                // becomes "LastPrice".
                if (columnName.toUpperCase().contains("<HTML>")) {
                    String tempName = columnName.replaceAll("<[^>]+>", EMPTY_STRING);
                    // Quotes are added only when the text contains a space or a comma, whatever
                    // delimiter was chosen.
                    if (tempName.contains(" ") || tempName.contains(",")) {
                        temp.append("\"").append(tempName).append("\"");
                    } else {
                        temp.append(tempName);
                    }
                } else {
                    if (columnName.contains(" ") || columnName.contains(",")) {
                        temp.append("\"").append(columnName).append("\"");
                    } else {
                        temp.append(columnName);
                    }
                }
                // The delimiter goes between fields only, so a line never ends with one.
                if (i < dataTableModel.getColumnCount() - 1) {
                    temp.append(delim);
                }
            }
            temp.append(CARRIAGE_RETURN_NEW_LINE);
            results.add(temp.toString());

            // OCC output is built entirely by getOCCTable and returned alone. The title and header
            // lines built above are not part of it.
            if (currentOCCFormat) {
                results = getOCCTable(dataTableModel, dataTable);

                return results;
            }

            // The Held column is found by its model column name. It is only used when dataTable is
            // null, where view and model indexes are the same.
            int heldCol = -1;
            String columnName;
            for (int col = 0; col < dataTableModel.getColumnCount(); col++) {
                columnName = dataTableModel.getColumnName(col);
                if (columnName.equalsIgnoreCase("Held")) {
                    heldCol = col;
                    break;
                }
            }

            int rowCount = getRowCount(dataTableModel);

            int firstRow = 0;
            if (dataTableModel instanceof OELogTableModel) {
                OELogTableModel oeModel = (OELogTableModel) dataTableModel;
                OEAccountView accView = oeModel.getAccountView();
                if (accView instanceof OELogView) {
                    firstRow = rowCount - OELogView.MAX_ROWS_IN_EXPORT_TABLE;
                }
            } else if (dataTableModel instanceof TSViewTableModel) {
                TSViewTableModel tstModel = (TSViewTableModel) dataTableModel;
                SymbolData symbolData = tstModel.getSymbolData();
                if (BloomberExportPrintHelper.isBloombergSymbol(symbolData)) {
                    results.add("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
                    return results;
                }
            }
            firstRow = (firstRow < 0) ? 0 : firstRow;
            for (int rowNum = firstRow; rowNum < rowCount; rowNum++) {
                temp.setLength(0);
                boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(rowNum, dataTableModel);
                if (!hasBloombergData && isBBGSymbol) {
                    hasBloombergData = true;
                }
                for (int col = 0; col < dataTableModel.getColumnCount(); col++) {
                    int c = col;
                    if (dataTable != null) {
                        c = dataTable.convertColumnIndexToModel(col);
                    }
                    Object cellObject = dataTableModel.getValueAt(rowNum, c);
                    String value = EMPTY_STRING;
                    // Checks run in order. A flagged field gives "N/A". With a JTable, three model
                    // or value kinds use toString. Any other cell takes the renderer component's
                    // toString, so the renderer must return the cell text from toString for the
                    // export to be readable.
                    if (isBBGSymbol && BloomberExportPrintHelper.isBloombergField(cellObject)) {
                        value = "N/A";
                    } else if (dataTable != null) {
                        if (dataTableModel instanceof OETrackingSummaryTableModel && cellObject != null) {
                            value = cellObject.toString();
                        } else if (dataTableModel instanceof DefaultEventTableModel && cellObject != null) {
                            value = cellObject.toString();
                        } else if (cellObject instanceof ColumnValue) {
                            value = cellObject.toString();
                        } else {
                            // The renderer is looked up by view column col while the value comes
                            // from model column c, matching what JTable itself passes to
                            // renderers.
                            TableCellRenderer renderer = dataTable.getCellRenderer(rowNum, col);
                            Component comp = renderer.getTableCellRendererComponent(dataTable, cellObject, false, false, rowNum, col);
                            value = comp.toString();
                        }
                    } else {
                        value = getCellObjectStringValue(cellObject);
                        if (heldCol == col) {
                            // In the Held column "1" becomes "Release", and any other value,
                            // including empty, becomes "Hold".
                            if ("1".equals(value)) {
                                value = "Release";
                            } else {
                                value = "Hold";
                            }
                        }
                    }

                    if (value == null) {
                        value = EMPTY_STRING;
                    }

                    if (value.contains(" ") || value.contains(",")) {
                        temp.append("\"").append(value).append("\"");
                    } else {
                        temp.append(value);
                    }
                    if (col < dataTableModel.getColumnCount() - 1) {
                        temp.append(delim);
                    }
                }
                temp.append(CARRIAGE_RETURN_NEW_LINE);
                results.add(temp.toString());

            }
            // The notice is added once, after all data rows and before any totals.
            if (hasBloombergData) {
                results.add("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
            }
            // A separator line of delimiters only comes first: 4 data columns with "," give
            // ",,,\r\n".
            if (totalsTableModel != null) {
                temp.setLength(0);
                for (int c = 0; c < dataTableModel.getColumnCount() - 1; c++) {
                    temp.append(delim);
                }
                temp.append(CARRIAGE_RETURN_NEW_LINE);
                results.add(temp.toString());
                for (int rowNum = firstRow; rowNum < totalsTableModel.getRowCount(); rowNum++) {
                    temp.setLength(0);
                    for (int col = 0; col < totalsTableModel.getColumnCount(); col++) {
                        int c = col;
                        if (totalsTable != null) {
                            c = totalsTable.convertColumnIndexToModel(col);
                        }
                        Object cellObject = totalsTableModel.getValueAt(rowNum, c);
                        String value = EMPTY_STRING;
                        // With a totals JTable, the value is re-read through the table in view
                        // coordinates and rendered. The model value read at index c is then
                        // replaced.
                        if (totalsTable != null) {
                            TableCellRenderer renderer = totalsTable.getCellRenderer(rowNum, col);
                            cellObject = totalsTable.getValueAt(rowNum, col);
                            Component comp = renderer.getTableCellRendererComponent(totalsTable, cellObject, false, false, rowNum, col);
                            value = comp.toString();
                        } else {
                            value = cellObject != null ? cellObject.toString() : EMPTY_STRING;
                        }
                        if (value == null) {
                            value = EMPTY_STRING;
                        }
                        if (value.contains(" ") || value.contains(",")) {
                            temp.append("\"").append(value).append("\"");
                        } else {
                            temp.append(value);
                        }

                        // The delimiter count follows the data model's column count, so totals
                        // fields line up under the data columns.
                        if (col < dataTableModel.getColumnCount() - 1) {
                            temp.append(delim);
                        }
                    }
                    temp.append(CARRIAGE_RETURN_NEW_LINE);
                    results.add(temp.toString());
                }
            }

        } catch (Exception ex) {
            StringOut.println("Error exporting data");
            ex.printStackTrace();
            return null;
        }

        return results;
    }

    /**
     * Builds comma-joined lines where symbol cells become OCC-format option symbols and other
     * cells use their text. Cells that need server resolution are queued as listeners, and the
     * method blocks until they report or 30 seconds pass. The array is sized by the model's full
     * row count, so rows after the trimmed count stay unfilled and come out as lines of empty
     * fields.
     */
    private static List<String> getOCCTable(final TableModel dataTableModel, final JTable dataTable) {
        List<String> results = new ArrayList<String>();

        int rows = dataTableModel.getRowCount();
        int cols = dataTableModel.getColumnCount();

        List<SymbolResolveListener> listeners = new ArrayList<SymbolResolveListener>();

        Synchronized2DStringArray resultArray = new Synchronized2DStringArray(rows, cols);

        int rowCount = getRowCount(dataTableModel);

        int firstRow = 0;
        if (dataTableModel instanceof OELogTableModel) {
            OELogTableModel oeModel = (OELogTableModel) dataTableModel;
            OEAccountView accView = oeModel.getAccountView();
            if (accView instanceof OELogView) {
                firstRow = rowCount - OELogView.MAX_ROWS_IN_EXPORT_TABLE;
            }
        }
        firstRow = (firstRow < 0) ? 0 : firstRow;
        for (int rowNum = firstRow; rowNum < rowCount; rowNum++) {
            for (int col = 0; col < dataTableModel.getColumnCount(); col++) {
                int c = col;
                if (dataTable != null) {
                    c = dataTable.convertColumnIndexToModel(col);
                }
                Object cellObject = dataTableModel.getValueAt(rowNum, c);

                SymbologyInfo symInfo = null;
                // For the alert and log models, symbol cells are found by the column name
                // "Symbol". For other models they are found by cell type, and for fields by the
                // IDs 19, 61770 and 787.
                if (dataTableModel instanceof AlertBasicTableModel || dataTableModel instanceof OrderAlertTableModel || dataTableModel instanceof LogTableModel
                        || dataTableModel instanceof AlertLogTableModel) {
                    String columnName = dataTableModel.getColumnName(col);
                    if (columnName.equalsIgnoreCase("Symbol")) {
                        symInfo = getSymbolInfo(dataTableModel, rowNum);
                    }
                } else {
                    if (cellObject instanceof StringAD) {
                        symInfo = getSymbolInfo(dataTableModel, rowNum);
                    } else if (cellObject instanceof OEField) {
                        OEField field = (OEField) cellObject;
                        int tmpId = field.getID();
                        if (tmpId == 19 || tmpId == 61770 || tmpId == 787) {
                            symInfo = getSymbolInfo(dataTableModel, rowNum);
                        }
                    } else if (cellObject instanceof SingleOrderActionValue) {
                        SingleOrderActionValue format = (SingleOrderActionValue) cellObject;
                        TMField fid = format.getFieldID();
                        if (fid.getID() == 19) {
                            symInfo = getSymbolInfo(dataTableModel, rowNum);
                        }
                    } else if (cellObject instanceof ColumnValue) {
                        TMField fid = ((ColumnValue) cellObject).getField();
                        if (fid.getID() == 19) {
                            symInfo = getSymbolInfo(dataTableModel, rowNum);
                        }
                    }
                }

                // An exchange string that cannot be parsed goes to the resolver through the catch
                // below. For example, "0" queues a lookup, while a non-option with exchange "12"
                // keeps the cell's own text.
                if (symInfo != null) {
                    String exchangeStr = symInfo.getExchangeCode();
                    try {
                        int exchange = NumberFormat.getInstance().parse(exchangeStr).intValue();
                        // Options are converted at once from the symbology string with no server
                        // call.
                        if (symInfo.isOption()) {
                            String occSymbol = convertOPRAToOCCFormat(symInfo.getSymbologySymbolString());
                            resultArray.put(rowNum, col, occSymbol);
                        } else if (exchange == 0) {
                            SymbolResolveListener listener = new SymbolResolveListener(resultArray, rowNum, col, symInfo.getSymbologySymbolString(), symInfo);
                            listeners.add(listener);
                        } else {
                            resultArray.put(rowNum, col, cellObject.toString());
                        }
                    } catch (ParseException nfe) {
                        SymbolResolveListener listener = new SymbolResolveListener(resultArray, rowNum, col, symInfo.getSymbologySymbolString(), symInfo);
                        listeners.add(listener);
                    }
                } else {
                    if (cellObject != null) {
                        // Trade-type cells take their text from the JTable renderer, so this path
                        // needs a non-null dataTable.
                        if (cellObject instanceof OEFieldTradeType) {
                            TableCellRenderer renderer = dataTable.getCellRenderer(rowNum, col);
                            Component comp = renderer.getTableCellRendererComponent(dataTable, cellObject, false, false, rowNum, col);
                            resultArray.put(rowNum, col, comp.toString());
                        } else {
                            resultArray.put(rowNum, col, cellObject.toString());
                        }
                    } else {
                        resultArray.put(rowNum, col, EMPTY_STRING);
                    }
                }
            }
        }

        if (!listeners.isEmpty()) {
            // The latch starts at one count per listener. Each listener must get the latch before
            // resolveSymbol is called, because its callback counts it down.
            final CountDownLatch latch = new CountDownLatch(listeners.size());

            for (SymbolResolveListener listener : listeners) {
                listener.setLatch(latch);
                // Every queued lookup is sent with symbol type "O", whatever type getSymbolInfo
                // set.
                listener.getInSymbologyInfo().setSymbolType("O");
                UserData.getMasterUser().getPortfolio().resolveSymbol(listener.getInSymbologyInfo(), listener);
            }

            try {
                // The timeout result is ignored. Cells not filled within 30 seconds stay null and
                // print as empty fields, and later callbacks cannot change lines already built.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        // Starts at the same first row as the fill loop, so capped order-log rows are left out
        // here too.
        for (int row = firstRow; row < resultArray.length(); row++) {
            StringBuilder buffer = new StringBuilder();
            String[] rowData = resultArray.getRow(row);
            for (int col = 0; col < rowData.length; col++) {
                String data = rowData[col];
                if (data != null) {
                    // Null cells print as empty, and cells containing a space or comma are quoted.
                    // The separator is always a comma, whatever delimiter was chosen.
                    if (data.contains(" ") || data.contains(",")) {
                        data = "\"" + data + "\"";
                    }
                } else {
                    data = EMPTY_STRING;
                }
                buffer.append(data);

                if (col < rowData.length - 1) {
                    buffer.append(",");
                }
            }
            buffer.append(CARRIAGE_RETURN_NEW_LINE);
            results.add(buffer.toString());
        }

        return results;
    }

    /**
     * Builds a SymbologyInfo for one row according to the model type, or returns null when the row
     * has no symbol. The first matching instanceof branch wins, so a model of several listed types
     * uses the earliest one.
     */
    private static SymbologyInfo getSymbolInfo(TableModel model, int row) {
        SymbologyInfo symInfo = null;
        if (model instanceof QuoteTableModel) {
            QuoteTableModel qModel = (QuoteTableModel) model;
            SymbolData symData = qModel.getSymbolAt(row);
            if (symData != null) {
                String securityName = symData.getSecurityID();
                symInfo = new SymbologyInfo(securityName);

                if (symData.isOption()) {
                    symInfo.setSymbolType("O");
                }
            }
        } else if (model instanceof OELogTableModel) {
            OELogTableModel oModel = (OELogTableModel) model;
            MessageTableRowAdaptor rowAdaptor = oModel.getRow(row);
            // Order-log rows take the exchange from field 29 and the symbol from field 19; the
            // long exchange value is cast to int.
            OEFieldLong exchangeField = rowAdaptor.getLong(29);
            OEFieldString symbolField = (OEFieldString) rowAdaptor.findField(19);
            String securityName = symbolField.toString();
            long exchange = exchangeField.getLongInteger();

            symInfo = new SymbologyInfo(securityName);
            symInfo.setExchangeCode(((int) exchange));

            if (rowAdaptor.getOrderMessage().isOption()) {
                symInfo.setSymbolType("O");
            }
        } else if (model instanceof DefaultEventTableModel) {
            DefaultEventTableModel<?> projectedModel = (DefaultEventTableModel<?>) model;
            Object obj = projectedModel.getElementAt(row);
            if (obj instanceof AbstractTreeTableNode) {
                AbstractTreeTableNode node = (AbstractTreeTableNode) obj;
                Optional<SymbolData> symData = node.firstSymbolData();
                if (symData.isPresent()) {
                    SymbolData symbolData = symData.get();
                    int exchange = symbolData.getExchangeInt();
                    String security = symbolData.getSecurityID();
                    symInfo = new SymbologyInfo(security);
                    // The exchange code is set only when positive. Otherwise the SymbologyInfo
                    // keeps its default, which getOCCTable may then parse as 0 or fail to parse,
                    // either of which queues a lookup.
                    if (exchange > 0) {
                        symInfo.setExchangeCode(exchange);
                    }
                    if (symbolData.isOption()) {
                        symInfo.setSymbolType("O");
                    }
                }
            }
        } else if (model instanceof DefaultTableModel) {
            DefaultTableModel pfModel = (DefaultTableModel) model;
            pfModel.getValueAt(row, 0);
            SymbolCalculatorValue symCalcValue;
            ColumnValue colValue;
            for (int col = 0; col < pfModel.getColumnCount(); col++) {
                // Every cell scanned here is cast to ColumnValue, so any other cell type throws
                // ClassCastException. The first cell whose calculator value is a
                // SymbolCalculatorValue supplies the name.
                colValue = (ColumnValue) pfModel.getValueAt(row, col);
                if (colValue != null && colValue.getCalculatorValue() instanceof SymbolCalculatorValue) {
                    symCalcValue = (SymbolCalculatorValue) colValue.getCalculatorValue();
                    symInfo = new SymbologyInfo(symCalcValue.toString());
                    break;
                }
            }
        } else if (model instanceof AlertBasicTableModel) {
            AlertBasicTableModel aModel = (AlertBasicTableModel) model;
            AlertBasicDataItem alertData = aModel.getAlertAt(row);
            Alert alertCustomData = alertData.getAlert(0);
            SymbolData symData = alertCustomData.getSymbolData();
            // Basic alerts yield symbol info only when their first alert's symbol is subscribed.
            if (symData != null && symData.isSubscribed()) {
                int exchange = symData.getExchangeInt();
                String security = symData.getSecurityID();
                symInfo = new SymbologyInfo(security);
                if (exchange > 0) {
                    symInfo.setExchangeCode(exchange);
                }
                if (symData.isOption()) {
                    symInfo.setSymbolType("O");
                }
            }
        } else if (model instanceof OrderAlertTableModel) {
            OrderAlertTableModel aModel = (OrderAlertTableModel) model;
            Alert alertData = aModel.getAlertAt(row);
            SymbolData symData = alertData.getSymbolData();
            if (symData != null) {
                int exchange = symData.getExchangeInt();
                String security = symData.getSecurityID();
                symInfo = new SymbologyInfo(security);
                if (exchange > 0) {
                    symInfo.setExchangeCode(exchange);
                }
                if (symData.isOption()) {
                    symInfo.setSymbolType("O");
                }
            }
        } else if (model instanceof LogTableModel) {
            LogTableModel lModel = (LogTableModel) model;
            lModel.getLogItemAt(row, 0);
            LogItem data = (LogItem) lModel.getLogItemAt(row, 0);
            // The name is the toString of the row's column-0 log item.
            symInfo = new SymbologyInfo(data.toString());
        } else if (model instanceof AlertLogTableModel) {
            AlertLogTableModel lModel = (AlertLogTableModel) model;
            AlertLogTableModel.AlertLogRow data = lModel.getLogRowAt(row);
            symInfo = data.getSymbolData().getSymbologyInfo();
        }
        return symInfo;
    }

    /**
     * Carries one target cell and a fallback string. When the lookup answers, it writes into the
     * shared array and counts down the latch, and that latch must be set before the lookup is
     * started.
     */
    private static class SymbolResolveListener implements NSymbolResolveListener {
        Synchronized2DStringArray result;
        int row;
        int col;
        /**
         * The original symbology symbol string, written when resolution fails or the result is not
         * an option.
         */
        String defaultString;
        SymbologyInfo inSymInfo;
        CountDownLatch latch;

        public SymbolResolveListener(Synchronized2DStringArray result, int row, int col, String defaultString, SymbologyInfo inSymInfo) {
            this.result = result;
            this.row = row;
            this.col = col;
            this.defaultString = defaultString;
            this.inSymInfo = inSymInfo;
        }

        public SymbologyInfo getInSymbologyInfo() {
            return this.inSymInfo;
        }

        public void setLatch(final CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
            ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] (TableExport::symbolResolved) Changes Made to Options, Legacy and New");
            if (error == 0) {
                if (tSymInfo != null) {
                    if (tSymInfo.isOption()) {
                        final String symbol = symbologyInfo.getSymbologySymbolString();
                        String occSymbol = convertOPRAToOCCFormat(symbol);
                        result.put(row, col, occSymbol);
                    } else {
                        result.put(row, col, defaultString);
                    }
                } else {
                    if (symbologyInfo != null) {
                        String exchangeStr = symbologyInfo.getExchangeCode();
                        try {
                            // The parsed number is discarded; the parse only decides whether the
                            // write below is reached.
                            NumberFormat.getInstance().parse(exchangeStr).intValue();
                            if (symbologyInfo.isOption()) {
                                final String symbol = symbologyInfo.getSymbologySymbolString();
                                String occSymbol = convertOPRAToOCCFormat(symbol);
                                result.put(row, col, occSymbol);
                            } else {
                                result.put(row, col, defaultString);
                            }
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                }
            } else {
                result.put(row, col, defaultString);
            }
            // Counts down on every path that finishes without an unchecked exception, so the
            // waiting export can continue before its 30-second limit.
            latch.countDown();
        }
    }

    /**
     * Shares one lock between resolver callbacks that write cells and the export thread that reads
     * rows.
     */
    static class Synchronized2DStringArray {
        String[][] array;
        final Object LOCK = new Object();

        public Synchronized2DStringArray(int rows, int cols) {
            synchronized (LOCK) {
                array = new String[rows][cols];
            }
        }

        public void put(int row, int col, String value) {
            synchronized (LOCK) {
                array[row][col] = value;
            }
        }

        /**
         * Returns the backing row array itself, not a copy, or null for a row past the end. A
         * negative row throws.
         */
        public String[] getRow(int row) {
            synchronized (LOCK) {
                if (row < array.length) {
                    return array[row];
                } else {
                    return null;
                }
            }
        }

        public int length() {
            final int length;
            synchronized (LOCK) {
                length = array.length;
            }
            return length;
        }

        public String[][] getArray() {
            synchronized (LOCK) {
                return array;
            }
        }
    }

    private static String convertOPRAToOCCFormat(String securityName) {
        return OCReader.convertOPRAToOCCFormat(securityName);
    }

    /**
     * Builds one line per quote table row holding the export symbol followed by
     * the delimiter
     * 
     * @param delim
     *            the delimiter appended after each symbol
     * @param model
     *            the table model we are exporting from
     * @return List - A string list result, or null if the model is not a
     *         QuoteTableModel or an error occurred
     */
    private List<String> getSymbolList(String delim, TableModel model) {
        // Produces one entry per model row holding the export display symbol followed by the
        // delimiter, or an empty string for rows with no symbol. Entries carry no line break, so
        // symbols "AAA" and "BBB" with "," give "AAA,BBB,". Returns null for other model types or
        // on any exception.
        List<String> results = Collections.synchronizedList(new ArrayList<String>());

        if (model instanceof QuoteTableModel) {
            QuoteTableModel qtm = (QuoteTableModel) model;
            StringBuffer temp = new StringBuffer(EMPTY_STRING);
            try {
                for (int row = 0; row < qtm.getRowCount(); row++) {
                    temp.replace(0, temp.length(), EMPTY_STRING);
                    SymbolData symData = qtm.getSymbolAt(row);
                    if (symData != null) {
                        temp.append(symData.getExportDisplaySymbolString()).append(delim);
                    }
                    results.add(temp.toString());
                }
            } catch (Exception ex) {
                StringOut.println("Error exporting data");
                results = null;
            }
        } else {
            StringOut.println("Table model not compatible with " + QuoteTableModel.class.getSimpleName());
            results = null;
        }
        return results;
    }

    /**
     * This is a helper method to generate the DDE data from the constructors
     * 
     * @param myModel
     *            the table model we are exporting from
     * @param delimiter
     *            the character separating fields
     * @return List - A string list result, or null if the model is not a
     *         QuoteTableModel or an error occurred
     */
    private static List<String> getDDEFormattedData(TableModel myModel, String delimiter) {

        // We only deal with QuoteTableModel DDE model here
        if (myModel instanceof QuoteTableModel) {
            // Header names are each followed by the delimiter, including the last. Rows with no
            // symbol are skipped entirely.
            QuoteTableModel qtm = (QuoteTableModel) myModel;
            StringBuffer temp = new StringBuffer(EMPTY_STRING);
            List<String> results = Collections.synchronizedList(new ArrayList<String>());
            try {
                // Print out the header row with the column names
                for (int i = 0; i < qtm.getColumnCount(); i++) {
                    temp.append(qtm.getColumnName(i)).append(delimiter);
                }
                temp.append(CARRIAGE_RETURN_NEW_LINE);
                results.add(temp.toString());

                SymbolData symData;
                String delimWithSymbol;
                for (int row = 0; row < qtm.getRowCount(); row++) {
                    temp.replace(0, temp.length(), EMPTY_STRING);
                    symData = qtm.getSymbolAt(row);

                    if (symData != null) {
                        BloomberExportPrintHelper.isBloombergSymbol(symData);
                        delimWithSymbol = symData.getExportDisplaySymbolString();
                        if (symData.isOption()) {
                            // Options carry a ",O" suffix inside the formula item.
                            delimWithSymbol = delimWithSymbol + ",O";
                        }
                        // Escape the dots of the symbol for the DDE formula
                        delimWithSymbol = delimWithSymbol.replaceAll("[.]", "/.");
                        for (int col = 0; col < qtm.getColumnCount(); col++) {
                            int columnID = qtm.getColumnID(col);
                            FieldID fid = FieldIDList.get(columnID);

                            if (fid != null) {

                                // Each known field becomes a quoted formula of the form
                                // ="SERVER|QUOTE!'SYMBOL.FIELD'", with the field title in upper
                                // case.
                                temp.append("\"=").append(DDE_SERVER_NAME).append("|").append(DDE_QUOTE_STR).append("!'").append(delimWithSymbol);

                                temp.append(".").append(fid.getTitle().toUpperCase()).append("'\"").append(delimiter);
                            } else {
                                temp.append("NO VALUE");
                            }

                        }
                        temp.append(CARRIAGE_RETURN_NEW_LINE);
                        results.add(temp.toString());
                    }
                }
                return results;
            } catch (Exception ex) {
                StringOut.println("Error exporting data");
                return null;
            }
        }
        StringOut.println("Table not compatible with DDE");
        return null;
    }

    /**
     * This is a helper method to generate the RTD data from the constructors
     * 
     * @param tableModel
     *            the table model we are exporting from
     * @return List - A string list result, or null if the model is not a
     *         QuoteTableModel
     */
    private static List<String> getRTDFormattedData(TableModel tableModel) {
        // We only deal with QuoteTableModel RTD model here
        if (tableModel instanceof QuoteTableModel) {
            // Output is tab-separated. The first column holds the symbol text, and each later
            // column holds an RTD formula that finds its symbol and field through OFFSET relative
            // to its own cell. Returns null for models that are not QuoteTableModel.
            String defaultSymbology = UserData.getMasterUser().getSavedDefaultSymbology();
            QuoteTableModel qtm = (QuoteTableModel) tableModel;
            StringBuffer temp = new StringBuffer();
            Vector<String> results = new Vector<String>();

            // Print out the header row with the column names
            for (int i = 0; i < qtm.getColumnCount(); i++) {
                temp.append(qtm.getColumnName(i)).append(TAB);
            }
            temp.append(CARRIAGE_RETURN_NEW_LINE);
            results.addElement(temp.toString());

            // Generate the RentazoRTD function
            String rtdString = null;
            SymbolData symData;
            // rowOffset tracks the spreadsheet row each emitted line will land on. It starts at 2
            // because the header fills row 1, and rises once per emitted line, including title and
            // notice lines.
            int rowOffset = 2; // row 1 is headers
            for (int row = 0; row < qtm.getRowCount(); row++) {
                temp.replace(0, temp.length(), EMPTY_STRING);
                symData = qtm.getSymbolAt(row);

                if (symData != null) {

                    boolean isBloomberg = BloomberExportPrintHelper.isBloombergSymbol(symData);
                    if (isBloomberg) {
                        rtdString = "Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.";
                        temp.append(rtdString);
                    } else {
                        String symbolString = symData.getExportDisplaySymbolString();
                        String exch = "";
                        // For default symbologies "T", "I" and "P", the exchange name is appended
                        // after "~" when ExchangeCode knows the exchange number.
                        if (defaultSymbology.equals("T") || defaultSymbology.equals("I") || defaultSymbology.equals("P")) {
                            ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symData.getExchangeInt());
                            if (exchangeCode != null) {
                                exch = "~" + exchangeCode.getExchangeName();
                            }
                        }
                        if (!symData.isOption()) {
                            temp.append(symbolString + exch + TAB);
                        } else {
                            temp.append(symbolString + ",O" + exch + TAB);
                        }

                        for (int col = 1; col < qtm.getColumnCount(); col++) {
                            // For col 1 and rowOffset 2, the formula pasted into B2 gives ROW()-2
                            // = 0 and COLUMN()-2 = 0. OFFSET($A2,0,0) is then the symbol in A2,
                            // and OFFSET(B$1,0,0) is the header B1 naming the field.
                            temp.append("=RTD(\"RentazoRTD\",,\"QUOTE\",OFFSET($A").append(rowOffset).append(",ROW()-").append(rowOffset).append(",COLUMN()-").append(col + 1)
                                    .append("),OFFSET(").append(getExcelColumnString(col)).append("$1,ROW()-").append(rowOffset).append(",COLUMN()-").append(col + 1)
                                    .append("))").append(TAB);
                        }
                    }
                    temp.append(CARRIAGE_RETURN_NEW_LINE);
                    results.addElement(temp.toString());
                    rowOffset++;
                } else {
                    // Not a symbol
                    Object titleRow = qtm.getValueAt(row, 0);
                    // A row with no symbol but a column-0 value is a title line: colons are
                    // removed and it is written alone. Rows with neither are dropped and do not
                    // advance rowOffset.
                    if (titleRow != null) {
                        temp.append(titleRow.toString().replaceAll(":", ""));
                        temp.append(CARRIAGE_RETURN_NEW_LINE);
                        results.addElement(temp.toString());
                        rowOffset++;
                    }
                }
            }
            return results;
        }
        StringOut.println("Table not compatible with RTD");
        return null;
    }

    private static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Helper function to return the column letters as used by Excel
     * 
     * @return string A,B,...,AA,AB,AC, ...
     */
    private static String getExcelColumnString(int index) {
        // Maps a zero-based index to spreadsheet column letters: 0 gives "A", 25 gives "Z", 26
        // gives "AA" and 701 gives "ZZ". Only two letters are supported, so 702 and above throw
        // StringIndexOutOfBoundsException.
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
     * Writes the table described by the export info to the given file in the
     * format chosen by the filter
     */
    private void fileAction(File file, FileFilter filter, ExportInfo exportInfo, boolean isFirstTable, boolean isLastTable) {
        // Writes one table. A null file or filter only logs a message and writes nothing. An
        // IOException is logged with the file path and not rethrown, so callers never see a
        // failure.
        String viewName = exportInfo.viewName;
        String delim;
        StringBuffer temp;
        // holds the file path for the log messages
        temp = new StringBuffer(EMPTY_STRING);

        List<String> data;
        boolean doOCCFormatting;

        if (file == null || filter == null) {
            if (file == null) {
                StringOut.println("[TABLE EXPORT] File name is null");
            }

            if (filter == null) {
                StringOut.println("[TABLE EXPORT] Filter is null");
            }
        } else {
            try {
                // The path is captured first so the error message can name it; getCanonicalPath
                // can itself throw IOException.
                temp.append(file.getCanonicalPath());

                // open the file we will write to
                if (isFirstTable) {
                    // A new FileWriter truncates any existing file. Later tables reuse the open
                    // writer and append after the earlier tables.
                    out = new FileWriter(file);
                }

                // Check to see if it is a custom delimiter filter
                if (filter instanceof CustomDelimiterFilter) {
                    CustomDelimiterFilter cdf = (CustomDelimiterFilter) filter;
                    delim = cdf.getDelimiter();
                    // The delimiter and OCC flag are stored in exportInfo because getDelimitedData
                    // reads them from there.
                    exportInfo.delim = delim;
                    doOCCFormatting = cdf.isOCCFormat();
                    exportInfo.doOCCFormatting = doOCCFormatting;

                    // check if we should just output the symbol list
                    if (cdf.doSymbolList()) {
                        // The symbol-list option takes precedence over every other format choice
                        // for a custom filter.
                        data = getSymbolList(delim, exportInfo.tableModel);
                        for (String symbolString : data) {
                            out.write(symbolString);
                        }
                    } else if (cdf.getID() == 9) {
                        // Excel workbook export
                        if (isLastTable) {
                            out.close();
                        }
                        // The workbook is built from scratch for each call and written whole to
                        // the byte stream, separately from the text writer.
                        HSSFWorkbook wb = getExcelSheet(exportInfo.tableModel, exportInfo.table);

                        if (wb != null) {
                            if (isFirstTable) {
                                outfile = new FileOutputStream(file);
                            }
                            wb.write(outfile);

                            if (isLastTable) {
                                outfile.close();
                            }
                        }
                    } else {
                        data = getDelimitedData(exportInfo, isFirstTable);

                        if (viewName != null) {
                            StringOut.println("[TABLE EXPORT] Exported File: " + temp);
                            // data.get(0) is the first line produced: the header, or for an
                            // appended or titled table a line that begins with the separator or
                            // title.
                            StringOut.println("[TABLE EXPORT] Exported '" + viewName + "' Fields: " + data.get(0));
                        }

                        for (String entry : data) {
                            // Only this custom-delimiter path replaces every literal "{0}" in the
                            // output with the global currency string; the plain filter path writes
                            // lines unchanged.
                            entry = entry.replace("{0}", Currencies.getGlobalCurrencyDisplayString());
                            out.write(entry);
                        }
                    }

                    // flush the file and close it up
                    out.flush();
                    if (isLastTable) {
                        out.close();
                    }
                } else {
                    // Filters that are not CustomDelimiterFilter always give comma-separated
                    // output without OCC formatting.
                    delim = DEFAULT_DELIMITER;
                    exportInfo.delim = delim;
                    doOCCFormatting = false;
                    exportInfo.doOCCFormatting = doOCCFormatting;
                    data = getDelimitedData(exportInfo, isFirstTable);

                    if (viewName != null) {
                        StringOut.println("[TABLE EXPORT] Exported File: " + temp);
                        StringOut.println("[TABLE EXPORT] Exported '" + viewName + "' Fields: " + data.get(0));
                    }

                    for (String entry : data) {
                        out.write(entry);
                    }
                    out.flush();
                    if (isLastTable) {
                        out.close();
                    }
                }
            } catch (IOException io) {
                // Output an error message to the debug window.
                StringBuilder errorMsg = new StringBuilder("");
                errorMsg.append("Cannot access file ").append(temp.toString()).append(". Is another program using it?");
                StringOut.println(errorMsg.toString());

            }
        }
    }

    /**
     * Joins tables side by side into a new JTable backed by a DefaultTableModel, or returns null
     * when their row counts differ. Names and values are read in each table's view order, so
     * tables of 3 and 2 columns give 5 columns, with the second table's first column at index 3.
     */
    public static JTable mergeTables(JTable... tables) {
        int rowCount = -1;
        int columnCount = 0;

        for (JTable t : tables) {
            // The first table sets the expected row count, and each table is checked against it
            // while the total column count is summed.
            if (rowCount == -1) {
                rowCount = t.getRowCount();
            }
            columnCount += t.getColumnCount();

            if (t.getRowCount() != rowCount) {
                return null;
            }
        }

        int currentColumn = 0;
        // JTable(rows, cols) creates a DefaultTableModel, which is what makes the cast further
        // down valid.
        JTable mergedTable = new JTable(rowCount, columnCount);
        TableModel tModel;

        TableColumnModel cModel;
        TableColumn tc;
        Object[] colIds = new Object[columnCount];
        String colName;
        for (JTable t : tables) {
            tModel = t.getModel();
            cModel = t.getColumnModel();

            for (int i = 0; i < t.getColumnCount(); i++) {
                tc = cModel.getColumn(i);

                // The column model gives each view column's model index, so each name matches the
                // column's on-screen position.
                colName = tModel.getColumnName(tc.getModelIndex());
                colIds[currentColumn + i] = colName;
            }

            currentColumn += t.getColumnCount();
        }

        DefaultTableModel model = (DefaultTableModel) mergedTable.getModel();
        model.setColumnIdentifiers(colIds);

        currentColumn = 0;
        for (JTable t : tables) {
            for (int y = 0; y < rowCount; ++y) {
                for (int x = 0; x < t.getColumnCount(); ++x) {
                    // JTable.getValueAt takes view coordinates, so values line up with the names
                    // collected above.
                    Object obj = t.getValueAt(y, x);
                    mergedTable.setValueAt(obj, y, currentColumn + x);
                }
            }

            currentColumn += t.getColumnCount();
        }

        return mergedTable;
    }

    /**
     * Carries one table's export settings into fileAction and getDelimitedData. Constructors fill
     * the model, table, totals, title and view name; fileAction fills delim and doOCCFormatting
     * before building data.
     */
    private static class ExportInfo {
        String delim = null;
        boolean doOCCFormatting = false;
        TableModel tableModel = null;
        JTable table = null;
        TableModel totalsTableModel = null;
        JTable totalsTable = null;
        String tableTitle = null;
        String viewName = null;
    }

}
