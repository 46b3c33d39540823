/*
 * Collects resolved symbols for a caller waiting on the latch. Each callback, success or failure,
 * counts the latch down once. Only error 0 adds the T entry of the alternate IDs to the shared
 * list.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ChartFXResolveSymbolListener implements NSymbolResolveListener {
	private CountDownLatch latch;
	private List<String> rentazoSymbolList;

	public ChartFXResolveSymbolListener(CountDownLatch latch, List<String> rentazoSymbolList) {
		this.latch = latch;
		this.rentazoSymbolList = rentazoSymbolList;
	}

	@Override
	public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo symInfo) {
		if (error == 0) {
			String rentazoSymbol = symInfo.getAlternateIDs().get("T");
			rentazoSymbolList.add(rentazoSymbol);
		}
		// Counting down outside the if lets the waiter see failed resolutions finish too; the list
		// then holds fewer entries than the latch's starting count.
		latch.countDown();
	}
}
