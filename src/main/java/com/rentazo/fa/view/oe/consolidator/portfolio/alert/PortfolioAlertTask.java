/*
 * Runs once when a portfolio's alert delay ends. If alerting was requested, it queues a dialog on
 * the Swing event thread with the portfolio name and the target counts captured when the task was
 * built. It then drops the portfolio's entry from the change support, so a later change for that
 * name starts a new timer.
 */
package com.rentazo.fa.view.oe.consolidator.portfolio.alert;

import com.rentazo.fa.view.tm.TradeManagerView;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class PortfolioAlertTask extends TimerTask {

	TradeManagerView view;
	String portfolioName;
	boolean shouldAlert;
	int countAssignedToMe;
	int totalTargetsCount;
	PortfolioChangeSupport portfolioChangeSupport;

	public PortfolioAlertTask(TradeManagerView view, PortfolioChangeSupport portfolioChangeSupport,
			String portfolioName, boolean shouldAlert, int countAssignedToMe, int totalTargetsCount) {
		this.view = view;
		this.portfolioName = portfolioName;
		this.shouldAlert = shouldAlert;
		this.countAssignedToMe = countAssignedToMe;
		this.totalTargetsCount = totalTargetsCount;
		this.portfolioChangeSupport = portfolioChangeSupport;
	}

	@Override
	public void run() {
		// shouldAlert is fixed when the task is built, and PortfolioAlertTimer only builds tasks
		// after setting it to true.
		if (this.shouldAlert) {
			PortfolioViewCreateRunnable pvcRunnable = new PortfolioViewCreateRunnable(this.view, this.portfolioName,
					this.countAssignedToMe, this.totalTargetsCount);
			SwingUtilities.invokeLater(pvcRunnable);
		}
		// always done, even if we do not generate an alert
		this.portfolioChangeSupport.removePortfolioAlertTask(this.portfolioName);
	}

}
