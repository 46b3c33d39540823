/*
 * Runs the basket import dialog in two background phases. On OK, the user's column and row choices
 * go to a BasketImportWorker, which validates each row and reports progress through
 * setProcessedCount and then importFinished. If any row has errors or warnings, the dialog lists
 * them and offers to import only the valid rows or to cancel. Otherwise, or after that choice,
 * finishImport clears the basket table model and a second worker feeds the rows back through
 * worker2Drop and then worker2Finish. totalCount and the parent ImportBasketTable are shared by
 * both phases.
 */
package com.rentazo.fa.view.oe.basket;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DoneAwayImportListener;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.fa.view.tableimport.TableImportDialog;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;

import net.miginfocom.swing.MigLayout;

public class BasketImportProgressDialog extends TableImportDialog implements DoneAwayImportListener {
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
    private static final String IMPORT_VALID_STRING = doneAwayBundle.getString("DAIPD_ImportValid");
    
    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;

    private JPanel progressPanel;
    private JProgressBar progress;
    private JTextArea progressText;

    private EventList<JTextPane> errorItems;
    private JList<JTextPane> errorList;
    private JPanel errorPanel;

    private JPanel extendedPanel;   // Contains the progressPanel, errorPanel
    private int totalCount;

    private BasketImportWorker importWorker;
    private ImportBasketTable importTable;

    public BasketImportProgressDialog(final Container parent,
                                final TIColumnDefinitions columnDefinitions,
                                final String inData,
                                final TIDataConsumer ignore,
                                final boolean showExtrasPanel) {
        // The parent must be an ImportBasketTable, or the cast below throws ClassCastException.
        super(parent, columnDefinitions, inData, true);

        importTable = (ImportBasketTable) parent;
        // The base post-init is run only after importTable has been assigned, and before the
        // dialog is shown.
        doPostInitNow();
        setVisible(true);
    }

    protected void doPostInitNow() {
        super.postInit();
    }

    @Override
    protected void postInit() {
        // Intentionally empty: the base post-init runs from doPostInitNow() instead.
    }

