/*
 * Runs a dialog that edits chosen order fields across a basket's rows at once. The constructor
 * stops table editing, records the row and selection counts, and snapshots a cloned entry list;
 * setDefaultValues fills the main and more panels from cloned data. An Apply button calls
 * applyBasket on the entries returned by generateList, which copies each checked field into every
 * non-empty entry and records refused fields in notUpdated. applyToBasket then reports those
 * fields and disposes the dialog, which also cleans up the cloned list.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketTable;
import com.rentazo.fa.view.oe.nbasket.prefs.NBasketPrefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NBasketEditValuesDialog extends NDialog
{
    public static final String TITLE = NBasketFrame.theStringBundle.getString("BDVD_Title");
    public static final String NO_VALID_ENTRIES_STRING = NBasketFrame.theStringBundle.getString("BDVD_InfoMsg");
    
    private static final String APPLY_ALL_STRING = NBasketFrame.theStringBundle.getString("BDVD_ApplyAll");
    private static final String APPLY_SELECTED_STRING = NBasketFrame.theStringBundle.getString("BDVD_ApplySelected");
    
    private static final String MORE_VALUES_STRING = NBasketFrame.theStringBundle.getString("BDVD_MoreValues");
    private static final String LESS_VALUES_STRING = NBasketFrame.theStringBundle.getString("BDVD_LessValues");
    /**
     * MessageFormat in applyToBasket replaces {0} with the field name; this text is used when a
     * panel's update call returns false.
     */
    private static final String NOT_UPDATED_MSG = "\n{0} - one or more rows were not updated because the symbol does not allow for the requested change. \n";
    /**
     * Used only for a sub-account value that the entry rejects.
     */
    private static final String NOT_AVAILABLE_MSG = "\n{0} - one or more rows were not updated because the value was not valid for the entry. \n";
    /**
     * Keyed by field name, so a field that fails on many rows is reported once; the last message
     * stored for a key wins.
     */
    private HashMap<String, String> notUpdated = new HashMap<String, String>();
    private final NBasketFrame parentFrame;
    private final NBasketTable basketTable;
    /**
     * These three flags are fixed from the table counts at construction, and they decide which
     * defaults setDefaultValues loads.
     */
    private final boolean hasOnlyOneRow;
    private final boolean hasOnlyOneRowSelected;
    private final boolean hasMultipleSelectedRows;

    
    private BasketEntryList allBasketEntryList;
    
    private NBasketDefaultMainPanel mainPanel = null;
    private NBasketMorePanel        morePanel = null;
    
    private JButton moreButton = null;
    private JButton cancelButton = null;
    private JButton applyAllButton = null;
    private JButton applySelectedButton = null;
    
    private boolean isMorePanelVisible = false;
    
    private NBasketPrefs prefs = null;
    
    public NBasketEditValuesDialog(NBasketFrame parentFrame, NBasketTable basketTable, String currentBasketName)
    {
        super(parentFrame.getFrame(), TITLE + " : " + currentBasketName, true);
        
        this.parentFrame = parentFrame;
        this.basketTable = basketTable;
        // Called before the counts and the clone below are taken.
        this.basketTable.stopEditing();
        this.hasOnlyOneRow = basketTable.getEntryCount() == 1;
        this.hasOnlyOneRowSelected = basketTable.getSelectedCount() == 1;
        this.hasMultipleSelectedRows = basketTable.getSelectedCount() > 1;
        
        // A cloned snapshot used to seed defaults and the option and ref ID checks; dispose
        // releases it with cleanup.
        allBasketEntryList = basketTable.generateClonedBasketEntryList();
        
        prefs = parentFrame.getBasketPrefs();
        
        init();
    }
    
    private void setDefaultValues()
    {
    	BasketEntryList entryList = allBasketEntryList;
    	// With any selection, defaults come from a cloned list of just the selected rows;
    	// otherwise they come from the full snapshot.
    	if (hasOnlyOneRowSelected || hasMultipleSelectedRows)
    	{
    		entryList = basketTable.generateClonedSelectedBasketEntryList();
    	}
    	

    	// One row in the basket, or exactly one row selected, loads that entry's own values. For
    	// example, five rows with three selected take the else branch, where the list-wide helpers
    	// give 0 or null for fields that differ.
    	if (hasOnlyOneRow || hasOnlyOneRowSelected)
    	{
    		BasketEntry entry = entryList.getEntryList().get(0);
			mainPanel.setDefaults(entry);
	    	morePanel.setDefaults(entry);
    		// When the single selected row left hasOptionsOrder false, the more panel is given the
    		// whole snapshot to decide it instead.
    		if( hasOnlyOneRowSelected && !morePanel.hasOptionsOrder())
    		{
    			morePanel.setHasOptionsOrder(allBasketEntryList);
    		}
    	}
    	else
    	{
			mainPanel.setDefaults(entryList);
	    	morePanel.setDefaults(entryList);
    	}
    	
        // Ref ID defaults always come from the full basket, never from the selection.
        if (hasOnlyOneRow)
        {
            morePanel.setRefIDPanelDefault(allBasketEntryList.getEntryList().get(0));
        }
        else
        {
            morePanel.setRefIDPanelDefaults(allBasketEntryList);
        }
        
        // Only the selection clone is released here; the full snapshot must last until dispose.
        if (entryList != allBasketEntryList)
        	entryList.cleanup();		// cleanup after it's no longer needed.
    }
    
    private void init()
    {
        
        this.setLayout(new BorderLayout());
        
        this.getContentPane().add(createMoreButtonPanel(), BorderLayout.NORTH);
        this.getContentPane().add(createApplyCancelButtonPanel(), BorderLayout.SOUTH);
        
        // Both panels must exist before setDefaultValues, which writes into each of them; they are
        // added to the content pane only afterwards.
        morePanel = new NBasketMorePanel(allBasketEntryList);
        mainPanel = new NBasketDefaultMainPanel(allBasketEntryList, prefs);
        setDefaultValues();
        
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        this.getContentPane().add(morePanel, BorderLayout.EAST);
        
        View.changeFontStatic(getContentPane(), prefs.getViewFont());
        setResizable(true);
        // Sized after the defaults and font are applied, so the layout fits the final content.
        pack();
        setDefaultLocation(parentFrame.getFrame());
        setVisible(true);
    }
    
    private JPanel createMoreButtonPanel()
    {
        moreButton = new JButton(MORE_VALUES_STRING);
        
        moreButton.addActionListener(e -> setMorePanelVisible());
        
        List<Component> buttonList = new ArrayList<Component>();
        
        buttonList.add(moreButton);
        
        return createButtonPanelNew(buttonList, false, 4);
    }
    
    private JPanel createApplyCancelButtonPanel()
    {
        cancelButton = new JButton(CANCEL_STRING);
        applyAllButton = new JButton(APPLY_ALL_STRING);
        applySelectedButton = new JButton(APPLY_SELECTED_STRING);
        
        cancelButton.addActionListener(e -> dispose());
        applyAllButton.addActionListener(e -> applyToBasket(true));
        applySelectedButton.addActionListener(e -> applyToBasket(false));
        
        List<Component> buttonList = new ArrayList<Component>();
        
        int cntSelectedEntries = basketTable.getSelectedCount();
        int cntAllEntries = basketTable.getEntryCount();
        
        // Apply Selected is offered only for a partial selection. For example, 4 rows with 2
        // selected show it, while 4 of 4 selected, or none selected, show only Apply All and
        // Cancel.
        if ((cntSelectedEntries >= 1) && (cntSelectedEntries != cntAllEntries))
        {
            buttonList.add(applySelectedButton);
        }
        
        buttonList.add(applyAllButton);
        buttonList.add(cancelButton);
        
        return createButtonPanelNew(buttonList, false, 4);
    }
    
    private BasketEntryList generateList(boolean applyAll)
    {
    	BasketEntryList retval;
    	if (applyAll)
    	{
    		// Uses the generate methods rather than the cloning ones used for defaults;
    		// applyBasket writes into what these return and then refreshes the table.
    		retval = basketTable.generateBasketEntryList();
    	}
    	else
    	{
    		retval = basketTable.generateSelectedBasketEntryList();
    	}
    	return retval;
    }
    
    private void applyToBasket(boolean applyAll)
    {
        boolean appliedToBasket = applyBasket(applyAll);
        
        // Failures are reported only when something was applied; the dialog closes either way,
        // including after the Nothing Selected message.
        if (appliedToBasket && !notUpdated.isEmpty())
        {
            String msg = "";
            for (String fieldName : notUpdated.keySet())
            {
                String errorMsg = notUpdated.get(fieldName);
                // Each failed field adds one line, such as "Memo - one or more rows were not
                // updated..."; HashMap iteration decides the line order.
                msg += MessageFormat.format(errorMsg, fieldName);
            }
            JOptionPane.showMessageDialog(parentFrame.getNBasketView(), msg, "Basket Edit Values", JOptionPane.INFORMATION_MESSAGE);
        }
        
        this.dispose();
    }

    @Override
    public void dispose()
    {
        // Both Cancel and applyToBasket end here, so the cloned snapshot is released once the
        // window is gone.
        super.dispose();
        mainPanel = null;
        morePanel = null;
        
        if (allBasketEntryList != null)
        {
            allBasketEntryList.cleanup();
        }
    }

    private void setIsMorePanelVisible(boolean isVisible)
    {
        isMorePanelVisible = isVisible;
        
        // Hiding the more panel calls resetSelectAll on it before the button is relabelled.
        if (!isMorePanelVisible)
        {
            morePanel.resetSelectAll();
            moreButton.setText(MORE_VALUES_STRING);
        }
        else
        {
            moreButton.setText(LESS_VALUES_STRING);
        }
    }
    
    private void setMorePanelVisible()
    {
        setIsMorePanelVisible(!isMorePanelVisible);
        
        // Visibility matters beyond display, because applyBasket applies more-panel fields only
        // while this panel is visible; pack resizes the dialog to add or drop the east panel.
        morePanel.setVisible(isMorePanelVisible);
        
        pack();
    }

    private boolean applyBasket(boolean applyAll)
    {
    	BasketEntryList basketEntryList = generateList(applyAll);
        
        Iterator<BasketEntry> basketIterator = basketEntryList.iterator();
        
        boolean isMoreChanged = false;
        boolean isChanged = false;
        
        while (basketIterator.hasNext())
        {
            BasketEntry entry = basketIterator.next();
            // Empty rows are skipped entirely.
            if (!entry.isEmpty())
            {
                if (mainPanel.isAccountSelected())
                {
                    mainPanel.updateAccount(entry);
                    // isChanged is set as soon as a field is checked, even when its update returns
                    // false, so a refused change still counts as applied.
                    isChanged = true;
                }
                if (mainPanel.isBaseSizeSelected())
                {
                    mainPanel.updateBaseSize(entry);
                    isChanged = true;
                }
                if (mainPanel.isOrderTypeSelected())
                {
                    if (!mainPanel.updateOrderType(entry))
                    {
                        notUpdated.put("Order Type", NOT_UPDATED_MSG);
                    }
                    isChanged = true;
                }
                if (mainPanel.isSellPriceSelected())
                {
                    mainPanel.updatePrice(entry, false);
                    isChanged = true;
                }
                if (mainPanel.isBuyPriceSelected())
                {
                    mainPanel.updatePrice(entry, true);
                    isChanged = true;
                }
                if (mainPanel.isDestinationSelected())
                {
                    // Strategy is written only after the destination update succeeds; a refused
                    // destination skips updateStrategy and logs one combined Destination/Strategy
                    // message.
                    if (mainPanel.updateDestination(entry))
                    {
                        mainPanel.updateStrategy(entry);
                    }
                    else
                    {
                        notUpdated.put("Destination/Strategy", NOT_UPDATED_MSG);
                    }
                    isChanged = true;
                }
                if (mainPanel.isSideSelected())
                {
                    mainPanel.updateSide(entry);
                    isChanged = true;
                }
                if (morePanel.isVisible())
                {
                    isMoreChanged = morePanelApplyBasket(entry);
                }
            }
        }
        // When no field is checked on any visible panel, the table is not refreshed, and false
        // tells applyToBasket to skip the failure report.
        if (!isChanged && !isMoreChanged)
        {
            JOptionPane.showMessageDialog(parentFrame.getFrame(), "Nothing Selected to Change.", NBasketEditValuesDialog.TITLE, JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        basketTable.fireTableDataChanged();
        return true;
    }

    /**
     * Applies the more panel's checked fields to one entry. It returns true when at least one of
     * those fields was checked or when the panel reports an options order.
     */
    private boolean morePanelApplyBasket(BasketEntry entry)
    {
        boolean retval = false;
        boolean subAccountFailed = false;
        if (morePanel.isTIFSelected())
        {
            boolean wasUPdated = morePanel.updateTIF(entry);
            if (!wasUPdated)
            {
                notUpdated.put("Expire (TIF)", NOT_UPDATED_MSG);
            }
            retval = true;
        }
        if (morePanel.isDisplaySizeSelected())
        {
            morePanel.updateDisplaySize(entry);
            retval = true;
        }
        if (morePanel.isOrderCurrencySelected())
        {
            if (!morePanel.updateOrderCurrency(entry))
            {
                notUpdated.put("Order Currency", NOT_UPDATED_MSG);
            }
            retval = true;
        }
        
        if (morePanel.isRefIDSelected())
        {
            morePanel.updateRefID(entry);
            retval = true;
        }
        // A rejected sub-account is flagged so that the memo and custom text updates below are
        // skipped for this entry; the utility class strips these fields together with the
        // sub-account.
        if (morePanel.isSubAccountSelected())
        {
            if (!morePanel.updateSubAccount(entry))
            {
                subAccountFailed = true;
                notUpdated.put("Sub Account", NOT_AVAILABLE_MSG);
            }
            retval = true;
        }
        if (!subAccountFailed)
        {
            if (morePanel.isMemoSelected())
            {
            	if (!morePanel.updateMemo(entry))
                {
                    notUpdated.put("Memo", NOT_UPDATED_MSG);
                }
                retval = true;
            }
            if (morePanel.isCustomText1Selected())
            {
                if (!morePanel.updateCustomText1(entry))
                {
                    notUpdated.put("CustomText1", NOT_UPDATED_MSG);
                }
                retval = true;
            }
            if (morePanel.isCustomText2Selected())
            {
                if (!morePanel.updateCustomText2(entry))
                {
                    notUpdated.put("CustomText2", NOT_UPDATED_MSG);
                }
                retval = true;
            }
            if (morePanel.isCustomText3Selected())
            {
                if (!morePanel.updateCustomText3(entry))
                {
                    notUpdated.put("CustomText3", NOT_UPDATED_MSG);
                }
                retval = true;
            }
        }
        // Position fields apply only when the panel has an options order, and that alone makes the
        // result true even if neither position box is checked.
        if (morePanel.hasOptionsOrder())
        {
            if (morePanel.isOptionPosSelected())
            {
            	if(!morePanel.updateOptionPos(entry))
                {
                    notUpdated.put("Option Pos", NOT_UPDATED_MSG);
                }
            }
            if (morePanel.isUnderlierPosSelected())
            {
            	if(!morePanel.updateUnderlierPos(entry))
                {
                    notUpdated.put("Underlier Pos", NOT_UPDATED_MSG);
                }
            }
            retval = true;
        }
        return retval;
    }
}
