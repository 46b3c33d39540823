/*
 * Debug panel showing the top five ask and bid levels, as price and size, from a depth-of-book
 * feed, plus a dot counter that changes on each update. As an NDepthChangedListener only
 * collectionSorted acts. It hands the MMSortInfo to updatePanel on the Swing event thread through
 * invokeLater, and the other callbacks are empty. updatePanel blanks each side, refills it from
 * getAskSort and getBidSort, then advances the dots so each sort event shows even when prices stay
 * the same. DOBDebugFrame hosts the panel in its own window.
 */
package com.rentazo.fa.view.oe.mls.dob;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Each level field holds one side of one book level and is written only by updatePanel.
 */
public class DOBDebug extends JPanel implements NDepthChangedListener {
	private JLabel oneBid;
	private JLabel oneAsk;
	private JLabel twoBid;
	private JLabel twoAsk;
	private JLabel threeBid;
	private JLabel threeAsk;
	private JLabel fourBid;
	private JLabel fourAsk;
	private JLabel fiveBid;
	private JLabel fiveAsk;
	/**
	 * Cycles "", ".", "..", "..." as a heartbeat for incoming sort events.
	 */
	private JLabel dots;
	public DOBDebug(String name) {
		// Column 0 is fixed at 25 px for level numbers, and columns 1 and 2 (bid, ask) share extra
		// width equally. Row 0 is the name, row 1 the separator, row 2 the headers, and rows 3 to
		// 7 are levels 1 to 5 at a fixed 25 px.
		this.setLayout(new MigLayout("", "[25:25:25,right][50,grow 50,shrinkprio 50,center][50,grow 50,shrinkprio 50,center]", "[35.00][18.00][34.00][25.00:25.00:25.00][25.00:25.00:25.00][25.00:25.00:25.00][25.00:25.00:25.00][25.00:25.00:25.00]"));
		
		
		JLabel symbolLabel = new JLabel(name);
		symbolLabel.setForeground(Color.WHITE);
		symbolLabel.setFont(new Font("Tahoma", Font.PLAIN, 16));
		this.add(symbolLabel, "cell 1 0,alignx center");
		
		dots = new JLabel("");
		this.add(dots, "cell 2 0");
		
		JSeparator separator = new JSeparator();
		// The separator spans columns 1 and 2 in a single row, under the name and dots.
		this.add(separator, "cell 1 1 2 1,growx,aligny top");
		
		JLabel lblBid = new JLabel("Bid");
		lblBid.setForeground(Color.WHITE);
		lblBid.setFont(new Font("Tahoma", Font.PLAIN, 16));
		this.add(lblBid, "cell 1 2,alignx center");
		
		JLabel lblAsk = new JLabel("Ask");
		lblAsk.setForeground(Color.WHITE);
		lblAsk.setFont(new Font("Tahoma", Font.PLAIN, 16));
		this.add(lblAsk, "cell 2 2,alignx center");
		
		JLabel oneLabel = new JLabel("1");
		oneLabel.setForeground(Color.WHITE);
		this.add(oneLabel, "cell 0 3");
		
		// Level labels start empty and get text only after the first sort event.
		oneBid = new JLabel("");
		oneBid.setForeground(Color.WHITE);
		this.add(oneBid, "cell 1 3");
		
		oneAsk = new JLabel("");
		oneAsk.setForeground(Color.WHITE);
		this.add(oneAsk, "cell 2 3");
		
		JLabel twoLabel = new JLabel("2");
		twoLabel.setForeground(Color.WHITE);
		this.add(twoLabel, "cell 0 4");
		
		twoBid = new JLabel("");
		twoBid.setForeground(Color.WHITE);
		this.add(twoBid, "cell 1 4");
		
		twoAsk = new JLabel("");
		twoAsk.setForeground(Color.WHITE);
		this.add(twoAsk, "cell 2 4");
		
		JLabel threeLabel = new JLabel("3");
		threeLabel.setForeground(Color.WHITE);
		this.add(threeLabel, "cell 0 5");
		
		threeBid = new JLabel("");
		threeBid.setForeground(Color.WHITE);
		this.add(threeBid, "cell 1 5");
		
		threeAsk = new JLabel("");
		threeAsk.setForeground(Color.WHITE);
		this.add(threeAsk, "cell 2 5");
		
		JLabel fourLabel = new JLabel("4");
		fourLabel.setForeground(Color.WHITE);
		this.add(fourLabel, "cell 0 6");
		
		fourBid = new JLabel("");
		fourBid.setForeground(Color.WHITE);
		this.add(fourBid, "cell 1 6");
		
		fourAsk = new JLabel("");
		fourAsk.setForeground(Color.WHITE);
		this.add(fourAsk, "cell 2 6");
		
		JLabel fiveLabel = new JLabel("5");
		fiveLabel.setForeground(Color.WHITE);
		this.add(fiveLabel, "cell 0 7");
		
		fiveBid = new JLabel("");
		fiveBid.setForeground(Color.WHITE);
		this.add(fiveBid, "cell 1 7");
		
		fiveAsk = new JLabel("");
		fiveAsk.setForeground(Color.WHITE);
		this.add(fiveAsk, "cell 2 7");
		
	}
	/**
	 * Index 0 of each sorted array fills level 1. The text is price then size, e.g. price 101.5
	 * and size 20 show "101.5 (20)". Asks and bids sit in separate try blocks, so a short ask side
	 * does not stop the bids from filling.
	 */
	public void updatePanel(MMSortInfo info){
		// With fewer than five entries, or a null array, the exception is swallowed. Levels filled
		// before the failure show new text; the rest are left blank.
		try{
		// Blanks the side first so levels missing from this update do not keep values from the
		// previous one.
		for (JLabel label : new JLabel[] { oneAsk, twoAsk, threeAsk, fourAsk, fiveAsk }) label.setText("");
		MontageEntry[] ask = info.getAskSort();
			oneAsk.setText(String.valueOf(ask[0].getPriceDoubleValue() + " ("+ask[0].getSize(null)+")"));
			twoAsk.setText(String.valueOf(ask[1].getPriceDoubleValue() + " ("+ask[1].getSize(null)+")"));
			threeAsk.setText(String.valueOf(ask[2].getPriceDoubleValue() + " ("+ask[2].getSize(null)+")"));
		fourAsk.setText(String.valueOf(ask[3].getPriceDoubleValue() + " ("+ask[3].getSize(null)+")"));
		fiveAsk.setText(String.valueOf(ask[4].getPriceDoubleValue() + " ("+ask[4].getSize(null)+")"));
		}catch(Exception e){
		}
		try{
		for (JLabel label : new JLabel[] { oneBid, twoBid, threeBid, fourBid, fiveBid }) label.setText("");
		MontageEntry[] bid = info.getBidSort();
			oneBid.setText(String.valueOf(bid[0].getPriceDoubleValue() + " ("+bid[0].getSize(null)+")"));
			twoBid.setText(String.valueOf(bid[1].getPriceDoubleValue() + " ("+bid[1].getSize(null)+")"));
			threeBid.setText(String.valueOf(bid[2].getPriceDoubleValue() + " ("+bid[2].getSize(null)+")"));
			fourBid.setText(String.valueOf(bid[3].getPriceDoubleValue() + " ("+bid[3].getSize(null)+")"));
			fiveBid.setText(String.valueOf(bid[4].getPriceDoubleValue() + " ("+bid[4].getSize(null)+")"));
		}catch(Exception e){
		}
		
		
		// Adds one dot per update and wraps after three: "" to "." to ".." to "..." to "".
		String dotss = dots.getText().equals("...") ? "" : dots.getText() +".";
		dots.setText(dotss);
		
	}
	/**
	 * Incremental entry callbacks are ignored; the panel redraws only from full sort events.
	 */
	@Override
	public void clearAllEntries(SymbologyInfo symbologyInfo) {
		
		
	}
	@Override
	public void entryChanged(SymbologyInfo symbologyInfo,
			MontageEntry montageEntry) {
		
		
	}
	@Override
	public void entryPut(SymbologyInfo symbologyInfo, MontageEntry montageEntry) {
		
		
	}
	@Override
	public void entryRemoved(SymbologyInfo symbologyInfo,
			MontageEntry montageEntry) {
		
		
	}
	@Override
	public void receivedError(SymbologyInfo symbologyInfo,
			int errorValue){ 
		
	}
	@Override
	public void collectionSorted(final MMSortInfo event) {
		// invokeLater runs updatePanel on the event dispatch thread, where Swing labels must be
		// changed, whatever thread delivers the event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updatePanel(event);
			}
		});
	}
	@Override
	public void refreshComplete(MMSubCollectionData btsSubCollection) {
		
		
	}
	

}