    @Override
    public void addComponents(final Container parent,
                               final TIColumnDefinitions columnDefinitions,
                               final String inData) {
        // Builds the selection layout shown first. extendedPanel, holding the progress and error
        // views, is built hidden and not added yet; doOK swaps it in.
        tableImportPane = createTableImportPane(columnDefinitions, inData);
        
        okButton = new JButton(OK_STRING);
        okButton.addActionListener(ev -> doOK());
        
        cancelButton = new JButton(CANCEL_STRING);
        cancelButton.addActionListener(ev -> dispose());

        final ArrayList<JButton> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        buttonPanel = createButtonPanel(buttonList);
        
        installKeyboardActions(okButton, cancelButton);

        getContentPane().add(tableImportPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // the progress components
        progress = new JProgressBar();
        progressText = new JTextArea(1, 4);
        progressText.setEditable(false);
        progressPanel = new JPanel(new MigLayout("ins 0"));
        progressPanel.add(progressText, "split 2");
        progressPanel.add(progress, "pushx, growx");

        // the error panel
        errorItems = GlazedListsSwing.swingThreadProxyList(new BasicEventList<>());
        final DefaultEventListModel<JTextPane> listModel = new DefaultEventListModel<>(errorItems);
        errorList = new JList<>(listModel);
        errorList.setCellRenderer(new ErrorCellRenderer());
        final JScrollPane scrollPane = new JScrollPane(errorList);
        errorPanel = new JPanel(new BorderLayout());
        errorPanel.add(scrollPane, BorderLayout.CENTER);

        extendedPanel = new JPanel(new BorderLayout());
        extendedPanel.add(progressPanel, BorderLayout.NORTH);
        extendedPanel.add(errorPanel, BorderLayout.CENTER);
        extendedPanel.setVisible(false);
        extendedPanel.setFont(LAFSettings.getDialogFont());

        setComponentNames();
    }

    /**
     * The screen location is read before pack so the resized dialog can be put back at the table's
     * top-level window position. okButtonClicked is set even when the entries are not valid.
     */
    private void doOK() {
        if (entriesAreValid()) {
            final Point loc = importTable.getTopLevelAncestor().getLocationOnScreen();
            okButton.setEnabled(false);
            tableImportPane.setVisible(true);
            extendedPanel.setVisible(true);
            getContentPane().remove(tableImportPane);
            getContentPane().add(extendedPanel, BorderLayout.CENTER);
            pack();
            revalidate();
            setLocation(loc);

            final TIColumnDefinitionEntry[] columns = getSelectedColumns();
            final List<String>[] rowData = getSelectedRowData();
            final int startRow = getStartingRow();
            // Rows before the starting row are not imported; for example, 11 rows starting at row
            // 1 give a progress range of 0 to 10.
            totalCount = rowData.length - startRow;
            progress.setMinimum(0);
            progress.setMaximum(totalCount);

            // This dialog is both the parent and the listener, so the worker's progress and
            // completion come back to setProcessedCount and importFinished.
            importWorker = new BasketImportWorker(this, columns, startRow, rowData, null, this);
            importWorker.execute();
        }
        okButtonClicked = true;
    }

    private void setComponentNames() {
        okButton.setName("basket.import.button.ok");
        cancelButton.setName("basket.import.button.cancel");
    }
    

    @Override
    public void importFinished() {
        try {
            // Any exception from get or from building the error view is only printed, leaving the
            // dialog as it stands.
            final List<BasketImportFieldValidator> allValidators = importWorker.get();
            final ArrayList<BasketImportFieldValidator> warnList = new ArrayList<>();
            final ArrayList<BasketImportFieldValidator> errList = new ArrayList<>();
            for (final BasketImportFieldValidator validator : allValidators) {
                // A validator with both errors and warnings is counted only as an error.
                if (validator.hasErrors()) {
                    errList.add(validator);
                }
                else if (validator.hasWarnings()) {
                    warnList.add(validator);
                }
            }
            final int totalCt = allValidators.size();
            final int warningCt = warnList.size();
            final int errorCt = errList.size();
            final int invalidCt = warningCt + errorCt;
            // For example, 10 validators with 2 errors and 1 warning give a header formatted with
            // (10, 2, 1), followed by three entries in line order. "Import Valid" stays enabled
            // because 10 - 2 = 8 rows can still be sent; it is disabled when every row has errors.
            if (invalidCt > 0) {
                // show the invalid ones, with IMPORT VALID / CANCEL buttons at the bottom
                final ArrayList<BasketImportFieldValidator> invalidEntries = new ArrayList<>();
                invalidEntries.addAll(errList);
                invalidEntries.addAll(warnList);
                sortListByLineNumber(invalidEntries);

                final JTextPane headerPane = new JTextPane();
                headerPane.setFont(LAFSettings.getDialogFont());
                headerPane.setContentType("text/html");
                final String formatString = doneAwayBundle.getString("DAIPD_ErrorTitle");
                headerPane.setText(MessageFormat.format(formatString,
                        totalCt, errorCt, warningCt));
                errorItems.add(headerPane);
                for (final BasketImportFieldValidator entry : invalidEntries) {
                    final JTextPane textPane = new JTextPane();
                    textPane.setFont(LAFSettings.getDialogFont());
                    textPane.setContentType("text/plain");
                    final String errStr = getErrorsString(entry);
                    textPane.setText(errStr);
                    errorItems.add(textPane);
                }

                final JButton cancelButton = new JButton(CANCEL_STRING);
                cancelButton.addActionListener(ev -> doCancel2());

                final JButton importValidButton = new JButton(IMPORT_VALID_STRING);
                // The worker's result is a Guava ImmutableList, on which sorting throws, so doOK2
                // gets a mutable copy.
                importValidButton.addActionListener(ev -> doOK2(new ArrayList<>(allValidators)));
                final boolean availableToSend = totalCt - errorCt > 0;
                importValidButton.setEnabled(availableToSend);

                // The button panel is hidden while its buttons are replaced and shown again before
                // pack resizes the dialog.
                buttonPanel.setVisible(false);
                buttonPanel.removeAll();
                buttonPanel.add(importValidButton, "split 2, pushx, alignx right, tag valid");
                buttonPanel.add(cancelButton, "tag cancel");
                buttonPanel.setVisible(true);
                pack();
            }
            else {
                // all records are valid: fire off the import for all validators
                finishImport(allValidators);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows with errors are dropped; rows with only warnings are kept.
     */
    private void doOK2(final List<BasketImportFieldValidator> validatorList) {
        sortListByLineNumber(validatorList);
        final ArrayList<BasketImportFieldValidator> validList = new ArrayList<>();
        for (final BasketImportFieldValidator validator : validatorList) {
            if (!validator.hasErrors()) {
                validList.add(validator);
            }
        }
        sortListByLineNumber(validList);
        finishImport(validList);
    }

    private void doCancel2() {
        // Clearing okButtonClicked after the earlier OK press marks the import as cancelled.
        okButtonClicked = false;
        dispose();
    }

    @Override
    public void setProcessedCount(final int processedCount) {
        progress.setValue(processedCount);
        progressText.setText(processedCount + "/" + totalCount);
    }

    /**
     * Clears the table and adds the rows of the given validators
     * in a background worker
     * @param fieldValidators the set of valid Symbol entries
     */
    void finishImport(final List<BasketImportFieldValidator> fieldValidators) {
        // The existing basket rows are cleared before the second worker starts adding rows, and
        // totalCount is reset so the text reads processed/number of validators.
        final BasketTableModel model = importTable.getModel();
        model.clearRowData();
        setProcessedCount(0);
        totalCount = fieldValidators.size();

        final BasketImportWorker2 worker2 = new BasketImportWorker2(this, fieldValidators);
        worker2.execute();
    }

    public void worker2Drop(final TIColumnDefinitionEntry[] columns,
                            final List<String>[] validatedRowData,
                            final int startingRow,
                            final SymbolData symbolData) {
        // Each validated row is handed to the table together with its symbol data.
        importTable.doDrop2(columns, validatedRowData, startingRow, symbolData);
    }

    public void worker2Finish(final TIColumnDefinitionEntry[] columns) {
        // The account-company handling runs only when column definitions are given; the table
        // refresh and dispose always follow.
        if (columns != null && columns.length > 0) {
            importTable.handleAcctCompany(columns);
        }

        importTable.resetTableName();
        importTable.reSetRowNumColumnWidth();
        importTable.fireTableDataChanged();
        dispose();
    }

    @SuppressWarnings( { "JavaDoc" })
    String getErrorsString(final BasketImportFieldValidator validator) {
        final StringBuilder messageBuffer = new StringBuilder("Entry ").append(validator.getLine() + 1).append(": ");
        final int markerLength = messageBuffer.length();
        for (final String errorMessage : validator.getErrorMessages()) {
            if (messageBuffer.length() > markerLength) {
                messageBuffer.append("; ");
            }
            messageBuffer.append(errorMessage);
        }

        return messageBuffer.toString();
    }

    /**
     * sorts the validator list, from lowest to highest line-number value
     * @param list the list to get sorted
     */
    private static void sortListByLineNumber(final List<BasketImportFieldValidator> list) {
        Collections.sort(list, new ValidatorComparator());
    }

    private static class ValidatorComparator implements Comparator<BasketImportFieldValidator> {
        @Override
        public int compare(final BasketImportFieldValidator first, final BasketImportFieldValidator second) {
            // Orders validators in ascending line order by the difference of their line numbers.
            return first.getLine() - second.getLine();
        }
    }

    private static class ErrorCellRenderer implements ListCellRenderer<JTextPane> {
        @Override
        public Component getListCellRendererComponent(final JList<? extends JTextPane> list,
                                                      final JTextPane value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            // The stored JTextPane is itself the rendered cell, so selection and focus state are
            // not drawn.
            return value;
        }
    }
}
