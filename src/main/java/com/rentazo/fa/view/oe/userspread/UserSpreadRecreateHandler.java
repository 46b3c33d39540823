/*
 * Recreates a batch of user-defined spread symbols from cached definitions and reports the outcome
 * in a modeless status dialog. recreateNewSpreads builds one RecreateSpread record per symbol and
 * shows a please-wait dialog. A background task then submits each recreatable spread through the
 * parent view and polls every 250 ms until all records are complete or a deadline passes. Server
 * responses arrive through handleSpreadUpdate, which matches each one to a record by client
 * reference ID and marks it complete. After the wait, unfinished records are marked as timed out,
 * the results are laid out as success and error tables on the Swing event thread, and the handler
 * disposes itself.
 */
package com.rentazo.fa.view.oe.userspread;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.userspread.UDSNameADCache;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class UserSpreadRecreateHandler {
    /**
     * A deadline for the whole batch, not for each spread; recreateNewSpreads adds up to 2000 ms
     * more based on how many spreads were submitted.
     */
    private static final long MAX_WAIT_SPREAD_MSEC = 10000L;         // Base max wait time for all spreads
    private List<RecreateSpread> spreadList;
    /**
     * Set once by dispose; handleSpreadUpdate and the polling loop check it so they stop working
     * after disposal.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public boolean isDisposed() { return isDisposed.get(); }

    public synchronized void dispose() {
        // compareAndSet makes the clear run only once across repeated calls. Clearing under the
        // lock means findRecreateSpread, which uses the same monitor, sees either the whole list
        // or null.
        if (isDisposed.compareAndSet(false, true)) {
            if (spreadList != null) {
                spreadList.clear();
                spreadList = null;
            }
        }
    }

    public void recreateNewSpreads(UserSpreadView parentView, List<String> symbols)
    {
        // The same list object is stored in the field for handleSpreadUpdate and captured by the
        // task below. dispose later clears that object, which is why the results are taken from a
        // copy.
        List<RecreateSpread> recreateSpreadList = getRecreateSpreadListFromCache(symbols);
        this.spreadList = recreateSpreadList;

        StatusDialog statusDialog = new StatusDialog(parentView);
        // The dialog is modeless, so this returns at once and the caller is not blocked while the
        // task waits for responses.
        statusDialog.setVisible(true);

        CompletableFuture.runAsync(() ->
        {
            try
            {
                // Only records with error code 0 are counted and sent. Records that failed the
                // cache lookup are marked complete at once, so the poll does not wait for them.
                int submittedCount = UserSpreadRecreateHandler.startRecreateAll(recreateSpreadList, parentView);

                // Extend the timeout by 500 msec per submitted symbol, up to 2 seconds extra
                long extraForAll = submittedCount * 500L;
                if (extraForAll > 2000)
                    extraForAll = 2000L;
                // Example: 3 submitted spreads give 1500 ms extra and an 11500 ms deadline; 6 give
                // 3000 ms, capped to 2000, for a 12000 ms deadline.
                long maxWaitAllMsec = MAX_WAIT_SPREAD_MSEC + extraForAll;

                long startTime = System.currentTimeMillis();
                long elapsedTime = 0;

                boolean allReady = false;
                do {
                    // Sleep a little
                    try
                    {
                        // Sleeping before the first check gives the submitted requests time to be
                        // answered.
                        Thread.sleep(250);
                    }
                    catch (InterruptedException ex)
                    {
                        // The interrupt flag is restored and polling goes on; the deadline still
                        // ends the loop.
                        Thread.currentThread().interrupt();
                    }

                    elapsedTime = System.currentTimeMillis() - startTime;
                    // If this handler was disposed, exit now
                    if (isDisposed())
                        return;

                    // Disposal is checked before readiness, so a disposed handler returns without
                    // timing out records, showing results or closing the dialog.
                    allReady = checkAllReady(recreateSpreadList);

                } while  (elapsedTime < maxWaitAllMsec && !allReady);

                // Time is up, mark all remaining as timed out/completed
                // No lock for the access is okay. Even if timed out concurrently with message from server it will still display correctly
                List<RecreateSpread> list = new ArrayList<RecreateSpread>(recreateSpreadList);

                // Walks a copy of the list. Records that already completed keep their status and
                // error code. Any others get error code -1 and a timeout message, which puts them
                // in the error table.
                for(RecreateSpread recreateSpread : list)
                {
                    if (!recreateSpread.isComplete()) {
                        recreateSpread.setErrorCode(-1);
                        recreateSpread.setStatusMessage("Timed out creating UDS symbol");
                    }
                }

                // sleep a bit more, just in case we are about to receive the response
                try
                {
                    Thread.sleep(250);
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                }

                // Building the results creates and lays out Swing components and changes the
                // dialog, so it runs on the Swing event thread.
                SwingUtilities.invokeLater(() ->
                {
                    showResults(list, statusDialog);
                });
            }
            catch (Exception ex)
            {
                // On any failure the dialog is closed without results; the exception is caught
                // here, so dispose below still runs.
                StringOut.printException(ex);
                SwingUtilities.invokeLater(() ->
                {
                    statusDialog.dispose();
                });
            }

            // Empties the shared list, so later handleSpreadUpdate calls find no record and
            // return; the copy already handed to showResults is unaffected.
            dispose();
        });
    }

    /**
     * Applies one server update to the matching record. Every matched update replaces the record's
     * stored message, but only a non-null, non-pending status completes the record. Updates that
     * arrive after disposal, or that match no record, are ignored.
     */
    public void handleSpreadUpdate(UserSpreadPlusOEMessage spreadPlus) {
        if (isDisposed() || spreadPlus == null)
            return;

        RecreateSpread recreateSpread = findRecreateSpread(spreadPlus);
        if (recreateSpread == null)
            return;

        // Stored even for pending updates, so the results table shows the latest display symbol
        // for the new spread.
        recreateSpread.setNewSpreadPlus(spreadPlus);

        UserSpreadStatus status = spreadPlus.getStatus();
        if (status == null || status.isPending())
            return;

        // A non-pending status means a final response was received
        if (status == UserSpreadStatus.MD_COMPLETE) {
            // MD_COMPLETE is the only status counted as success. Error code 0 puts the record in
            // the success table, which shows Complete when no message is set.
            recreateSpread.setErrorCode(0);
            recreateSpread.setStatusMessage(null);

            // Display strings are compared ignoring case. If recreating gives back the same
            // symbol, the record still counts as a success but shows a note instead of Complete.
            String newSymbol = spreadPlus.getSymbolDisplayString();
            String origSymbol = UserSpreadUtils.getSymbolDisplayString(recreateSpread.getOriginalSymbol());

            // If the new derived display symbol is the same as the old symbol, then just notify.
            if (origSymbol.equalsIgnoreCase(newSymbol))
                recreateSpread.setStatusMessage("Original symbol is still active");
        }
        else {
            // Any other final status is a failure with error code -1. For statuses other than
            // OE_REJECTED the message can stay null, which shows as a blank status.
            String error = spreadPlus.getSpread().getErrorMessage();      // error message, if present

            if (status == UserSpreadStatus.OE_REJECTED) {
                String datafeedID = spreadPlus.getDatafeedID();
                // With no datafeed ID, the message falls back from the spread's own error to the
                // status info and then to fixed text. It is also written into the spread's error
                // status.
                if (datafeedID == null || datafeedID.isEmpty()) {
                    if (error == null)
                        error = spreadPlus.getStatusInfo();
                    if (error == null)
                        error = "Create UDS request rejected.";

                    spreadPlus.getSpread().setErrorStatus(-1, error);
                }
            }

            recreateSpread.setStatusMessage(error);
            recreateSpread.setErrorCode(-1);
        }

        // Set last, after the code and message, so a record seen as complete by the polling task
        // already carries its outcome.
        recreateSpread.setIsComplete(true);
    }

    /**
     * Compares the update's client reference ID, ignoring case, with the ID on each record's
     * stored outgoing message. It returns null for a null ID, a cleared list, or records with no
     * stored message. It is synchronized with dispose so the list cannot be cleared in the middle
     * of a scan.
     */
    private synchronized RecreateSpread findRecreateSpread(UserSpreadPlusOEMessage spreadPlus)
    {
        String clientRefID = spreadPlus.getClientRefID();

        if (clientRefID != null && spreadList != null)
        {
            for(RecreateSpread recreate : spreadList)
            {
                UserSpreadPlusOEMessage newSpreadPlus = recreate.getNewSpreadPlus();
                if (newSpreadPlus != null && clientRefID.equalsIgnoreCase(newSpreadPlus.getClientRefID()))
                    return recreate;
            }
        }

        return null;
    }


    /**
     * Builds one record per input symbol, in input order, so duplicate symbols give duplicate
     * records. The note lookup runs for every symbol. A spread found in the history cache gets
     * error code 0 and can be recreated; otherwise the record fails at once with error code -1 and
     * a message.
     */
    private static List<RecreateSpread> getRecreateSpreadListFromCache(List<String> symbols)
    {
        ArrayList<RecreateSpread> list = new ArrayList<RecreateSpread>();

        UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
        UDSNameADCache noteCache = UDSNameADCache.getSingleton();

        for(String symbol : symbols)
        {
            String note = noteCache.getUdsNameForSymbol(symbol);
            RecreateSpread recreate = new RecreateSpread(symbol, note);
            list.add(recreate);

            UserSpread cachedSpread = cache.findBySymbol(symbol);

            if (cachedSpread != null)
            {
                // Reset the note from the note cache, in case it changed.
                cachedSpread.setUserNote(note);
                recreate.setOriginalSpread(cachedSpread);
                recreate.setErrorCode(0);
            }
            else
            {
                recreate.setErrorCode(-1);
                recreate.setStatusMessage("Original Spread definition has expired legs or was not found");
            }
        }

        return list;
    }

    /**
     * Each record with error code 0 is counted and submitted; every other record is marked
     * complete. A new spread is built from the original spread and its legs, with nested UDS legs
     * expanded, before the outgoing message is created.
     */
    private static int startRecreateAll(List<RecreateSpread> spreadList, UserSpreadView parentView)
    {
        int submittedCount = 0;

        for(RecreateSpread recreateSpread : spreadList)
        {
            if (recreateSpread.getErrorCode() == 0)
            {
                // Reset before the message is sent, so a fast reply that marks the record complete
                // cannot be overwritten by this reset.
                recreateSpread.setIsComplete(false);
                submittedCount++;

                UserSpread newSpread = new UserSpread(recreateSpread.getOriginalSpread(), true);
                newSpread.setUserNote(recreateSpread.getOriginalNote());      // To keep the same note
                newSpread.loadLegsFrom(recreateSpread.getOriginalSpread(), false);

                // Expand nested UDS leg(s)
                UserSpreadUtils.expandNestedUDSLegs(newSpread);

                // With no parent view nothing is sent, yet the record still counts as submitted
                // and stays incomplete until the deadline times it out.
                if (parentView != null)
                {
                    UserSpreadPlusOEMessage spreadPlus = parentView.createUserSpreadPlusOEMessage(newSpread);
                    // Stored before addToPendingViewAndSend, so a reply that arrives quickly can
                    // already be matched by its client reference ID.
                    recreateSpread.setNewSpreadPlus(spreadPlus);

                    if (spreadPlus.getMessage() != null)
                        StringOut.println("Recreate UDS OEMessage: " + spreadPlus.getMessage().toString(2));

                    parentView.addToPendingViewAndSend(spreadPlus);
                }
            }
            else
            {
                recreateSpread.setIsComplete(true);
            }
        }

        return submittedCount;
    }

    /**
     * Stops at the first incomplete record; an empty list counts as all ready, so the poll loop
     * ends after its first sleep.
     */
    private static boolean checkAllReady(List<RecreateSpread> spreadList)
    {
        boolean allReady = true;
        for(RecreateSpread spread : spreadList)
        {
            if (!spread.isComplete())
            {
                allReady = false;
                break;
            }
        }

        return allReady;
    }

    /**
     * Sorts records into two tables by error code. Code 0 goes to the success table with original
     * symbol, arrow, new symbol, note and status; anything else goes to the error table without a
     * new symbol. Each table starts with a 3dlu row, and every entry appends a content row plus a
     * 1dlu spacer, so the first entry lands on row 2 and the second on row 4. A table and its
     * title are added only when it has entries, so an empty list leaves just the margins.
     */
    private static void showResults(List<RecreateSpread> spreadList, StatusDialog statusDialog)
    {
        // To keep mess down to a minimum, we'll present the results in 2 tables, one for errors, one for success
        // If there are no errors, only the success table will be presented.

        int successCount = 0;
        FormLayout successLayout = new FormLayout("5dlu, default, 2dlu, default, 2dlu, default, 10dlu, default, 10dlu, left:default:grow, 5dlu");
        JPanel successPanel = new JPanel(successLayout);

        int errorCount = 0;
        FormLayout errorLayout = new FormLayout("5dlu, default, 10dlu, default, 10dlu, left:default:grow, 5dlu");
        JPanel errorPanel = new JPanel(errorLayout);

        CellConstraints cell = new CellConstraints();
        Border statusBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, LAFSettings.getWindowBorderColor());

        successLayout.appendRow(RowSpec.decode("3dlu"));
        errorLayout.appendRow(RowSpec.decode("3dlu"));

        for(RecreateSpread recreateSpread : spreadList)
        {
            String note = recreateSpread.getOriginalNote();
            if (note == null)
                note = "";
            // Non-empty notes are shown in parentheses; a null note becomes an empty label.
            if (!note.isEmpty())
                note = "(" + note + ")";

            JLabel origSymbolLabel = new JLabel(UserSpreadUtils.getSymbolDisplayString(recreateSpread.getOriginalSymbol()));
            JLabel noteLabel = new JLabel(note);
            String status = recreateSpread.getStatusMessage();
            if (status == null)
                status = "";
            // The leading space keeps the text off the left line drawn by statusBorder.
            JLabel statusLabel = new JLabel(" " + status);
            statusLabel.setBorder(statusBorder);

            int row = 0;
            if (recreateSpread.getErrorCode() == 0)
            {
                if (status.isEmpty())
                    statusLabel.setText(" Complete");

                successCount++;
                successLayout.appendRow(RowSpec.decode("default"));
                // The row index is read after appending, and FormLayout counts rows from 1, so
                // this is the row just added.
                row = successLayout.getRowCount();
                NLabel arrowLabel = new NLabel(" >>> ");
                arrowLabel.setFontBold();
                // Every record still at code 0 here was submitted through the parent view, so it
                // has a stored message to read the new symbol from.
                JLabel newSymbolLabel = new JLabel(recreateSpread.getNewSpreadPlus().getSymbolDisplayString());

                successPanel.add(origSymbolLabel, cell.xy(2, row));
                successPanel.add(arrowLabel, cell.xy(4, row));
                successPanel.add(newSymbolLabel, cell.xy(6, row));
                successPanel.add(noteLabel, cell.xy(8, row));
                successPanel.add(statusLabel, cell.xy(10, row));

                successLayout.appendRow(RowSpec.decode("1dlu"));
            }
            else
            {
                errorCount++;
                errorLayout.appendRow(RowSpec.decode("default"));
                row = errorLayout.getRowCount();

                errorPanel.add(origSymbolLabel, cell.xy(2, row));
                errorPanel.add(noteLabel, cell.xy(4, row));
                errorPanel.add(statusLabel, cell.xy(6, row));

                errorLayout.appendRow(RowSpec.decode("1dlu"));
            }
        }

        // add bottom margin
        successLayout.appendRow(RowSpec.decode("1dlu"));
        errorLayout.appendRow(RowSpec.decode("1dlu"));

        View.changeFontStatic(successPanel, LAFSettings.getThemeFont());
        View.changeFontStatic(errorPanel, LAFSettings.getThemeFont());

        // Main
        String successTitle = " " + successCount + " " + ((successCount == 1) ? "Symbol" : "Symbols") + " Created Successfully";
        // The title uses the singular only for a count of 1: 1 gives " 1 Symbol Created
        // Successfully" and 3 gives " 3 Symbols Created Successfully".
        NLabel successLabel = new NLabel(successTitle);
        successLabel.setFontStylePct(Font.BOLD, 1.05);

        successPanel.setBorder(ViewDefaults.getTitleBorder());

        String errorTitle = " " + errorCount + " " + ((errorCount == 1) ? "Symbol" : "Symbols") + " Failed to Create";
        NLabel errorLabel = new NLabel(errorTitle);
        errorLabel.setFontStylePct(Font.BOLD, 1.05);

        errorPanel.setBorder(ViewDefaults.getTitleBorder());

        int maxWidth = ScaleUtil.deriveSize(900);   // Limit overall maximum display width on large, scaled-up monitors
        // The content column grows from a 400px minimum up to maxWidth pixels, so wide tables are
        // capped on large displays.
        FormLayout mainLayout = new FormLayout("5dlu, fill:[400px,default," + Integer.toString(maxWidth) + "px]:grow, 5dlu");
        JPanel mainPanel = new JPanel(mainLayout);

        int row = 0;
        mainLayout.appendRow(RowSpec.decode("5dlu"));
        if (successCount > 0)
        {
            mainLayout.appendRow(RowSpec.decode("default"));
            row = mainLayout.getRowCount();
            mainPanel.add(successLabel, cell.xy(2, row));

            mainLayout.appendRow(RowSpec.decode("2dlu"));
            mainLayout.appendRow(RowSpec.decode("default"));
            row = mainLayout.getRowCount();
            mainPanel.add(successPanel, cell.xy(2, row));
        }

        if (errorCount > 0)
        {
            // The 10dlu gap is added only when a success block sits above the error block.
            if (successCount > 0)
            {
                mainLayout.appendRow(RowSpec.decode("10dlu"));
            }
            mainLayout.appendRow(RowSpec.decode("default"));
            row = mainLayout.getRowCount();
            mainPanel.add(errorLabel, cell.xy(2, row));

            mainLayout.appendRow(RowSpec.decode("2dlu"));
            mainLayout.appendRow(RowSpec.decode("default"));
            row = mainLayout.getRowCount();
            mainPanel.add(errorPanel, cell.xy(2, row));
        }

        mainLayout.appendRow(RowSpec.decode("5dlu"));

        // Replaces the please-wait content and makes the OK button visible.
        statusDialog.setResults(mainPanel);

    }

    //-------------------------------------------------------------------------------------------------------------

    public static class RecreateSpread
    {
        /**
         * The symbol and note are fixed at construction; the other fields are filled in as the
         * record passes through lookup, submission and response.
         */
        private final String originalSymbol;
        private final String originalNote;
        private UserSpread originalSpread;
        private UserSpreadPlusOEMessage newSpreadPlus;
        private int errorCode = 0;      // 0 is OK to recreate
        private String statusMessage;
        /**
         * Atomic because the polling task reads it while callers of handleSpreadUpdate may write
         * it from another thread.
         */
        private AtomicBoolean isComplete = new AtomicBoolean(false);

        public RecreateSpread(String symbol, String note)
        {
            this.originalSymbol = symbol;
            this.originalNote = note;
        }
        public String getOriginalSymbol() {
            return originalSymbol;
        }

        public String getOriginalNote() {
            return originalNote;
        }

        public UserSpread getOriginalSpread() {
            return originalSpread;
        }

        public void setOriginalSpread(UserSpread originalSpread) {
            this.originalSpread = originalSpread;
        }

        public UserSpreadPlusOEMessage getNewSpreadPlus() {
            return newSpreadPlus;
        }

        public void setNewSpreadPlus(UserSpreadPlusOEMessage newSpread) {
            this.newSpreadPlus = newSpread;
        }

        public boolean isComplete() {
            return isComplete.get();
        }

        public void setIsComplete(boolean isComplete) {
            this.isComplete.set(isComplete);
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public void setStatusMessage(String errorMessage) {
            this.statusMessage = errorMessage;
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    public class StatusDialog extends JDialog implements ActionListener {
        private JButton okButton = new JButton("OK");
        /**
         * Guards dispose so the OK button, the window close and the error path can all call it
         * while the teardown runs only once.
         */
        private AtomicBoolean isDisposed = new AtomicBoolean();

        private JPanel contentPanel = new JPanel(new BorderLayout());
        private Container parent;


        /**
         * Creates a dialog showing a please-wait message; the results are filled in later using setResults().
         *
         * @param parent
         */
        public StatusDialog(Container parent)
        {
            // The owner is the window that contains parent, and the dialog is modeless, so that
            // window stays usable while recreation runs.
            super(SwingUtilities.windowForComponent(parent), "Recreate UDS Status", Dialog.ModalityType.MODELESS);
            this.parent = parent;

            okButton.setOpaque(false);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            FormLayout buttonLayout = new FormLayout("10dlu:grow, default, 10dlu", "2dlu, default, 2dlu");
            JPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);
            buttonPanel.add(okButton, "2,2");
            // Hidden until setResults, so during the please-wait phase the dialog can only be
            // closed from its window frame.
            okButton.setVisible(false);

            JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, default"));
            mainPanel.add(contentPanel, "1,1");
            mainPanel.add(buttonPanel, "1,2");

            getContentPane().add(mainPanel);

            okButton.addActionListener(this);

            JPanel pleaseWaitPanel = new JPanel(new FormLayout("10dlu, center:[400px,default]:grow, 10dlu",
                    "10dlu, center:[40dlu,default]:grow, 20dlu"));
            NLabel pleaseWaitLabel = new NLabel("Recreating UDS Symbol(s) . . . please wait");
            pleaseWaitLabel.setFontStylePct(Font.BOLD, 1.5);
            pleaseWaitPanel.add(pleaseWaitLabel, "2,2");
            View.changeFontStatic(pleaseWaitPanel, LAFSettings.getThemeFont());

            contentPanel.add(pleaseWaitPanel);

            pack();
            setLocationRelativeTo(parent);
        }

        /**
         * Called from showResults on the Swing event thread. It swaps the please-wait panel for
         * the results inside margins, then packs and recenters because the size changes.
         */
        public void setResults(JPanel resultsPanel)
        {
            okButton.setVisible(true);
            contentPanel.removeAll();
            contentPanel.setLayout(new FormLayout("10dlu, fill:default:grow, 10dlu", "10dlu, fill:default:grow, 20dlu"));
            contentPanel.add(resultsPanel, "2,2");
            pack();
            setLocationRelativeTo(parent);
        }

        @Override
        public void dispose() {
            if (isDisposed.compareAndSet(false, true)) {
                setVisible(false);
                okButton.removeActionListener(this);
                super.dispose();
            }
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            // The OK button is the only registered source, so any action closes the dialog.
            dispose();
        }

    }




}
