package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.mm.MMViewEntry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the market-maker montage. Columns are identified by integer IDs kept in
 * columnIDs in model order, and each bid/ask column pair also has one MMFieldID entry in
 * mmFieldIDs.
 */
public class MMViewModel extends AbstractTableModel
{
   public static final String COMBINED_ID_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedIDString");
   public static final String COMBINED_PRICE_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedPriceString");
   public static final String COMBINED_SIZE_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedSizeString");
   public static final String COMBINED_TIME_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedTimeString");
   public static final String COMBINED_TOTALS_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedTotalsString");
   public static final String COMBINED_ORDER_SIZE_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedOrderSizeString");
   public static final String COMBINED_NUM_ORDERS_STRING =
      MMViewModel.theStringBundle.getString("MMVM_CombinedNumOrdersString");
   public static final String COMBINED_AVG_PX_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedAvgPxString");
   public static final String COMBINED_AGGR_NUMBER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_CombinedAggrNumberString");
   public static final String COMBINED_MASK_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedMaskString");
   public static final String COMBINED_POSITION_STRING = MMViewModel.theStringBundle.getString("MMVM_CombinedPositionString");
   public static final String COMBINED_CP_STRING = MMViewModel.theStringBundle.getString("MMVM_CPCombinedString");
   public static final String COMBINED_CQ_STRING = MMViewModel.theStringBundle.getString("MMVM_CQCombinedString");
   public static final String COMBINED_IP_STRING = MMViewModel.theStringBundle.getString("MMVM_IPCombinedString");
   public static final String COMBINED_IQ_STRING = MMViewModel.theStringBundle.getString("MMVM_IQCombinedString");
   public static final String BID_CP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CPBidHeaderString");
   public static final String ASK_CP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CPAskHeaderString");
   public static final String BID_CQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CQBidHeaderString");
   public static final String ASK_CQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CQAskHeaderString");
   public static final String BID_IP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IPBidHeaderString");
   public static final String ASK_IP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IPAskHeaderString");
   public static final String BID_IQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IQBidHeaderString");
   public static final String ASK_IQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IQAskHeaderString");
   protected static final String BID_ID_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidIDHeaderString");
   protected static final String BID_PRICE_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidPriceHeaderString");
   protected static final String BID_SIZE_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidSizeHeaderString");
   protected static final String BID_TIME_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidTimeHeaderString");
   protected static final String BID_TOTALS_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidTotalsHeaderString");
   protected static final String BID_AGGR_NUMBER_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidAggrNumberString");
   protected static final String BID_MASK_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidMaskString");
   protected static final String BID_POSITION_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidPositionString");
   protected static final String BID_ORDER_SIZE_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidOrderSizeHeaderString");
   protected static final String BID_NUM_ORDERS_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidNumOrdersHeaderString");
   protected static final String BID_AVG_PX_HEADER_STRING =
      MMViewModel.theStringBundle.getString("MMVM_BidAvgPxHeaderString");

 //** instance data **//
   private NIntVector columnIDs = new NIntVector();
   /**
    * Holds one entry per bid/ask field pair, keyed by combined ID, and is rebuilt whenever
    * updateColumnIDs runs.
    */
   private List<MMFieldID> mmFieldIDs = new ArrayList<>();

   /**
    * Number of decimals used when rendering the bid and ask average prices.
    */
   private int symbolDecimalPrecision = 4;
   private MMView view;
   private MMViewOptions viewOptions = new MMViewOptions();

   /**
    * Returns an empty string unless verifyData accepts the row's bid price. With divide-by-100 on,
    * the size is truncated and a zero result is raised to 1: 250 shows as 2, and 40 or 0 shows as
    * 1.
    */
   protected String getDisplayedBidTotalSize(final int row)
   {
      String returnValue =  "";
      final double bidPrice = getBidPriceDouble(row);

      final boolean bidDataVerified = verifyData(bidPrice, row);
      if (bidDataVerified)
      {
         final long bidTotalSize = getBidTotalSize(row);
         long newBidSize = bidTotalSize;
         if (viewOptions.getShowSizeDivideBy100())
         {
             // Integer division, so 199 becomes 1, not 2.
             newBidSize = (bidTotalSize / 100);
             if (newBidSize == 0)
             {
                 newBidSize = 1;
             }
         }

         returnValue = Long.toString(newBidSize);
      }

      return returnValue;
   }

