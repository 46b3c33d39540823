/*
 * Polls the order entry windows registered as listeners and raises a pretrade alert when a
 * window's order size, or its symbol's volume profile, crosses any of three percentage thresholds
 * read from the order entry defaults. A single lazily built instance owns the listener list and
 * one timer task; start() schedules a pass every 3 seconds and stop() cancels it. Each pass
 * subscribes to any missing market data fields so that a later pass can use them, evaluates the
 * checks, and posts each alert callback to the Swing event thread.
 */
package com.rentazo.fa.view.oe.pretrade.alert;

import com.rentazo.common.data.NTimer;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.VolAvePer15MinProfileAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.SizeIncrementEditor;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Monitors for ADV, ERV, and VolAvePerW, observed from the order entry windows.
 * Fires an alert when volumes exceed the values set by the user in the 
 * order entry settings. 
 */
public class PretradeMonitor 
{
	/**
	 * Copy-on-write, so a pass iterating in the timer task sees a fixed snapshot while windows add
	 * or remove themselves, without ConcurrentModificationException.
	 */
	private List<PretradeAlertListener> listeners;
	PretradeAlertTask pretradeTask;
	
	/**
	 * Holder idiom: the JVM builds the single monitor on the first call to instance(), and class
	 * initialization is thread safe.
	 */
	private static class LazyInitializationHolder 
	{
		static final PretradeMonitor instance = new PretradeMonitor();
	}

	private PretradeMonitor() 
	{
		super();
		listeners = new CopyOnWriteArrayList<PretradeAlertListener>();
		pretradeTask = new PretradeAlertTask();
	}
	
	public static PretradeMonitor instance() 
	{
		return LazyInitializationHolder.instance;
	}
	
	public void start()
	{
		// Cancelling first leaves only one scheduled task after repeated start() calls; a new task
		// is built because a TimerTask can be scheduled only once.
		pretradeTask.cancel();
		pretradeTask = new PretradeAlertTask();
		NTimer.getMainTimer().schedule(pretradeTask, 0L, 3000L);
	}

	public void stop()
	{
		// Cancels the current task; start() schedules a new instance.
		pretradeTask.cancel();
	}

    public void addListener(PretradeAlertListener listener)
    {
    	listeners.add(listener);
    }
    
    public void removeListener(PretradeAlertListener listener)
    {
    	listeners.remove(listener);
    }

