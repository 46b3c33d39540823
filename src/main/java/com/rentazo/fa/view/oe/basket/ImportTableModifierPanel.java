/*
 * A Swing button panel that edits an import basket table: it adds an empty entry, removes selected
 * rows, or loads a CSV or text file whose lines are joined into one string and dropped into the
 * table. The panel registers itself as action listener on every button, as selection listener on
 * the table and as slice-added listener on the explorer view. Selection and slice events both
 * rerun adjustButtons. A file load also renames the current basket in the explorer's parent view,
 * and the last directory browsed is kept in a static field shared by all instances.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportTableModifierPanel
        extends JPanel implements BasketTableSelectionChangedListener, ActionListener,
        BasketSliceAddedListener {

    /**
     * Resolved once at class load; every label, tooltip and message constant below reads its text
     * from this handler.
     */
    public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String TITLE = theStringBundle.getString("ITMP_Title");
    public static final String ADD_ENTRY_STRING = theStringBundle.getString("ITMP_AddEntry");
    public static final String REMOVE_ENTRY_STRING = theStringBundle.getString("ITMP_RemoveEntry");
    public static final String LOAD_FILE_STRING = theStringBundle.getString("ITMP_LoadFile");
    public static final String LOAD_ACCOUNT_STRING = theStringBundle.getString("ITMP_LoadAccount");
    public static final String ADD_ENTRY_TT_STRING = theStringBundle.getString("ITMP_AddEntryTT");
    public static final String REMOVE_ENTRY_TT_STRING = theStringBundle.getString("ITMP_RemoveEntryTT");
    public static final String LOAD_FILE_TT_STRING = theStringBundle.getString("ITMP_LoadFileTT");
    public static final String LOAD_ACCOUNT_TT_STRING = theStringBundle.getString("ITMP_LoadAccountTT");

    protected static final String GENERATE_LIST_TT_STRING = theStringBundle.getString("ITMP_GenerateTT");

    protected static final String GET_TEMPO_STRATEGIES =
            theStringBundle.getString("SIG_RequestButtonLabel");
    protected static final String NO_BLOTTER_ENTRIES =
            theStringBundle.getString("SIG_ErrorNoBlotterEntries");
    protected static final String SIDE_NOT_SUPPORTED =
            theStringBundle.getString("SIG_ErrorSideNotSupported");
    protected static final String WAIT_MESSAGE =
            theStringBundle.getString("SIG_WaitMessage");
    protected static final String ERROR_ON_SEND_PREFIX =
            theStringBundle.getString("SIG_ErrorOnSendPrefix");
    protected static final String ERROR_ON_RECEIVE_PREFIX =
            theStringBundle.getString("SIG_ErrorOnReceivePrefix");
    protected static final String ERROR_ON_RECEIVE =
            theStringBundle.getString("SIG_ErrorOnReceive");
    protected static final String ERROR_TIMEOUT =
            theStringBundle.getString("SIG_ErrorTimeout");
    protected static final String PARAMS_LOADED_MESSAGE =
            theStringBundle.getString("SIG_ParamsLoadedMessage");
    protected static final String PARAMS_LOADED_TITLE =
            theStringBundle.getString("SIG_ParamsLoadedTitleSuffix");

    public static final String CANNOT_EDIT_TOOLTIP = theStringBundle.getString("ITMP_CannotEditTT");
    public static final String IMPORT_TITLE = theStringBundle.getString("ITMP_ImportTitle");
    public static final String CSV_STRING = theStringBundle.getString("ITMP_CSVString");
    public static final String TEXT_STRING = theStringBundle.getString("ITMP_TEXTString");
    /**
     * Extensions handed to CustomFilter so the chooser offers csv and txt filters.
     */
    public static final String CSV = "csv";
    public static final String TXT = "txt";
    public static final String EMPTY_STRING = "";
    /**
     * Appended after each line read in importFileDialog, so the returned string has one "\n" per
     * source line.
     */
    public static final String RETURN_STRING = "\n";

    protected static Font basketFont = FontList.getMasterList()
            .getFont("Basket");

    protected ImportBasketTable table;
    protected BasketExplorerView basketExplorerView;

    protected JButton addEntryButton = new JButton(ADD_ENTRY_STRING);
    protected JButton removeEntryButton = new JButton(REMOVE_ENTRY_STRING);
    protected JButton loadFileButton = new JButton(LOAD_FILE_STRING);
    protected JButton loadAccountEntryButton = new JButton(LOAD_ACCOUNT_STRING);
    protected ProgressMonitor progMon;

    /**
     * Set by importFileDialog as soon as a file is approved, even one that does not exist, and
     * kept across later loads; resetTableName falls back to it when the table has no basket name.
     */
    protected String importFileName;

    static Logger log = LoggerFactory.getLogger(ImportTableModifierPanel.class);




    /**
     * Order matters here: buttons must exist and be laid out before adjustButtons sets their
     * initial enabled state, and the listener registrations make later selection and slice events
     * refresh that state.
     */
    public ImportTableModifierPanel(BasketExplorerView basketExplorerView,
                                    ImportBasketTable table, boolean canLoadAccount, boolean addGenerateButton) {
        this.basketExplorerView = basketExplorerView;
        this.table = table;
        addComponents(canLoadAccount);

        setupSelectionListeners();
        adjustButtons();
        basketExplorerView.addSliceAddedListener(this);
    }





    protected void addComponents(boolean canLoadAccount) {
        addEntryButton.setFont(basketFont);
        removeEntryButton.setFont(basketFont);
        loadFileButton.setFont(basketFont);
        loadAccountEntryButton.setFont(basketFont);

        addEntryButton.addActionListener(this);
        removeEntryButton.addActionListener(this);
        loadFileButton.addActionListener(this);
        loadAccountEntryButton.addActionListener(this);

        // Three buttons are always shown; the account button gets a fourth grid row only when
        // canLoadAccount is true, e.g. true gives a 4x1 grid with 5 pixel gaps.
        int numRows = 3;
        if(canLoadAccount) {
            numRows++;
        }
        JPanel buttonPanel = new JPanel(new GridLayout(numRows, 1, 5, 5));
        buttonPanel.setOpaque(false);

        buttonPanel.add(addEntryButton);
        buttonPanel.add(removeEntryButton);
        buttonPanel.add(loadFileButton);
        if(canLoadAccount) {
            buttonPanel.add(loadAccountEntryButton);
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        buttonPanel.setBorder(new EmptyBorder(7, 7, 7, 7));
        mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE));
        NPanel.addCentered(buttonPanel, mainPanel);

        NPanel.addCentered(mainPanel, this);
        // Names are applied only after all components exist, including the table passed in from
        // outside.
        addComponentNames();
    }

    // adds names to all the major GUI elements
    private void addComponentNames() {
        table.setName("table.import");
        addEntryButton.setName("button.add.entry");
        removeEntryButton.setName("button.remove.entry");
        loadFileButton.setName("button.load.file");
        loadAccountEntryButton.setName("button.load.account");
    }




    /**
     * Dispatch compares the action command to the label strings; a JButton with no explicit action
     * command reports its text, so each branch matches the button built with that label.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (ADD_ENTRY_STRING.equals(command)) {
            table.addEmptyEntry();
        } else if (REMOVE_ENTRY_STRING.equals(command)) {
            table.removeSelectedRows();
        } else if (LOAD_FILE_STRING.equals(command)) {
            String importString = importFileDialog();
            // Null means the dialog was cancelled or the read failed; a chosen file that does not
            // exist yields an empty string, which is still passed to doDrop.
            if (importString != null) {
                table.doDrop(importString);
                // The rename runs after doDrop and before the table is told its data changed.
                resetTableName(table, importFileName, basketExplorerView.parentView);
                table.fireTableDataChanged();
            }
        } else if (LOAD_ACCOUNT_STRING.equals(command)) {
        }
    }

    /**
     * The table's own basket name wins; only when it is null or empty is the file name used. The
     * text after the last dot is dropped, e.g. "orders.csv" gives "orders" and "a.b.csv" gives
     * "a.b", while a name with no dot is kept whole. The view is updated only when Util.isEmpty
     * reports the result as not empty.
     */
    public static void resetTableName(ImportBasketTable table,
                                      String importFileName, com.rentazo.fa.view.oe.basket.BasketView bview) {
        String basketName = table.getBasketName();
        if (importFileName != null && (basketName == null || basketName.length() == 0)) {
            basketName = importFileName;
        }

        int index = basketName.lastIndexOf('.');
        if (index != -1) {
            basketName = basketName.substring(0, index);
        }
        if (!Util.isEmpty(basketName, true)) {
            bview.setCurrentBasketName(basketName);
        }
    }


    /**
     * Static, so every panel's chooser opens where the last successful import in any panel read
     * its file.
     */
    protected static File lastDirectory = null;

    /**
     * Returns null on cancel or IOException, an empty string when the chosen file does not exist,
     * and otherwise the whole file text. readLine strips each line terminator, "\r\n" included,
     * and the loop re-adds a plain "\n".
     */
    protected String importFileDialog() {

        String importedString = EMPTY_STRING;

        File file = null;
        JFileChooser fileChooser = null;
        BufferedReader in = null;

        try {
            fileChooser = new JFileChooser();

            View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());

            fileChooser.setMultiSelectionEnabled(false);
            CustomFilter csvFilter = new CustomFilter(CSV, CSV_STRING);
            fileChooser.addChoosableFileFilter(csvFilter);
            fileChooser.addChoosableFileFilter(new CustomFilter(TXT,
                    TEXT_STRING));
            // Of the two filters, the CSV one is preselected.
            fileChooser.setFileFilter(csvFilter);

            if (lastDirectory != null) {
                fileChooser.setCurrentDirectory(lastDirectory);
            }

            int retVal = fileChooser.showDialog(
                    View.getParentILFrame(this).getFrame(), IMPORT_TITLE);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                file = fileChooser.getSelectedFile();

                // Recorded before the exists check, so importFileName changes even when nothing is
                // read.
                importFileName = file.getName();
                log.debug("importing from file: " + importFileName);
                if (file.exists()) {
                    // The table learns the file name only when the file exists.
                    table.setImportFileName(importFileName);


                    in = new BufferedReader(new FileReader(file));
                    String buffer = null;
                    while ((buffer = in.readLine()) != null) {
                        importedString += buffer + RETURN_STRING;
                    }
                    // Updated only after the whole file was read without an exception.
                    lastDirectory = file.getParentFile();
                }

            } else {
                importedString = null;
            }
        } catch (IOException ioe) {
            log.error("Error reading file:" + fileChooser.getName(file), ioe);
            importedString = null;
        } finally {
            // Runs on every path; in is still null when the dialog was cancelled or the file did
            // not exist.
            Util.closeStream(in);
        }
        return importedString;

    }



    protected void setupSelectionListeners() {
        table.addSelectionChangedListener(this);
    }

    /**
     * Selection changed in Basket Table so adjust buttons
     *
     * @param e ListSelectionEvent
     */
    public void selectionChanged(ListSelectionEvent e) {
        adjustButtons();
    }

    /**
     * Every button is disabled and shows the cannot-edit tooltip instead of its normal one.
     */
    protected void disableAll() {
        addEntryButton.setEnabled(false);
        removeEntryButton.setEnabled(false);
        loadFileButton.setEnabled(false);
        loadAccountEntryButton.setEnabled(false);

        addEntryButton.setToolTipText(CANNOT_EDIT_TOOLTIP);
        removeEntryButton.setToolTipText(CANNOT_EDIT_TOOLTIP);
        loadFileButton.setToolTipText(CANNOT_EDIT_TOOLTIP);
        loadAccountEntryButton.setToolTipText(CANNOT_EDIT_TOOLTIP);
    }

    /**
     * Restores each button's own tooltip as well as enabling it.
     */
    protected void enableAll() {
        addEntryButton.setEnabled(true);
        removeEntryButton.setEnabled(true);
        loadFileButton.setEnabled(true);
        loadAccountEntryButton.setEnabled(true);

        addEntryButton.setToolTipText(ADD_ENTRY_TT_STRING);
        removeEntryButton.setToolTipText(REMOVE_ENTRY_TT_STRING);
        loadFileButton.setToolTipText(LOAD_FILE_TT_STRING);
        loadAccountEntryButton.setToolTipText(LOAD_ACCOUNT_TT_STRING);
    }





    /**
     * When entries can be added, everything is enabled first and remove is then narrowed to the
     * selection, e.g. no selected rows leaves add and load enabled but remove disabled. Otherwise
     * every button is disabled.
     */
    protected void adjustButtons() {
        if (table.canAddEntries()) {
            enableAll();
            int[] selectedRows = table.getSelectedRows();
            boolean enable = selectedRows.length != 0;
            removeEntryButton.setEnabled(enable);
        } else {
            disableAll();
        }
    }

    public void cleanup() {
    }


    /**
     * A new slice in the explorer triggers the same button recheck as a table selection change.
     */
    public void sliceAdded(BasketEntryTreeNode sliceNode) {
        adjustButtons();
    }



}
