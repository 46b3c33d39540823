/*
 * Lets the user map pasted text into target columns, checks the rows on a TargetImportSwingWorker
 * while showing progress, and then sends the accepted rows to the service. The first OK swaps the
 * table pane for a progress-and-error panel and starts the worker, which reports back through
 * setProcessedCount and importFinished. If importFinished receives messages, the dialog switches
 * to validate mode and lists them, so a second OK or the include-warnings button calls
 * finishImport; with no messages finishImport runs at once. finishImport reads the worker's field
 * providers, drops those with warnings unless asked not to, sends them through SendMessageTask and
 * disposes the dialog.
 */
package com.rentazo.fa.view.tableimport;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.tm.portfolio.TargetMessageBuilder;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.tm.targetimport.TargetImportFieldProvider;
import com.rentazo.fa.view.tm.targetimport.TargetImportSwingWorker;
import com.rentazo.service.customerrules.CustomerRulesService;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog which allows the user to arrange the incoming string data into columns
 * and then imports the rows as targets, showing the progress and any errors.
 */
public class TargetImportProgressDialog extends TableImportDialog implements TargetImportSwingWorker.TargetImportListener
{
    private static final long serialVersionUID = -8388418545531403451L;

    /**
     * Label and action command of the extra button that appears only after validation reports
     * messages; actionPerformed treats it as OK with includeTargetsWithWarnings set.
     */
    private static final String INCLUDE_WARNING_STRING = "Proceed (include warnings)...";
    /**
     * Set by the include-warnings button and never reset; while false, finishImport drops every
     * field provider whose hasWarnings() is true.
     */
    private boolean includeTargetsWithWarnings = false;

    private JButton okButton;
    private JButton warningButton;
    private JButton cancelButton;
    private JPanel buttonPanel;

    private JPanel progressPanel;
    private JProgressBar progress;
    private JTextArea progressText;

    /**
     * Wrapped by swingThreadProxyList in addComponents, so the JList model receives the list's
     * change events on the Swing thread.
     */
    private EventList<JTextPane> errorItems; //List model of item the user can select.
    private JList<JTextPane> errorList; //JList contained in this Dialog
    private JPanel errorPanel; //panel containing the JList & other items
    private JPanel extendedPanel; //Panel containing the error panel and import dialog progress panel

    /**
     * Rows to import, rowData.length minus the starting row; used as the progress bar maximum and
     * as the denominator of the progress text.
     */
    private int totalCount;
    private TargetImportSwingWorker importWorker;
    /**
     * False until importFinished reports messages; once true, OK skips validation and sends the
     * rows instead of starting another worker.
     */
    private final AtomicBoolean isValidateMode = new AtomicBoolean(false);

    public TargetImportProgressDialog(Container parent, TIColumnDefinitions columnDefinitions, String inData)
    {
        super(parent, columnDefinitions, inData, false);
        setVisible(true);
    }

