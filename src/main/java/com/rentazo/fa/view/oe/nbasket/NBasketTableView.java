/*
 * Sets up an editable basket table with a right-click menu of basket actions and per-column
 * editing rules, and prepares basket entries for execution. Execution is a sequence of three
 * calls. First, prepareBasketEntryListForExecution fills in missing reference IDs, computes a wave
 * ID and sets each entry's blotter order size. Next, validateForExecution checks the list against
 * the parent view's basket name and strategy code. Finally, createExecuteBasket turns the list
 * into a single slice tagged with the wave ID from the last preparation. The popup menu is built
 * once in the constructor, and its row-dependent items are re-enabled or disabled each time it is
 * shown.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.PluginOEBAD;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionAddEntry;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionClose;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionCopyCurrent;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionCopyRows;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionCutRows;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionEditOrderValues;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionInvertSides;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionPasteRows;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionRemoveEntry;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionSave;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionSaveAs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class NBasketTableView extends NBImportBasketTable {
    /**
     * Prompt passed to the error report frame when validation for execution fails; it is read once
     * per class from the frame's string bundle.
     */
    private static final String ERROR_PROMPT = NBasketFrame.theStringBundle.getString("BEV_ErrorPrompt");

    private NBasketTablePanel basketTablePanel;
    /**
     * referenceID and basketWaveID keep their values between preparation calls, so setID can
     * number repeated waves; isReferenceID and isBasketID are true only during one prepare call,
     * so each ID is generated at most once per call.
     */
    private String referenceID = null;
    private String basketWaveID = null;
    private boolean isReferenceID = false;
    private boolean isBasketID = false;

    /**
     * The four item fields below are kept so the popup listener can enable or disable them just
     * before each show.
     */
    private final NPopupMenu tablePopupMenu;

    private JMenuItem removeEntryMI;
    private JMenuItem cutRowsMI;
    private JMenuItem copyRowsMI;
    private JMenuItem pasteRowsMI;

    public NBasketTableView(NBasketTablePanel basketTablePanel, BasketData basketData) {
        // The layout is loaded before the table is fetched, so the table configured below already
        // has its columns.
        super("blotterFields", basketData, basketTablePanel.getBasketExplorerView());
        this.basketTablePanel = basketTablePanel;
        loadDefaultLayout();
        NBasketTable.BasketNTable2 table = getTable();

        //listeners for the right click menu
        PopupMenuMouseListener blotterMouseListener = new PopupMenuMouseListener();
        table.addMouseListener(blotterMouseListener);
        scrollPane.addMouseListener(blotterMouseListener);

        if (LAFSettings.isNimbusLookAndFeel()) {
            scrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        }
        table.setName("nbasket.table.blotter");
        // The menu must exist before createPopupMenu fills it.
        tablePopupMenu = new NPopupMenu();
        tablePopupMenu.setFont(menuFont);
        createPopupMenu();
    }

    /**
     * Gets a standard menu item using the standard menu font
     *
     * @param text The text to be displayed on the menu item
     * @return The menu item created
     */
    private JMenuItem getMenuItem(String text) {
        JMenuItem retval = new JMenuItem(text);
        retval.setFont(menuFont);
        return retval;
    }

    /**
     * Gets a standard menu item using the standard menu font
     *
     * @param action The action to be taken once the user selects the menu item
     * @return The menu item created
     */
    private JMenuItem getMenuItem(AbstractAction action) {
        JMenuItem retval = new JMenuItem(action);
        retval.setFont(menuFont);
        return retval;
    }

    //create the right click menu
    private void createPopupMenu() {
        // Items are created only when a panel is present, and each action gets the panel's parent
        // frame to act on.
        if (basketTablePanel != null) {
            NBasketFrame parentFrame = basketTablePanel.getNBasketFrame();
            JMenuItem addEntryMI = getMenuItem(new NBasketActionAddEntry(parentFrame));
            removeEntryMI = getMenuItem(new NBasketActionRemoveEntry(parentFrame));
            JMenuItem editValuesMI = getMenuItem(new NBasketActionEditOrderValues(parentFrame));
            JMenuItem invertSidesMI = getMenuItem(new NBasketActionInvertSides(parentFrame));
            JMenuItem copyMI = getMenuItem(new NBasketActionCopyCurrent(parentFrame));
            JMenuItem saveMI = getMenuItem(new NBasketActionSave(parentFrame));
            JMenuItem saveAsMI = getMenuItem(new NBasketActionSaveAs(parentFrame));
            JMenuItem closeMI = getMenuItem(new NBasketActionClose(parentFrame));
            cutRowsMI = getMenuItem(new NBasketActionCutRows(parentFrame));
            copyRowsMI = getMenuItem(new NBasketActionCopyRows(parentFrame));
            pasteRowsMI = getMenuItem(new NBasketActionPasteRows(parentFrame));

            //add menu items
            tablePopupMenu.add(addEntryMI);
            tablePopupMenu.add(removeEntryMI);
            tablePopupMenu.add(new JSeparator());
            tablePopupMenu.add(editValuesMI);
            tablePopupMenu.add(invertSidesMI);
            tablePopupMenu.add(new JSeparator());
            tablePopupMenu.add(cutRowsMI);
            tablePopupMenu.add(copyRowsMI);
            tablePopupMenu.add(pasteRowsMI);
            tablePopupMenu.add(new JSeparator());
            tablePopupMenu.add(copyMI);
            tablePopupMenu.add(saveMI);
            tablePopupMenu.add(saveAsMI);
            tablePopupMenu.add(closeMI);
        }
    }

    @Override
	public void cleanup() {
        // The superclass cleans up first and the panel reference is dropped after it;
        // validateForExecution dereferences basketTablePanel, so it must not be called after
        // cleanup.
        super.cleanup();
        basketTablePanel = null;
    }

    /**
     * @return true if the column is editable for the entry and false otherwise
     */
    @Override
	public boolean isEditable(BasketEntry entry, OEBasketAttributeDataID columnID) {

        // Columns default to editable, and only the four order columns listed below can be locked
        // per entry.
        boolean editable = true;
        if (BasketConstants.TIF.equals(columnID) ||
                BasketConstants.ORDER_TYPE.equals(columnID) ||
                BasketConstants.DESTINATION.equals(columnID) ||
                BasketConstants.ORDER_SIDE.equals(columnID)) {

            if (entry != null) {
                // If the entry has a single-action attribute with a non-null value, TIF, order
                // type, destination and side are locked for that entry; a null entry leaves every
                // column editable.
                PluginOEBAD pluginOEBAD = (PluginOEBAD) entry.getAttribute(BasketConstants.SINGLE_ACTION);
                if (pluginOEBAD != null && pluginOEBAD.getValue() != null) {
                    editable = false;
                }
            }
        }
        return editable;
    }

    /**
     * @return true if the column is editable and false otherwise
     */
    @Override
    public boolean isEditable(OEBasketAttributeDataID columnID) {
        boolean editable = true;
        // A null column, or one whose attribute domain is 2, is never editable; the later branches
        // lock specific columns, and any column not matched stays editable.
        if (columnID == null || columnID.getAttributeDomain() == 2) {
            editable = false;
        } else if (BasketConstants.TARGET_PRICE_TYPE.equals(columnID) ||
                BasketConstants.TARGET_PRICE_OFFSET.equals(columnID) ||
                BasketConstants.TARGET_PRICE_OFFSET_TYPE.equals(columnID)) {
            editable = false;
        } else if (BasketConstants.BLOTTER_TOTAL_ORDER_SIZE.equals(columnID)) {
            editable = false;
        }

        // Name field cannot be updated use the basket name
        else if (BasketConstants.COMPANY_NAME.equals(columnID)) {
            editable = false;
        }
        // Algo parameters field must not be editable
        else if (BasketConstants.ALGO_PARAMETERS.equals(columnID)) {
            editable = false;
        }
        return editable;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own "HH:mm" instance; it
     * supplies the time part of the wave and reference IDs.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
		protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm");
        }
    };

    /**
     * Creates a single slice for execution
     *
     * @return sliceEntryTable representing the basket
     */
    public SliceBasketEntryTreeNode[] createExecuteBasket(BasketEntryList entryList, BasketEntryList unSlicedEntryList) {
        // One slice takes 100% of the entries and is tagged with basketWaveID, which is null until
        // prepareBasketEntryListForExecution has run.
        double[] percentage = {100.00};
        return basketData.createSlices(
                basketWaveID,
                1, //only create one slice for an execution
                1, //no random offset for one slice
                percentage, true, entryList, unSlicedEntryList, false);
    }

    /**
     * Returns value when resetID is null or doesn't start with value; otherwise it adds or bumps a
     * numeric dash suffix. With value "X": null or "Y" gives "X", "X" gives "X-2", "X-2" gives
     * "X-3", and "X1", which starts with value but not with "X-", gives "X-2".
     */
    private String setID(String resetID, String value) {
        if(resetID != null && resetID.startsWith(value)) {
            if(resetID.startsWith(value + "-")) {
                // Integer.parseInt throws NumberFormatException if the text after "value-" is not
                // an integer.
                int lastDigit = Integer.parseInt(resetID.substring(value.length() + 1));
                int newLastDigit = lastDigit + 1;
                resetID = value + "-" + newLastDigit;
            } else {
                resetID = value + "-2";
            }
        } else {
            resetID = value;
        }
        return resetID;
    }

    /**
     * Wave ID from the latest preparation call, or null if none has run.
     */
    public String getBasketExecutionWaveID() {
        return basketWaveID;
    }

    public void prepareBasketEntryListForExecution(BasketEntryList entryList, String basketName) {
        // Entries are modified in place; the list itself is not replaced.
        List<BasketEntry> basketList = entryList.getEntryList();
        /*
        if the reference ID is blank then generate one for all records in the wave
         */
        for (BasketEntry basketEntry : basketList) {
            OEBasketAttributeData refIDOEBAD = basketEntry.getAttribute(BasketConstants.REFERENCEID);
            // Reference IDs are filled in only when CompanyBrand.isSAC() is false; the wave ID and
            // order-size steps below run for every entry.
            if (!CompanyBrand.isSAC()) {
                if (refIDOEBAD == null || refIDOEBAD.toString().trim().length() == 0) {
                    // The first blank entry in a call triggers one shared "HH:mm <wave string>" ID
                    // through setID, unless a reference ID is mandatory; each blank entry then
                    // receives the current referenceID.
                    if (!isReferenceID && !OERefIDsData.isRefIDMandatory()) {
                        isReferenceID = true;
                        referenceID = setID(referenceID, DATE_FORMAT.get().format(new Date()) + " " + NBasketFrame.theStringBundle.getString("Wave_Str"));
                    }
                    basketEntry.setAttributeValue(BasketConstants.REFERENCEID, referenceID);
                }
            }

            // The wave ID "<basketName>: HH:mm" is computed once per call; repeating the call in
            // the same minute with the same basket name gives "-2", then "-3", because setID sees
            // the previous value as a prefix.
            if (!isBasketID) {
                isBasketID = true;
                basketWaveID = setID(basketWaveID, basketName + ": " + DATE_FORMAT.get().format(new Date()));
            }
            // The blotter order size is overwritten with the total order size before the legacy
            // pricing fields are prepared from the entry.
            int newOrderSize = getTotalOrderSize(basketEntry);
            basketEntry.setAttributeValue(BasketConstants.BLOTTER_ORDER_SIZE, newOrderSize);
            NBasketEntryUtil.prepareLegacyPricingFieldsForOrder(basketEntry);
        }
        // Both flags are reset so the next call generates fresh IDs that are numbered against the
        // stored ones.
        isReferenceID = false;
        isBasketID = false;
    }

    /**
     * Gets the total order size
     *
     * @param entry The entry whose total order size that will be returned
     */
    public static int getTotalOrderSize(BasketEntry entry) {
        return NBasketEntryUtil.getTotalOrderSizeOrOrderSize(entry);
    }

    /**
     * Calls the validate for execute method on the basket entry list with the basket name and strategy code in the header fields.
     */
    public boolean validateForExecution(BasketEntryList entryList) {
        NBasketView basketView;
        // Returns true only if validation finishes without a BasketExecutionException; that
        // exception is reported to the user and gives false, while any other exception propagates.
        boolean isValid = false;
        try {
            basketView = basketTablePanel.getParentView();
            entryList.validateForExecution(basketView.getCurrentBasketName(), basketView.getStrategyCode(), false);
            isValid = true;
        } catch (BasketExecutionException e) {
            basketTablePanel.showErrorReportFrame(ERROR_PROMPT, e);
        }
        return isValid;
    }

    /**
     * @return "b" tells preference framework to use blotter fields
     */
    @Override
    public String getTableLayoutID() {
        return "b";
    }

    @Override
    public boolean canAddEntries() {
        // Entries can be added only while the basket data is not sliced.
        return !basketData.isSliced();
    }

    /**
     * Shows the shared popup menu at the click point on the table or scroll pane.
     */
    private class PopupMenuMouseListener extends MouseAdapter {

        /**
         * Both press and release are handled because Swing reports the popup trigger on press on
         * some platforms and on release on others; showPopup ignores events that are not triggers.
         */
        @Override
		public void mousePressed(MouseEvent mev) {
            showPopup(mev);
        }

        @Override
		public void mouseReleased(MouseEvent mev) {
            showPopup(mev);
        }

        private void showPopup(MouseEvent mev) {
            if (mev.isPopupTrigger()) {
                // Remove, cut and copy need at least one selected row; paste needs at least one
                // entry on the basket entry clipboard.
                int selectedCount = getSelectedCount();
                removeEntryMI.setEnabled(selectedCount > 0);
                cutRowsMI.setEnabled(selectedCount > 0);
                copyRowsMI.setEnabled(selectedCount > 0);
                pasteRowsMI.setEnabled(getBasketEntryClipboardCount() > 0);
                tablePopupMenu.show(mev.getComponent(), mev.getX(), mev.getY());
            }
        }
    }
}
