/*
 * Process-wide AlgoStrategyViewAccess that fills in a FIX XML strategy's default parameter values.
 * It does this by building a NEW_ORDER view for the strategy, saving the panel's values back into
 * the strategy and disposing the view. It also times these calls and prints a running average.
 */
package com.rentazo.fa.view.oe.algo;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.AlgoStrategyViewAccess;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.util.StringOut;

public class AlgoStrategyViewAccessImpl implements AlgoStrategyViewAccess {
	/**
	 * Created eagerly when the class loads. The constructor registers it with AlgoStrategyUtil, so
	 * calling initInstance is enough to install it.
	 */
	private static AlgoStrategyViewAccessImpl singleton = new AlgoStrategyViewAccessImpl();

	private Object totalsLock		= new Object ();
	private long totalCalls		= 0;
	private long totalMsecs		= 0;

	private AlgoStrategyViewAccessImpl() {
		AlgoStrategyUtil.setAlgoStrategyViewAccess(this);
	}

	public static AlgoStrategyViewAccess initInstance() {
		return singleton;
	}

	public void initAlgoStrategyDefaults(AlgoStrategy algoStrategy, SymbolData sd) {
		if (!(algoStrategy instanceof AlgoStrategyFixXml))
			return;

		// No need to initialize this if this is a custom destination.
		AlgoDestination dest = algoStrategy.getAlgoDestination();
		if (dest != null && dest.isCustomDestination())
			return;

		long msec1 = System.currentTimeMillis();
		AlgoStrategyView view = AlgoStrategyView.getAlgoStrategyView(algoStrategy);
		if (view != null) {
			view.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, null, sd, null);
			view.saveToStrategy();
			view.dispose();
		}

		long msec2 = System.currentTimeMillis();
		Long avg = null;
		synchronized (totalsLock) {
			++totalCalls;
			totalMsecs += (msec2 - msec1);
			// An average is printed after every tenth call, and the totals restart after 100. For
			// example, the 100th call prints the mean of calls 1–100, and the 101st call starts
			// counting from zero.
			if (totalCalls % 10 == 0 && totalCalls != 0)
				avg = Long.valueOf(totalMsecs / totalCalls);
			if (totalCalls >= 100) {
				totalCalls = 0;
				totalMsecs = 0;
			}
		}
		if (avg != null)
			StringOut.println("Initialize XML Algo Strategy defaults avg time: " + avg);

	}
}
