/*
 * Shows a titled, centred box of four running totals for the blotter's entries: original quantity,
 * sliced quantity, executed quantity and whole percent complete. The constructor lays out the
 * label and value pairs once, then starts a Swing timer that calls calculateValues every
 * SLEEP_TIME milliseconds. The figures therefore refresh by polling the table, not by listening to
 * it. Each pass rebuilds the entry list from the table and rewrites all four value labels. Calling
 * cleanup stops the timer.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.PercentSlicedOEBAD;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BlotterSummaryTotals extends JPanel {
	protected final static String ZERO_STRING = "0";
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.lang.IdeaLinkBundle",
			com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected final static String TITLE_STRING = theStringBundle.getString("BSTP_Title");
	protected final static String TOTAL_ORGINAL = theStringBundle.getString("BSTP_TotalOriginal");
	protected final static String TOTAL_SLICED = theStringBundle.getString("BSTP_TotalSliced");
	protected final static String TOTAL_EXECUTED = theStringBundle.getString("BSTP_TotalExecuted");
	protected final static String TOTAL_PERCENT_COMPLETE = theStringBundle.getString("BSTP_TotalPercentComplete");

	/**
	 * Source of the entries, read again on every timer tick, so it has to be set before initCalc
	 * starts the timer.
	 */
	protected BlotterSummaryTable table; // the table to calculate values on

	// display labels
	protected JLabel totalOriginalValue = new JLabel(ZERO_STRING);
	protected JLabel totalSlicedValue = new JLabel(ZERO_STRING);
	protected JLabel totalExecutedValue = new JLabel(ZERO_STRING);
	protected JLabel totalCompleteValue = new JLabel(ZERO_STRING);

	// recalc
	protected BlotterSummaryTotalsRecalcActionListener recalcActionListener = new BlotterSummaryTotalsRecalcActionListener();
	protected javax.swing.Timer recalcTimer;
	/**
	 * Interval in milliseconds for the Swing timer, which repeats until cleanup stops it.
	 */
	protected final static int SLEEP_TIME = 5000; // 5 seconds

	/**
	 * Constructor for blotter summary totals
	 */
	public BlotterSummaryTotals(BlotterSummaryTable inTable) {
		super();

		this.table = inTable;

		addComponents();

		// Runs after addComponents because the first tick writes into the value labels; until that
		// tick, SLEEP_TIME after construction, they show ZERO_STRING.
		initCalc();
	} // end of constructor

	protected void addComponents() {
		JLabel totalOriginalLabel = new JLabel(TOTAL_ORGINAL);
		JLabel totalSlicedLabel = new JLabel(TOTAL_SLICED);
		JLabel totalExecutedLabel = new JLabel(TOTAL_EXECUTED);
		JLabel totalCompleteLabel = new JLabel(TOTAL_PERCENT_COMPLETE);

		// Columns 2 and 4 hold label and value, the even rows carry the four pairs and the odd
		// rows are spacing; the value column is at least 60px wide.
		CellConstraints cc = new CellConstraints();

		// create a panel to hold all the labels and values
		JPanel totalsPanel = new JPanel(new FormLayout("5px, default, 5dlu, fill:[60px,default], 5px",
				"3px, default, 1dlu, default, 1dlu, default, 1dlu, default, 4px"));

		// add total original
		totalsPanel.add(totalOriginalLabel, cc.xy(2, 2));
		totalsPanel.add(totalOriginalValue, cc.xy(4, 2));

		// add total sliced
		totalsPanel.add(totalSlicedLabel, cc.xy(2, 4));
		totalsPanel.add(totalSlicedValue, cc.xy(4, 4));

		// add total executed
		totalsPanel.add(totalExecutedLabel, cc.xy(2, 6));
		totalsPanel.add(totalExecutedValue, cc.xy(4, 6));

		// add total complete %
		totalsPanel.add(totalCompleteLabel, cc.xy(2, 8));
		totalsPanel.add(totalCompleteValue, cc.xy(4, 8));

		// show the totals - centered horizontally
		totalsPanel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));

		NPanel.addCentered(totalsPanel, this);
	} // end of addComponents

	public void cleanup() {
		// recalcTimer is always created in the constructor, so it is set by the time this runs.
		recalcTimer.stop();
	} // end of cleanup

	/**
	 * Totals are summed as ints over every non-null entry, and a missing attribute adds nothing
	 * for that entry. Any exception during the pass is printed, and the labels keep the values
	 * from the previous tick.
	 */
	protected void calculateValues() {
		try {
			int totalOriginal = 0;
			int totalSliced = 0;
			int totalExectuted = 0;
			int totalCompletedPercent = 0;

			// get a list of all the blotter entries
			BasketEntryList basketEntryList = table.generateBasketEntryList();
			Iterator iterator = basketEntryList.iterator();
			while (iterator.hasNext()) {
				BasketEntry basketEntry = (BasketEntry) iterator.next();
				if (basketEntry != null) {
					// get the original quantity and increment total original
					int originalSize = 0;
					// originalSize stays 0 when the entry has no order size, so that entry adds no
					// sliced shares either.
					IntegerOEBAD originalSizeAD = (IntegerOEBAD) basketEntry
							.getAttribute(BasketConstants.BLOTTER_ORDER_SIZE);
					if (originalSizeAD != null) {
						originalSize = originalSizeAD.getIntValue();
						totalOriginal += originalSize;
					}

					// get percent sliced and increment total sliced
					PercentSlicedOEBAD percentSlicedAD = (PercentSlicedOEBAD) basketEntry
							.getAttribute(BasketConstants.PERCENT_SLICED);
					if (percentSlicedAD != null) {
						double percentSliced = percentSlicedAD.getDoubleValue();
						// PERCENT_SLICED is applied as a fraction of this entry's size and
						// truncated: 0.25 of 1000 gives 250 shares, and 0.333 of 10 gives 3.
						int slicedShares = (int) (percentSliced * originalSize);
						totalSliced += slicedShares;
					}

					// get traded quantity and increment total trade
					IntegerOEBAD filledSizeAD = (IntegerOEBAD) basketEntry.getAttribute(BasketConstants.FILLED_QUANTITY);
					if (filledSizeAD != null) {
						totalExectuted += filledSizeAD.getIntValue();
					}
				}
			}

			// calculate the percent complete
			if (totalOriginal != 0) {
				// With no original quantity the percent stays 0 rather than dividing by zero.
				// Example: 400 executed of 1000 original gives 0.4, times 100, truncated to 40;
				// more executed than original yields over 100.
				double totalCompletedPercentDouble = ((double) totalExectuted) / totalOriginal;
				totalCompletedPercent = (int) (totalCompletedPercentDouble * 100);
			}

			// set the labels
			totalOriginalValue.setText(Integer.toString(totalOriginal));
			totalSlicedValue.setText(Integer.toString(totalSliced));
			totalExecutedValue.setText(Integer.toString(totalExectuted));
			totalCompleteValue.setText(Integer.toString(totalCompletedPercent));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} // end of calculateValues

	protected void initCalc() {
		recalcActionListener = new BlotterSummaryTotalsRecalcActionListener();
		// Swing timers fire on the event dispatch thread, so calculateValues can read the table
		// and set the labels directly.
		recalcTimer = new javax.swing.Timer(SLEEP_TIME, recalcActionListener);
		recalcTimer.start();
	} // end of initCalc

	/**
	 * Routes each timer tick to calculateValues.
	 */
	private class BlotterSummaryTotalsRecalcActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			calculateValues();
		}
	} // end of BlotterSummaryTotalsRecalcActionListener class
} // end of BlotterSummaryTotals class
