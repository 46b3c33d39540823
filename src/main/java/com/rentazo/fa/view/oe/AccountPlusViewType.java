package com.rentazo.fa.view.oe;

import javax.swing.JTable;

/**
 * Enumeration to determine the view type of the AccountPlus table
 * 
 */
public enum AccountPlusViewType
{
    /**
     * Flag the type orders that are saved in the history information
     */
    HISTORY(true),
    /**
     * Flag the type all other order types than the history view
     */
    PENDING(false),
    /**
     * Flag the log view of the AccountPlus view
     */
    LOG(false),
    /**
     * Flag the open positions view of the AccountPlus view
     */
    OPEN_POSITIONS(false),
    /**
     * Flag the closed positions view of the AccountPlus view
     */
    CLOSED_POSITIONS(false),
    /**
     * Default option, will be used for all general JTables
     */ 
    NONE(false);
    
    /**
     * True only for HISTORY, the one type that colors executed orders differently.
     */
    private final boolean useExecutedColors;
    
    private AccountPlusViewType(boolean useExecutedColors)
    {
        this.useExecutedColors = useExecutedColors;
    }
    
    /**
     * Check to see if specific coloring for executed orders should be used
     * @return true, if specific-executed coloring should be used, false if not
     */
    public boolean doesUseExecutedColors()
    {
        return useExecutedColors;
    }
    
    /**
     * Used to extract the table information from the AccountPlus view
     * 
     * @param table The table holding the view information.  The AccountPlus frame 
     * will extract the view type information from the table.
     * @return the view type being currently held by the AccountPlus view 
     */
    public static final AccountPlusViewType findAccountPlusViewType(JTable table)
    {
        // Any table other than an OEAVTable, or one with no view, maps to NONE.
        if (!(table instanceof OEAccountView.OEAVTable))
        {
            return NONE;
        }
        OEAccountView.OEAVTable oTable = (OEAccountView.OEAVTable)table;
        OEAccountView view = oTable.getView();
        if (view == null)
        {
            return NONE;
        }
        //TODO: Add in logic to determine positions...
        if(view instanceof OEHistoryView)
            return HISTORY;
        // Only history and pending views map to a specific type here. Every other view gives NONE,
        // so LOG and the position types are never returned by this method.
        if (view instanceof OEPendingView)
        {
            return PENDING;
        }
        return NONE;
    }
    
    
}
