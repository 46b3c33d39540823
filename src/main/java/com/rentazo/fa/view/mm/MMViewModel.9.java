package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.util.ClickTradingLevelIIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table model that also pushes Level II click-trading icons onto the header renderers of its
 * view's tables. symbolData and view must both be set before any icon method runs.
 */
public class MMViewModel extends AbstractTableModel
{

    /** attribute holding a SymbolData object to be used throughout */
    private SymbolData symbolData;

    /** attribute holding a reference to the view so that data can be passed between model and view */
    private MMView view;

    /**
     * Method used to get the Icon to be displayed in a column header
     * in Level II mode. The icon is also set on the column's header renderer.
     * @param inClickTradingDefaults OrderEntryDefaults the object to use to get the default icon settings
     * @param inColumnID int the ID of the column to be queried
     * @return Icon the icon to be displayed or null if none is needed
     */
    private Icon getClickTradingColumnIconLevelII(OrderEntryDefaults inClickTradingDefaults, int inColumnID)
    {
        // theIcon stays null unless the matching branch finds the column, its renderer and an
        // enabled preference. Whatever it holds is both set on the header and returned.
        Icon theIcon = null;
        // view and view.getTable(inColumnID) are dereferenced before the ID is tested, so both
        // must be non-null even for an ID no branch handles. The table is chosen by column ID, so
        // the column model read here belongs to whichever table holds that ID.
        TableColumnModel theModel = view.getTable(inColumnID).getColumnModel();
        // This is read once from symbolData. Every enabled check and icon lookup below uses this
        // same ticket type, so all columns reflect one trade type per call.
        int theTicketType = ClickTradingUtil.getClickTradeType(symbolData);

        // IDs are matched exactly. An ID not listed in any branch touches no header and returns
        // null. Bid-side IDs sit in the 1000s and each ask-side partner is 2000 higher, for
        // example 1010 with 3010 and 1140 with 3140. 2500 is the one column that consults both
        // sides.
        if (inColumnID == 1000)
        {
            // The same constant as the branch test is passed in. A negative result means the model
            // has no such column, and the header is left unchanged.
            int theColumn = getColumnIndexFromID(1000);
            if (theColumn > -1)
            {
                // The index from getColumnIndexFromID is used directly in the column model of
                // view.getTable(inColumnID), so both must count columns the same way.
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    // A column without its own header renderer returns null here and gets no icon,
                    // and the method then returns null. A header renderer of any other class makes
                    // this cast throw ClassCastException.
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // The enabled check gates the lookup. A disabled column gets null even
                        // when inClickTradingDefaults holds an icon for it.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        // The icon is set even when theIcon is null. This clears an icon left on
                        // the header by an earlier call made under a different preference or
                        // ticket type.
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == 1010)
        {
            int theColumn = getColumnIndexFromID(1010);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // BID_STR is also the first key tried by the 2500 column, so enabling it
                        // affects both headers.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid Size
        else if (inColumnID == 1020)
        {
            int theColumn = getColumnIndexFromID(1020);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // BSIZE_STR pairs with ASIZE_STR on 3020.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BSIZE_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BSIZE_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Other
        else if (inColumnID == 1030)
        {
            int theColumn = getColumnIndexFromID(1030);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // OTHER_BID_STR is shared by 1000, 1030, 1040, 1160, 1060 and 1070, so
                        // these six headers always show the same icon. One preference change
                        // updates all of them.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == 1040)
        {
            int theColumn = getColumnIndexFromID(1040);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_BID_STR key as 1000 and 1030. The result here cannot differ
                        // from those columns.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == 1160)
        {
            int theColumn = getColumnIndexFromID(1160);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_BID_STR key as the other bid-side columns in this group.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == 1060)
        {
            int theColumn = getColumnIndexFromID(1060);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_BID_STR key. A separate icon for this column would need a key
                        // of its own.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == 1070)
        {
            int theColumn = getColumnIndexFromID(1070);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_BID_STR key as 1000, 1030, 1040, 1160 and 1060.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == 3000)
        {
            int theColumn = getColumnIndexFromID(3000);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // 3000 uses OTHER_ASK_STR, the ask partner of 1000's OTHER_BID_STR.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == 3010)
        {
            int theColumn = getColumnIndexFromID(3010);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // ASK_STR is also the fallback key for the 2500 column, used there only
                        // when the bid side yields no icon.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }

        // Ask Size
        else if (inColumnID == 3020)
        {
            int theColumn = getColumnIndexFromID(3020);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // ASIZE_STR pairs with BSIZE_STR on 1020.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASIZE_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASIZE_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Other
        else if (inColumnID == 3030)
        {
            int theColumn = getColumnIndexFromID(3030);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // OTHER_ASK_STR is shared by 3000, 3030, 3040, 3160, 3060 and 3070,
                        // mirroring the bid side, so these six headers always match each other.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == 3040)
        {
            int theColumn = getColumnIndexFromID(3040);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_ASK_STR key as 3000 and 3030.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == 3160)
        {
            int theColumn = getColumnIndexFromID(3160);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_ASK_STR key as the other ask-side columns in this group.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == 3060)
        {
            int theColumn = getColumnIndexFromID(3060);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_ASK_STR key. A distinct icon would need a key of its own.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == 3070)
        {
            int theColumn = getColumnIndexFromID(3070);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Same OTHER_ASK_STR key as 3000, 3030, 3040, 3160 and 3060.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Price
        else if (inColumnID == 2500)
        {
            int theColumn = getColumnIndexFromID(2500);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // Bid wins. When both sides are enabled and the bid lookup yields an icon,
                        // the ask preference is never consulted for this column.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_STR, theTicketType);
                        }
                        // If there is no bid icon, fall back to the ask icon
                        if(theIcon == null)
                        {
                            // This is also reached when the bid column is enabled but
                            // getClickTradingColumnIconII returns null for it, so a bid setting
                            // with no icon never hides an available ask icon.
                            if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                    ClickTradingPrefsView.ASK_STR, theTicketType))
                            {
                                theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                        ClickTradingPrefsView.ASK_STR, theTicketType);
                            }
                        }
                        // A null here means neither side is enabled or neither yields an icon, and
                        // it clears the price header's icon.
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }

        }
        //BidComp
        else if (inColumnID == 1110)
        {
            int theColumn = getColumnIndexFromID(1110);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // BID_CP_STR pairs with ASK_CP_STR on 3110.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_CP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_CP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        else if (inColumnID == 3110)
        {
            int theColumn = getColumnIndexFromID(3110);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // ASK_CP_STR pairs with BID_CP_STR on 1110.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_CP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_CP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        else if (inColumnID == 1120)
        {
            int theColumn = getColumnIndexFromID(1120);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // BID_CQ_STR pairs with ASK_CQ_STR on 3120.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_CQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_CQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        else if (inColumnID == 3120)
        {
            int theColumn = getColumnIndexFromID(3120);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // ASK_CQ_STR pairs with BID_CQ_STR on 1120.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_CQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_CQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid IP
        else if (inColumnID == 1130)
        {
            int theColumn = getColumnIndexFromID(1130);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // BID_IP_STR pairs with ASK_IP_STR on 3130.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_IP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_IP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask IP
        else if (inColumnID == 3130)
        {
            int theColumn = getColumnIndexFromID(3130);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // ASK_IP_STR pairs with BID_IP_STR on 1130.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_IP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_IP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid IQ
        else if (inColumnID == 1140)
        {
            int theColumn = getColumnIndexFromID(1140);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // BID_IQ_STR pairs with ASK_IQ_STR on 3140.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_IQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_IQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask IQ
        else if (inColumnID == 3140)
        {
            int theColumn = getColumnIndexFromID(3140);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        // ASK_IQ_STR pairs with BID_IQ_STR on 1140.
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_IQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_IQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // The result is null for an unknown ID, a missing column, a null renderer or a disabled
        // preference. Only in the last of these is the header also cleared.
        return theIcon;
    }
}
