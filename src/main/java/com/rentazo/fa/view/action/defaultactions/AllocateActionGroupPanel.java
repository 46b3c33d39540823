/*
 * Renders one allocation group row: a group label and a percent spinner, laid out in columns sized
 * from the parent panel's preferred size list. The constructor reads that list from the parent
 * AllocationGroupSetupPanel and builds the row. It then registers the row in the parent's main
 * panel and leg panel list, so the row is shown and tracked as soon as it is constructed. Spinner
 * edits update the cached percent and ask the parent to recalculate totals; calls to
 * setPercentShares skip that recalculation. Percent and share counts convert through
 * unallocatedQty.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class AllocateActionGroupPanel extends JPanel
{
	public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resources.AllocationBunchingBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String LEVELING_NONE = resourceHandler.getResourceString("LevelingNone");
	public static final String CASH_ACCOUNT = resourceHandler.getResourceString("AccountCash");
	public static final String MARGIN_ACCOUNT = resourceHandler.getResourceString("AccountMargin");
	public static final String SHORT_ACCOUNT = resourceHandler.getResourceString("AccountShort");
	public static final String DVP_ACCOUNT = resourceHandler.getResourceString("AccountDVP");
	public static final String ALLOCATED_STATUS = resourceHandler.getResourceString("StatusAllocated");
	public static final String UNALLOCATED_STATUS = resourceHandler.getResourceString("StatusNotAllocated");
	public static final String GENERAL_WARNING = resourceHandler.getResourceString("Warning_General");
	public static final String ACCOUNT_WARNING = resourceHandler.getResourceString("Warning_Account");
	public static final int MAX_TRAILER_CHARS = 120;

	/**
	 * Column widths shared with the parent panel; each entry becomes one layout column, and index
	 * 1 also sizes the spinner.
	 */
	protected NIntVector preferredSizeList;

	JSpinner percentSpinner = new JSpinner();
	SpinnerNumberModel percentSharesModel;
	/**
	 * While this is zero, the percent conversions fall back to 100 and share counts come out as 0.
	 */
	protected int unallocatedQty = 0;
	private PercentSharesChangeListener percentChangeListener = new PercentSharesChangeListener();

	private static DecimalFormat formatDouble = new DecimalFormat();
	private static DecimalFormat formatDoubleCents = new DecimalFormat();
	private static DecimalFormat formatPercent = new DecimalFormat();

	static
	{
		formatDouble.setMaximumFractionDigits(4);
		formatDouble.setMinimumFractionDigits(2);
		formatDoubleCents.setMaximumFractionDigits(4);
		// The spinner editor uses this format, so a value of 33.333333 displays as 33.3333.
		formatPercent.setMaximumFractionDigits(4);
	}

	protected AllocationGroupSetupPanel parentPanel;
	protected double percentShares = 0d;
	protected boolean initializing;
	JPanel componentFirst;

	String groupName = "";

	public AllocateActionGroupPanel(AllocationGroupSetupPanel thePanel, int index, boolean initializing)
	{
		this.initializing = initializing;
		this.parentPanel = thePanel;
		// preferredSizeList and groupName must be set before init, which reads both; index 0 gives
		// the label Group1.
		preferredSizeList = parentPanel.getPreferredSizeList();
		unallocatedQty = 0;
		groupName = "Group" + String.valueOf(index + 1);
		init();
		// Registration happens after init, so the parent receives the size of the fully built row.
		parentPanel.setLegPanelSize(getPreferredSize());
		parentPanel.getMainPanel().add(this);
		parentPanel.getLegPanelList().add(this);

	}

	protected void init()
	{
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		componentFirst = new JPanel();

		BoxLayout b = new BoxLayout(componentFirst, BoxLayout.X_AXIS);

		componentFirst.setLayout(b);
		componentFirst.add(Box.createHorizontalStrut(5));

		componentFirst.add(new JLabel(groupName));


		// ADD Percent entry
		percentSharesModel = new SpinnerNumberModel(100d, 0d, 100d, 1d);
		// The model starts at 100, is bounded to 0..100 and steps by 1.
		percentSpinner.setModel(percentSharesModel);
		componentFirst.add(Box.createHorizontalStrut(15));

		setComponentSize(percentSpinner, 1);
		componentFirst.add(percentSpinner);

		JSpinner.DefaultEditor spinEditor;
		spinEditor = (JSpinner.DefaultEditor) percentSpinner.getEditor();

		JFormattedTextField ftf = spinEditor.getTextField();
		NumberFormatter formatter;
		// The default spinner editor's formatter is a NumberFormatter, so swapping its format
		// changes how values are both parsed and shown.
		formatter = (NumberFormatter) ftf.getFormatter();
		formatter.setFormat(formatPercent);

		percentSpinner.addChangeListener(percentChangeListener);

		StringBuffer layoutBuff = new StringBuffer();

		// Each preferred width plus 15 px of padding becomes one column; widths 60 and 80 give
		// "75px,95px,", and the trailing comma is cut below. The list must not be empty: with no
		// comma, lastIndexOf returns -1 and substring throws.
		for(int i : preferredSizeList.getArray())
		{
			layoutBuff.append(i + 15);
			layoutBuff.append("px,");
		}
		int endIndex = layoutBuff.lastIndexOf(",");
		String colLayout = layoutBuff.substring(0, endIndex);
		JPanel componentPanel = new JPanel();
		FormLayout layout = new FormLayout(colLayout, "d:g");
		CellConstraints cc = new CellConstraints();
		componentPanel.setLayout(layout);
		componentPanel.add(new JLabel(groupName), cc.xy(1, 1));
		// The label goes in column 1 and the spinner in column 2, so the layout expects at least
		// two width entries.
		componentPanel.add(percentSpinner, cc.xy(2, 1));
		this.add(componentPanel);
		initFields();
	}

	protected Dimension getLegPanelDim()
	{
		Dimension dim = getPreferredSize();
		// Widens the preferred size by 45 px.
		dim.width += 45;
		return dim;
	}


	private int getUpdatedNumShares()
	{
		return 0;
	}

	private double getUpdatedPercentShares()
	{
		try
		{
			// commitEdit pushes text typed in the editor into the model first. If parsing fails,
			// the model keeps its last valid value, and that value is read below.
			percentSpinner.commitEdit();
		}
		catch(ParseException pe)
		{
			// incorrect format, ignore for now
		}
		// Cached in percentShares, so getPercentShares returns it without touching the spinner.
		Number percentValue = (Number) percentSpinner.getValue();
		percentShares = percentValue.doubleValue();
		return percentShares;
	}


	public double getPercentShares()
	{
		return percentShares;
	}

	/**
	 * Set the % value to val. By default the % is 100 and is based on the unallocated qty.
	 *
	 * @param val the percent value
	 */
	public void setPercentShares(double val)
	{
		percentShares = val;
		// Detaching the listener keeps this programmatic change from triggering
		// parentPanel.recalculateTotals.
		percentSpinner.removeChangeListener(percentChangeListener); //don't call the updater
		percentSpinner.setValue(val);
		percentSpinner.addChangeListener(percentChangeListener);

	}

	private void initFields()
	{
		// getUpdatedNumShares returns 0 and unallocatedQty is 0 after construction, so
		// getPercentFromShares yields 100 and the row starts at 100 percent.
		int shares = getUpdatedNumShares();
		double percent = getPercentFromShares(shares);
		setPercentShares(percent);

	}

	/**
	 * Get the percent for the given no. of shares. This could now be called during initialization and when the
	 * numShares change to recalculate the % based on new numshares
	 *
	 * @param shares the no. of shares held by this group
	 * @return the % of shares * 100
	 */
	protected double getPercentFromShares(int shares)
	{
		double returnVal = 100d;
		// the unallocated qty may be 0 for the timerange where there are no valid allocation quantities
		if(unallocatedQty > 0)
		{
			// Example: 50 shares out of 200 unallocated gives 25.0.
			returnVal = ((shares / (double) unallocatedQty) * 100);
		}

		return returnVal;
	}

	/**
	 * Get the number of shares based on percent. The unallocated qty is used to determine actual
	 * number of shares the percent represents.
	 *
	 * @param percent the percent to convert
	 * @return the shares number held by this panel for given percent
	 */
	protected int getSharesFromPercent(double percent)
	{
		// Example: 33 percent of 250 is 82.5, which Math.round turns into 83; with unallocatedQty
		// at 0 the result is 0.
		return (int) Math.round(unallocatedQty * (percent / 100));
	}


	private void setComponentSize(JComponent comp, int sizeIndex)
	{
		// An index beyond the list leaves the component's width unchanged.
		if(sizeIndex < preferredSizeList.size())
		{
			int width = preferredSizeList.elementAt(sizeIndex);
			AllocationSetupPanel.setComponentWidth(comp, width);
		}
	}

	/**
	 * Spinner listener that refreshes the cached percent before the parent recomputes its totals,
	 * so the totals see the new value.
	 */
	class PercentSharesChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			getUpdatedPercentShares();
			parentPanel.recalculateTotals();
		}

	}


}