   protected String getDisplayedBidAvgPx(final int row)
   {
      String returnValue = "";

      final double bidPrice = getBidPriceDouble(row);
      final boolean bidDataVerified = verifyData(bidPrice, row);

      if (bidDataVerified)
      {
         final double bidAvgPx = getBidAvgPx(row);
         returnValue = NumberFormatUtil.roundDoubleTo(bidAvgPx, symbolDecimalPrecision);
      }

      return returnValue;
   }

   /**
    * Same rule as the bid total size, but gated on the missing-price marker rather than
    * verifyData.
    */
   protected String getDisplayedAskTotalSize(final int row)
   {
      String returnValue = "";
      final double askPrice = getAskPriceDouble(row);

      // 2147483646 marks a missing ask price
      if (askPrice != 2.147483646E09)
      {
         final long askTotalSize = getAskTotalSize(row);
         long newAskSize = askTotalSize;
         if (viewOptions.getShowSizeDivideBy100())
         {
             newAskSize = (askTotalSize / 100);
             if (newAskSize == 0)
             {
                 newAskSize = 1;
             }
         }

         returnValue = Long.toString(newAskSize);
      }

      return returnValue;
   }

   protected String getDisplayedAskAvgPx(final int row)
   {
      String returnValue = "";

      final double askPrice = getAskPriceDouble(row);
      if (askPrice != 2.147483646E09)
      {
         final double askAvgPx = getAskAvgPx(row);
         returnValue = NumberFormatUtil.roundDoubleTo(askAvgPx, symbolDecimalPrecision);
      }

      return returnValue;
   }
   /**
    * Returns -1 for an index outside columnIDs, which getColumnHeaderForColumnID turns into a null
    * header.
    */
   public int getColumnID(final int columnIndex)
   {
      int columnID = -1;

      if ((columnIndex >= 0) && (columnIndex < columnIDs.size()))
      {
         columnID = columnIDs.elementAt(columnIndex);
      }

      return columnID;
   }

   /**
    * Returns the view index of the column. A missing ID gives model index -1, and JTable passes
    * negative indices through unchanged, so the result is also -1.
    */
   public int getColumnIndexFromID(final int inColumnID)
   {
       int mcolumn = getModelColumnIndexFromID(inColumnID);
       int vcolumn =view.getTable(inColumnID).convertColumnIndexToView(mcolumn);


       return vcolumn;
   }

   public int getModelColumnIndexFromID(final int inColumnID)
   {
      int foundIndex = -1;

      for (int i = 0; i < columnIDs.size(); i++) {
         final int columnID = columnIDs.elementAt(i);
         if (inColumnID == columnID) {
            foundIndex = i;
            break;
         }
      }

       return foundIndex;
   }

   /**
    * The column is dropped from columnIDs and from its field entry. Widths are saved before the
    * structure change, because JTable rebuilds its TableColumns on that event when it creates
    * columns from the model.
    */
   public void removeColumn(final int columnID)
   {
      if (columnExists(columnID))
      {
         int columnIndex = getModelColumnIndexFromID(columnID);
         updateColumnIDs();

          if (columnIndex != -1) {
            columnIDs.removeElementAt(columnIndex);
            setGrouperCalendarSpreadColumnStatus(columnID, false);
            updateMMFieldIDs(columnID, true);

            saveColumnWidths();
            fireTableStructureChanged();
         }
      }
   }

   /**
    * Inserts at the caller's index without first syncing columnIDs from the view, unlike
    * addColumn.
    */
   public void addColumnAt(final int columnID, final int columnIndex)
   {
      if (!columnExists(columnID))
      {
         columnIDs.insertElementAt(columnID, columnIndex);
         setGrouperCalendarSpreadColumnStatus(columnID, true);
         updateMMFieldIDs(columnID, false);

         fireTableStructureChanged();
      }
   }

