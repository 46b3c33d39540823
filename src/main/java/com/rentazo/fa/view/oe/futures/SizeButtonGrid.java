/*
 * Holds a Swing panel of quantity buttons laid out in a FormLayout grid that adjust an order-size
 * spinner, with each button's value kept in an IntegerOrStringWrapper. A wrapper holds either a
 * plain integer or a multiplier string such as "2x", which becomes a multiple of the symbol's lot
 * size when clicked. Grid geometry and button values flow from setGridSize and setQuantityValues
 * (or loadLayout) into buttonList and valuesList, and back out through saveLayout and
 * saveToDefaults. updateSizeSpinnerValue turns a click into a new spinner value, applying lot
 * rounding chosen by the per-symbol rounding setting. While custom settings are active, the public
 * setters and the layout load and save calls do nothing.
 */
package com.rentazo.fa.view.oe.futures;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.IncrementEditorRoundingAlert;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Panel containing grid of size buttons used to update size spinner
 */
public class SizeButtonGrid extends JPanel 
{

	private static final String SIZE_GRID_ROWS_LAYOUT = "sizeButtonGrid.rows";
	private static final String SIZE_GRID_COLUMNS_LAYOUT = "sizeButtonGrid.columns";
	/**
	 * Callers prepend a layout name, and loadLayout and saveLayout append "." plus the value
	 * index, giving one key per value slot.
	 */
	public static final String SIZE_GRID_RC_VALUE_LAYOUT = "sizeButtonGrid.rcValue";		// For size button value

	public static final int DEFAULT_ROWS = 3;				// Default number of rows in grid
	public static final int DEFAULT_COLUMNS = 2;			// Default number of columns in grid
	private int gridRows = DEFAULT_ROWS;					// Current number of rows in grid
	private int gridColumns = DEFAULT_COLUMNS;				// Current number of columns in grid

	private List<QuantityGridButton> buttonList = new ArrayList<QuantityGridButton>();		// Buttons we operate on

	// Quantity values for the buttons in the grid
	private List<IntegerOrStringWrapper> valuesList = new ArrayList<IntegerOrStringWrapper>();

	// Default values used for button labels
	public enum SizeType {NONE, STOCK, OPTIONS, FUTURES};
    /**
     * The trailing 0 fills the sixth slot, which is the clear button in the default 2x3 grid;
     * saveToDefaults and loadLayout copy only the entries before it.
     */
    public static final int[] defaultQuantitiesFutures = new int[]{1, 5, 10, 25, 50, 0};
    public static final int[] defaultQuantitiesStock = new int[]{100, 500, 1000, 5000, 10000, 0};
    public static final int[] defaultQuantitiesOptions = new int[]{100, 500, 1000, 5000, 10000, 0};

	private final SizeType sizeType;
	private final int[] defaultQuantities;

	// Flag if the panel uses custom size settings
	private boolean usingCustomSettings = false;

	private final int minSpinnerQty = 0; // this is the min size on a spinner

	private boolean replaceSizeClickMode = false;
	private boolean includeClearButton = true;

	/**
	 * Chooses the branch taken in getRoundedValue; it stays "none" until
	 * setRoundingBehaviorSetting reads a symbol's order defaults.
	 */
	String roundingBehaviorSetting = "oe.default.rounding.none";

	/**
	 * Constructor.
	 */
	public SizeButtonGrid(SizeType sizeType) 
	{
		setOpaque(false);
		// Set up grid layout and buttons
		if(sizeType != null)
		{
			this.sizeType = sizeType;
		}
		else
		{
			this.sizeType = SizeType.STOCK;
		}

		// Tests the parameter rather than the field, so a null type falls through to the final
		// else and gets the stock quantities, matching the STOCK fallback above.
		if(SizeType.STOCK == sizeType)
		{
			defaultQuantities = defaultQuantitiesStock;
		}
		else if(SizeType.OPTIONS == sizeType)
		{
			defaultQuantities = defaultQuantitiesOptions;
		}
		else if(SizeType.FUTURES == sizeType)
		{
			defaultQuantities = defaultQuantitiesFutures;
		}
		else
		{
			defaultQuantities = defaultQuantitiesStock;
		}
		// Field initializers have already run, so includeClearButton is true and the last of the
		// six buttons becomes the clear button; values must be applied after the grid is built
		// because setGridSizePrivate resets every button to 0.
		setGridSizePrivate(DEFAULT_COLUMNS, DEFAULT_ROWS);
		setQuantityValuesPrivate(defaultQuantities);
	}

