package com.rentazo.fa.view.oe.nbasket;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DoneAwayImportListener;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.fa.view.tableimport.TableImportDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class NBasketImportProgressDialog
        extends TableImportDialog
        implements DoneAwayImportListener
{
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

    private static final String IMPORT_VALID_STRING = NBasketImportProgressDialog.doneAwayBundle.getString("DAIPD_ImportValid");

    private JPanel mainImportPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;

    private JProgressBar progress;
    private JTextArea progressText;

    private EventList<JComponent> errorItems;
    private JList<JComponent> errorList;
    private JPanel errorPanel;

    private JPanel extendedPanel;
    private int totalCount;

    private NBImportBasketTable basketTable;
    private NBasketImportWorker importWorker;
    private AtomicBoolean importWorkerStarted = new AtomicBoolean(false);

    @Override
    protected void postInit()
    {
        // Intentionally empty: the superclass initialization is run later by doPostInitNow(),
        // once the constructor has set up this dialog.
    }

    public NBasketImportProgressDialog(Container parent,
                                       TIColumnDefinitions columnDefinitions,
                                       String inData,
                                       TIDataConsumer ignore,
                                       boolean showExtrasPanel)
    {
        super(parent, columnDefinitions, inData, true);
        // The parent must be an NBImportBasketTable or this cast throws. basketTable stays null
        // until this line, so nothing run from the superclass constructor can use it.
        this.basketTable = (NBImportBasketTable) parent;
        // Runs the deferred superclass postInit now that basketTable is set, and before the dialog
        // is shown.
        doPostInitNow();

        setVisible(true);
    }

    protected void doPostInitNow()
    {
        super.postInit();

        // Make sure the dialog gets bigger.
        Dimension dim = super.getSize();
        dim.height += ScaleUtil.deriveSize(10);
        setSize(dim);
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    @Override
    public void addComponents(Container parent, TIColumnDefinitions columnDefinitions, String inData)
    {
        tableImportPane = createTableImportPane(columnDefinitions, inData);
        okButton = new JButton(OK_STRING);
        okButton.addActionListener(ev -> doOK());
        cancelButton = new JButton(CANCEL_STRING);
        cancelButton.addActionListener(ev -> doCancel());

        ArrayList<JButton> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        buttonPanel = createButtonPanel(buttonList);

        mainImportPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu", "3dlu, fill:default:grow, 3dlu"));
        mainImportPanel.add(new JScrollPane(tableImportPane), "2,2");

        installKeyboardActions(okButton, cancelButton);

        getContentPane().add(mainImportPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        progress = new JProgressBar();
        progressText = new JTextArea(1, 4);
        progressText.setEditable(false);
        progressText.setText("Import");
        JPanel progressPanel = new JPanel(new MigLayout("ins 0"));
        progressPanel.add(progressText, "split 2");
        progressPanel.add(progress, "pushx, growx");

        // Create an EventList which supplies (JComponent) error detail items.
        // Most of these items will be JTextPanes, but we will have a label at the start, indicating totals.
        // And one JTextPane item acts as a "catch-all" to serve our time-out error condition.
        this.errorItems = GlazedListsSwing.swingThreadProxyList(new BasicEventList<JComponent>());

        // Create a ListModel using the error items EventList.
        DefaultEventListModel<JComponent> listModel = new DefaultEventListModel<>(this.errorItems);

        // Create an instance of the JList class and give it a cell renderer for JComponent objects.
        this.errorList = new JList<>(listModel);
        // Each list cell is drawn by the stored component itself, so the header label and the text
        // panes appear as built.
        this.errorList.setCellRenderer(new ErrorCellRenderer());

        // Create a JScrollPane using the error list.
        JScrollPane scrollPane = new JScrollPane(this.errorList);

        // Create the error panel itself as a BorderLayout with the scrollpane in Center.
        this.errorPanel = new JPanel(new BorderLayout());
        this.errorPanel.add(scrollPane, BorderLayout.CENTER);

        extendedPanel = new JPanel(new BorderLayout());
        extendedPanel.add(progressPanel, BorderLayout.NORTH);
        extendedPanel.add(this.errorPanel, BorderLayout.CENTER);

        // Stays hidden and out of the content pane until doOK swaps it in.
        extendedPanel.setVisible(false);
        extendedPanel.setFont(LAFSettings.getDialogFont());

        setComponentNames();
    }

    private void doCancel()
    {
        // A validation still running is cancelled, so its importFinished imports nothing.
        if (this.importWorker != null) {
            this.importWorker.cancel(false);
        }
        this.basketTable.wasCanceled();

        dispose();
    }

    /**
     * On the first valid click, swaps to the progress and error view and starts the validation
     * worker. Later clicks never start a second worker.
     */
    private void doOK()
    {
        /*
         * Must ensure that the following code executes ONLY if the importWorker has NOT already
         * been started, AND we atomically test-and-set importWorkerStarted from false to true
         * to claim the thread that will start importWorker on.  Only one thread will be running
         * here, guaranteed, because this is an EDT-only method;  yet if a Bad Thing had happened
         * (if this method ever were somehow to be running on a second thread) then the atomic
         * protection would prevent the importWorker instance from being started more than once.
         */
        if (this.entriesAreValid() && this.importWorkerStarted.compareAndSet(false,true)) {
            // Ensure that the "OK" button is enabled.
            this.okButton.setEnabled(true);

            this.tableImportPane.setVisible(true);

            /*
             * Now we remove the mainImportPanel from the contentPane and we replace it by the
             * much-larger extendedPanel.
             */
            this.extendedPanel.setVisible(true);
            // The old panel is removed before the new one goes to CENTER; adding alone would only
            // replace BorderLayout's reference and leave mainImportPanel a child of the content
            // pane.
            getContentPane().remove(this.mainImportPanel);
            getContentPane().add(this.extendedPanel, BorderLayout.CENTER);

            this.buttonPanel.revalidate();
            // Relayout after the swap so the extended panel gets sized.
            this.revalidate();

            // Increase dialog size so that there will be enough room for all the components present by this point.
            this.packForInProgress();

            // Get the work for our import worker.
            TIColumnDefinitionEntry[] columns = getSelectedColumns();
            List<String>[] rowData = getSelectedRowData();

            // Index of the first row to process, relative to `rowData`.
            int startRow = this.getStartingRow();

            // Only the rows from `startRow` on are processed, so the progress total counts just those.
            this.totalCount = rowData.length - startRow;
            // The worker publishes only rows that have a symbol, and stops publishing on a
            // timeout, so the count can end below this maximum. For example, 12 rows with startRow
            // 1 give a range of 0..11.
            this.progress.setMinimum(0);
            this.progress.setMaximum(this.totalCount);
            this.importWorker = new NBasketImportWorker(this, columns, startRow,
                                                        rowData, null, this);
            this.importWorker.execute();
        }

        /**
         * Indicate the ok string was returned
         */
        this.okButtonClicked = true;
    }

    private void setComponentNames()
    {
        this.okButton.setName("nbasket.basket.import.button.ok");
        this.cancelButton.setName("nbasket.basket.import.button.cancel");
    }

    /**
     * Called from the first worker's done(), on the EDT. With no invalid rows and no timeout it
     * goes straight to the second step. Any exception from the worker comes out of get() and is
     * only printed, so the dialog stays on the progress view.
     */
    @Override
    public void importFinished()
    {
        try {
            List<NBasketImportFieldValidator> allValidators = this.importWorker.get();
            ArrayList<NBasketImportFieldValidator> warnList = new ArrayList<>();
            ArrayList<NBasketImportFieldValidator> errList = new ArrayList<>();
            // A validator with both errors and warnings counts only as an error, so errorCt +
            // warningCt never counts one entry twice.
            for (NBasketImportFieldValidator validator : allValidators) {
                if (validator.hasErrors()) {
                    errList.add(validator);
                } else if (validator.hasWarnings()) {
                    warnList.add(validator);
                }
            }

            int totalCt = allValidators.size();
            int warningCt = warnList.size();
            int errorCt = errList.size();
            int invalidCt = warningCt + errorCt;
            boolean hasTimeoutError = this.importWorker.hasTimeoutError();

            // If there were no invalid items, we go directly to step #2.
            if ((invalidCt <= 0) && !hasTimeoutError) {
                // The worker returns an immutable list, so it is copied before sorting; sorting it
                // in place would throw UnsupportedOperationException.
                List<NBasketImportFieldValidator> arrayListValidators = new ArrayList<>(allValidators);
                sortListByLineNumber(arrayListValidators);

                finishImport(arrayListValidators);
            } else {
                // If there was a timeout error, an item for that will be added to the errorItems list.
                Font font = LAFSettings.getDialogFont();
                int indentLR = ScaleUtil.deriveSize(5);
                int indentTB = ScaleUtil.deriveSize(2);
                Border border = BorderFactory.createEmptyBorder(indentTB, indentLR, indentTB, indentLR);

                // Handle the following for cases where there is at least one invalid item...
                if (invalidCt > 0) {
                    ArrayList<NBasketImportFieldValidator> invalidEntries = new ArrayList<>();
                    invalidEntries.addAll(errList);
                    invalidEntries.addAll(warnList);

                    // Collections.sort is stable, so for the same file line the errors, added
                    // first, stay ahead of the warnings.
                    sortListByLineNumber(invalidEntries);

                    // This should be the first item added to the List for presentation in our JList.
                    String header = "total entries: " + totalCt +
                            ",  errors: " + errorCt +
                            ",  warnings: " + warningCt;
                    // Always the first list item, e.g. "total entries: 20,  errors: 2,  warnings:
                    // 3".
                    NLabel headerLabel = new NLabel(header);
                    headerLabel.setFontBold();
                    headerLabel.setFont(font);
                    headerLabel.setBorder(border);
                    this.errorItems.add(headerLabel);

                    // Now create a component (a JTextPane) to display a list
                    // of error/warning messages for each invalid item.  Each of these components
                    // will be a separate item in the list.
                    for (NBasketImportFieldValidator entry : invalidEntries) {
                        JTextPane textPane = new JTextPane();
                        textPane.setFont(font);
                        textPane.setContentType("text/plain");
                        String errStr = getErrorsString(entry);
                        textPane.setText(errStr);
                        this.errorItems.add(textPane);
                    }
                }

                // Handle the following for cases where there is a timeout error...
                if (hasTimeoutError) {
                    // If this error condition exists (and only_one_ should exist), we add a final
                    // item to this list, representing the timeout error.
                    JTextPane textPane = new JTextPane();
                    // The timeout item is bold and always comes last, after any header and
                    // entries.
                    textPane.setFont(font.deriveFont(Font.BOLD));
                    textPane.setContentType("text/plain");
                    textPane.setText(this.importWorker.getTimeoutErrorMessage());
                    this.errorItems.add(textPane);
                }

                // Rebuild the button panel with the Import Valid and Cancel buttons.
                JButton resultCancelButton = new JButton(CANCEL_STRING);
                resultCancelButton.addActionListener(ev -> this.doCancel2());
                JButton importValidButton = new JButton(IMPORT_VALID_STRING);
                // A fresh mutable copy is passed because doOK2 sorts the list it gets, and the
                // worker's list is immutable.
                importValidButton.addActionListener(ev -> this.doOK2(new ArrayList<>(allValidators)));
                // Warnings still count as sendable here. For example, 5 entries with 5 errors, or
                // no entries at all after a timeout, leave Import Valid disabled.
                boolean availableToSend = (totalCt - errorCt) > 0;
                importValidButton.setEnabled(availableToSend);

                // Hidden while the OK/Cancel buttons are swapped for Import Valid/Cancel, then
                // shown again.
                this.buttonPanel.setVisible(false);
                this.buttonPanel.removeAll();
                this.buttonPanel.add(importValidButton, "split 2, pushx, alignx right, tag valid");
                this.buttonPanel.add(resultCancelButton, "tag cancel");
                this.buttonPanel.setVisible(true);

                // Apply the dialog font to the error and button panels.
                View.changeFontStatic(this.errorPanel, LAFSettings.getDialogFont());
                View.changeFontStatic(this.buttonPanel, LAFSettings.getDialogFont());

                // Resize and reposition the dialog.
                this.packForInProgress();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packs, then enforces a minimum scaled size of 400x300 and repositions the dialog relative to
     * the basket table. For example, a packed 350x500 becomes 400x500.
     */
    private void packForInProgress()
    {
        pack();
        Dimension dim = super.getSize();

        // Make sure the dialog isn't too small for reasonable usage.
        if (dim.width < ScaleUtil.deriveSize(400)) {
            dim.width = ScaleUtil.deriveSize(400);
        }
        if (dim.height < ScaleUtil.deriveSize(300)) {
            dim.height = ScaleUtil.deriveSize(300);
        }
        super.setSize(dim);
        setDefaultLocation(this.basketTable);
    }

    /**
     * Imports only entries without errors; entries with only warnings are kept. The list passed
     * in is sorted in place.
     */
    private void doOK2(List<NBasketImportFieldValidator> validatorList)
    {
        sortListByLineNumber(validatorList);

        // Collect only the entries that have no errors.
        ArrayList<NBasketImportFieldValidator> validList = new ArrayList<>();
        for (NBasketImportFieldValidator validator : validatorList) {
            if (!validator.hasErrors()) {
                validList.add(validator);
            }
        }

        sortListByLineNumber(validList);
        finishImport(validList);
    }

    private void doCancel2()
    {
        // Indicate that the cancel string was input
        this.okButtonClicked = false;

        this.basketTable.wasCanceled();

        dispose();
    }

    /**
     * Called from both workers' process() with a running total, giving text such as "7/20".
     */
    @Override
    public void setProcessedCount(int processedCount)
    {
        this.progress.setValue(processedCount);
        this.progressText.setText(processedCount + "/" + this.totalCount);
    }

    /**
     * Clears every row in the basket model before the second worker refills it. Progress restarts
     * from 0 against the new total. An empty list still runs the worker, which then adds one empty
     * entry.
     */
    void finishImport(List<NBasketImportFieldValidator> fieldValidators)
    {
        NBasketTableModel model = this.basketTable.getModel();
        model.clearRowData();

        this.totalCount = fieldValidators.size();
        this.progress.setMaximum(this.totalCount);
        this.setProcessedCount(0);

        NBasketImportWorker2 worker2 = new NBasketImportWorker2(this, fieldValidators);
        worker2.execute();
    }

    /**
     * Called from NBasketImportWorker2.doInBackground, so this and the basket table's doDrop2 run
     * on the worker thread, not the EDT.
     */
    public void worker2Drop(TIColumnDefinitionEntry[] columns,
                            List<String>[] data,
                            int startRow,
                            SymbolData symbolData)
    {
        this.basketTable.doDrop2(columns, data, startRow, symbolData);
    }

    /**
     * Called from NBasketImportWorker2.done(); disposes the dialog after the table finishes the
     * drop.
     */
    public void worker2Finish(TIColumnDefinitionEntry[] columns)
    {
        this.basketTable.doDropFinish(columns);
        dispose();
    }

    /**
     * Builds e.g. "File Line 7: msg1; msg2". markerLength keeps the "; " out before the first
     * message, and with no messages the result is "File Line 7: ".
     */
    String getErrorsString(NBasketImportFieldValidator validator)
    {
        StringBuilder messageBuffer = new StringBuilder("File Line ").
                append(validator.getFileLine()).append(": ");
        int markerLength = messageBuffer.length();  // length of leading part of message

        for (String errorMessage : validator.getErrorMessages()) {
            if (messageBuffer.length() > markerLength) {
                messageBuffer.append("; ");
            }

            messageBuffer.append(errorMessage);
        }

        return messageBuffer.toString();
    }

    private static void sortListByLineNumber(List<NBasketImportFieldValidator> list)
    {
        Collections.sort(list, new ValidatorComparator());
    }

    /**
     * Selection and focus are ignored, so selected cells look the same as unselected ones.
     */
    private static class ErrorCellRenderer implements ListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            return (Component) value;
        }
    }

    /**
     * Orders validators by ascending file line.
     */
    private static class ValidatorComparator implements Comparator<NBasketImportFieldValidator>
    {
        @Override
        public int compare(NBasketImportFieldValidator first, NBasketImportFieldValidator second)
        {
            return first.getFileLine() - second.getFileLine();
        }
    }

    /**
     * Asks the basket table to update its import values.
     */
    public void updateImportValues()
    {
        this.basketTable.updateImportValues();
    }

    /**
     * Add an empty entry to the basket table.
     * Called when no data was imported.
     */
    public void addEmptyRow()
    {
        this.basketTable.addEmptyEntry();
    }
}