    /**
     * Set up the components within the dialog
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addComponents(Container parent, TIColumnDefinitions columnDefinitions, String inData)
    {
        // Builds both views up front: the table pane and button bar are shown first, while
        // extendedPanel (progress plus error list) is built hidden and swapped in later by
        // actionPerformed. The warning button is created and wired here, but only importFinished
        // adds it to the bar.
        tableImportPane = new TableImportPane(columnDefinitions, inData);

        // create the ok & cancel button and its panel

        okButton = new JButton(OK_STRING);
        okButton.setActionCommand(OK_STRING);
        okButton.setFont(LAFSettings.getDialogFont());

        warningButton = new JButton(INCLUDE_WARNING_STRING);
        warningButton.setActionCommand(INCLUDE_WARNING_STRING);
        warningButton.setFont(LAFSettings.getDialogFont());

        cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setActionCommand(CANCEL_STRING);
        cancelButton.setFont(LAFSettings.getDialogFont());

        okButton.addActionListener(this);
        warningButton.addActionListener(this);
        cancelButton.addActionListener(this);

        buttonPanel = new LAFButtonbarPanel(new MigLayout("ins 1"));
        buttonPanel.add(okButton, "pushx, tag ok");
        buttonPanel.add(cancelButton, "tag cancel");
        installKeyboardActions(okButton, cancelButton);

        getContentPane().add(tableImportPane, "Center");
        getContentPane().add(buttonPanel, "South");

        progress = new JProgressBar();
        // With the customer rules service enabled the bar starts indeterminate, because
        // setProcessedCount then shows only whether the import has finished.
        if (CustomerRulesService.isEnableService())
        {
            progress.setIndeterminate(true);
        }

        // Holds "processed/total", or only the total when the customer rules service is enabled.
        progressText = new JTextArea(1, 4);
        progressText.setEditable(false);
        progressPanel = new JPanel(new FormLayout("5dlu, default, 5dlu, fill:default:grow, 5dlu", "1dlu, default, 1dlu"));
        progressPanel.add(progressText, "2,2");
        progressPanel.add(progress, "4,2");

        errorItems = GlazedListsSwing.swingThreadProxyList(new BasicEventList<JTextPane>());
        DefaultEventListModel<JTextPane> listModel = new DefaultEventListModel<JTextPane>(errorItems);
        errorList = new JList<JTextPane>(listModel);
        // Each list entry is a JTextPane that the renderer paints as is, so its HTML formatting
        // shows in the list.
        errorList.setCellRenderer(new ErrorCellRenderer());
        JScrollPane scrollPane = new JScrollPane(errorList);

        //put the error panel together
        errorPanel = new JPanel(new BorderLayout());
        errorPanel.add(scrollPane, "Center");

        extendedPanel = new JPanel(new BorderLayout());
        extendedPanel.add(progressPanel, "North");
        extendedPanel.add(errorPanel, "Center");
        // Stays hidden until OK passes validation; actionPerformed then puts it in the centre of
        // the content pane in place of tableImportPane.
        extendedPanel.setVisible(false);
        View.changeFontStatic(extendedPanel, LAFSettings.getDialogFont());

        setComponentNames();
    }

    /**
     * Assign names to the dialog buttons
     */
    private void setComponentNames()
    {
        okButton.setName("table.import.button.ok");
        warningButton.setName("table.import.button.include.warnings");
        cancelButton.setName("table.import.button.cancel");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Cancel cleans up and disposes but does not return early; its command is not OK, so the
        // OK branch below is skipped. The include-warnings command is rewritten to OK so it
        // follows the same path.
        String command = e.getActionCommand();

        if (CANCEL_STRING.equals(command))
        {
            cleanup();
            dispose();
        }
        else if (INCLUDE_WARNING_STRING.equals(command))
        {
            includeTargetsWithWarnings = true;
            command = OK_STRING;
        }

        if (OK_STRING.equals(command))
        {
            // First OK: validate the entries, switch the view and start the worker. An OK after
            // importFinished has listed messages goes straight to finishImport.
            if (!isValidateMode.get())
            {
                // If the entries are invalid nothing changes and the table pane stays visible, but
                // okButtonClicked is still set below.
                if (entriesAreValid()) // show the progress dialog components
                {
                    okButton.setEnabled(false);
                    tableImportPane.setVisible(false);
                    extendedPanel.setVisible(true);
                    getContentPane().remove(tableImportPane);
                    getContentPane().add(extendedPanel, BorderLayout.CENTER);
                    buttonPanel.revalidate();
                    pack();

                    TIColumnDefinitionEntry[] columns = getSelectedColumns();
                    List<String>[] rowData = getSelectedRowData();
                    int startRow = getStartingRow();
                    // Example: 12 rows with starting row 2 give totalCount 10, so the bar runs
                    // from 0 to 10 and the text starts at "0/10".
                    totalCount = rowData.length - startRow;

                    // The bar is made determinate to set its range and zero it, then made
                    // indeterminate again if the rules service is enabled, with the text showing
                    // only the total.
                    progress.setIndeterminate(false);
                    progress.setMinimum(0);
                    progress.setMaximum(totalCount);
                    setProcessedCount(0);

                    if (CustomerRulesService.isEnableService())
                    {
                        progress.setIndeterminate(true);
                        progressText.setText(Integer.toString(totalCount));
                    }

                    // The worker calls back setProcessedCount and importFinished on this dialog as
                    // it runs.
                    importWorker = new TargetImportSwingWorker(columns, startRow, rowData);
                    importWorker.setImportListener(this);
                    importWorker.execute();

                    cleanup();
                }
            }
            else
            {
                finishImport();
            }

            // Set on every OK path, including an attempt with invalid entries; importFinished
            // clears it again when it shows messages.
            okButtonClicked = true;
        }
    }

    private void cleanup()
    {
        tableImportPane.cleanup();
    }

    @Override
    public void importFinished(List<String> errorMessages)
    {
        // Any message, error or warning, stops the import and enters validate mode; an empty list
        // sends the rows straight away.
        if (errorMessages.size() > 0)
        {
            isValidateMode.set(true);
            // A heading entry is added ahead of the messages to explain the red and orange
            // colouring.
            JTextPane infoPane = new JTextPane();
            infoPane.setContentType("text/html");
            infoPane.setText("<html><h1><b><u>Items in <i style='color:red'>red</i> are invalid. <br> " +
                    "Items in <i style='color:orange'>orange</i> contain warnings:</u></b></h1></html>");
            errorItems.add(infoPane);

            for (String errorMessage : errorMessages)
            {
                JTextPane textPane = new JTextPane();
                textPane.setContentType("text/html");
                textPane.setText(errorMessage);
                textPane.setFont(LAFSettings.getDialogFont());
                errorItems.add(textPane);
            }

            //Display a Button to proceed including the targets with warnings
            buttonPanel.add(warningButton, "tag warning", 1);
            okButtonClicked = false;
            okButton.setEnabled(true);
            okButton.setText("Proceed With Import...");
            okButton.setSize(okButton.getPreferredSize());

            pack();
        }
        else
        {
            finishImport();
        }

    }