   /**
    * Syncs columnIDs with the user's current view order, then inserts the new ID before the first
    * larger ID, so the list stays ascending. In an ask-first asian montage it inserts before the
    * first smaller ID instead, so the list stays descending. For example, 1010 goes into [1000,
    * 1020, 3000] at index 1, and 3010 goes into [3020, 3000, 2500, 1000] at index 1. An empty list
    * inserts at 0.
    */
   public void addColumn(final int columnID)
   {
      if (!columnExists(columnID))
      {
         updateColumnIDs();

         int insertIndex = columnIDs.size();
         // ask columns (IDs above 2500) come first in the asian montage layout
         final boolean askFirst = insertIndex > 0 ? columnIDs.elementAt(0) > 2500 : false;
         for (int i = 0; i < columnIDs.size(); i++)
         {
            final int intID = columnIDs.elementAt(i);

            if (askFirst && isAsianMontage())
            {
               if (columnID > intID)
               {
                  insertIndex = i;
                  break;
               }

            }
            else
            {
               if (columnID < intID)
               {
                  insertIndex = i;
                  break;
               }
            }
         }

         columnIDs.insertElementAt(columnID, insertIndex);
         setGrouperCalendarSpreadColumnStatus(columnID, true);
         updateMMFieldIDs(columnID, false);

         fireTableStructureChanged();
      }
   }

   /**
    * Counts bid columns, which are the IDs below the 2500 asian montage price column.
    */
   private int getBidColumnCount()
   {
      int bidCount = 0;

      for (int i = 0; i < columnIDs.size(); i++)
      {

         final int colID = columnIDs.elementAt(i);
         if (colID < 2500)
         {
            bidCount++;
         }

      }

      return bidCount;
   }


   /**
    * Rewrites columnIDs to match the order the user dragged the columns into, across all of the
    * view's tables. Each view position is mapped to its table, then to that table's model index,
    * then to the current ID.
    */
   public void updateColumnIDs()
   {
      // The new IDs are collected first because getColumnID reads columnIDs. Writing in place
      // would corrupt the lookups for later positions.
      final int[] newIDs = new int[columnIDs.size()];

      for (int i = 0; i < columnIDs.size(); i++)
      {
         final JTable tableAt = view.getTableAtColumn(i);

         final int tableColumnIndex = view.convertToTableSpecificColumn(i);
         if (tableColumnIndex < tableAt.getColumnCount())
         {
             final int columnIndex = tableAt.convertColumnIndexToModel(tableColumnIndex);
             final int modelColumnID = getColumnID(columnIndex);
             newIDs[i] = modelColumnID;

         }
         else
         {
            // A position past the end of its table is filled with the asian montage price column
            // ID.
            newIDs[i] = 2500;

         }
      }

      // mmFieldIDs is rebuilt from scratch, so it ends up in the new column order.
      mmFieldIDs.clear();
      for (int i = 0; i < columnIDs.size(); i++)
      {
          columnIDs.setElementAt(newIDs[i], i);
          updateMMFieldIDs(columnIDs.elementAt(i), false);
          boolean displayStatus = false;

          if (columnIDs.contains(newIDs[i])) {
              displayStatus = true;
          }
          setGrouperCalendarSpreadColumnStatus(newIDs[i], displayStatus);
      }
   }

   /**
    * Rebuilds the default order from mmFieldIDs. Asian montage mirrors around the price column, so
    * fields F1 and F2 give [A1, A2, 2500, B2, B1]. Otherwise all bids come first, then all asks:
    * [B1, B2, A1, A2]. columnIDs must be at least 2 × fields long (plus 1 for asian), or the array
    * writes overflow. Any extra positions are set to 0.
    */
   public void resetColumnOrder(final boolean asianMontage)
   {
      final int[] newIDs = new int[columnIDs.size()];

      int insertAt = 0;
      int mmFieldsCount = mmFieldIDs.size();

      if (asianMontage)
      {

         for (int i = 0; i < mmFieldsCount; i++)
         {
            newIDs[insertAt++] = mmFieldIDs.get(i).getAskID();
         }

         newIDs[insertAt++] = 2500;

          for (int i = mmFieldsCount - 1; i >= 0; i--) {
             newIDs[insertAt++] = mmFieldIDs.get(i).getBidID();
          }
      }
      else
      {

          for (int i = 0; i < mmFieldsCount; i++)
          {
              newIDs[i] = mmFieldIDs.get(i).getBidID();
              newIDs[i + mmFieldsCount] = mmFieldIDs.get(i).getAskID();
          }
      }

      for (int i = 0; i < columnIDs.size(); i++) {
         columnIDs.setElementAt(newIDs[i], i);
      }
   }


