package com.rentazo.fa.view.mm;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.event.mm.MMSortInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MMViewModel extends AbstractTableModel
{
    /**
     * IDs below 2500 are bid-side columns, 2500 is the combined price column, and 3000 and above
     * are ask-side columns. getTierColor and isOrderRow depend on these ranges.
     */
    private static final int[] tableIDs = {
        1000, 1010, 1020, 1030, 1040, 1060, 1070, 1160, 1110, 1120, 1130, 1140, 2500,
        3000, 3010, 3020, 3030, 3040, 3060, 3070, 3160, 3110, 3120, 3130, 3140
    };
    
    private static final int[] tableIDWithAggrNumber = {
        1000, 1010, 1020, 1030, 1040, 1050, 1150, 1060, 1070, 1080,
        1110, 1120, 1130, 1140, 1160, 2500, 3000, 3010, 3020, 3030, 3040, 3050, 3150, 3060, 3070, 3080, 3110, 3120,
        3130, 3140, 3160
    };
    
    private static final int[] combinedTableIDs = { 
        4000, 4020, 4040, 4060, 4080, 4120, 4140, 4320, 4220, 4240, 4260, 4280
	};
	private static final int[] combinedTableIDWithAggrNumber = { 
        4000, 4020, 4040, 4060, 4080, 4100, 4300, 4120, 4140, 4160, 4220, 4240, 4260, 4280, 4320
	};
    
    private static final int[] allCalendarSpreadIDs =
    { 
        3110, 3120, 3130, 3140, 1110, 1120, 1130, 1140
    };
    	
	private NIntVector columnIDs = new NIntVector();
	private List<MMFieldID> mmFieldIDs = new ArrayList<MMFieldID>();
	private int[] bidTier = new int[0];
	private int[] askTier = new int[0];
    private MMView view;

	private MMViewEntry[] bidViewEntries = new MMViewEntry[0]; 
	private MMViewEntry[] askViewEntries = new MMViewEntry[0];
	private boolean containsOrderEntries = false;
	private MMViewOptions viewOptions = new MMViewOptions();
    private MontageEntry[] bidSort;
    private MontageEntry[] askSort;	
    private int[] columnWidths;

    private ViewModelDepthChangedListener depthChangedListener = new ViewModelDepthChangedListener();

    /**
     * Read once at class load from the system property of the same name. It is true only when that
     * property equals "true", ignoring case.
     */
    private static boolean showAggrNumbers = Boolean.getBoolean("showAggrNumbers");

	/**
	 * Sized from the same showAggrNumbers choice that initMMFields uses, so index i lines up with
	 * the chosen ID array. Entries stay null until initMMFields has run.
	 */
	private static final MMFieldID[] montageFieldIDs = new MMFieldID[showAggrNumbers ? combinedTableIDWithAggrNumber.length : combinedTableIDs.length];

    private MontageEntry selectedOrder;     
    private MontageEntry lastRemovedOrder;  
    private MontageEntry selectedBidOrder;  
    private MontageEntry selectedAskOrder;  

    /**
     * Order colouring, when enabled, overrides every other foreground rule.
     */
    public Color getTierForegroundColor(int row, int column)
    {
        try
        {
            if (viewOptions.getSpinnerOptions().isDoOrderColors() && isOrderRow(row, column))
            {
                return viewOptions.getSpinnerOptions().getOrderForegroundColor();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        MMViewEntry entry = getViewEntryAt(row, column);
        Color returnColor = viewOptions.getThemeColors().getTierForegroundColor();
        if (entry != null)
        {
            int columnID = getColumnID(column);
            // A price cell carrying exactly one field ID is painted in that field's text colour.
            boolean priceField = columnID == 3010 || columnID == 1010 || columnID == 2500;
            if (priceField)
            {
                if (entry.getFieldIDCount() == 1)
                {
                    returnColor = viewOptions.getThemeColors().getFieldTextColorFromField(entry.getFieldIDAt(0));
                }
            }
            else if (entry.isSymbolFieldFlag())
            {
                returnColor = viewOptions.getThemeColors().getFieldTextColorFromField((Integer) entry.getAggrNum());
            }
        }
        return returnColor;
    }

    public Color getTierColor(int row, int column)
    {
        Color returnColor = Color.gray;
        try
        {
            MMThemeColor themeColors = viewOptions.getThemeColors();
            if (viewOptions.getSpinnerOptions().isDoOrderColors())
            {
                boolean isOrderRow = isOrderRow(row, column);
                if (isOrderRow)
                {
                    return viewOptions.getSpinnerOptions().getOrderBackgroundColor();
                }
            }
            int columnID = getColumnID(column);
            boolean bAskColumn = isAskColumn(row, columnID);
            if (bAskColumn)
            {
                boolean priceField = columnID == 3010 || columnID == 2500;
                returnColor = themeColors.getLastAskTierColor(priceField);
            }
            else
            {
                boolean priceField = columnID == 1010 || columnID == 2500;
                returnColor = themeColors.getLastBidTierColor(priceField);
            }
            MMViewEntry entry = getViewEntryAt(row, column);
            MMViewEntry otherEntry = null;
            if (columnID == 2500)
            {
                otherEntry = getOppositeViewEntryAt(row, column);
            }
            // Single-field symbol entries take priority, first on this row and then on the
            // opposite side of the combined column.
            if (entry != null && entry.isSymbolFieldFlag() && entry.getFieldIDCount() == 1)
            {
                return themeColors.getFieldHighlightColorFromField((Integer) entry.getAggrNum());
            }
            if (otherEntry != null && otherEntry.isSymbolFieldFlag() && otherEntry.getFieldIDCount() == 1)
            {
                return themeColors.getFieldHighlightColorFromField((Integer) otherEntry.getAggrNum());
            }
            if (entry != null && entry.getFieldIDCount() > 0)
            {
                // Price and calendar-spread price columns are coloured by the first field ID only.
                if (columnID == 2500 || columnID == 1010 || columnID == 3010 || columnID == 1110 || columnID == 1130
                        || columnID == 3110 || columnID == 3130)
                {
                    return themeColors.getFieldHighlightColorFromField(entry.getFieldIDAt(0));
                }
                if (entry.isSymbolFieldFlag() && entry.getFieldIDCount() == 1)
                {
                    return themeColors.getFieldHighlightColorFromField((Integer) entry.getAggrNum());
                }
            }
            else if (otherEntry != null && otherEntry.getFieldIDCount() > 0)
            {
                if (columnID == 2500 || columnID == 1010 || columnID == 3010 || columnID == 1110 || columnID == 1130
                        || columnID == 3110 || columnID == 3130)
                {
                    return themeColors.getFieldHighlightColorFromField(otherEntry.getFieldIDAt(0));
                }
                if (otherEntry.isSymbolFieldFlag() && otherEntry.getFieldIDCount() == 1)
                {
                    return themeColors.getFieldHighlightColorFromField((Integer) otherEntry.getAggrNum());
                }
            }
            // bid side columns
            if (columnID < 2500)
            {
                // Bid boundaries ascend, so the first one at or above the row is its tier.
                // Example: bidTier {2,5,9,...}, row 4 gives tier 1 and row 0 gives tier 0. With no
                // boundaries the last-tier colour stays.
                int tierIndex = -1;
                for (int i = 0; i < bidTier.length; i++)
                {
                    if (row <= bidTier[i])
                    {
                        tierIndex = i;
                        break;
                    }
                }
                if (tierIndex != -1)
                {
                    returnColor = themeColors.getBidTierColor(tierIndex, columnID == 1010);
                }
                return returnColor;
            }
            // ask side columns
            if (columnID != 2500)
            {
                if (isAsianMontage())
                {
                    // Asian ask tiers run in descending order. Scanning from the smallest boundary
                    // picks the tightest one at or above the row, and any row at or past
                    // askTier[0] is tier 0. Example: askTier {9,5,2,-1,...}, row 4 gives tier 1
                    // and row 10 gives tier 0.
                    int tierIndex = -1;
                    for (int i = askTier.length - 1; i >= 0; i--)
                    {
                        if (row >= askTier[0])
                        {
                            tierIndex = 0;
                            break;
                        }
                        if (row <= askTier[i] || row > askTier[0])
                        {
                            tierIndex = i;
                            break;
                        }
                    }
                    if (tierIndex != -1)
                    {
                        returnColor = themeColors.getAskTierColor(tierIndex, columnID == 3010);
                    }
                    return returnColor;
                }
                int tierIndex = -1;
                for (int i = 0; i < askTier.length; i++)
                {
                    if (row <= askTier[i])
                    {
                        tierIndex = i;
                        break;
                    }
                }
                if (tierIndex != -1)
                {
                    returnColor = themeColors.getAskTierColor(tierIndex, columnID == 3010);
                }
                return returnColor;
            }
            // combined price column
            int tierIndex = -1;
            if (row >= 0 && row < getAskLength() && !askViewEntries[row].isDummyEntry())
            {
                for (int i = askTier.length - 1; i >= 0; i--)
                {
                    if (row >= askTier[0])
                    {
                        tierIndex = 0;
                        break;
                    }
                    if (row <= askTier[i] || row > askTier[0])
                    {
                        tierIndex = i;
                        break;
                    }
                }
            }
            else
            {
                for (int i = 0; i < bidTier.length; i++)
                {
                    if (row <= bidTier[i])
                    {
                        tierIndex = i;
                        break;
                    }
                }
            }
            if (tierIndex != -1)
            {
                if (bAskColumn)
                {
                    returnColor = themeColors.getAskTierColor(tierIndex, true);
                }
                else
                {
                    returnColor = themeColors.getBidTierColor(tierIndex, true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnColor;
    }

    /**
     * Returns one colour per field ID, in field order, or null when the entry has none.
     */
    public Color[] getMultiTierColor(int row, int column)
    {
        MMViewEntry entry = getViewEntryAt(row, column);
        int count = entry.getFieldIDCount();
        if (count > 0)
        {
            Color[] colors = new Color[count];
            for (int i = 0; i < count; i++)
            {
                colors[i] = viewOptions.getThemeColors().getFieldHighlightColorFromField(entry.getFieldIDAt(i));
            }
            return colors;
        }
        return null;
    }

    private boolean isOrderRow(int row, int column)
    {
        MMViewEntry[] entries = bidViewEntries;
        int columnID = getColumnID(column);
        // For the combined column, a bid row holding an order wins. Otherwise a real ask entry is
        // used, and the fallback is the bid side. A row past the chosen array's end is never an
        // order row.
        if (columnID == 2500)
        {
            if (row < bidViewEntries.length && bidViewEntries[row].isIncludesOrder())
            {
                entries = bidViewEntries;
            }
            else if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry())
            {
                entries = askViewEntries;
            }
            else
            {
                entries = bidViewEntries;
            }
        }
        else if (columnID < 3000)
        {
            entries = bidViewEntries;
        }
        else
        {
            entries = askViewEntries;
        }
        boolean isOrderRow = false;
        if (entries.length > 0 && row < entries.length)
        {
            isOrderRow = entries[row].isIncludesOrder();
        }
        return isOrderRow;
    }

    private void clearBidAndAskEntries()
    {
        bidViewEntries = new MMViewEntry[0];
        askViewEntries = new MMViewEntry[0];
        containsOrderEntries = false;
        // Passes an empty sort result to depthChangedListener while the entry arrays are emptied.
        MMSortInfo dummySortInfo = new MMSortInfo(new MontageEntry[0], new MontageEntry[0], new MontageEntry[0],
                new TSymInfo());
        depthChangedListener.collectionSortedNow(dummySortInfo);
    }

	public void clear()
	{
        // Every field is reset inside one task, and the change event fires only after all of them
        // are cleared.
        new InvokeLater(){
            @Override
            public void run() {
                clearBidAndAskEntries();
                selectedAskOrder = null;
                selectedBidOrder = null;
                selectedOrder = null;
                lastRemovedOrder = null;
                bidTier = new int[0];
                askTier = new int[0];
                fireTableDataChanged();
            }
        }.invoke();
	}

    /**
     * Returns the shared static array, not a copy.
     */
    public static int[] getTableIDs()
    {
        int[] returnIDs = tableIDs;
        if (showAggrNumbers)
        {
            returnIDs = tableIDWithAggrNumber;
        }
        return returnIDs;
    }

    private static void initMMFields()
    {
        int[] allIDs = combinedTableIDs;
        if (showAggrNumbers)
        {
            allIDs = combinedTableIDWithAggrNumber;
        }
		for (int i = 0; i < allIDs.length; i++)
		{
			MMFieldID fid = new MMFieldID(allIDs[i], getColumnHeaderForColumnID(allIDs[i]));
			montageFieldIDs[i] = fid;
		}
    }
    
    public static MMFieldID[] getAllMMFieldIDs()
    {
		return montageFieldIDs;
	}

    /**
     * Always ten slots, which caps the number of distinct tiers at ten.
     */
    private static int[] createDefaultTier(int initialValue)
    {
        int[] tiers = new int[10];
        for (int i = 0; i < tiers.length; i++)
        {
            tiers[i] = initialValue;
        }
        return tiers;
    }

	/**
	 * Records up to 10 tier boundaries as row indexes. Unused slots keep the last row index, so
	 * rows past the final real boundary fall into a default tier. An empty input leaves every slot
	 * at -1.
	 */
	private int[] calcBidTiers(MMViewEntry[] bidSort, boolean tierOrders, SymbolData symbolData)
	{
		int[] tiers = createDefaultTier(bidSort.length - 1);
		int j = 0;
		for (int i = 0; i < bidSort.length; i++)
		{
            // The last row compares against itself because it has no next row.
            int indexToCompare = i + 1;
            if (indexToCompare >= bidSort.length)
                indexToCompare = i;

            double indexPrice = bidSort[i].getPrice();

            boolean dataVerified = verifyData(indexPrice,i);

            // Rows whose price fails verifyData never end a tier.
            if (!dataVerified)
            {
                continue;
            }

			// A tier ends at a non-symbol row with zero offset whose next row is not a dummy and
			// whose price is out of range of the next row's price.
			if ((bidSort[i].isSymbolFieldFlag() == false)
					&& ((i == bidSort.length -1) || !bidSort[i+1].isDummyEntry())
					&& (bidSort[i].isInRange(bidSort[indexToCompare].getPrice()) == false)
					&& bidSort[i].getOffset() == 0
					)
			{
				tiers[j++] = i;
				if (j >= tiers.length)
					break;
			}
		}
		return tiers;
	}
	
	/**
	 * The Asian layout walks the ask side from the bottom up, so its tiers[0] holds the largest
	 * row index and later boundaries get smaller. Unused slots stay -1 and never match a row index
	 * of zero or more.
	 */
	private int[] calcAskTiers(MMViewEntry[] askSort, boolean asianMontage, boolean tierOrders)
	{
		int[] tiers = null;
		if (!asianMontage)
		{
			tiers = createDefaultTier(askSort.length - 1);
			int j = 0;
			for (int i = 0; i < askSort.length; i++)
			{
				int indexToCompare = i + 1;
				if (indexToCompare >= askSort.length)
					indexToCompare = i;

				boolean inRange = askSort[i].isInRange(askSort[indexToCompare].getPrice());
				boolean isSymbolField = askSort[i].isSymbolFieldFlag();
				// Unlike the bid side, dummy rows and offsets do not block an ask boundary here.
				if ((inRange == false) && (isSymbolField == false))
				{
					tiers[j++] = i;
					if (j >= tiers.length)
						break;
				}
			}
		}
		else
		{
			tiers = createDefaultTier(-1);
			int j = 0;
			int adder = 0;
			// the asian layout walks the ask side from the bottom up
			for (int i = askSort.length - 1; i >= 0; i--)
			{
				int indexToCompare = i - 1;
				if (indexToCompare < 0)
					indexToCompare = i;

				if (askSort[i].isDummyEntry() || askSort[indexToCompare].isDummyEntry() || askSort[indexToCompare].getOffset() != 0)
				{
					adder++;
				}
				else if (askSort[i].isSymbolFieldFlag())
				{
					adder++;
				}
				else if (!askSort[i].isInRange(askSort[indexToCompare].getPrice()))
				{
					// The boundary is shifted down by the number of rows passed since the previous
					// boundary (dummy, symbol-field, offset or in-range rows), and adder restarts
					// at zero.
					tiers[j++] = i + adder;
					adder = 0;
					if (j >= tiers.length)
						break;
				}
				else
				{
					adder++;
				}
			}
		}
		return tiers;
	}

    public void deleteAllColumns() {
        columnIDs.clear();
        mmFieldIDs.clear();
        // No columns remain, so the grouper status of every calendar spread column is switched
        // off.
        final int len = allCalendarSpreadIDs.length;
        for (int i = 0; i < len; i++) {
            setGrouperCalendarSpreadColumnStatus(allCalendarSpreadIDs[i], false);
        }
        fireTableStructureChanged();
    }

    public void loadLayout(String name, SettingsData win) {
        viewOptions.loadLayout(name, win);
        setViewOptions(viewOptions);
        unselectHeldOrders();

        int numColumns = 0;
        try {
            String numColumnsString = win.get(name + "NumCol");
            if (numColumnsString != null) {
                numColumns = USNumberFormatUtil.parseInt(numColumnsString);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        ArrayList<Integer> columnIDList = new ArrayList<Integer>();
        ArrayList<Integer> columnWidthList = new ArrayList<Integer>();

        if (numColumns > 0) {
            for (int i = 0; i < numColumns; i++) {
                int columnID = -1;
                try {
                    String columnIDString = win.get(name + "Col" + i);
                    if (columnIDString != null && columnIDString.length() > 0) {
                        columnID = USNumberFormatUtil.parseInt(columnIDString);
                    }
                    if (columnID != -1) {
                        // The two checks cannot both hold: the 64 check needs Software_Version
                        // absent and the 65 check needs it present. A layout with only
                        // Field_Version gets no mapping.
                        if (this.isOld64Layout(name, win) == true) {
                            columnID = map64ToNewColumnID(columnID);
                        } else if (this.isOld65Layout(name, win) == true) {
                            columnID = map65ToNewColumnID(columnID);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Invalid or unparsable IDs are kept as -1 placeholders, so list position i still
                // matches the saved "ColWidth" and "ColFormat" keys for index i.
                if (columnID == -1 || isValidColumnID(columnID) == false) {
                    columnIDList.add(-1);
                } else {
                    columnIDList.add(columnID);
                }
            }
            for (int i = 0; i < numColumns; i++) {
                int columnWidth = -1;
                if (columnIDList.get(i) != -1) {
                    try {
                        String columnWidthString = win.get(name + "ColWidth" + i);
                        if (columnWidthString != null && columnWidthString.length() > 0) {
                            columnWidth = USNumberFormatUtil.parseInt(columnWidthString);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                if (columnWidth >= 0) {
                    columnWidthList.add(columnWidth);
                } else {
                    columnWidthList.add(-1);
                }
            }
        }
        if (columnIDList.isEmpty() == false) {
            int count = 0;
            for (Integer columnID : columnIDList) {
                if (columnID != -1) {
                    count++;
                }
            }
            // Existing columns are replaced only when at least one saved ID is valid. Otherwise
            // the current layout stays as it is.
            if (count > 0) {
                deleteAllColumns();
                int columnIndex = 0;
                for (Integer columnID : columnIDList) {
                    if (columnID != -1) {
                        addColumnAt(columnID, columnIndex);
                        columnIndex++;
                    }
                }
                // Has one slot per valid column, not per saved index.
                columnWidths = new int[count];
                JTable table = view.getTable();
                TableColumnModel columnModel = table.getColumnModel();
                columnIndex = 0;
                for (int i = 0; i < numColumns; i++) {
                    int width = columnWidthList.get(i);
                    int columnID = columnIDList.get(i);
                    if (columnID != -1) {
                        // A missing, negative or zero saved width becomes 40.
                        if (width <= 0) {
                            width = 40;
                        }
                        columnWidths[columnIndex] = width;
                        // Uses the packed index, which relies on addColumnAt having placed the
                        // valid columns in the column model in saved order.
                        TableColumn tableColumn = columnModel.getColumn(columnIndex);
                        tableColumn.setPreferredWidth(width);
                        columnIndex++;
                    }
                    FieldFormattingHints hints = new FieldFormattingHints();
                    hints.loadLayout(name + "ColFormat" + i, win);
                    view.setFormattingHintsForColumnID(columnID, hints);
                }
            }
        }
        fireTableDataChanged();
    }

    private boolean isValidColumnID(int columnID) {
        if (columnID < 0) {
            return false;
        }
        // Validity depends on the showAggrNumbers property, so aggregate-number columns in a saved
        // layout are discarded when it is off.
        int[] tableIDs = getTableIDs();
        for (int tableID : tableIDs) {
            if (tableID == columnID) {
                return true;
            }
        }
        return false;
    }

    public boolean isOld64Layout(String name, SettingsData win)
    {
        boolean is64Layout = false;

        String softwareVersion = win.get(name + "Software_Version");
        String fieldVersion = win.get(name + "Field_Version");

        if (softwareVersion == null && fieldVersion == null)
        {
            is64Layout = true;
        }

        return is64Layout;
    }

    public boolean isOld65Layout(String name, SettingsData win) {
        boolean is65Layout = false;

        String softwareVersion = win.get(name + "Software_Version");

        if (softwareVersion != null) {
            is65Layout = true;
        }

        return is65Layout;
    }

    /**
     * Maps a legacy column index to a current ID. Indexes 7, 9 and anything outside 0 to 18 give
     * -1 and are dropped later. 1050 and 3050 pass isValidColumnID only when showAggrNumbers is
     * set.
     */
    public int map64ToNewColumnID(int oldColumnID) {
        int newColumnID = -1;

        switch (oldColumnID) {
            case 0: {
                newColumnID = 1000;
                break;
            }
            case 1: {
                newColumnID = 1010;
                break;
            }
            case 2: {
                newColumnID = 1020;
                break;
            }
            case 3: {
                newColumnID = 1030;
                break;
            }
            case 4: {
                newColumnID = 1040;
                break;
            }
            case 5: {
                newColumnID = 1060;
                break;
            }
            case 6: {
                newColumnID = 1070;
                break;
            }
            case 8: {
                newColumnID = 2500;
                break;
            }
            case 10: {
                newColumnID = 3000;
                break;
            }
            case 11: {
                newColumnID = 3010;
                break;
            }
            case 12: {
                newColumnID = 3020;
                break;
            }
            case 13: {
                newColumnID = 3030;
                break;
            }
            case 14: {
                newColumnID = 3040;
                break;
            }
            case 15: {
                newColumnID = 1050;
                break;
            }
            case 16: {
                newColumnID = 3050;
                break;
            }
            case 17: {
                newColumnID = 3060;
                break;
            }
            case 18: {
                newColumnID = 3070;
                break;
            }
            default: {
                newColumnID = -1;
                break;
            }
        }

        return newColumnID;
    }
}
