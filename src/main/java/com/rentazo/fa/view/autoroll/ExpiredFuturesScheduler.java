/*
 * Waits until the frames tracked by ExpiredFuturesManager report their initial symbols loaded, or
 * 15 seconds pass, then runs AutoRollExpiredFuturesUtil.doLoadLayoutExpiredFutures on the Swing
 * event thread. scheduler() starts a check every 2 seconds plus a one-shot deadline on a
 * one-thread executor, so the two tasks never run at the same time. Whichever finishes first stops
 * the other and shuts the executor down.
 */
package com.rentazo.fa.view.autoroll;

import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

 public class ExpiredFuturesScheduler {

	final View view;
	/**
	 * Once shut down, this executor rejects new tasks, so scheduler() can be used only once per
	 * instance.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	ScheduledFuture<?> handler = null;
	
	ExpiredFuturesScheduler(View v) {
		view = v;
	}
	
	public void scheduler() {
		Runnable runnable = new Runnable() {
			public void run() {
				boolean flag = true;
				List<ExpiredFuturesManager.FrameInfo> list = ExpiredFuturesManager.getInstance().getFrameInfoList();
				for ( ExpiredFuturesManager.FrameInfo fi : list ) {
					
					MainFrame mf = fi.getFrame();
					if ( mf instanceof InitialSymbolLoaded ) {
						fi.setAllSymbolsLoaded(((InitialSymbolLoaded) mf).isIntitalSymbolLoaded());
					}
					else if ( mf instanceof FutureSpreadsFrame ) {
						fi.setAllSymbolsLoaded(((FutureSpreadsFrame) mf).isSelectedPropBtnSymbolLoaded());
					}
					else if ( mf instanceof QuoteWatchParentFrame ) {
						// Quote watch frames are judged by the FrameInfo timer: the first tick
						// starts it, and a later tick after it has stopped marks the frame loaded.
						if ( fi.getTimer() == null ) {
							fi.startTimer();
						}
						else if ( !fi.getTimer().isRunning() ) {
							fi.setAllSymbolsLoaded(true);
						}
					}
					else if ( mf instanceof OCFrame ) {
						fi.setAllSymbolsLoaded(((OCFrame)mf).getOCView().isAllSymbolsLoaded());
					}
				}
				
				for ( ExpiredFuturesManager.FrameInfo fi : list ) {
					if ( !fi.isAllSymbolsLoaded() ) {
						flag = false;
						break;
					}
				}
				// An empty frame list leaves flag true, so the first 2-second tick does the
				// handoff; shutdownNow also drops the pending 15-second task.
				if ( flag ) {
					handler.cancel(true);
					scheduler.shutdownNow();
					runItNow();
				}
			}
		};
		
		handler = scheduler.scheduleAtFixedRate(runnable, 2, 2, TimeUnit.SECONDS);
		scheduler.schedule(new Runnable() {
			public void run() {
				handler.cancel(true);
				scheduler.shutdown();
				runItNow();
			}
		}, 15, TimeUnit.SECONDS);
	}
	
	
	private void runItNow() {
		SwingUtilities.invokeLater(() -> AutoRollExpiredFuturesUtil.doLoadLayoutExpiredFutures(view));
	}
	
	
	
}
