/*
 * Turns Swing tables, grid panels, charts, diagrams and text into in-memory PDF documents with
 * iText, then opens them in an ICEpdf preview window or sends them to the default printer. Each
 * public print method builds, or delegates to one that builds, its own Document and
 * ByteArrayOutputStream, adds content, closes the document and hands the bytes to print, which
 * picks the preview or the direct path. Table cells go through getTableValue, which turns them
 * into text. The paged variants split wide tables into column sets that fit the page width, and
 * long tables into fixed-height row blocks, one per page. Rows whose symbol the export helper
 * flags get "N/A" in flagged fields and an export disclaimer paragraph.
 */
package com.rentazo.fa.printing;

import com.google.common.collect.Iterables;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.NBloombergConnection;
import com.rentazo.fa.data.oe.OESummaryViewItem;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.algoGenetics.AGView;
import com.rentazo.fa.view.algoGenetics.actions.AGPrintAction;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.gridtable.NGridTableBody;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.oe.OESummaryNGridTable;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.cell.FlagQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.renderer.TMButtonCellRenderer;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.ts.TSViewTableModel;
import com.rentazo.fa.view.util.HTMLGenerator;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.PrintHelper;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.PropertiesManager;
import org.jgraph.JGraph;

import sun.print.ServiceDialog;

public class PDFPrint extends JFrame {

    /**
     * Page orientation for the table printers: PORTRAIT uses US Letter as is (612 x 792 points),
     * LANDSCAPE uses it rotated (792 x 612).
     */
    public enum ORIENTATION {
        PORTRAIT, LANDSCAPE
    }

    /**
     * Fonts shared by every call. The 7-point Courier pair is for table headers (bold) and body
     * cells (normal); the 10-point pair is for "NO DATA" notices, disclaimers and grid panel
     * cells.
     */
    private static final Font POINT_7_COURIER_BOLD_FONT = FontFactory.getFont("Courier", 7, Font.BOLD);
    private static final Font POINT_7_COURIER_NORMAL_FONT = FontFactory.getFont("Courier", 7, Font.NORMAL);
    private static final Font POINT_10_COURIER_NORMAL = FontFactory.getFont("Courier", 10, Font.NORMAL);
    private static final Font POINT_10_COURIER_BOLD = FontFactory.getFont("Courier", 10, Font.BOLD);
    public static final int QUARTER_INCH = 18; // points in 1/4"
    public static final int HALF_INCH = 36; // points in 1/2"
    public static final int INCH = 72; // points in 1"
    /**
     * All four margin constants resolve to HALF_INCH, 36 points, which is the same value passed to
     * every Document constructor here.
     */
    public static final int TOP_MARGIN = HALF_INCH;
    public static final int BOTTOM_MARGIN = HALF_INCH;
    public static final int LEFT_MARGIN = HALF_INCH;
    public static final int RIGHT_MARGIN = HALF_INCH;

    /**
     * Lazily created shared instance. It is only reached through the synchronized instance(), so
     * concurrent first calls still build exactly one.
     */
    private static PDFPrint instance;

    public static synchronized PDFPrint instance() {
        if (instance == null) {
            instance = new PDFPrint();
        }
        return instance;
    }

    /**
     * Routes finished PDF bytes: true opens the preview frame, false prints straight to the
     * default printer. Both targets do nothing when the stream is null.
     */
    private void print(final ByteArrayOutputStream os, final boolean showPreview) {
        if (showPreview == true) {
            printWithPreview(os);
        } else {
            printWithoutPreview(os);
        }
    }