   /**
    * Existence is tested through the view index, so this needs the view to be set.
    */
   protected boolean columnExists(final int columnID)
   {
      boolean bExists = false;
      final int columnIndex = getColumnIndexFromID(columnID);

      if (columnIndex != -1)
      {
         bExists = true;
      }

      return bExists;
   }

   /**
    * Returns null for any ID not listed.
    */
   private static String getColumnHeaderForColumnID(final int columnID)
   {
      String returnValue = null;

      // bid columns are 1000-1160, the asian montage price 2500, ask columns 3000-3160, combined 4000-4320
      switch (columnID)
      {
         case 1000:
         {
            returnValue = BID_ID_HEADER_STRING;
            break;
         }
         case 1010:
         {
            returnValue = BID_PRICE_HEADER_STRING;
            break;
         }
         case 1020:
         {
            returnValue = BID_SIZE_HEADER_STRING;
            break;
         }
         case 1030:
         {
            returnValue = BID_TIME_HEADER_STRING;
            break;
         }
         case 1040:
         {
            returnValue = BID_TOTALS_HEADER_STRING;
            break;
         }
         case 1050:
         {
            returnValue = BID_AGGR_NUMBER_HEADER_STRING;
            break;
         }
         case 1060:
         {
            returnValue = BID_ORDER_SIZE_HEADER_STRING;
            break;
         }
         case 1070:
         {
            returnValue = BID_NUM_ORDERS_HEADER_STRING;
            break;
         }
         case 1080:
         {
            returnValue = BID_MASK_HEADER_STRING;
            break;
         }
         case 1110:
         {
            returnValue = BID_CP_HEADER_STRING;
            break;
         }
         case 1120:
         {
            returnValue = BID_CQ_HEADER_STRING;
            break;
         }
         case 1130:
         {
            returnValue = BID_IP_HEADER_STRING;
            break;
         }
         case 1140:
         {
            returnValue = BID_IQ_HEADER_STRING;
            break;
         }
         case 1150:
         {
            returnValue = BID_POSITION_HEADER_STRING;
            break;
         }
         case 1160:
         {
            returnValue = BID_AVG_PX_HEADER_STRING;
            break;
         }

         case 2500:
         {
            returnValue = ASIANMONT_PRICE_HEADER_STRING;
            break;
         }

         case 3000:
         {
            returnValue = ASK_ID_HEADER_STRING;
            break;
         }
         case 3010:
         {
            returnValue = ASK_PRICE_HEADER_STRING;
            break;
         }
         case 3020:
         {
            returnValue = ASK_SIZE_HEADER_STRING;
            break;
         }
         case 3030:
         {
            returnValue = ASK_TIME_HEADER_STRING;
            break;
         }
         case 3040:
         {
            returnValue = ASK_TOTALS_HEADER_STRING;
            break;
         }
         case 3050:
         {
            returnValue = ASK_AGGR_NUMBER_HEADER_STRING;
            break;
         }
          case 3060:
         {
            returnValue = ASK_ORDER_SIZE_HEADER_STRING;
            break;
         }
         case 3070:
         {
            returnValue = ASK_NUM_ORDERS_HEADER_STRING;
            break;
         }
         case 3080:
         {
            returnValue = ASK_MASK_HEADER_STRING;
            break;
         }
         case 3110:
         {
            returnValue = ASK_CP_HEADER_STRING;
            break;
         }
         case 3120:
         {
            returnValue = ASK_CQ_HEADER_STRING;
            break;
         }
         case 3130:
         {
            returnValue = ASK_IP_HEADER_STRING;
            break;
         }
         case 3140:
         {
            returnValue = ASK_IQ_HEADER_STRING;
            break;
         }
         case 3150:
         {
            returnValue = ASK_POSITION_HEADER_STRING;
            break;
         }
          case 3160:
         {
            returnValue = ASK_AVG_PX_HEADER_STRING;
            break;
         }

         case 4000:
         {
            returnValue = COMBINED_ID_STRING;
            break;
         }
         case 4020:
         {
            returnValue = COMBINED_PRICE_STRING;
            break;
         }
         case 4040:
         {
            returnValue = COMBINED_SIZE_STRING;
            break;
         }
         case 4060:
         {
            returnValue = COMBINED_TIME_STRING;
            break;
         }
         case 4080:
         {
            returnValue = COMBINED_TOTALS_STRING;
            break;
         }
         case 4100:
         {
            returnValue = COMBINED_AGGR_NUMBER_STRING;
            break;
         }
         case 4120:
         {
            returnValue = COMBINED_ORDER_SIZE_STRING;
            break;
         }

         case 4140:
         {
            returnValue = COMBINED_NUM_ORDERS_STRING;
            break;
         }

         case 4160:
         {
            returnValue = COMBINED_MASK_STRING;
            break;
         }
         case 4220:
         {
            returnValue = COMBINED_CP_STRING;
            break;
         }
         case 4240:
         {
            returnValue = COMBINED_CQ_STRING;
            break;
         }
         case 4260:
         {
            returnValue = COMBINED_IP_STRING;
            break;
         }
         case 4280:
         {
            returnValue = COMBINED_IQ_STRING;
            break;
         }
         case 4300:
         {
            returnValue = COMBINED_POSITION_STRING;
            break;
         }
         case 4320:
         {
            returnValue = COMBINED_AVG_PX_STRING;
            break;
         }
      }

      return returnValue;
   }