	public boolean isReplaceSizeClickMode() {
		return replaceSizeClickMode;
	}

	public void setReplaceSizeClickMode(boolean replaceSizeClickMode) {
		this.replaceSizeClickMode = replaceSizeClickMode;
	}

	public boolean isIncludeClearButton() {
		return includeClearButton;
	}

	public void setIncludeClearButton(boolean includeClearButton) {
		this.includeClearButton = includeClearButton;
	}

	public void setCustomSettings(int columns, int rows, List<IntegerOrStringWrapper> values, boolean replaceSizeClickMode, boolean includeClearButton)
	{
		// The flag is set first, so the public setGridSize, setQuantityValues, loadLayout,
		// saveLayout and saveToDefaults calls return at once from here on; the clear-button flag
		// is stored before the grid is rebuilt so setGridSizePrivate sees it.
		usingCustomSettings = true;
		setReplaceSizeClickMode(replaceSizeClickMode);
		setIncludeClearButton(includeClearButton);
		setGridSizePrivate(columns, rows);
		setQuantityValuesPrivate(values.toArray(new IntegerOrStringWrapper[values.size()]));
	}

	public void clearCustomSettings()
	{
		// Only resets the flags; the current grid and values stay as they are until the next
		// public setter call rebuilds them.
		usingCustomSettings = false;
		setReplaceSizeClickMode(false);
		setIncludeClearButton(true);
	}


