/*
 * Turns text dropped or pasted onto the basic alert table into new alerts that are sent to the
 * server. importString accepts only tables whose model is an AlertBasicTableModel. It shows a
 * TableImportDialog built from the lazily created column definitions and, if the user confirms,
 * passes the chosen rows and column assignments to getAlertsFromRowData. That method matches each
 * column to a field by its localized title and builds up to four alerts per row, all sharing one
 * random group id; importString then sends each one as an add-alert message. Export always yields
 * a null string.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TableImportDialog;
import com.rentazo.fa.view.transfer.StringTransferHandler;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JTable;

public class AlertBasicTableTransferHandler extends StringTransferHandler {

    /**
     * Both bundles are resolved once when the class loads, so every title derived from them below
     * is fixed for the life of the process.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceHandler theAlertBundle = ResourceManager.getResourceHandler("com.rentazo.fa.view.resources.AlertBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final boolean DEFAULT_ALWAYS_ON = false;

    protected Point location = null;

    /**
     * Used when the drop target is not itself a JTable, such as the enclosing scroll pane; only
     * the one-argument constructor sets it.
     */
    protected AlertBasicTable alertBasicTable;

    /**
     * Column titles come from keys formed by appending 0 to 4 to the BasicPrefix value, so a
     * prefix P gives keys P0 through P4. The same strings name the dialog columns and are matched
     * against in getAlertsFromRowData, which keeps the two in step.
     */
    protected static String prefix = theAlertBundle.getString("BasicPrefix");
    protected static final String SYMBOL_STRING = theAlertBundle.getString(prefix+0);
    protected static final String HIGH_ALERT_STRING = theAlertBundle.getString(prefix+1);
    protected static final String LOW_ALERT_STRING = theAlertBundle.getString(prefix+2);
    protected static final String VOLUME_ALERT_STRING = theAlertBundle.getString(prefix+3);
    protected static final String BLOCK_ALERT_STRING = theAlertBundle.getString(prefix+4);
    protected static final String IGNORE_STRING = theStringBundle.getString("ABV_Ignore");
    protected static final String ENABLED_STRING = theStringBundle.getString("ABV_Enabled");

    /**
     * Built on the first call to getColumnDefinitions and reused afterwards.
     */
    protected TIColumnDefinitions columnDefinitions;

    public AlertBasicTableTransferHandler() {
       super();
    }

    public AlertBasicTableTransferHandler(AlertBasicTable abt) {
        super();
        alertBasicTable = abt;
    }

    /**
     * Exporting is not supported by this handler.  Return null.
     */
    @Override
    protected String exportString(JComponent c) {
        return null;
    }

    /**
     * Passes the dropped data on to the base handler and always reports that nothing was imported.
     * @param c
     * @param t
     */
    @Override
    public boolean importData(JComponent c, Transferable t) {
        super.importData(c, t);
        return false;
    }

    /**
     * This does the work for importing the string.
     * @param c
     * @param str
     */
    @Override
    public void importString(JComponent c, String str) {
        // A null string does nothing. A JTable drop target is used directly; any other component
        // falls back to the stored alertBasicTable.
        if (str != null) {
            JTable table = null;
            if (c instanceof JTable) {
                table = (JTable) c;
            } else {
                // Likely a JScrollpane
                table = alertBasicTable;
            }

            Object obj = table.getModel();

            // Only tables backed by AlertBasicTableModel accept imports; anything else returns
            // without showing a dialog.
            if (!(obj instanceof AlertBasicTableModel)) {
                // Somehow someone decided to drop some stuff into this table, just get outta here as
                // there is no reason to even bother.
                return;
            } else {
                //we need to display the table import dialog
                TableImportDialog tid = new TableImportDialog(c, getColumnDefinitions(), str);

                // Once setVisible returns, the OK flag and selections are read from the dialog,
                // and nothing is sent unless OK was clicked.
                tid.setVisible(true);

                if (tid.getOkButtonClicked()) {
                    //send each imported alert to the server
                    List<Alert> alertList = getAlertsFromRowData(tid.getSelectedRowData(), tid.getStartingRow(), tid.getSelectedColumns());
                    for (Alert alert : alertList) {
                        AlertServerMessageUtil.sendAddAlert(alert.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Stores the location for this handler.
     * @param point
     */
    public void setLocation(Point point) {
        location = point;
    }

    /**
     * Builds high, low, volume and block alerts from the imported rows, starting at startRow.
     */
    protected List<Alert> getAlertsFromRowData(List<String>[] rowData, int startRow, TIColumnDefinitionEntry[] definitions) {
        // Rows before startRow are skipped; for example, startRow 1 leaves out row 0 as a header.
        // Every field resets to null per row, so no value carries over from one row to the next.
        List<Alert> list = new ArrayList<Alert>();

        for (int row = startRow; row < rowData.length; row++) {
            String symbol = null;
            String high = null, low = null, volume = null, block = null;
            String enabled = null;
            // Columns are read up to the row's own size. An index beyond the definitions array, or
            // a null cell in a matched column, is caught and printed below, and the rest of the
            // row still loads.
            int numColumns = rowData[row].size();
            for (int col = 0; col < numColumns; col++) {
                try {
                    String cellData = rowData[row].get(col);
                    // Titles match the localized names case-insensitively. A column matching none,
                    // such as the ignore column, is dropped, and if two columns share a title the
                    // later one wins.
                    if (SYMBOL_STRING.equalsIgnoreCase(definitions[col].getTitle())) { // This is the symbol column
                        symbol = cellData.trim();
                    } else if (HIGH_ALERT_STRING.equalsIgnoreCase(definitions[col].getTitle())) { // This is the high alert column
                        high = cellData.trim();
                    } else if (LOW_ALERT_STRING.equalsIgnoreCase(definitions[col].getTitle())) { // This is the low alert column
                        low = cellData.trim();
                    } else if (VOLUME_ALERT_STRING.equalsIgnoreCase(definitions[col].getTitle())) { // This is the volume alert column
                        volume = cellData.trim();
                    } else if (BLOCK_ALERT_STRING.equalsIgnoreCase(definitions[col].getTitle())) { // This is the block alert column
                        block = cellData.trim();
                    } else if (ENABLED_STRING.equalsIgnoreCase(definitions[col].getTitle())) { //this is the enabled column
                        enabled = cellData.trim();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A row stays enabled unless its enabled cell is false, n or f in any case, or exactly
            // 0; a missing or blank cell, or other text such as no, leaves it enabled.
            boolean isEnabled = true;
            if (enabled != null && (enabled.equalsIgnoreCase("false") || enabled.equalsIgnoreCase("n") ||
                enabled.equalsIgnoreCase("f") || enabled.equals("0"))) {
                isEnabled = false;
            }

            // Rows without a symbol produce no alerts. One random id is made per row, so every
            // alert built from that row carries the same group id.
            if (symbol != null && !symbol.isEmpty()) {
                String groupId = UUID.randomUUID().toString();

                // 49199 = enabled flag, 49292 = group id, 49280 = alert scheme key
                try{ // high
                    if (high != null && !high.isEmpty()) {
                        // Parsing uses the default locale's number format and reads only a leading
                        // number: 12.5x gives 12.5 where the decimal mark is a dot. Text with no
                        // leading number throws ParseException, which drops only this alert. A
                        // parsed 0 also creates no alert.
                        double price = NumberFormat.getNumberInstance().parse(high).doubleValue();
                        if (price != 0) {
                            // Each branch passes its own fixed number here (0 high, 1 low, 2
                            // volume, 3 block), along with both the parsed value and the original
                            // text.
                            Alert alertHigh = BasicAlertUtil.createBasicAlert(symbol, price, high, false, 0, null);
                            alertHigh.setBoolean(49199, isEnabled);
                            alertHigh.setString(49292, groupId);
                            // The default scheme is looked up again for each alert; when none
                            // exists, the alert is still added, just without a scheme key.
                            AlertScheme as = AlertSchemeCollection.instance().getDefaultAlertScheme();
                            if (as != null) {
                                alertHigh.setString(49280, as.getKey());
                            }
                            list.add(alertHigh);
                        }
                    }
                }
                catch (ParseException ex) {
                    StringOut.printException(ex);
                }

                try{ // low
                    if (low != null && !low.isEmpty()) {
                        // Same steps as the high branch; a parse failure here leaves an already
                        // added high alert in the list.
                        double price = NumberFormat.getNumberInstance().parse(low).doubleValue();
                        if (price != 0) {
                            Alert alertLow = BasicAlertUtil.createBasicAlert(symbol, price, low, false, 1, null);
                            alertLow.setBoolean(49199, isEnabled);
                            alertLow.setString(49292, groupId);
                            AlertScheme as = AlertSchemeCollection.instance().getDefaultAlertScheme();
                            if (as != null) {
                                alertLow.setString(49280, as.getKey());
                            }
                            list.add(alertLow);
                        }
                    }
                }
                catch (ParseException ex) {
                    StringOut.printException(ex);
                }

                try{ // volume
                    if (volume != null && !volume.isEmpty()) {
                        // Volume and block are parsed as doubles even though their dialog columns
                        // are typed INTEGER; for example, 1,000 gives 1000 under a locale with
                        // comma grouping.
                        double val = NumberFormat.getNumberInstance().parse(volume).doubleValue();
                        if (val != 0) {
                            Alert alertVolume = BasicAlertUtil.createBasicAlert(symbol, val, volume, false, 2, null);
                            alertVolume.setBoolean(49199, isEnabled);
                            alertVolume.setString(49292, groupId);
                            AlertScheme as = AlertSchemeCollection.instance().getDefaultAlertScheme();
                            if (as != null) {
                                alertVolume.setString(49280, as.getKey());
                            }
                            list.add(alertVolume);
                        }
                    }
                }
                catch (ParseException ex) {
                    StringOut.printException(ex);
                }

                try{ // block
                    if (block != null && !block.isEmpty()) {
                        double val = NumberFormat.getNumberInstance().parse(block).doubleValue();
                        if (val != 0) {
                            Alert alertBlock = BasicAlertUtil.createBasicAlert(symbol, val, block, false, 3, null);
                            alertBlock.setBoolean(49199, isEnabled);
                            alertBlock.setString(49292, groupId);
                            AlertScheme as = AlertSchemeCollection.instance().getDefaultAlertScheme();
                            if (as != null) {
                                alertBlock.setString(49280, as.getKey());
                            }
                            list.add(alertBlock);
                        }
                    }
                }
                catch (ParseException ex) {
                    StringOut.printException(ex);
                }
            }
        }
        // Empty when no row has a symbol, or when every value is blank, zero or unparseable.
        return list;
    }

    /**
     * Gets the column definitions currently in use
     */
    public TIColumnDefinitions getColumnDefinitions() {
        // Created on first request and reused, so every dialog from this handler receives the same
        // instance.
        if (columnDefinitions == null) {
            createColumnDefinitions();
        }
        return columnDefinitions;
    }

    /**
     * creates the column definitions for this dialog
     */
    protected void createColumnDefinitions() {
        // Definitions in dialog order. The symbol entry is the only one with the first flag true,
        // and ignore and enabled are the only ones with the second flag false.
        columnDefinitions = new TIColumnDefinitions();

        TIColumnDefinitionEntry symbolEntry =
                new TIColumnDefinitionEntry(SYMBOL_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.SYMBOL,
                                            true, true, false);

        TIColumnDefinitionEntry highAlertEntry =
                new TIColumnDefinitionEntry(HIGH_ALERT_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.PRICE,
                                            false, true, false);

        TIColumnDefinitionEntry lowAlertEntry =
                new TIColumnDefinitionEntry(LOW_ALERT_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.PRICE,
                                            false, true, false);
        TIColumnDefinitionEntry volumeAlertEntry =
                new TIColumnDefinitionEntry(VOLUME_ALERT_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.INTEGER,
                                            false, true, false);
        TIColumnDefinitionEntry blockAlertEntry =
                new TIColumnDefinitionEntry(BLOCK_ALERT_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.INTEGER,
                                            false, true, false);

        TIColumnDefinitionEntry ignoreEntry =
                new TIColumnDefinitionEntry(IGNORE_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.NONE,
                                            false, false, false);

        TIColumnDefinitionEntry enabledEntry =
                new TIColumnDefinitionEntry(ENABLED_STRING,
                                            TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
                                            false, false, false);

        // Enabled is added before ignore, so ignore ends up last in the list.
        columnDefinitions.addDefinition(symbolEntry);
        columnDefinitions.addDefinition(highAlertEntry);
        columnDefinitions.addDefinition(lowAlertEntry);
        columnDefinitions.addDefinition(volumeAlertEntry);
        columnDefinitions.addDefinition(blockAlertEntry);
        columnDefinitions.addDefinition(enabledEntry);
        columnDefinitions.addDefinition(ignoreEntry);
    }

    /**
     * Does nothing, since exportString never produces data to remove.
     */
    @Override
    protected void cleanup(JComponent c, boolean remove)
    {

    }

    @Override
    protected SymbolData getSymbolData() {
        return null;
    }

}