	private class PretradeAlertTask extends TimerTask
	{
		@Override
		public void run()
		{
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			if(defaults != null) {
				for(PretradeAlertListener listener : listeners) {
					SymbolData symbolData = listener.getPretradeSymbolData();
					JComponent orderSizeComp = listener.getPretradeOrderSizeComponent();
					
					// futures, futures spreads, and cash items not supported
					if(symbolData == null || symbolData.isFuture() || symbolData.isFutureSpread() || symbolData.isCashItem())
						continue;
					
					// Size stays 0 unless the component is a SizeIncrementEditor; intValue
					// truncates, so 150.7 becomes 150.
					int size = 0;
					if(orderSizeComp instanceof SizeIncrementEditor) {
						SizeIncrementEditor editor = (SizeIncrementEditor)orderSizeComp;
						Double value = editor.getDouble();
						size = value.intValue();
					}
					
					boolean show = false;

					try {
						// After PretradeRulesPanel.saveTo, a disabled rule has no value under this
						// key, because saveTo removes it and writes it back only for a selected
						// checkbox; the enabled flag itself is not read here.
						String advValue = defaults.getProperty(null, "oe.key.pretrade.percent.adv");
						if(advValue != null && !advValue.isEmpty()) {
							int adv = NumberFormat.getInstance().parse(advValue).intValue();
							LongAD sadVolAve60 = (LongAD) symbolData.getAttribute(12040);
							// A missing attribute triggers a subscription and no alert on this
							// pass; once the data has returned, a later pass runs the check.
							if (sadVolAve60 == null) {
								symbolData.subscribeFID(FieldIDList.get(12040));
							} else if (sadVolAve60.getHasValueReturned()) {
								double volAvg60 = sadVolAve60.getDoubleValue();
								// Example: a size of 5000 against sadVolAve60 of 100000 gives
								// 0.05, which exceeds 3/100 for a threshold of 3, so show becomes
								// true.
								if((size/volAvg60) > adv/100.0f) {
									show = true;
								}
							}
						}
					} catch (ParseException pe) {
						pe.printStackTrace();
					}

					try {
						String ervValue = defaults.getProperty(null, "oe.key.pretrade.percent.erv");
						if(ervValue != null && !ervValue.isEmpty()) {
							int erv = NumberFormat.getInstance().parse(ervValue).intValue();
							LongAD sadVolAve60 = (LongAD) symbolData.getAttribute(12040);
							VolAvePer15MinProfileAD volAveProfileAD = (VolAvePer15MinProfileAD)symbolData.getAttribute(3856);
							LongAD volumeValue = (LongAD)symbolData.getAttribute(118);
							MinSinceOpenAD marketTimeAD = (MinSinceOpenAD) symbolData.getAttribute(3855);
							
							if (sadVolAve60 == null) {
								symbolData.subscribeFID(FieldIDList.get(12040));
							}
							if (volAveProfileAD == null) {
								symbolData.subscribeFID(FieldIDList.get(3856));
							}
							if (volumeValue == null) {
								symbolData.subscribeFID(FieldIDList.get(118));
							}
							if (sadVolAve60 != null && sadVolAve60.getHasValueReturned() &&
								volAveProfileAD != null && volAveProfileAD.getHasValueReturned() &&
								volumeValue != null && volumeValue.getHasValueReturned())
							{								
								long volAve60 = sadVolAve60.getLongValue();
								long cumVol = volumeValue.getLongValue();
								double volAvePercentW = volAveProfileAD.getDoubleValue();
								// calculate ERV
								double denom = volAve60 * volAvePercentW - cumVol + size;
								if(marketTimeAD != null && marketTimeAD.marketIsOpen() == false) {
									denom = (double) volAve60 + (double) size;
								}
								// Example while open: volAve60 1000000, volAvePercentW 0.4, cumVol
								// 300000 and size 20000 give denom 400000 - 300000 + 20000 =
								// 120000 and percentERV of about 0.167, above 0.10 for a threshold
								// of 10. When closed, denom is simply volAve60 + size. A denom of
								// exactly 0 skips the division.
								if(denom != 0.0)
								{
									double percentERV = size / denom;
									if(percentERV > erv/100.0f) {
										show = true;
									}
								}
							}
						}
					} catch (ParseException pe) {
						pe.printStackTrace();
					}

					try {
						String volAveValue = defaults.getProperty(null, "oe.key.pretrade.volavepercentw");
						if(volAveValue != null && !volAveValue.isEmpty()) {
							int volAve = NumberFormat.getInstance().parse(volAveValue).intValue();
							VolAvePer15MinProfileAD volAveProfileAD = (VolAvePer15MinProfileAD)symbolData.getAttribute(3856);
							if (volAveProfileAD == null) {
								symbolData.subscribeFID(FieldIDList.get(3856));
							}
							if (volAveProfileAD != null && volAveProfileAD.getHasValueReturned()) {
								double volAveDouble = volAveProfileAD.getDoubleValue();
								// Unlike the two checks above, this one ignores the order size: it
								// fires whenever the profile value itself exceeds the threshold,
								// e.g. 0.3 against 25/100.
								if(volAveDouble > (volAve/100.0f)) {
									show = true;
								}
							}
						}
					} catch (ParseException pe) {
						pe.printStackTrace();
					}		
					
					// Nothing is remembered between passes, so while a condition holds, the
					// listener is alerted again every 3 seconds.
					if (show) {
						PretradeMonitor.this.firePretradeAlert(listener);						
					}
				}
			}
		}							
	}
    
    
	/**
	 * invokeLater hands the callback to the Swing event dispatch thread, where listeners can
	 * update their components.
	 */
	private void firePretradeAlert(final PretradeAlertListener listener)
	{
		SwingUtilities.invokeLater(new Runnable()
										{
											@Override
											public void run() 
											{
												listener.firePretradeAlert();
											}
										});
	}
	
}