    /**
     * Called by the TargetImportSwingWorker object to indicate the number of items processed
     */
    @Override
    public void setProcessedCount(int processedCount)
    {
        // Without the rules service, every call moves the bar and updates the text. With it, the
        // bar stays indeterminate until processedCount equals totalCount and then shows full,
        // while the text keeps the total set in actionPerformed.
        if (!CustomerRulesService.isEnableService())
        {
            progress.setValue(processedCount);
            progressText.setText(processedCount + "/" + totalCount);
        }
        else if (processedCount == totalCount)
        {
            progress.setIndeterminate(false);
            progress.setValue(processedCount);
        }
    }

    /**
     * Send all the target rows entered to the server
     */
    private void finishImport()
    {
        // No worker means OK never got past validation, so there is nothing to send and the dialog
        // stays open.
        if (importWorker == null)
        {
            return;
        }

        try
        {
            // Returns the worker's field providers, waiting for its computation if it has not yet
            // completed.
            List<TargetImportFieldProvider> fieldProviders = importWorker.get();

            if (!includeTargetsWithWarnings)
            {
                // Example: of 5 providers where 2 report warnings, only 3 are sent unless the
                // include-warnings button was used.
                fieldProviders = fieldProviders.stream().filter(n -> !n.hasWarnings()).collect(Collectors.toList());
            }

            SendMessageTask sendMessageTask = new SendMessageTask(fieldProviders);
            // The send runs on one thread from a named factory while this thread waits on the
            // future.
            ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass()));
            Future<List<String>> errorsFuture = service.submit(sendMessageTask);
            // Shutting down lets the submitted send finish and releases the thread even if get fails.
            service.shutdown();

            // SendMessageTask always returns an empty list, so errors are displayed only through
            // the catch below when a send throws.
            List<String> errors = ImmutableList.copyOf(errorsFuture.get());

            if (!errors.isEmpty())
            {
                CreateTargetDialog.displayTargetCreateErrors(errors);
            }
        }
        catch (InterruptedException | ExecutionException e)
        {
            // An interruption or a failed send is shown as a one-item error list built from the
            // exception's message.
            CreateTargetDialog.displayTargetCreateErrors(ImmutableList.of(e.getMessage()));
        }
        finally
        {
            // The dialog is disposed whether or not sending succeeded.
            dispose();
        }
    }

    /**
     * Task which sends the target messages to the service
     */
    static class SendMessageTask implements Callable<List<String>>
    {
        private final List<TargetImportFieldProvider> fieldProviders;

        SendMessageTask(List<TargetImportFieldProvider> fieldProviders)
        {
            this.fieldProviders = fieldProviders;
        }

        @Override
        public List<String> call() throws Exception
        {
            // All rows in one import share a GUID, and each message carries "guid,index,total"
            // with the index starting at 1. Example: 3 providers give guid,1,3 then guid,2,3 then
            // guid,3,3.
            String guid = Util.generateGUID();
            Joiner joiner = Joiner.on(',');
            int numRows = fieldProviders.size();
            //send the messages to the service
            int index = 0;
            for (TargetImportFieldProvider provider : fieldProviders)
            {
                TargetMessageBuilder builder = new TargetMessageBuilder(provider).setIsOption(provider.isOption())
                        .targetOption(provider.getTargetOption());
                //Append the row index to the guid
                builder = builder.guid(joiner.join(guid, ++index, numRows));
                // When the master user has feature 46 enabled, each message carries an OATS time
                // capture set to record the received time.
                if (UserData.getMasterUser().isFeatureEnabled(46))
                {
                    OatsOrderTimeCapture oatsOrderTimeCapture = new OatsOrderTimeCapture();
                    oatsOrderTimeCapture.setDoOatsReceivedTime(true);
                    builder.oats(oatsOrderTimeCapture);
                }
                // Messages are sent one at a time in list order; an exception from any send ends
                // the loop and fails the future.
                builder.sendToService();
            }
            return ImmutableList.of();
        }
    }

    /**
     * Renders the JTextpane within the JList appropriately
     */
    private static class ErrorCellRenderer implements ListCellRenderer<JTextPane>
    {
        @Override
        public Component getListCellRendererComponent(JList<? extends JTextPane> list, JTextPane value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Returns the stored pane itself as the cell, so its HTML and font are painted;
            // selection and focus are not shown.
            return value;
        }
    }
}
