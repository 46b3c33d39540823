/*
 * Keeps one timer per portfolio that collects the targets reported for it and debounces the alert.
 * Each addTarget call updates three ID lists: all targets, targets to alert on, and targets
 * assigned to the logged-on user. It then cancels any pending task and, while at least one target
 * still wants an alert, schedules a fresh task two seconds out with the current counts. A burst of
 * changes within that window thus gives a single alert with the final counts.
 */
package com.rentazo.fa.view.oe.consolidator.portfolio.alert;

import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.util.ArrayList;
import java.util.Timer;

public class PortfolioAlertTimer extends Timer {
	TradeManagerView view;
	String portfolioName;
	PortfolioAlertTask task;
	boolean shouldAlert = false;
	ArrayList<String> targets;
	ArrayList<String> targetsAssignedToMe;
	ArrayList<String> targetsToAlertOn;
	PortfolioChangeSupport portfolioChangeSupport;

	public PortfolioAlertTimer(TradeManagerView view, PortfolioChangeSupport portfolioChangeSupport,
			String portfolioName, String targetsUser, boolean shouldAlert, String targetID) {
		this.view = view;
		this.portfolioChangeSupport = portfolioChangeSupport;
		this.portfolioName = portfolioName;
		this.task = null;
		this.shouldAlert = shouldAlert;
		this.targets = new ArrayList<>();
		this.targetsAssignedToMe = new ArrayList<>();
		this.targetsToAlertOn = new ArrayList<>();
		this.addTarget(targetsUser, shouldAlert, targetID);
	}

	/**
	 * The lists act as sets, because contains checks keep each ID once. Repeating an ID only
	 * updates its alert and ownership flags, and the total target count never shrinks here.
	 */
	public void addTarget(String targetsUser, boolean shouldAlert, String targetID) {
		if (!this.targets.contains(targetID)) {
			this.targets.add(targetID);
		}
		if (shouldAlert) {
			if (!this.targetsToAlertOn.contains(targetID)) {
				this.targetsToAlertOn.add(targetID);
			}
		} else {
			if (this.targetsToAlertOn.contains(targetID)) {
				this.targetsToAlertOn.remove(targetID);
			}
		}
		String currentUser = TargetUtil.getLogonUserName();
		if (currentUser.equals(targetsUser)) {
			if (!this.targetsAssignedToMe.contains(targetID)) {
				this.targetsAssignedToMe.add(targetID);
			}
		} else {
			if (this.targetsAssignedToMe.contains(targetID)) {
				this.targetsAssignedToMe.remove(targetID);
			}
		}
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
			// purge removes the cancelled task from the timer's queue.
			this.purge();
		}
		this.shouldAlert = false;
		if (this.targetsToAlertOn.size() > 0) {
			this.shouldAlert = true;
			int totalTargetsCount = this.targets.size();
			int countAssignedToMe = this.targetsAssignedToMe.size();
			this.task = new PortfolioAlertTask(this.view, this.portfolioChangeSupport, this.portfolioName,
					this.shouldAlert, countAssignedToMe, totalTargetsCount);
			this.schedule(this.task, 2000);
		}

	}
}