    /**
     * Loads the PDF bytes into an ICEpdf Document and attaches it to a view controller, so that
     * PrintHelper has a view container and page tree to print from. It prints with empty attribute
     * sets. Any exception is only logged through StringOut. With no default printer, an error
     * dialog is shown over the main window instead.
     */
    private void printWithoutPreview(final ByteArrayOutputStream os) {

        if (os != null) {

            // lookupDefaultPrintService returns null when the platform has no default printer;
            // that is the case the else branch reports to the user.
            final PrintService defaultPS = PrintServiceLookup.lookupDefaultPrintService();

            if (defaultPS != null) {

                final byte[] bytes = os.toByteArray();
                StringOut.println("Sending " + bytes.length + " to the printer");

                try {
                    final Document doc = new Document();
                    doc.setByteArray(bytes, 0, bytes.length, "");

                    final SwingController controller = new SwingController();
                    DocumentViewController viewController = null;

                    // The view controller only serves to supply getViewContainer() to PrintHelper
                    // below; it is never added to a visible window here.
                    viewController = new DocumentViewControllerImpl(controller);
                    viewController.setDocument(doc);

                    final HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                    final HashDocAttributeSet docAttributes = new HashDocAttributeSet();
                    // The 0f argument is passed as the page rotation. The two attribute sets are
                    // freshly created and empty, so no copies, media or orientation are requested.
                    final PrintHelper helper = new PrintHelper(viewController.getViewContainer(), doc.getPageTree(), 0f,
                            docAttributes, attributes);

                    helper.print();
                    // Runs only after print returns normally; if print throws, control jumps to
                    // the catch block.
                    doc.dispose();
                } catch (final Exception e) {
                    StringOut.printException(e);
                }
            } else {
                JOptionPane.showMessageDialog(AllApplet.getMainWindowJFrame(),
                        ("<html>Cannot print because there is no default printer<br>selected. Please select a printer.</html>"), "Print Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Opens a new frame holding ICEpdf's viewer panel for the PDF bytes. The property overrides
     * turn off local persistence and hide the annotation, forms, utility-pane and search toolbar
     * entries. Because the frame uses DISPOSE_ON_CLOSE and is created per call, each preview is
     * independent and is released when closed.
     */
    private void printWithPreview(final ByteArrayOutputStream os) {

        if (os != null) {

            final JFrame frame = new JFrame();
            frame.setTitle("Print Preview");
            frame.setIconImages(ImageUtil.getProgramIcons());
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            final SwingController controller = new SwingController();
            final Properties myProps = new Properties();
            myProps.setProperty("application.persist.local", Boolean.FALSE.toString());
            myProps.setProperty("application.toolbar.show.annotation", Boolean.FALSE.toString());
            myProps.setProperty("application.toolbar.show.forms", Boolean.FALSE.toString());
            myProps.setProperty("application.toolbar.show.utility.upane", Boolean.FALSE.toString());
            myProps.setProperty("application.toolbar.show.utility.search", Boolean.FALSE.toString());

            // PropertiesManager combines the JVM system properties, the overrides above and
            // ICEpdf's message bundle, which supplies the viewer's labels.
            final PropertiesManager props = new PropertiesManager(System.getProperties(), myProps,
                    ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));

            controller.setViewerFrame(frame);
            final SwingViewBuilder factory = new SwingViewBuilder(controller, props);
            frame.add(factory.buildViewerPanel(), BorderLayout.CENTER);
            // toByteArray returns a new copy of the buffer on each call; the second copy only
            // supplies the length, which equals the first array's length.
            controller.openDocument(os.toByteArray(), 0, os.toByteArray().length, "", "");

            // pack sizes the frame to the viewer panel's preferred size before it is centred over
            // the main window.
            frame.pack();
            frame.setLocationRelativeTo(AllApplet.getMainWindowJFrame());
            frame.setVisible(true);
        }
    }

    /**
     * When fired, hands off to updatePrintDialogUI, which waits for the platform print dialog to
     * appear so that it can be restyled.
     */
    class PrintButtonActionListener implements ActionListener {

        public void actionPerformed(final ActionEvent e) {

            updatePrintDialogUI();
        }

    }

    /**
     * Polls the focus manager every 10 ms, up to 1000 ticks, for a new focus cycle root that is a
     * ServiceDialog, which is the print dialog opened after this call. When found, it applies the
     * program icons and dialog font and repacks. Polling is used because the dialog is created and
     * shown by the print API, so no reference to it is handed back. A Swing Timer fires on the
     * event dispatch thread, so the dialog is touched on the right thread.
     */
    private void updatePrintDialogUI() {

        final int delay = 10;
        final int maxAttempts = 1000;
        // The root focused at the start of the call is the reference point; while the current root
        // still equals it, the dialog is taken as not yet open.
        final Container callerRoot = FocusManager.getCurrentManager().getCurrentFocusCycleRoot();
        final Timer timer = new Timer(delay, null);

        timer.addActionListener(new ActionListener() {
            private int attempts = 0;

            public void actionPerformed(final ActionEvent e) {

                final Container currentRoot = FocusManager.getCurrentManager().getCurrentFocusCycleRoot();
                // Writes the current root to standard output on every tick, so a full wait can
                // produce up to 1000 lines.
                System.out.println(currentRoot);

                if ((callerRoot != currentRoot) && (currentRoot instanceof ServiceDialog)) { //This is the print dialog
                    timer.stop();
                    final JDialog serviceDialog = (JDialog) currentRoot;

                    serviceDialog.setIconImages(ImageUtil.getProgramIcons());

                    View.changeFontStatic(serviceDialog, ViewDefaults.dialogFont);
                    // Repacking after the font change lets the dialog resize to fit the restyled
                    // components.
                    serviceDialog.pack();

                } else if (attempts >= maxAttempts) { //give up waiting for the print dialog
                    timer.stop();
                }
                // Counts ticks. With a 10 ms delay, the limit of 1000 bounds the wait to about ten
                // seconds of timer firings, after which the timer stops even if no dialog
                // appeared.
                attempts++;
            }
        });
        timer.start();
    }

    /**
     * Returns the number of rows of the specified table model to print.
     */
    public static final int findLastMeaningfulRow(final TableModel model) {

        // A null table makes the count come from the model alone.
        return findLastMeaningfulRow(null, model);
    }

    /**
     * Starts from the view's row count when a table is given, since JTable counts rows after any
     * sorter or filter; otherwise it uses the model's count. For a QuoteTableModel the result
     * becomes one past the last row whose column 0 is non-null, dropping trailing empty rows.
     * Example: 10 rows with column 0 filled at rows 0, 1 and 3 gives 4, and the blank row 2 stays
     * included.
     */
    public static final int findLastMeaningfulRow(final JTable table, final TableModel model) {

        int lastRow = 0;

        if (table != null) {
            lastRow = table.getRowCount();
        } else {
            lastRow = model.getRowCount();
        }

        if (model instanceof QuoteTableModel) {
            // Resetting to the full model count covers the case where no row has a column-0 value;
            // the loop then never lowers it, so all rows are kept.
            lastRow = model.getRowCount();

            final int rows = model.getRowCount();

            int row = 0;
            for (; row < rows; row++) {
                final Object rowValue = model.getValueAt(row, 0);

                if (rowValue != null) {
                    lastRow = row + 1;
                }
            }
        }
        return lastRow;
    }

    /**
     * Turns one cell into what is printed: the value's text, a blank for button renderers and
     * renderers marked PrintExcluded, or "N/A" when the row's symbol is flagged and the value is a
     * flagged field. The first condition holds for any non-null JTable, TMTable included, so those
     * cells take the first branch and yield Strings.
     */
    private Object getTableValue(final JTable inTable, final int row, final int col, final boolean isBBGSymbol) {
        Object value = "";

        if ((inTable instanceof TMTable) || (inTable instanceof JTable)) {
            final Object val = inTable.getValueAt(row, col);
            if (val != null) {
                value = val.toString();

                final TableCellRenderer renderer = inTable.getCellRenderer(row, col);
                if ((renderer instanceof TMButtonCellRenderer) || (renderer instanceof PrintExcluded)) {
                    value = "";
                } else if (isBBGSymbol && BloomberExportPrintHelper.isBloombergField(val)) {
                    value = "N/A";
                }
            }

        } else {
            final TableCellRenderer renderer = inTable.getCellRenderer(row, col);
            final Object tableValue = inTable.getValueAt(row, col);

            if (tableValue instanceof ColumnValue) {
                value = tableValue.toString();
            } else if (tableValue instanceof CountryFlagAD) {
                final CountryFlagAD flagAD = (CountryFlagAD) tableValue;
                value = flagAD.getFlagImage();
            } else {
                final Component comp = renderer.getTableCellRendererComponent(inTable, tableValue, false, false, row, col);
                value = comp.toString();
            }
        }

        // Null or empty results become one space, so callers can call toString on the result
        // without checks and no PDF cell gets an empty phrase. Example: a null cell value stays
        // "", then becomes " ".
        if ((value == null) || ((value instanceof String) && value.toString().isEmpty())) {
            value = " ";
        }

        return value;
    }

    /**
     * Builds a full-width PDF table: a gray header row of bold column names, then data rows
     * alternating light gray and white. With a view table, cells go through getTableValue and a
     * disclaimer cell is appended if any row is flagged. With only a model, raw values are printed
     * and nulls become a space. A view table with no rows gets a single "NO DATA" cell. Widths are
     * copied from the view's header when a table is given.
     */
    private PdfPTable getPDFPTable(final JTable inTable, final TableModel model) {

        int row = 0;
        int col = 0;
        final int cols = model.getColumnCount();
        final PdfPTable pdfTable = new PdfPTable(cols);
        // setHeaderRows(1) makes iText repeat the first row at the top of every page the table
        // flows onto.
        pdfTable.setHeaderRows(1);
        pdfTable.setWidthPercentage(100f);

        Color color = Color.WHITE;
        boolean hasBloombergData = false;

        for (col = 0; col < cols; col++) {
            final String columnName = model.getColumnName(col);
            pdfTable.addCell(getNoBorderTableCell(columnName, Color.GRAY, POINT_7_COURIER_BOLD_FONT));
        }

        // The row count comes from findLastMeaningfulRow, so trailing empty quote rows are not
        // printed.
        final int maxRow = findLastMeaningfulRow(inTable, model);
        if ((inTable != null) && (inTable.getRowCount() > 0)) {

            for (row = 0; row < maxRow; row++) {
                // Even rows (0, 2, 4, …) are shaded, so the first data row is light gray.
                color = (row % 2) == 0 ? Color.LIGHT_GRAY : Color.WHITE;
                final boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(row, model);
                if (!hasBloombergData && isBBGSymbol) {
                    hasBloombergData = true;
                }
                for (col = 0; col < cols; col++) {
                    final Object value = getTableValue(inTable, row, col, isBBGSymbol);
                    pdfTable.addCell(getNoBorderTableCell(value.toString(), color, POINT_7_COURIER_NORMAL_FONT));
                }
            }
            if (hasBloombergData) {
                // The disclaimer cell takes the color of the last data row, because color still
                // holds the value set in the final loop pass.
                pdfTable.addCell(getNoBorderTableCell("Bloomberg Desktop API data may not be exported from this application. "
                        + "Please contact your Bloomberg representative with any related questions or concerns.", color, POINT_7_COURIER_BOLD_FONT));

            }
        } else if (inTable == null) {
            for (row = 0; row < maxRow; row++) {
                color = Color.WHITE;

                if ((row % 2) == 0) {
                    color = Color.LIGHT_GRAY;
                }

                for (col = 0; col < cols; col++) {
                    String valueStr = " ";
                    final Object value = model.getValueAt(row, col);

                    if (value != null) {
                        valueStr = value.toString();
                    }

                    pdfTable.addCell(getNoBorderTableCell(valueStr, color, POINT_7_COURIER_NORMAL_FONT));
                }
            }
        } else {
            // Reached only when a view table is given but has no rows.
            pdfTable.addCell(getNoBorderTableCell("NO DATA", color, POINT_7_COURIER_NORMAL_FONT));
        }
        if (inTable != null) {
            // Widths come from the Swing header, which exists only when a view table was passed.
            adjustColumnWidths(inTable, pdfTable);
        }
        return pdfTable;
    }

    /**
     * Wraps text in a borderless cell filled with the given color; a null color falls back to
     * white. The AWT color is carried over to iText through its packed ARGB int.
     */
    private PdfPCell getNoBorderTableCell(final String value, Color color, final Font font) {
        if (color == null) {
            color = Color.WHITE;
        }
        final Paragraph phrase = new Paragraph(value, font);
        final PdfPCell cell = new PdfPCell(phrase);
        cell.setBackgroundColor(new BaseColor(color.getRGB()));
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Copies a table's data into a new DefaultTableModel in on-screen column order, mapping each
     * view column to its model index, so the copy follows the user's column arrangement. Rows are
     * read by model index up to the model's row count, so any view sorting or filtering is not
     * reflected. The columns are those present in the view's column model.
     */
    public static JTable createColumnOrderTable(final JTable table) {

        final TableModel tModel = table.getModel();
        final int columnCount = table.getColumnCount();
        final int rowCount = tModel.getRowCount();

        final TableColumnModel cModel = table.getColumnModel();

        final String[] columnNames = new String[columnCount];
        final Object[][] data = new Object[rowCount][columnCount];

        for (int column = 0; column < columnCount; column++) {
            final TableColumn tableColumn = cModel.getColumn(column);
            final int modelIndex = tableColumn.getModelIndex();
            final String columnName = tModel.getColumnName(modelIndex);
            // Any name containing a {...} span gets that span replaced with the global currency
            // display string. Example: "Price {X}" with display string "EUR" becomes "Price EUR".
            if (columnName.matches(".*\\{.*\\}.*")) {
                // The pattern is greedy, so it matches from the first "{" to the last "}": "A {x}
                // B {y}" becomes "A " followed by the currency string. quoteReplacement keeps any
                // $ or \ in that string literal.
                columnNames[column] = columnName.replaceFirst("\\{.*\\}", Matcher.quoteReplacement(Currencies.getGlobalCurrencyDisplayString()));
            } else {
                columnNames[column] = columnName;
            }

            for (int row = 0; row < rowCount; row++) {
                data[row][column] = tModel.getValueAt(row, modelIndex);
            }
        }

        final DefaultTableModel tableModelCopy = new DefaultTableModel(data, columnNames);
        return new JTable(tableModelCopy);
    }

    /**
     * Places the given tables side by side in one new table. The column count is the sum of their
     * view column counts, and the row count is the largest of their row counts, where a table with
     * a selection counts only its selected rows. Example: tables of 3 columns by 10 rows and 5
     * columns by 4 rows give 8 columns by 10 rows, and the second table fills rows 0–3 only.
     */
    public static JTable mergeTables(final PrintableTable... tables) {
        int rowCount = -1;
        int columnCount = 0;

        for (final PrintableTable pTable : tables) {
            final JTable table = pTable.getTable();

            // getSelectedRows is called twice; a non-null result means only those rows are used
            // for this table.
            final int rows = pTable.getSelectedRows() != null ? pTable.getSelectedRows().length : table.getRowCount();
            rowCount = Math.max(rowCount, rows);
            columnCount = columnCount + table.getColumnCount();
        }

        int currentColumn = 0;
        // new JTable(rows, cols) is backed by a DefaultTableModel of that size, which the cast
        // below relies on.
        final JTable mergedTable = new JTable(rowCount, columnCount);

        final Object[] colIds = new Object[columnCount];
        for (final PrintableTable pTable : tables) {
            final JTable table = pTable.getTable();

            final TableModel tModel = table.getModel();
            final TableColumnModel cModel = table.getColumnModel();

            for (int col = 0; col < table.getColumnCount(); col++) {
                final TableColumn column = cModel.getColumn(col);
                final String colName = tModel.getColumnName(column.getModelIndex());
                // Headers are taken from each view column's model index, so names match the view
                // order that getValueAt uses below.
                colIds[currentColumn + col] = colName;
            }
            currentColumn += table.getColumnCount();
        }

        final DefaultTableModel model = (DefaultTableModel) mergedTable.getModel();
        // setColumnIdentifiers replaces the default spreadsheet-style names with the gathered
        // headers.
        model.setColumnIdentifiers(colIds);

        currentColumn = 0;
        for (final PrintableTable pTable : tables) {
            if (pTable.getSelectedRows() != null) {
                final int[] rows = pTable.getSelectedRows();
                int currentRow = 0;
                final JTable table = pTable.getTable();
                // Selected rows are packed from merged row 0 in selection order. Example: a
                // selection of {2, 7} fills merged rows 0 and 1.
                for (final int row : rows) {
                    for (int col = 0; col < table.getColumnCount(); col++) {
                        final Object obj = table.getValueAt(row, col);
                        if (obj != null) {
                            mergedTable.setValueAt(obj, currentRow, currentColumn + col);
                        }
                    }
                    currentRow++;
                }
            } else {
                final JTable table = pTable.getTable();
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < table.getColumnCount(); col++) {
                        // Shorter tables leave the remaining merged rows empty. Null values are
                        // skipped too, so their merged cells stay empty.
                        if (row < table.getRowCount()) {
                            final Object obj = table.getValueAt(row, col);
                            if (obj != null) {
                                mergedTable.setValueAt(obj, row, currentColumn + col);
                            }
                        }
                    }
                }
            }
            // Advances the column offset by this table's width so the next table starts to its
            // right.
            currentColumn += pTable.getTable().getColumnCount();
        }

        return mergedTable;
    }

    public void printTables(final List<JTable> tables, final String title, final ORIENTATION orientation, final boolean showPreview) {
        // Same as printTablesWithTotals with no totals map, so every table goes through
        // addPagedTable.
        printTablesWithTotals(tables, null, title, orientation, showPreview);
    }

    /**
     * Builds one PDF from several tables, dropping null and empty ones. Each table is laid out by
     * the paged writers: with its mapped totals table when totalsTables contains it, and cut at
     * findLastMeaningfulRow otherwise. If nothing remains, only a "NO DATA" paragraph is printed.
     * The 11-point rows suit the 7-point fonts. A DocumentException is only logged, and nothing is
     * printed in that case.
     */
    public void printTablesWithTotals(final List<JTable> tables, final HashMap<JTable, JTable> totalsTables, final String title,
            final ORIENTATION orientation, final boolean showPreview) {
        final float ROW_HEIGHT = 11;

        try {
            // Portrait Letter is 612 x 792 points; rotate() swaps these to 792 x 612.
            final Rectangle page = (orientation == ORIENTATION.PORTRAIT) ? PageSize.LETTER : PageSize.LETTER.rotate();

            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(page, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final PdfWriter writer = PdfWriter.getInstance(doc, stream);

            // The PdfPageEvent handler is installed before open so that it sees every page of this
            // document.
            writer.setPageEvent(new PdfPageEvent());
            doc.open();

            final List<JTable> dataTables = new ArrayList<JTable>();
            for (final JTable t : tables) {
                if ((t != null) && (t.getRowCount() > 0)) {
                    dataTables.add(t);
                }
            }

            if (dataTables.size() > 0) {
                for (final JTable tbl : dataTables) {
                    if (tbl.getRowCount() > 0) {
                        final int maxRow = findLastMeaningfulRow(tbl, tbl.getModel());

                        if ((totalsTables != null) && totalsTables.keySet().contains(tbl)) {
                            // Passing -1 means all view rows, because addPagedTableWithTotals only
                            // lowers the row count for a positive limit.
                            addPagedTableWithTotals(doc, page, writer, tbl, totalsTables.get(tbl), POINT_7_COURIER_BOLD_FONT,
                                    POINT_7_COURIER_NORMAL_FONT, ROW_HEIGHT, -1);
                        } else {
                            addPagedTable(doc, page, writer, tbl, POINT_7_COURIER_BOLD_FONT, POINT_7_COURIER_NORMAL_FONT, ROW_HEIGHT, maxRow);
                        }
                    } else {
                        final Paragraph paragraph = new Paragraph("NO DATA", POINT_10_COURIER_NORMAL);
                        doc.add(paragraph);
                    }

                    doc.newPage();
                }
            } else {
                final Paragraph paragraph = new Paragraph("NO DATA", POINT_10_COURIER_NORMAL);
                doc.add(paragraph);
            }
            doc.close();

            print(stream, showPreview);
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a bare model through getPDFPTable with no view table. The PDF table is added as
     * flowing content, so iText handles page breaks and repeats the header row. No page event
     * handler is installed on this path.
     */
    public void printTable(final TableModel model, final String title, final ORIENTATION orientation, final boolean showPreview) {

        try {
            final Rectangle page = (orientation == ORIENTATION.PORTRAIT) ? PageSize.LETTER : PageSize.LETTER.rotate();

            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(page, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PdfWriter.getInstance(doc, stream);
            doc.open();

            if (model.getRowCount() > 0) {
                final PdfPTable table = getPDFPTable(null, model);
                doc.add(table);
            } else {
                // An empty model produces only this notice; the page is otherwise blank.
                final Paragraph paragraph = new Paragraph("NO DATA", FontFactory.getFont("Courier", 10, Font.NORMAL));
                doc.add(paragraph);
            }

            doc.close();

            print(stream, showPreview);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one data table with its totals table appended. All view rows are used (maxRow -1),
     * and an empty data table prints "NO DATA" even when totals exist.
     */
    public void printTableWithTotals(final JTable dataTable, final JTable totalsTable, final String title, final ORIENTATION orientation,
            final boolean showPreview) {
        final float ROW_HEIGHT = 11;

        try {
            final Rectangle page = (orientation == ORIENTATION.PORTRAIT) ? PageSize.LETTER : PageSize.LETTER.rotate();

            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(page, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final PdfWriter writer = PdfWriter.getInstance(doc, stream);

            writer.setPageEvent(new PdfPageEvent());
            doc.open();

            if (dataTable.getRowCount() > 0) {
                addPagedTableWithTotals(doc, page, writer, dataTable, totalsTable, POINT_7_COURIER_BOLD_FONT, POINT_7_COURIER_NORMAL_FONT, ROW_HEIGHT, -1);
            } else {
                final Paragraph paragraph = new Paragraph("NO DATA", POINT_10_COURIER_NORMAL);
                doc.add(paragraph);
            }

            doc.close();

            print(stream, showPreview);
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single table in a list so it goes through the same filtering and paging as
     * printTables.
     */
    public void printTable(final JTable inTable, final String title, final ORIENTATION orientation, final boolean showPreview) {
        final List<JTable> tableList = new ArrayList<JTable>();
        tableList.add(inTable);
        printTables(tableList, title, orientation, showPreview);
    }

    /**
     * Prints each string as its own 10-point Courier paragraph on portrait Letter, with
     * PageNumberEvent attached for every page. Paragraphs flow onto new pages as needed.
     */
    public void printNews(final List<String> newsBody, final boolean showPreview) {

        try {
            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(PageSize.LETTER, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final PdfWriter writer = PdfWriter.getInstance(doc, stream);
            writer.setPageEvent(new PageNumberEvent());
            doc.open();

            for (final String news : newsBody) {
                final Paragraph paragraph = new Paragraph(news, POINT_10_COURIER_NORMAL);
                doc.add(paragraph);
            }

            doc.close();

            print(stream, showPreview);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the strategy diagram as a single image on the first page. It clears the graph
     * selection, makes the graph 20 pixels taller, paints it into an ARGB image, then draws the
     * strategy name at (31, 15) and a frame rectangle. The image is scaled to fit the printable
     * area with its aspect ratio kept, and drawn 36 points from the top-left through the page's
     * Graphics2D.
     */
    public void printAlgoGenetics(final AGView agView, final boolean showPreview) {
        final int MARGIN = 36;

        try {
            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(PageSize.LETTER, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final PdfWriter writer = PdfWriter.getInstance(doc, stream);
            doc.open();
            final PdfContentByte cb = writer.getDirectContent();
            // PdfContentByte.createGraphics returns a Graphics2D in page coordinates with the
            // origin at the top-left, so the drawImage below places the image half an inch from
            // the top and left edges.
            final Graphics2D graphics2D = cb.createGraphics(PageSize.LETTER.getWidth(), PageSize.LETTER.getHeight());

            final JGraph graph = agView.getEditor().getDiagramPanel().getGraph();
            graph.getSelectionModel().clearSelection();

            final int graphWidth = graph.getWidth();
            final int graphHeight = graph.getHeight() + 20; // to be sure to see
            // the node name on top
            // nodes

            graph.setSize(graphWidth, graphHeight);
            final BufferedImage bufferedImage = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB_PRE);
            final Graphics2D imageGraphics = bufferedImage.createGraphics();

            graph.print(imageGraphics);
            imageGraphics.setColor(Color.BLACK);

            final String strategyName = agView.getEditor().getDiagramPanel().getStrategyName();
            imageGraphics.drawString(AGPrintAction.STRATEGY_STRING + strategyName, 31, 15);

            imageGraphics.drawRect(26, 0, graphWidth - 32, graphHeight - 1);

            // Example: portrait Letter gives 540 x 720 points to fill. A graph 1080 x 600 (height
            // including the extra 20) gets scale min(0.5, 1.2) = 0.5, so it prints as 540 x 300.
            final double imageableWidth = doc.getPageSize().getWidth() - (HALF_INCH * 2);
            final double imageableHeight = doc.getPageSize().getHeight() - (INCH);
            // Taking the smaller ratio keeps the whole image on the page; for a small graph the
            // scale exceeds 1 and the image is enlarged.
            final double scale = Math.min(imageableWidth / graphWidth, imageableHeight / graphHeight);

            final BufferedImage newImage = ImageUtil.getScaledInstance(bufferedImage, (int) (graphWidth * scale), (int) (graphHeight * scale),
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);

            graphics2D.drawImage(newImage, MARGIN, MARGIN, null);
            // The Graphics2D must be disposed before doc.close so its drawing is flushed to the
            // page content.
            graphics2D.dispose();

            doc.close();

            print(stream, showPreview);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the title paragraph, then the component painted into an RGB image the size of the
     * landscape page minus one inch each way and 20 points for the title: 720 x 520. The component
     * paints at its own size, so any part of the image it does not cover keeps the
     * zero-initialized pixels, which are black.
     */
    public void printChart(final Component comp, final String title, final boolean showPreview) {
        try {
            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(PageSize.LETTER.rotate(), HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PdfWriter.getInstance(doc, stream);

            doc.open();

            final Paragraph pTitle = new Paragraph(title);
            doc.add(pTitle);

            final Rectangle size = doc.getPageSize();
            int width = (int) (size.getWidth() - (INCH));// margins
            int height = (int) (size.getHeight() - (INCH));// margins

            // The 20 points set aside here are meant for the title paragraph added above the
            // image.
            height = height - 20; // leave room for the title

            final BufferedImage bImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            final Graphics2D g2 = bImage.createGraphics();
            comp.paint(g2);

            final Image img = Image.getInstance(bImage, null);
            doc.add(img);

            doc.close();

            print(stream, showPreview);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each Swing column's pixel width into the PDF table as relative widths. iText divides
     * each by their sum, so only proportions matter: columns of 100 and 300 pixels print at 25%
     * and 75% of the table width. If the counts differ or setWidths fails, the exception is logged
     * and the widths already on the table stay in place.
     */
    private static void adjustColumnWidths(final JTableHeader header, final int columns, final PdfPTable pdfTable) {
        int width = 0, percentage = 0;

        try {
            final int cols = columns;
            final int[] columnPercentages = new int[cols];
            final int[] columnWidths = new int[cols];

            final int headerWidth = header.getColumnModel().getTotalColumnWidth();

            for (int col = 0; col < cols; col++) {
                width = header.getColumnModel().getColumn(col).getWidth();
                percentage = width / headerWidth;
                columnPercentages[col] = percentage;
                columnWidths[col] = width;
            }

            pdfTable.setWidths(columnWidths);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustColumnWidths(final JTable table, final PdfPTable pdfTable) {
        // Uses the view's column count, so the widths follow the on-screen column order.
        adjustColumnWidths(table.getTableHeader(), table.getColumnCount(), pdfTable);
    }

    /**
     * Lays out a grid panel as a four-column borderless table. Each NGridTableComponent adds a
     * bold name cell when its name is a JLabel, then a value cell: a centred flag image for a flag
     * renderer, or the quote renderer's text. The text becomes "N/A" for a flagged field once a
     * flagged symbol has been seen. Other components add nothing.
     */
    private PdfPTable getNTablePdfTable(final NGridTableBody body) {
        final int COLUMNS = 4;
        final PdfPTable table = new PdfPTable(COLUMNS);
        table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        table.setWidthPercentage(100);

        String keyString = "";
        final Component components[] = body.getComponents();
        Color color = Color.WHITE;
        final int length = components.length;
        boolean isBBGSymbol = false;
        for (int i = 0; i < length; i++) {
            // Toggling on every even index gives components 0–1 light gray, 2–3 white, 4–5 light
            // gray, and so on. When each component adds a name and a value cell, each four-cell
            // row therefore shares one color.
            if ((i % 2) == 0) {
                color = (color != Color.WHITE) ? Color.WHITE : Color.LIGHT_GRAY;
            }
            if (components[i] instanceof NGridTableComponent) {
                final NGridTableComponent gridTableComp = (NGridTableComponent) components[i];
                final JComponent nameComp = gridTableComp.getNameComponent();
                final JComponent valueComp = gridTableComp.getValueComponent();
                if (nameComp instanceof JLabel) {
                    keyString = ((JLabel) nameComp).getText();
                    table.addCell(getNoBorderTableCell(keyString, color, POINT_10_COURIER_BOLD));
                }
                if (valueComp instanceof FlagQuoteTableCellRenderer) {
                    final FlagQuoteTableCellRenderer render = (FlagQuoteTableCellRenderer) valueComp;

                    // A null cell value, or a flag with no image, adds no value cell, so later
                    // cells shift left by one slot.
                    if (render.getCellValue() != null) {
                        final java.awt.Image flagImage = ((CountryFlagAD) render.getCellValue()).getFlagImage();
                        try {
                            if (flagImage != null) {
                                final Image limage = Image.getInstance(flagImage, color);
                                final PdfPCell cell = new PdfPCell(limage, false);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                cell.setBorder(PdfPCell.NO_BORDER);
                                table.addCell(cell);
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (valueComp instanceof QuoteTableCellRenderer) {
                    final QuoteTableCellRenderer tcr = (QuoteTableCellRenderer) valueComp;
                    // The flag is sticky: once a flagged symbol is seen, every later quote field
                    // is checked against the field list, and the disclaimer is added at the end.
                    if (!isBBGSymbol) {
                        isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(tcr.getSymbolData());
                    }
                    if (isBBGSymbol && NBloombergConnection.isBloombergField(tcr.getSymbolDataAttributeID())) {
                        table.addCell(getNoBorderTableCell("N/A", color, POINT_10_COURIER_NORMAL));
                    } else {
                        table.addCell(getNoBorderTableCell(tcr.toString(), color, POINT_10_COURIER_NORMAL));
                    }
                }
            }
        }

        // completeRow pads an unfinished last row with default cells, which are borderless per the
        // default cell set above, so a trailing odd pair still prints.
        table.completeRow();
        if (isBBGSymbol) {
            // A blank spacer spanning all four columns separates the data from the disclaimer,
            // which also spans the full width.
            PdfPCell cell = getNoBorderTableCell(" ", color, POINT_10_COURIER_BOLD);
            cell.setColspan(4);
            table.addCell(cell);
            cell = getNoBorderTableCell("Bloomberg Desktop API data may not be exported from this application. Please contact your "
                    + "Bloomberg representative with any related questions or concerns.", color, POINT_10_COURIER_BOLD);
            cell.setColspan(4);

            table.addCell(cell);
        }
        return table;
    }

    /**
     * Prints an options view on landscape Letter: first the grid panel on its own page, then each
     * table paged in 6-point Helvetica rows under 7-point bold headers. A maxRow of 0 prints all
     * view rows of each table.
     */
    public void printOptions(final List<JTable> tableList, final NGridTableBody body, final String symbolString, final boolean showPreview) {

        final Font rowFont = FontFactory.getFont(FontFactory.HELVETICA, 6, Font.NORMAL);
        final Font headerFont = FontFactory.getFont(FontFactory.HELVETICA, (rowFont.getSize() + 1), Font.BOLD);
        // 6 + 4 gives 10-point rows; on landscape (612 - 72) / 10 = 54 rows fit per page, header
        // included.
        final float ROW_HEIGHT = rowFont.getSize() + 4;
        try {
            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(PageSize.LETTER.rotate(), HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final PdfWriter writer = PdfWriter.getInstance(doc, stream);

            doc.open();

            final PdfPTable table = getNTablePdfTable(body);
            doc.add(table);

            doc.newPage();

            for (final JTable jtable : tableList) {
                addPagedTable(doc, doc.getPageSize(), writer, jtable, headerFont, rowFont, ROW_HEIGHT, 0);
                doc.newPage();
            }

            doc.close();

            print(stream, showPreview);
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints only the grid panel, on portrait Letter, as one flowing table.
     */
    public void printNTable(final NGridTableBody body, final String symbolString, final boolean showPreview) {
        try {
            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(PageSize.LETTER, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PdfWriter.getInstance(doc, stream);

            doc.open();

            final PdfPTable table = getNTablePdfTable(body);
            doc.add(table);

            doc.close();

            print(stream, showPreview);
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints an account view, always in landscape. The summary page is added only when a summary
     * header exists and no row of the table is flagged. It is a one-column table with a black
     * "Summary" banner, then "key: value" lines in the order given by pairsOrder. Keys come from
     * Strings or from OESummaryViewItem.toString and are looked up in the label map; keys without
     * a JLabel are skipped. The main table is then paged with all view rows.
     */
    public void printOEAccountView(final JTable jtable, final OESummaryNGridTable summaryHeader, final String name, final boolean showPreview) {
        final boolean isLandscape = true;

        final Font rowFont = FontFactory.getFont(FontFactory.HELVETICA, 6, Font.NORMAL);
        final Font headerFont = FontFactory.getFont(FontFactory.HELVETICA, 7, Font.BOLD);
        final float ROW_HEIGHT = rowFont.getSize() + 4;
        try {
            final Rectangle page = (isLandscape) ? PageSize.LETTER.rotate() : PageSize.LETTER;
            final com.itextpdf.text.Document doc = new com.itextpdf.text.Document(page, HALF_INCH, HALF_INCH, HALF_INCH, HALF_INCH);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final PdfWriter writer = PdfWriter.getInstance(doc, stream);

            writer.setPageEvent(new PdfPageEvent());
            doc.open();

            // Scans as many model rows as the view shows, using the same per-row check as the
            // paged writers.
            if ((summaryHeader != null) && !hasBBGSymbols(jtable.getModel(), jtable.getRowCount())) {
                final PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(100);

                Paragraph phrase = new Paragraph("Summary", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.WHITE));
                PdfPCell cell = new PdfPCell(phrase);
                cell.setBackgroundColor(BaseColor.BLACK);
                table.addCell(cell);

                final List<Object> pairsOrder = summaryHeader.getNameValuePairsOrder();
                final Map<String, JLabel> pairsHash = summaryHeader.getNameValuePairs();

                for (int i = 0; i < pairsOrder.size(); i++) {
                    final Object obj = pairsOrder.get(i);
                    if (obj != null) {
                        String key = null;

                        if (obj instanceof String) {
                            key = (String) obj;
                        } else if (obj instanceof OESummaryViewItem) {
                            key = ((OESummaryViewItem) obj).toString();
                        }

                        if (key != null) {
                            final Object hashObj = pairsHash.get(key);
                            if (hashObj instanceof JLabel) {
                                final String value = ((JLabel) hashObj).getText();
                                final String cellStr = key + ": " + value;

                                table.addCell(getNoBorderTableCell(cellStr, null, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD)));
                            }
                        }
                    }
                }

                doc.add(table);

                doc.newPage();
            }

            addPagedTable(doc, page, writer, jtable, headerFont, rowFont, ROW_HEIGHT, 0);
            doc.close();

            print(stream, showPreview);
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first flagged row among the first maxRow model rows, and false when
     * maxRow is 0 or no row is flagged.
     */
    private boolean hasBBGSymbols(final TableModel model, final int maxRow) {
        for (int row = 0; row < maxRow; row++) {
            if (BloomberExportPrintHelper.isBloombergSymbol(row, model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a JTable onto as many pages as needed, using absolute positioning. Every cell goes
     * into one PDF table with a fixed row height. The columns are split into sets that fit the
     * printable width, and each set is written in blocks of ROWS_PER_PAGE rows, one block per
     * page. All row blocks of a column set print before the next set starts. A positive maxRow
     * limits the data rows; 0 or less prints every view row.
     */
    private void addPagedTable(final com.itextpdf.text.Document doc, final Rectangle page, final PdfWriter writer, final JTable jtable, final Font headerFont,
            final Font rowFont, final float ROW_HEIGHT, final int maxRow) {
        try {
            // Example: portrait Letter with 11-point rows gives (792 - 72) / 11 = 65 rows per
            // page; landscape gives 540 / 11 = 49. The header is table row 0, so it uses one of
            // the 65 slots on the first block of each column set.
            final int ROWS_PER_PAGE = ((int) page.getHeight() - (INCH)) / (int) ROW_HEIGHT;
            // Printable width is 612 - 72 = 540 points in portrait and 720 in landscape.
            final int VISIBLE_PAGE_WIDTH = (int) page.getWidth() - (INCH); // margins
            boolean hasBloombergData = false;

            final PdfContentByte cb = writer.getDirectContent();

            final PdfPTable table = new PdfPTable(jtable.getColumnCount());

            jtable.getTableHeader().getColumnModel().getColumn(0).getWidth();
            int rows = jtable.getRowCount();
            final int cols = jtable.getColumnCount();

            final float[] columnWidths = new float[cols];

            int col;
            for (col = 0; col < cols; col++) {
                // Capping each width at the printable width means a single column never overflows
                // a page; a 900-pixel column in landscape is cut to 720. The column-set split
                // below depends on this to terminate.
                int polWidth = jtable.getTableHeader().getColumnModel().getColumn(col).getWidth();
                // collapse data out to page width if we have dynamic cols
                if (polWidth > VISIBLE_PAGE_WIDTH) {
                    polWidth = VISIBLE_PAGE_WIDTH;
                }
                columnWidths[col] = polWidth;
            }

            final TableModel data = jtable.getModel();

            // A TSViewTableModel with a flagged symbol prints only the disclaimer and returns
            // before any table rows are drawn.
            if ((data instanceof TSViewTableModel) && BloomberExportPrintHelper.isBloombergSymbol(((TSViewTableModel) data).getSymbolData())) {
                final Paragraph paragraph = new Paragraph(
                        "Bloomberg Desktop API data may not be exported from this application. "
                                + "Please contact your Bloomberg representative with any related questions or concerns.",
                        POINT_10_COURIER_BOLD);
                doc.add(paragraph);
                return;
            }

            for (col = 0; col < cols; col++) {
                // getColumnName replaces an HTML header with its plain name.header comment when it
                // has one.
                final String columnName = getColumnName(data, col);
                final Paragraph phrase = new Paragraph(columnName, headerFont);
                final PdfPCell cell = new PdfPCell(phrase);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setBorder(PdfPCell.NO_BORDER);
                table.addCell(cell);
            }

            if (maxRow > 0) {
                rows = maxRow;
            }

            final Color alternateRowColor = Color.LIGHT_GRAY;
            for (int row = 0; row < rows; row++) {
                Color color = Color.WHITE;
                if ((row % 2) == 0) {
                    color = alternateRowColor;
                }
                final boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(row, data);
                if (!hasBloombergData && isBBGSymbol) {
                    hasBloombergData = true;
                }
                for (col = 0; col < cols; col++) {

                    final Object value = getTableValue(jtable, row, col, isBBGSymbol);

                    // The cell starts as the value's text. A BufferedImage value is instead scaled
                    // to the row height and placed centred, with the row color filling its
                    // transparent pixels.
                    final Paragraph phrase = new Paragraph(value.toString(), rowFont);
                    PdfPCell cell = new PdfPCell(phrase);
                    if (value instanceof BufferedImage) {
                        try {
                            final java.awt.Image image = ImageUtil.getProportionalScaledImage((java.awt.Image) value, (int) ROW_HEIGHT);
                            final Image limage = Image.getInstance(image, color);

                            cell = new PdfPCell(limage, false);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    cell.setBackgroundColor(new BaseColor(color.getRGB()));
                    cell.setBorder(PdfPCell.NO_BORDER);
                    // A fixed height keeps every row exactly ROW_HEIGHT, so ROWS_PER_PAGE rows
                    // fill the page height; text taller than that is clipped instead of growing
                    // the row.
                    cell.setFixedHeight(ROW_HEIGHT);
                    table.addCell(cell);
                }
            }

            // writeSelectedRows needs absolute widths; the capped pixel widths are used directly
            // as point widths.
            table.setTotalWidth(columnWidths);

            int lastBreakIdx = 0;
            final List<Integer> colBreaks = new ArrayList<Integer>();

            float currentWidth = 0;
            // Greedy split of the columns into page-wide sets. Example with widths 300, 300, 300
            // and 540 visible: index 1 pushes the total to 600, so it is recorded as a break and
            // re-counted to start the next set; the same happens at index 2. The breaks 1, 2 and 3
            // give the sets [0,1), [1,2) and [2,3).
            for (int idx = 0; idx < columnWidths.length; idx++) {
                final float colWidth2 = columnWidths[idx];
                currentWidth = currentWidth + colWidth2;

                if (currentWidth > VISIBLE_PAGE_WIDTH) {
                    System.out.println("Idx: " + idx + " Current Width: " + currentWidth + " Vis Width: " + VISIBLE_PAGE_WIDTH);
                    colBreaks.add(idx);
                    lastBreakIdx = idx;
                    idx--; // move back
                    currentWidth = 0;
                }
            }

            // A break index is always below cols, so this always appends cols as the end of the
            // final column set.
            if (lastBreakIdx < cols) {
                colBreaks.add(cols);
            }

            int columnBegin = 0;
            // Example: 130 data rows plus the header at 65 per page gives 130 / 65 + 1 = 3 blocks,
            // covering table rows 0–194. Since the last block starts at or below the data row
            // count, every block holds at least one table row.
            final int rowPages = (rows / ROWS_PER_PAGE) + 1; // +1 for the last partial page

            for (final Integer columnEnd : colBreaks) {
                System.out.println("Next colset @ " + columnBegin + " to " + columnEnd + " (" + (columnEnd - columnBegin) + ") with "
                        + ROWS_PER_PAGE + " rows per page");

                int rowStart = 0;

                for (int row = 0; row < rowPages; row++) {
                    // Writes rows [rowStart, rowStart + ROWS_PER_PAGE) of the current column set
                    // with the table's top-left corner at the top-left margin. iText stops at the
                    // table's last row when the range runs past it.
                    table.writeSelectedRows(columnBegin, columnEnd, rowStart, rowStart + ROWS_PER_PAGE, HALF_INCH, page.getHeight()
                            - HALF_INCH, cb);
                    // Direct content does not move the document's flow position, so a new page is
                    // needed after each block to keep blocks from overlapping.
                    doc.newPage();
                    rowStart += ROWS_PER_PAGE;
                }

                columnBegin = columnEnd;
            }
            // Added as flowing content after the last newPage, so the disclaimer lands at the top
            // of a final page of its own.
            if (hasBloombergData) {
                final Paragraph paragraph = new Paragraph(
                        "Bloomberg Desktop API data may not be exported from this application. "
                                + "Please contact your Bloomberg representative with any related questions or concerns.",
                        POINT_10_COURIER_BOLD);
                doc.add(paragraph);
            }
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * For an HTML header, returns the text after "name.header=" in the first comment HTMLGenerator
     * finds that starts with it. Example: a comment "name.header=Bid Size" yields "Bid Size".
     * Non-HTML names, HTML without comments, and HTML without such a comment are returned
     * unchanged.
     */
    private String getColumnName(final TableModel data, final int col) {
        final String columnName = data.getColumnName(col);
        if (!HTMLGenerator.isHTML(columnName)) {
            return columnName;
        }
        final Iterable<String> comments = HTMLGenerator.findComments(columnName);
        if (Iterables.isEmpty(comments)) {
            return columnName;
        }
        for (final String comment : comments) {
            if (comment.startsWith("name.header=")) {
                return comment.substring("name.header=".length());
            }
        }
        return columnName;

    }

    /**
     * Pages a data table followed by its totals, with the same column-set and row-block scheme as
     * addPagedTable. Headers use the raw model names on light gray, with a bottom rule and a fixed
     * height. The alternating shade is lighter, and there is no early exit for a flagged
     * time-series model. A blank ruled spacer row and the totals rows follow the data, and allRows
     * counts every physical row so the blocks cover them all.
     */
    private void addPagedTableWithTotals(final com.itextpdf.text.Document doc, final Rectangle page, final PdfWriter writer, final JTable jtable, final JTable totalsTable,
            final Font headerFont, final Font rowFont, final float ROW_HEIGHT, final int maxRow) {
        try {
            final int ROWS_PER_PAGE = ((int) page.getHeight() - (INCH)) / (int) ROW_HEIGHT;
            final int VISIBLE_PAGE_WIDTH = (int) page.getWidth() - (INCH); // margins
            boolean hasBloombergData = false;

            final PdfContentByte cb = writer.getDirectContent();

            final PdfPTable pdftable = new PdfPTable(jtable.getColumnCount());

            jtable.getTableHeader().getColumnModel().getColumn(0).getWidth();

            int allRows = 0;
            int totalsRows = 0;
            int dataRows = jtable.getRowCount();
            final int cols = jtable.getColumnCount();

            final float[] columnWidths = new float[cols];

            int col;
            for (col = 0; col < cols; col++) {
                int polWidth = jtable.getTableHeader().getColumnModel().getColumn(col).getWidth();
                // collapse data out to page width if we have dynamic cols
                if (polWidth > VISIBLE_PAGE_WIDTH) {
                    polWidth = VISIBLE_PAGE_WIDTH;
                }
                columnWidths[col] = polWidth;
            }

            final TableModel data = jtable.getModel();

            for (col = 0; col < cols; col++) {
                final String columnName = data.getColumnName(col);
                final Paragraph phrase = new Paragraph(columnName, headerFont);
                PdfPCell cell = new PdfPCell(phrase);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setBorder(PdfPCell.BOTTOM);
                cell.setFixedHeight(ROW_HEIGHT);
                pdftable.addCell(cell);
            }
            // The header is counted as physical row 0 so the row blocks include it.
            allRows++;

            if (maxRow > 0) {
                dataRows = maxRow;
            }

            // 232 is lighter than Color.LIGHT_GRAY, which is 192 per channel.
            final Color altRowColor = new Color(232, 232, 232); // light gray

            for (int row = 0; row < dataRows; row++) {
                Color color = Color.WHITE;
                if ((row % 2) == 0) {
                    color = altRowColor;
                }
                final boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(row, data);
                if (!hasBloombergData && isBBGSymbol) {
                    hasBloombergData = true;
                }
                for (col = 0; col < cols; col++) {

                    final Object value = getTableValue(jtable, row, col, isBBGSymbol);

                    final Paragraph phrase = new Paragraph(value.toString(), rowFont);
                    PdfPCell cell = new PdfPCell(phrase);
                    if (value instanceof BufferedImage) {
                        try {
                            final java.awt.Image image = ImageUtil.getProportionalScaledImage((java.awt.Image) value, (int) ROW_HEIGHT);
                            final Image limage = Image.getInstance(image, color);

                            cell = new PdfPCell(limage, false);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    cell.setBackgroundColor(new BaseColor(color.getRGB()));
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(ROW_HEIGHT);
                    pdftable.addCell(cell);
                }
                allRows++;
            }

            // add a spacer row followed by the totals rows
            if ((totalsTable != null) && (totalsTable.getRowCount() > 0)) {
                // The spacer cells have only a bottom border, drawing a rule above the totals.
                // They have no fixed height, so the row height comes from the one-space phrase.
                for (col = 0; col < cols; col++) {
                    final Paragraph phrase = new Paragraph(" ", rowFont);
                    final PdfPCell cell = new PdfPCell(phrase);
                    cell.setBackgroundColor(new BaseColor(Color.WHITE.getRGB()));
                    cell.setBorder(PdfPCell.BOTTOM);
                    pdftable.addCell(cell);
                }
                allRows++;

                totalsRows = totalsTable.getRowCount();

                // Totals rows are all white and are read with the flag set to false, so no "N/A"
                // substitution happens in them.
                for (int row = 0; row < totalsRows; row++) {
                    Color color = Color.WHITE;
                    for (col = 0; col < cols; col++) {
                        final Object value = getTableValue(totalsTable, row, col, false);

                        final Paragraph phrase = new Paragraph(value.toString(), rowFont);
                        PdfPCell cell = new PdfPCell(phrase);
                        if (value instanceof BufferedImage) {
                            try {
                                final java.awt.Image image = ImageUtil.getProportionalScaledImage((java.awt.Image) value, (int) ROW_HEIGHT);
                                final Image limage = Image.getInstance(image, color);

                                cell = new PdfPCell(limage, false);
                                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        cell.setBackgroundColor(new BaseColor(color.getRGB()));
                        cell.setBorder(PdfPCell.NO_BORDER);
                        cell.setFixedHeight(ROW_HEIGHT);
                        pdftable.addCell(cell);
                    }
                    allRows++;
                }
            }

            pdftable.setTotalWidth(columnWidths);

            int lastBreakIdx = 0;
            final List<Integer> colBreaks = new ArrayList<Integer>();

            float currentWidth = 0;
            for (int idx = 0; idx < columnWidths.length; idx++) {
                final float colWidth2 = columnWidths[idx];
                currentWidth = currentWidth + colWidth2;

                if (currentWidth > VISIBLE_PAGE_WIDTH) {
                    System.out.println("Idx: " + idx + " Current Width: " + currentWidth + " Vis Width: " + VISIBLE_PAGE_WIDTH);
                    colBreaks.add(idx);
                    lastBreakIdx = idx;
                    idx--; // move back
                    currentWidth = 0;
                }
            }

            if (lastBreakIdx < cols) {
                colBreaks.add(cols);
            }

            int columnBegin = 0;
            // Example: 100 data rows and 2 totals rows in landscape give allRows = 1 + 100 + 1 + 2
            // = 104. At 49 rows per page that is 104 / 49 + 1 = 3 blocks, covering table rows
            // 0–146.
            final int rowPages = (allRows / ROWS_PER_PAGE) + 1; // +1 for the last partial page

            for (final Integer columnEnd : colBreaks) {
                System.out.println("Next colset @ " + columnBegin + " to " + columnEnd + " (" + (columnEnd - columnBegin) + ") with "
                        + ROWS_PER_PAGE + " rows per page");

                int rowStart = 0;

                for (int row = 0; row < rowPages; row++) {
                    pdftable.writeSelectedRows(columnBegin, columnEnd, rowStart, rowStart + ROWS_PER_PAGE, HALF_INCH, page.getHeight()
                            - HALF_INCH, cb);
                    // As in addPagedTable, each block is drawn as direct content, so a new page
                    // keeps the next block from drawing over this one.
                    doc.newPage();
                    rowStart += ROWS_PER_PAGE;
                }

                columnBegin = columnEnd;
            }
            if (hasBloombergData) {
                final Paragraph paragraph = new Paragraph(
                        "Bloomberg Desktop API data may not be exported from this application. "
                                + "Please contact your Bloomberg representative with any related questions or concerns.",
                        POINT_10_COURIER_BOLD);
                doc.add(paragraph);
            }
        } catch (final DocumentException e) {
            e.printStackTrace();
        }
    }
}