   /**
    * Keeps one MMFieldID per bid/ask pair. Removing either side's column drops the shared entry.
    * Adding a column creates an entry only if neither side already has one.
    */
   private void updateMMFieldIDs(final int columnID, boolean removeColumn) {
        java.util.Optional<MMFieldID> optional = mmFieldIDs.stream()
            .filter(mf -> columnID == mf.getAskID() || columnID == mf.getBidID())
            .findFirst();

        if (removeColumn) {
            if (optional.isPresent()) {
                mmFieldIDs.remove(optional.get());
            }
        } else if (!optional.isPresent()) {
            int combinedID = 0;
            // the asian montage price column has no combined field
            if (columnID != 2500) {
                if (isAskColumnID(columnID)) {
                    // A bid and its matching ask map to the same combined ID. Ask 3010 gives (3010
                    // − 1000) × 2 = 4020, and bid 1010 gives (1010 + 1000) × 2 = 4020.
                    combinedID = (columnID - 1000) * 2;

                } else if (isBidColumnID(columnID)) {
                    combinedID = (columnID + 1000) * 2;
                }
            }

            // An ID that is neither a bid nor an ask leaves combinedID at 0, so no entry is added.
            if (combinedID > 0) {
                MMFieldID fid = new MMFieldID(combinedID, getColumnHeaderForColumnID(combinedID));
                mmFieldIDs.add(fid);
            }
        }
   }


