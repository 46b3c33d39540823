/*
 * Summarizes blotter entries as a grid of dollar and share totals by order side (buy, cover, sell,
 * short, total and net) and keeps the grid current by recalculating every three seconds on a Swing
 * timer. The constructor builds the grid, fills it once, then starts the timer. Each tick rebuilds
 * the entry list from the BlotterSummaryTable and rewrites every value label. getItemValue
 * supplies the quantity per entry (filled quantity here) and is the hook a subclass overrides to
 * total another quantity, while getTitleString picks the border title the same way. Callers must
 * invoke cleanup to stop the timer when the panel is discarded.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.QuantityFilledOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.wonderly.awt.Packer;

/**
 * Panel that will summarize the values for the total shares/dollar values of
 * order entered for the blotter view.
 */
public class BlotterSummaryItemsPanel extends JPanel {

	/**
	 * Initial text of every value label until the first calculation replaces it; it also stays
	 * shown when the table is null.
	 */
	protected static final String ZERO_STRING = "0";

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
	    "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
	        .getResourceLocationIdentifier());
	protected static final String TITLE_STRING = theStringBundle.getString("EISP_Title");
	protected static final String DOLLAR_VALUE_COLUMN = theStringBundle.getString("SISP_DollarValueColumn");
	protected static final String SHARE_VALUE_COLUMN = theStringBundle.getString("SISP_ShareValueColumn");
	protected static final String BUY_ROW = theStringBundle.getString("SISP_BuyRow");
	protected static final String COVER_ROW = theStringBundle.getString("SISP_CoverRow");
	protected static final String SELL_ROW = theStringBundle.getString("SISP_SellRow");
	protected static final String SHORT_ROW = theStringBundle.getString("SISP_ShortRow");
	protected static final String TOTAL_ROW = theStringBundle.getString("SISP_TotalRow");
	protected static final String NET_ROW = theStringBundle.getString("SISP_NetRow");

	/**
	 * Header and row captions. The value labels below start at zero and are right-aligned so the
	 * numbers line up in their columns.
	 */
	protected JLabel dollarValueColumn = new JLabel(DOLLAR_VALUE_COLUMN); 
	protected JLabel shareValueColumn = new JLabel(SHARE_VALUE_COLUMN);
	protected JLabel buyRow = new JLabel(BUY_ROW); 
	protected JLabel coverRow = new JLabel(COVER_ROW);
	protected JLabel sellRow = new JLabel(SELL_ROW);
	protected JLabel shortRow = new JLabel(SHORT_ROW);
	protected JLabel totalRow = new JLabel(TOTAL_ROW);
	protected JLabel netRow = new JLabel(NET_ROW);
	protected JLabel buyDollarValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel coverDollarValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel sellDollarValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel shortDollarValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel netDollarValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel totalDollarValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);

	protected JLabel buySharesValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel coverSharesValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel sellSharesValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel shortSharesValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel netSharesValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);
	protected JLabel totalSharesValue = new JLabel(ZERO_STRING, SwingConstants.RIGHT);

	protected static Font basketFont = FontList.getMasterList().getFont("Basket");

	protected BlotterSummaryTable table;
	protected OEBasketAttributeDataID orderSizeID = BasketConstants.BLOTTER_ORDER_SIZE;

	/**
	 * Replaced by a fresh instance in initRecalc before the timer is created, so the timer uses
	 * that instance.
	 */
	protected RecalcActionListener recalcActionListener = new RecalcActionListener();
	protected Timer recalcTimer;

	protected String titleString = TITLE_STRING;

	// milliseconds
	protected static final int SLEEP_TIME = 3000;

	/**
	 * Order matters: the labels must be laid out before calculateValues sets their text. The first
	 * calculation runs immediately, so the grid is filled before the first tick three seconds
	 * later.
	 */
	public BlotterSummaryItemsPanel(BlotterSummaryTable table) {
		this.table = table;
		addComponents();
		calculateValues();
		initRecalc();
	}

	protected void addComponents() {
		JPanel mainPanel = new JPanel(new GridLayout(1, 1, 20, 10));
		JPanel dollarSharePanel = createDollarSharePanel();
		mainPanel.add(dollarSharePanel);
		// getTitleString is called here while the constructor runs, so a subclass override already
		// decides the title. Such an override must not depend on subclass instance fields, which
		// are not yet set at this point.
		mainPanel.setBorder(ViewDefaults.getTitleBorder(getTitleString()));
		NPanel.addCentered(mainPanel, this);
	}
	

	/**
	 * Builds a four-column grid: captions in column 0, dollar values in column 1, a vertical
	 * separator in column 2 and share values in column 3. Row 0 holds the headers, and rows 1 to 6
	 * hold the buy, cover, sell, short, total and net lines. Horizontal glue fills the empty
	 * top-left cell.
	 */
	protected JPanel createDollarSharePanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		Packer packer = new Packer(panel);
		Insets colInsets = new Insets(0, 2, 1, 2);
		packer.add(Box.createHorizontalGlue()).gridx(0).gridy(0).fillboth();
		packer.add(dollarValueColumn).gridx(1).gridy(0).fillx().inset(colInsets);
		packer.add(new JSeparator(SwingConstants.VERTICAL)).gridx(2).filly();
		packer.add(shareValueColumn).gridx(3).gridy(0).fillx().inset(colInsets);
		Insets rowInsets = new Insets(1, 0, 1, 6);
		packer.add(buyRow).gridx(0).gridy(1).west().fillx().inset(rowInsets);
		packer.add(coverRow).gridx(0).gridy(2).west().fillx().inset(rowInsets);
		packer.add(sellRow).gridx(0).gridy(3).west().fillx().inset(rowInsets);
		packer.add(shortRow).gridx(0).gridy(4).west().fillx().inset(rowInsets);
		packer.add(totalRow).gridx(0).gridy(5).west().fillx().inset(rowInsets);
		packer.add(netRow).gridx(0).gridy(6).west().fillx().inset(rowInsets);
		packer.add(buyDollarValue).gridx(1).gridy(1);
		packer.add(buySharesValue).gridx(3).gridy(1);
		packer.add(coverDollarValue).gridx(1).gridy(2);
		packer.add(coverSharesValue).gridx(3).gridy(2);
		packer.add(sellDollarValue).gridx(1).gridy(3);
		packer.add(sellSharesValue).gridx(3).gridy(3);
		packer.add(shortDollarValue).gridx(1).gridy(4);
		packer.add(shortSharesValue).gridx(3).gridy(4);
		packer.add(totalDollarValue).gridx(1).gridy(5);
		packer.add(totalSharesValue).gridx(3).gridy(5);
		packer.add(netDollarValue).gridx(1).gridy(6);
		packer.add(netSharesValue).gridx(3).gridy(6);
		return panel;
	}
	
	/**
	 * Pins the caption to 100 pixels wide and the value to 80 by using the same size as minimum,
	 * maximum and preferred, while keeping each label's own preferred height. BoxLayout then
	 * cannot stretch or shrink them.
	 */
	protected JPanel createEntry(JLabel label, JLabel value) {
		JPanel entryPanel = new JPanel();
		entryPanel.setOpaque(false);
		BoxLayout boxLayout = new BoxLayout(entryPanel, BoxLayout.X_AXIS);
		entryPanel.setLayout(boxLayout);
		label.setFont(basketFont);
		value.setFont(basketFont);
		Dimension dim = label.getPreferredSize();
		dim.width = 100;
		label.setMaximumSize(dim);
		label.setMinimumSize(dim);
		label.setPreferredSize(dim);
		Dimension valueDim = value.getPreferredSize();
		valueDim.width = 80;
		value.setMaximumSize(valueDim);
		value.setMinimumSize(valueDim);
		value.setPreferredSize(valueDim);
		entryPanel.add(label);
		entryPanel.add(value);
		return entryPanel;
	}
	
	/**
	 * Returns the entry's filled quantity, or 0 when the attribute is absent; a zero makes
	 * calculateValues skip the entry.
	 */
	protected double getItemValue(BasketEntry basketEntry) {
		double returnValue = 0.0;
		QuantityFilledOEBAD filledAD = 
		    (QuantityFilledOEBAD)basketEntry.getAttribute(BasketConstants.FILLED_QUANTITY);
		if (filledAD != null)
			returnValue = filledAD.getDoubleValue();
		return returnValue;
	}
	
	/**
	 * Runs on the constructing thread the first time and then on the Swing event thread at each
	 * timer tick. An exception thrown while reading entries is printed, and the labels keep the
	 * values from the previous pass.
	 */
	protected void calculateValues() {
		try {
			if (table != null) {
				double buyValue = 0;
				double coverValue = 0;
				double sellValue = 0;
				double shortValue = 0;
				double netValue = 0;
				double totalValue = 0;
				double buyShares = 0;
				double coverShares = 0;
				double sellShares = 0;
				double shortShares = 0;
				double netShares = 0;
				double totalShares = 0;
				// The list is regenerated from the table on every pass, so the totals reflect the
				// table's current rows rather than accumulating across ticks.
				BasketEntryList basketEntryList = table.generateBasketEntryList();
				basketEntryList.size();
				Iterator iterator = basketEntryList.iterator();
				while (iterator.hasNext()) {
					BasketEntry basketEntry = (BasketEntry)iterator.next();
					if (basketEntry != null) {
						double filledSize = getItemValue(basketEntry);
						OrderSideOEBAD orderSideAD = (OrderSideOEBAD)basketEntry.getAttribute(
						    BasketConstants.ORDER_SIDE);
						// Entries with a zero quantity or no order side add nothing to any row.
						if ((filledSize != 0) && (orderSideAD != null)) {
							// A missing bid or ask attribute counts as a price of 0, so such an
							// entry adds its shares but no dollars.
							double bidPrice = 0;
							double askPrice = 0;
							OEBasketSymbolDataAD bidPriceAD = 
							    (OEBasketSymbolDataAD)basketEntry.getAttribute(BasketConstants.BID_PRICE);
							if (bidPriceAD != null)
								bidPrice = bidPriceAD.getDoubleValue();
							OEBasketSymbolDataAD askPriceAD = 
							    (OEBasketSymbolDataAD)basketEntry.getAttribute(BasketConstants.ASK_PRICE);
							if (askPriceAD != null)
								askPrice = askPriceAD.getDoubleValue();
							int orderSide = orderSideAD.getIntValue();
							double orderPrice = 0;
							// Side codes 1 and 16 go to buy, 2 to cover, 8 and 64 to short, and 4
							// and 32 to sell. Buys and covers are priced at the ask, shorts and
							// sells at the bid. Any other code adds to no row or total, yet its
							// quantity still reaches net shares below, with zero dollars.
							switch (orderSide) {
								case 1:
								case 16:
									orderPrice = askPrice * filledSize;
									buyValue += orderPrice;
									buyShares += filledSize;
									totalValue += orderPrice;
									totalShares += filledSize;
									break;
								case 2:
									orderPrice = askPrice * filledSize;
									coverValue += orderPrice;
									coverShares += filledSize;
									totalValue += orderPrice;
									totalShares += filledSize;
									break;
								case 8:
								case 64:
									orderPrice = bidPrice * filledSize;
									shortValue += orderPrice;
									shortShares += filledSize;
									totalValue += orderPrice;
									totalShares += filledSize;
									// Negating after the side and total sums are updated keeps
									// those rows positive while net subtracts the outgoing sides.
									// Example: buy 100 at ask 10.00 and sell 40 at bid 9.50 give
									// total 1380 dollars and 140 shares, but net 620 dollars and
									// 60 shares.
									orderPrice *= -1;
									filledSize *= -1;
									break;
								case 4:
								case 32:
									orderPrice = bidPrice * filledSize;
									sellValue += orderPrice;
									sellShares += filledSize;
									totalValue += orderPrice;
									totalShares += filledSize;
									orderPrice *= -1;
									filledSize *= -1;
									break;
							}
							netValue += orderPrice;
							netShares += filledSize;
						}
					}
				}
				//Set Dollar Values
				buyDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(buyValue)); 
				coverDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(coverValue));
				sellDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(sellValue));
				shortDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(shortValue));
				totalDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(totalValue));;
				netDollarValue.setText(NumberFormatUtil.roundDoubleToDollarDisplay(netValue));

				//Set Share Values
				buySharesValue.setText(Integer.toString((int)buyShares));
				coverSharesValue.setText(Integer.toString((int)coverShares));
				sellSharesValue.setText(Integer.toString((int)sellShares));
				shortSharesValue.setText(Integer.toString((int)shortShares));
				totalSharesValue.setText(Integer.toString((int)totalShares));
				netSharesValue.setText(Integer.toString((int)netShares));
				repaint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public OEBasketAttributeDataID getOrderSizeID() {
		return orderSizeID;
	}
	
	public void setOrderSizeID(OEBasketAttributeDataID orderSizeID) {
		this.orderSizeID = orderSizeID;
	}

	/**
	 * Must be called when the panel is discarded, or the repeating timer keeps firing and
	 * recalculating. It relies on the constructor having finished, since the timer is created
	 * there.
	 */
	public void cleanup() {
		recalcTimer.stop();
	}

	public String getTitleString() {
		return titleString;
	}
	
	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}
	
	/**
	 * Standalone preview with a null table, so all values stay at 0 because calculateValues does
	 * nothing without a table. If the Windows look and feel cannot be set, the failure is ignored
	 * and the default look and feel is used.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}
		JFrame frame = new JFrame();
		frame.setBounds(100, 100, 500, 400);
		BlotterSummaryItemsPanel panel = new BlotterSummaryItemsPanel(null);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel, BorderLayout.NORTH);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * The Swing timer repeats by default, firing every SLEEP_TIME milliseconds on the event
	 * dispatch thread.
	 */
	protected void initRecalc() {
		recalcActionListener = new RecalcActionListener();
		recalcTimer = new Timer(SLEEP_TIME, recalcActionListener);
		recalcTimer.start();
	}
	
	class RecalcActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			calculateValues();
		}
		
	}
	
}