	/**
	 * MUST USE updateSizeSpinnerValue to update the spinner from a click event
	 */
	public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick)
	{
	}

	/**
	 * Update the given spinner with the value that was clicked
	 *
	 */
	public int updateSizeSpinnerValue(SizeIncrementEditor sizeSpinner, boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick, SymbolData symbolData)
	{
		// Uses bounds of 0 and Integer.MAX_VALUE, so the result is never negative.
		return updateSizeSpinnerValue(sizeSpinner, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, symbolData, 0, Integer.MAX_VALUE);
	}

	public int updateSizeSpinnerValue(SizeIncrementEditor sizeSpinner, boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick, SymbolData symbolData, int minSize, int maxSize)
	{
		// Compares by reference and refreshes the rounding setting only when the symbol changes; a
		// null first symbol equals the still-null field, so rounding stays "none".
		if (this.symbolData != symbolData) {
			setSymbolData(symbolData);
		}

		try
		{
			// A failed commit is ignored, so prevSize is whatever the spinner reports afterwards.
			sizeSpinner.commitEditNotEmpty();
		}
		catch (Exception e1)
		{
		}

		int prevSize = sizeSpinner.getInteger();
		// Integer.MIN_VALUE marks "no change": if it survives to the end, the spinner is left
		// untouched and prevSize is returned.
		int newSize = Integer.MIN_VALUE;
		if (isClearButton)
		{
			newSize = 0;
		}
		else
		{
			// Yields MIN_VALUE when the wrapper has no usable value; for lot-size wrappers this
			// call also updates qtySetByRoundLot through getLotSize.
			int qtyValue = quantity.getQuantity(symbolData, Integer.MIN_VALUE);

			// Replace click mode?
			if (isReplaceSizeClickMode)
			{
				// No lot rounding applies in replace mode; an unusable quantity keeps the sentinel
				// and leaves the spinner as it was.
				newSize = qtyValue;
			}
			else
			{
				int quantityToAdd = qtyValue;
				if (quantityToAdd == Integer.MIN_VALUE)
				{
					quantityToAdd = 0;
				}

				if (quantityToAdd != 0)
				{
					double quotientRemainderDouble = 0.0;
					int lotSize = 0;

					// A nonzero quantityToAdd from a lot-size wrapper is multiplier times lot
					// size, so lotSize is nonzero and the remainder cannot divide by zero; plain
					// integer wrappers keep a remainder of 0 and are never rounded.
					if (quantity.isLotSizeQuantity())
					{
						lotSize = quantity.getLotSize(symbolData);
						BigDecimal quotientRemainder = getQuotientRemainder((double) prevSize, lotSize);
						quotientRemainderDouble = quotientRemainder.doubleValue();
					}

					if (!isRightClick)
					{
						// Rounding happens only when the current size is off-lot and the lot came
						// from the round-lot attribute; e.g. prevSize 250, lot 100, "1x": 250 +
						// 100 = 350, and under "none" 350 % 100 = 50 is not above 50, so the
						// result is 300.
						if (quotientRemainderDouble != 0.0 && quantity.isQtySetByRoundLot())
						{
							SwingUtilities.invokeLater(() -> new IncrementEditorRoundingAlert(sizeSpinner).showRoundedAlertPopup());
							newSize = prevSize + quantityToAdd;
							newSize = getRoundedValue(newSize, lotSize, symbolData);
						}
						else
						{
							newSize = prevSize + quantityToAdd;
						}
					}
					else
					{
						// The same check for subtraction: prevSize 250, lot 100, "1x" gives 150,
						// which rounds down to 100 under "none".
						if (quotientRemainderDouble != 0.0 && quantity.isQtySetByRoundLot())
						{
							SwingUtilities.invokeLater(() -> new IncrementEditorRoundingAlert(sizeSpinner).showRoundedAlertPopup());
							newSize = prevSize - quantityToAdd;
							newSize = getRoundedValue(newSize, lotSize, symbolData);
						}
						else
						{
							newSize = prevSize - quantityToAdd;
						}
					}
				}
			}
		}

		if (newSize != Integer.MIN_VALUE)
		{
			// Clamping also applies to the clear button, so its 0 becomes minSize whenever minSize
			// is above 0.
			if (newSize < minSize)
			{
				newSize = minSize;
			} else if (newSize > maxSize)
			{
				newSize = maxSize;
			}
			sizeSpinner.setDouble(newSize);
		}
		else
		{
			newSize = prevSize;
		}
		return newSize;
	}

	// See if want to round value
	private int getRoundedValue(int qtyToRound, int roundingQty, SymbolData symbolData)
	{
		// Lots of 0 or 1 leave the value unchanged, as does any rounding setting that no case
		// matches.
		if (roundingQty > 1)
		{
			switch (roundingBehaviorSetting)
			{
				case "oe.default.rounding.nearest":
				// The remainder must be strictly above half a lot to round up, so an exact half
				// rounds down; Java division truncates toward zero, so -50 with lot 100 becomes 0.
				case "oe.default.rounding.none":
					// Round to nearest lot
					if (qtyToRound % roundingQty > roundingQty / 2.0d)
					{
						// Round up
						qtyToRound = (qtyToRound / roundingQty) * roundingQty + roundingQty;
					}
					else
					{
						// Round down
						qtyToRound = (qtyToRound / roundingQty) * roundingQty;
					}
					break;
				// Floors to a lot, then adds one lot: 250 -> 300, -50 -> 0.
				case "oe.default.rounding.up":
					// Round up
					qtyToRound = Math.floorDiv(qtyToRound, roundingQty) * roundingQty + roundingQty;
					// A value already on a lot still gains one lot: 300 -> 400.
					break;
				// Truncates toward zero: 350 -> 300, and -150 -> -100.
				case "oe.default.rounding.down":
					// Round down
					qtyToRound = (qtyToRound / roundingQty) * roundingQty;
					break;
			}
		}

		return qtyToRound;
	}

	public void setQuantityValues(int[] values)
	{
		// Each public overload returns at once while custom settings are active.
		if(usingCustomSettings == true)
		{
			return;
		}
		setQuantityValuesPrivate(values);
	}

	public void setQuantityValues(IntegerOrStringWrapper[] values)
	{
		if(usingCustomSettings == true)
		{
			return;
		}
		setQuantityValuesPrivate(values);
	}

	public void setQuantityValues(List<IntegerOrStringWrapper> values)
	{
		if(usingCustomSettings == true)
		{
			return;
		}
		setQuantityValuesPrivate(values.toArray(new IntegerOrStringWrapper[values.size()]));
	}

	// Set quantities for buttons in grid
	private void setQuantityValuesPrivate(int[] values)
	{
		// The list is as long as the largest of the button count, the given values and the
		// defaults; zeros are laid down first, then defaults, then the given values. E.g. six
		// buttons, futures defaults and values {2, 4} give [2, 4, 10, 25, 50, 0].
		int maxlen = Math.max(buttonList.size(),Math.max(values.length, defaultQuantities.length));
		valuesList.clear();
		for ( int x = 0; x < maxlen; x++ )
		{
			valuesList.add(new IntegerOrStringWrapper(0));
		}

		for ( int x = 0; x < defaultQuantities.length; x++)
		{
			valuesList.set(x, new IntegerOrStringWrapper(defaultQuantities[x]));
		}

		for ( int x = 0; x < values.length; x++)
		{
			valuesList.set(x, new IntegerOrStringWrapper(values[x]));
		}

		for(int x = 0; x < buttonList.size(); x++) {
			QuantityGridButton button = buttonList.get(x);
			button.setQuantity(valuesList.get(x));
		}
	}

	private void setQuantityValuesPrivate(IntegerOrStringWrapper[] values)
	{
		int maxlen = Math.max(buttonList.size(),Math.max(values.length, defaultQuantities.length));
		valuesList.clear();
		for ( int x = 0; x < maxlen; x++)
		{
			valuesList.add(new IntegerOrStringWrapper(0));
		}

		for ( int x = 0; x < defaultQuantities.length; x++)
		{
			valuesList.set(x, new IntegerOrStringWrapper(defaultQuantities[x]));
		}

		for ( int x = 0; x < values.length; x++)
		{
			// Stores the caller's wrapper objects themselves, so the list and the buttons share
			// them.
			valuesList.set(x, values[x]);
		}

		for(int x = 0; x < buttonList.size(); x++) {
			QuantityGridButton button = buttonList.get(x);
			button.setQuantity(valuesList.get(x));
		}
	}


	// Set quantities for buttons in grid
	public void setQuantityValuesPrivate(List<Integer> values)
	{
		// Unlike the public setQuantityValues overloads, this one is public but never checks
		// usingCustomSettings.
		int maxlen = Math.max(buttonList.size(),Math.max(values.size(), defaultQuantities.length));
		valuesList.clear();
		for (int x = 0; x < maxlen; x++)
		{
			valuesList.add(new IntegerOrStringWrapper(0));
		}

		for ( int x = 0; x < defaultQuantities.length; x++)
		{
			valuesList.set(x, new IntegerOrStringWrapper(defaultQuantities[x]));
		}

		for ( int x = 0; x < values.size(); x++)
		{
			int value = values.get(x);
			valuesList.set(x, new IntegerOrStringWrapper(value));
		}

		for(int x = 0; x < buttonList.size(); x++) {
			QuantityGridButton button = buttonList.get(x);
			button.setQuantity(valuesList.get(x));
		}
	}	
	
	private void saveButtonValuesToValuesList()
	{
		// Requires valuesList to be at least as long as buttonList, which holds when a
		// setQuantityValues call follows the last grid resize.
		for (int index = 0; index < buttonList.size(); ++index)
		{
			QuantityGridButton button = buttonList.get(index);
			valuesList.set(index, button.getQuantity());
		}
	}

	// Set the grid size
	public void setGridSize(int columns, int rows)
	{
		if(usingCustomSettings == true)
		{
			return;
		}
		setGridSizePrivate(columns, rows);
	}

	// Set the grid size
	private void setGridSizePrivate(int columns, int rows)
	{
		// Every button is detached first; the loop below adds back only the ones the new size
		// needs.
		removeAll();

		gridColumns = columns;
		gridRows = rows;

		FormLayout layout = new FormLayout();
		for ( int c = 0; c < columns; c++ )
		{
			// "fill:default:grow" makes each button fill its cell and lets each column and row
			// take a share of extra space; grouping gives the grouped columns and rows matching
			// sizes.
			ColumnSpec cspec = ColumnSpec.decode("fill:default:grow");
			layout.appendColumn(cspec);
			layout.addGroupedColumn(c + 1);
		}

		for ( int r = 0; r < rows; r++ )
		{
			RowSpec rspec = RowSpec.decode("fill:default:grow");
			layout.appendRow(rspec);
			layout.addGroupedRow(r + 1);
		}

		setLayout(layout);

		// With zero rows or columns, buttonList empties and the clear-button lookup below throws,
		// so both must be at least 1 while the clear button is included.
		int buttonCount = columns * rows;

		// Adjust button list to appropriate size
		if ( buttonList.size() < buttonCount )
		{
			// New buttons take the font of the first existing button, so a font set on the grid's
			// buttons survives a resize.
			Font font = null;
			if ( buttonList.size() > 0 )
			{
				QuantityGridButton button = buttonList.get(0);
				font = button.getFont();
			}

			for ( int x = buttonList.size(); x < buttonCount; x++ )
			{
				QuantityGridButton button = new QuantityGridButton();
				buttonList.add(button);

				if ( font != null )
				{
					button.setFont(font);
				}
			}
		}
		else if ( buttonList.size() > buttonCount )
		{
			while ( buttonList.size() > buttonCount )
			{
				// Buttons are removed from the front, so the ones that stay are those at the end
				// of the list.
				QuantityGridButton button = buttonList.remove(0);
				button.dispose();
			}
		}

		// Fill in grid with buttons.
		int index = 0;
		CellConstraints cell = new CellConstraints();
		for ( int r = 1; r <= rows; r++ )
		{
			for ( int c = 1; c <= columns; c++ )
			{
				QuantityGridButton button = buttonList.get(index);
				// Every button's quantity is reset to 0, so values have to be applied again after
				// each resize.
				button.setQuantity(0);
				button.setClearButton(false);
				// Names use 1-based row and column numbers, the same indices FormLayout cells use.
				button.setName("button.quantity.grid.r" + r + ".c" + c);

				add(button, cell.xy(c, r));
				index++;
			}
		}

		if(isIncludeClearButton() == true)
		{
			// The last button in row-major order, the bottom-right cell, becomes the clear button.
			QuantityGridButton button = buttonList.get(buttonList.size() - 1); 
			button.setClearButton(true); 
		}
	}

	public int getGridColumns() {
		return gridColumns;
	}

	public int getGridRows() {
		return gridRows;
	}

	/**
	 *
	 * @param layout			settingData object to read layout info from
	 */
	public void loadLayout(String name, SettingsData layout, OrderEntryDefaults updateTheseDefaults, String defaultsKey)
	{
		if(usingCustomSettings == true)
		{
			return;
		}
		String layoutName = name;

		// A stored row or column count below 1 falls back to the default, which keeps the grid
		// from ending up empty.
		int rows = layout.getInt(layoutName + SIZE_GRID_ROWS_LAYOUT, SizeButtonGrid.DEFAULT_ROWS );
		int columns = layout.getInt(layoutName + SIZE_GRID_COLUMNS_LAYOUT, SizeButtonGrid.DEFAULT_COLUMNS );
		if ( rows < 1 )
		{
			rows = SizeButtonGrid.DEFAULT_ROWS;
		}
		if ( columns < 1 )
		{
			columns = SizeButtonGrid.DEFAULT_COLUMNS;
		}

		setGridSize(columns, rows);

		// When no value stored at index 0 exists, the type's default quantities are used.
		if ( layout.get(layoutName + SIZE_GRID_RC_VALUE_LAYOUT + "."+ 0) == null )
		{
			setQuantityValues(defaultQuantities);
		}
		else
		{
			List<IntegerOrStringWrapper> values = new ArrayList<IntegerOrStringWrapper>();
			int notFoundCount = 0;
			// Misses are counted in total rather than in a row, so the loop ends after the third
			// missing index; e.g. indexes 0 to 5 stored gives nine values, the last three of them
			// 0.
			for ( int index = 0; notFoundCount < 3; index++ )
			{
				String value = layout.get(layoutName + SIZE_GRID_RC_VALUE_LAYOUT + "."+ index, String.valueOf(Integer.MIN_VALUE) );

				// A missing key returns the string form of Integer.MIN_VALUE, so a stored value
				// equal to that string is also treated as missing.
				if ( String.valueOf(Integer.MIN_VALUE).equals(value) )
				{
					notFoundCount++;
					values.add(new IntegerOrStringWrapper(0));
				}
				else
				{
					values.add(new IntegerOrStringWrapper(value));
				}
			}

			if(updateTheseDefaults != null)
			{
				// Copies all but the last default slot to the given defaults, under defaultsKey
				// followed by the index.
				for (int i = 0; i < (defaultQuantities.length - 1); i++)
				{
					updateTheseDefaults.setProperty(null, defaultsKey + Integer.toString(i), values.get(i).toString());
				}
			}

			setQuantityValues(values.toArray(new IntegerOrStringWrapper[values.size()]));
		}
	}

	/**
	 *
	 * @param layout			settingData object to store layout info in
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		if(usingCustomSettings == true)
		{
			return;
		}
		String layoutName = name;

		// Save grid geometry
		layout.put( layoutName + SIZE_GRID_ROWS_LAYOUT, Integer.toString(gridRows) );
		layout.put( layoutName + SIZE_GRID_COLUMNS_LAYOUT, Integer.toString(gridColumns) );

		// Button values are copied back first, so the saved values match what the buttons
		// currently hold.
		saveButtonValuesToValuesList();

		// Every valuesList entry is written, including those beyond the current button count.
		for (int index = 0; index < valuesList.size(); ++index)
		{
			IntegerOrStringWrapper value = valuesList.get(index);
			layout.put(layoutName + SIZE_GRID_RC_VALUE_LAYOUT + "."+ index, value.toString());
		}
	}


	public void saveToDefaults(OrderEntryDefaults defaults, String defaultsKey)
	{
		if(usingCustomSettings == true)
		{
			return;
		}
		if(defaults != null)
		{
			// Reads valuesList without syncing from the buttons, so it writes the values as of the
			// last set or save.
			for (int i = 0; i < (defaultQuantities.length - 1); i++)
			{
				defaults.setProperty(null, defaultsKey + Integer.toString(i), valuesList.get(i).toString());
			}
		}
	}

	@Override
	public void setEnabled(boolean isEnabled)
	{
		// Only the buttons change; the panel's own enabled state is left as it was.
		for (QuantityGridButton btn : buttonList)
		{
			btn.setEnabled(isEnabled);
		}
	}

	/**
	 * Each button has its own size quantity
	 */
	private class QuantityGridButton extends NColoredButton
	{
		private IntegerOrStringWrapper quantity = new IntegerOrStringWrapper(0);
		private boolean isClearButton = false;

		public QuantityGridButton()
		{
			// Set default insets for windows or nimbus
			if (LAFSettings.isNimbusLookAndFeel())
			{
				setBorderInsets(new Insets(2,4,2,4));
			}
			else
			{
				setBorderInsets(new Insets(2,2,2,2));
			}

			setFocusable(false);

			// The click is handled on mouse release and reads the button's quantity and clear
			// flag, plus the grid's replace mode, at that moment.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) 
				{
					// Any button other than the primary one, middle included, counts as a right
					// click and so subtracts.
					boolean isRightClick = (e.getButton() != MouseEvent.BUTTON1);

					if(isEnabled() == true)
					{
						// Update the size spinner
						buttonClicked(isClearButton, replaceSizeClickMode, quantity, isRightClick);
					}
				}
			});
		}

		/**
		 * Buttons removed in setGridSizePrivate are passed here, and it does nothing.
		 */
		public void dispose()
		{
		}

		@Override
		/** disable setText */
		public void setText(String text) 
		{
		}

		/**
		 * A clear button shows "CLR" but still keeps the quantity it was given.
		 */
		public void setQuantity(int qty)
		{
			quantity = new IntegerOrStringWrapper(qty);
			if(isClearButton() == true)
			{
				super.setText("CLR"); // Don't need a diff value here really, could be anything. CLR works
			}
			else
			{
				super.setText( Integer.toString(qty) );
			}
		}

		public void setQuantity(IntegerOrStringWrapper qty)
		{
			quantity = qty;
			if(isClearButton() == true)
			{
				super.setText("CLR"); // Don't need a diff value here really, could be anything. CLR works
			}
			else
			{
				super.setText( qty.toString() );
			}
		}

		public IntegerOrStringWrapper getQuantity()
		{
			return quantity;
		}

		public void setClearButton(boolean isClearButton)
		{
			this.isClearButton = isClearButton;
			// Re-applies the current quantity so the label switches between "CLR" and the number.
			setQuantity(getQuantity());
		}

		private boolean isClearButton()
		{
			return isClearButton;
		}

		// Preferred size is at least large enough for a few characters, and square
		@Override
		public Dimension getPreferredSize()
		{
			// let super pick best for the giver laf
			final Dimension pref1 = super.getPreferredSize();
			// The text-based size is the width of "mmm" plus 8 by the font height plus 8, so short
			// labels still get a usable button.
			final FontMetrics metrics = getFontMetrics(getFont());
			// pick are own basis of sizing
			final int wB = metrics.stringWidth("mmm") + 8;
			final int hB = metrics.getHeight() + 8;
			final Dimension pref2 = new Dimension(wB, hB);

			// do something smart to pick best of those above
			return calcPreferredSize(pref1, pref2);
		}

		/** preferred size as computed by the superclass */
		public Dimension getSuperPreferredSize()
		{
			return super.getPreferredSize();
		}

		public Dimension calcPreferredSize(Dimension pref1, Dimension pref2)
		{
			int h = 0;
			int w = 0;

			// E.g. a look-and-feel size of 40x20 and a text size of 30x24 give 40x24; the width is
			// then raised to at least the height, so buttons are never narrower than they are
			// tall.
			h = Math.max(pref1.height, pref2.height);
			w = Math.max(pref1.width, pref2.width);
			// square it
			w = Math.max(w, h);

			return new Dimension(w, h);
		}

		public Dimension getMinimumSize()
		{
			// The minimum equals the preferred size, so the layout cannot shrink buttons below it.
			return getPreferredSize();
		}
	}

	public static void main(String[] args) {

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ignored)
		{
		}

		// A null type gives stock defaults; the 3x3 grid makes nine buttons, so only the first
		// nine of the twelve values show, and the ninth displays "CLR".
		final SizeButtonGrid grid = new SizeButtonGrid(null);
		grid.setGridSize(3, 3);
		final int[] defaultQuantities = new int[]{1, 5, 10, 25, 50, 100, 250, 500, 1000, 2500, 5000, 10000};

		grid.setQuantityValues(defaultQuantities);

		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new FormLayout("5px, default, 5px:grow", "5px, default, 5px:grow"));
		frame.getContentPane().add(grid, "2,2");
		frame.pack();
		frame.setLocation(800, 300);
		frame.setVisible(true);
	}

	public class IntegerOrStringWrapper
	{
		/**
		 * At most one of these is set; when both are null the wrapper reads as 0 in text and
		 * yields the caller's default quantity.
		 */
		private Integer intValue = null;
		private String stringValue = null;
		private int multiplier = 1; // multiplier applied to the lot size
		private boolean qtySetByRoundLot = false;

		/**
		 * Passed to CustomDefaultsUtil.getDoubleProperty along with the oe.default.size key in
		 * getLotSize.
		 */
		int defaultSizeAdjust = 1;

		public IntegerOrStringWrapper(int intValue)
		{
			this.intValue = intValue;
		}

		public IntegerOrStringWrapper(String stringValue)
		{
			// Both fields stay null, so the wrapper acts as an empty value.
			if(stringValue == null || stringValue.equals("null"))
			{
				StringOut.println("string was null");
				return;
			}
			stringValue = stringValue.toLowerCase();
			try
			{
				// Text with an "x" is a lot multiplier: "2x" stores multiplier 2 and keeps "2x" as
				// its text; the part before the first "x" must parse as an integer.
				int indexOfX = stringValue.indexOf("x");
				if(indexOfX != -1)
				{
					String multiplierString = stringValue.substring(0, indexOfX);
					multiplier = Integer.valueOf(multiplierString);
					this.stringValue = stringValue;
				}
				else
				{
					this.intValue = Integer.valueOf(stringValue);
				}
			}
			catch (Exception ex)
			{
				// stringValue is assigned only after the multiplier parses, so a failed parse such
				// as "ax" leaves both fields null and a multiplier of 1.
				multiplier = 1;
				StringOut.println("Error parsing string value for IntegerOrStringWrapper " + stringValue);
				StringOut.printException(ex);
			}
		}

		/** return either the int or the string version */
		public String toString()
		{
			// if this is a lotsize then return it
			if(stringValue != null)
			{
				return stringValue;
			}
			else
			{
				return(Integer.toString(getIntValue()));
			}

		}

		/** just return the int value */
		private int getIntValue()
		{
			// can have a null value
			return	(intValue == null ? 0 : intValue.intValue());
		}


		/**
		 * Return whether or not this button/and or spinner is set to a lot size 
		 * If it is, then this value is used on spinner and button click operations
		 */
		public boolean isLotSizeQuantity()
		{
			// Only multiplier strings set stringValue, so this marks a lot-based value.
			return(stringValue != null);
		}

		public boolean isQtySetByRoundLot()
		{
			return qtySetByRoundLot;
		}

		/**
		 * Get the quantity of this item for use with the given symbol.
		 * If a lotsize is defined I use it -- If its 0 or undefined then use the defaultValue
		 */
		public int getQuantity(SymbolData symbolData, int defaultValue)
		{
			// E.g. "2x" with a lot size of 100 gives 200; a lot-based product of 0, such as when
			// there is no symbol, returns defaultValue instead.
			int quantity = defaultValue;
			if(this.isLotSizeQuantity())
			{
				int lotSizeQty = getLotSizeQuantity(symbolData);
				if(lotSizeQty != 0)
				{
					quantity = lotSizeQty;
				}
			}
			else if(intValue != null)
			{
				quantity = intValue.intValue();
			}
			return quantity;
		}

		public int getLotSizeQuantity(SymbolData symbolData)
		{
			int quantity = 0;
			if(isLotSizeQuantity() && symbolData != null)
			{
				int lotSize = getLotSize(symbolData);
				quantity = (getLotSizeMultiplier() * lotSize);
			}
			return quantity;
		}

		private int getLotSizeMultiplier()
		{
			return multiplier;
		}

		public int getLotSize(SymbolData symbolData)
		{
			int lotSize = 0;

			if(symbolData != null)
			{
				// use the round lot size attribute if set, otherwise oe.default.size
				final SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
				// The attribute value is cast to Long; Math.toIntExact throws ArithmeticException
				// if it does not fit in an int.
				if (roundLotSize != null && (Long)roundLotSize.getValue() != 0)
				{
					lotSize = Math.toIntExact((Long) roundLotSize.getValue());
					// Changes the wrapper's state, so isQtySetByRoundLot reflects only the most
					// recent lot-size lookup.
					qtySetByRoundLot = true;
				}
				else
				{
					// The double property is truncated to an int.
					lotSize = (int)CustomDefaultsUtil.getDoubleProperty(symbolData, OESettingsData.getDefaults(), symbolData.getSubscribedSymbolString(), "oe.default.size", defaultSizeAdjust);
					qtySetByRoundLot = false;
				}
			}
			return lotSize;
		}
	}

	void setSymbolData(SymbolData symbolData)
	{
		this.symbolData = symbolData;
		setRoundingBehaviorSetting(symbolData);
	}


	String setRoundingBehaviorSetting(SymbolData symbolData)
	{
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
		// When either the defaults or the symbol's default set is missing, the previous setting is
		// kept.
		if (oeDefaults != null)
		{
			OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(symbolData);
			if (orderDefaultSet != null)
			{
				roundingBehaviorSetting = orderDefaultSet.getProperty("oe.default.rounding.behavior", "oe.default.rounding.none");
			}
		}
		return roundingBehaviorSetting;
	}

	/**
	 * Holds the last symbol passed to updateSizeSpinnerValue; it starts as null.
	 */
	private SymbolData symbolData;

	public BigDecimal getQuotientRemainder(Double value, int roundLotSize)
	{
		// Builds each BigDecimal from decimal text, e.g. "250.0", so the remainder is exact; 250.0
		// with lot 100 gives 50.
		final BigDecimal bdValue = new BigDecimal(String.valueOf(value));
		final BigDecimal bdIncrement = new BigDecimal(String.valueOf(roundLotSize));
		// The result takes the dividend's sign, so -50 with lot 100 gives -50, which still counts
		// as off-lot.
		return bdValue.remainder(bdIncrement).setScale(10, RoundingMode.DOWN);
	}
}