   /**
    * Formats a size cell. A zero size on an entry that carries an order, with orders not
    * collapsed, shows the order size instead.
    */
   private String getSizeFromValue(long size, final MMViewEntry viewEntry, final boolean orderColumnVisible)
   {
      String returnValue =  "";

      long newSize = size;
      if ((newSize == 0) && (viewEntry.isIncludesOrder() && !viewOptions.getGroupCriterea().getCollapseOrders())) {
         newSize = viewEntry.getOrderSize();
      }

      returnValue = Long.toString(newSize);
      if (viewOptions.getShowSizeDivideBy100())
      {
         newSize = (newSize / 100);
         // Sizes under 100 are shown as "[1]", with the brackets marking the rounded-up value. So
         // 50 shows "[1]" and 250 shows "2".
         if (newSize == 0)
         {
             newSize = 1;
             returnValue = "[" + Long.toString(newSize) + "]";
         }
                 else
         {
             returnValue = Long.toString(newSize);
      }
      }

      // When orders are collapsed and there is no order column, the order size is prefixed in
      // parentheses. For example, order 300 and size 1200 with divide-by-100 on give "(3) 12".
      if (viewOptions.getGroupCriterea().getCollapseOrders() && !orderColumnVisible)
    	{
          if (viewEntry != null && viewEntry.isIncludesOrder())
          {
	        newSize = viewEntry.getOrderSize();
        	  if (viewOptions.getShowSizeDivideBy100())
        	  {
	            newSize = (newSize / 100);
	            if (newSize == 0)
	            {
	               newSize = 1;
	               returnValue = "([" + Long.toString(newSize) + "]" + ") " + returnValue;
	            }
	        	  else
	            {
	               returnValue = "(" + Long.toString(newSize) + ") " + returnValue;
	         }
        	  }
        	  else
        	  {
	            returnValue = "(" + Long.toString(newSize) + ") " + returnValue;
         }
      }
      }

      if (orderColumnVisible)
      {
          if (viewEntry.isIncludesOrder())
    	{
	      // When the order column is shown and the entry count does not exceed the order count,
	      // the size cell is blanked to a single space.
	      if (viewEntry.getNumberOfEntries() <=viewEntry.getOrderCount())
	      {
	    	     returnValue= " ";
	      }
	   }
	}
      return returnValue;
   }

   /**
    * A null entry or zero orders shows a single space, not an empty string.
    */
   private String getNumOrders(final MMViewEntry viewEntry)
   {
      String returnValue = " ";
      if ( (viewEntry != null) && (viewEntry.getNumOrders() != 0))
      {
          returnValue = Long.toString(viewEntry.getNumOrders());
      }

      return returnValue;
   }

   /**
    * Blank (a single space) unless the entry carries a non-zero order size.
    */
   private String getOrderSize(final MMViewEntry viewEntry)
   {
      String returnValue = " ";

      if ((viewEntry != null) && viewEntry.isIncludesOrder() &&
          (viewEntry.getOrderSize() != 0))
      {
          returnValue = Long.toString(viewEntry.getOrderSize());
      }

      return returnValue;
   }

   public String getColumnName(final int column)
   {
      final String headerString = getColumnHeaderForColumnID(getColumnID(column));

      return headerString;
   }

   public int getColumnCount()
   {
      int numOfColumns = 0;

      if (columnIDs != null)
      {
         numOfColumns = columnIDs.size();
      }

      return numOfColumns;
   }

   /**
    * Zero unless both sides are set. Otherwise the count is the longer side, so 5 bids and 3 asks
    * give 5 rows.
    */
   public int getRowCount()
   {
      int rowCount = 0;

      if ((bidViewEntries != null) && (askViewEntries != null))
      {
         final int numBids = bidViewEntries.length;
         final int numAsks = askViewEntries.length;

         rowCount = Math.max(numBids,numAsks);
      }

      return rowCount;
   }

   /**
    * Returns the live mmFieldIDs list, not columnIDs, so callers see later additions and removals.
    */
   public List<MMFieldID> getColumnIDs() {
      return mmFieldIDs;
   }

   public int getBidRowCount()
   {
      int rowCount = 0;

      if (bidViewEntries != null)
      {
         rowCount = bidViewEntries.length;
      }

      return rowCount;
   }

   public int getAskRowCount()
   {
      int rowCount = 0;

      if (askViewEntries != null)
      {
         rowCount = askViewEntries.length;
      }

      return rowCount;
   }
   /**
    * Uses the ask color for ask cells and the bid color for everything else.
    */
   public Color getLastTierColor(final int row, final int columnID)
   {
      if (isAskColumn(row, columnID))
      {
          return getLastAskTierColor();
      }

      return getLastBidTierColor();
   }

   public Color getLastBidTierColor()
   {
      return viewOptions.getThemeColors().getLastBidTierColor();
   }

   public Color getLastAskTierColor()
   {
      return viewOptions.getThemeColors().getLastAskTierColor();
   }
}
