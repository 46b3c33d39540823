/*
 * Decides, from the user's alert preferences and the queried accounts, whether a new or changed
 * portfolio target should raise an alert. It keeps one PortfolioAlertTimer per portfolio in a
 * concurrent map keyed by the portfolio's display string. addPortfolio creates the timer for a
 * portfolio not yet in the map, portfolioTargetModify feeds later targets into an existing one,
 * and the timer's task removes the entry when it runs. Both event methods wrap their work in a
 * Runnable passed to InvokeSwing.now.
 */
package com.rentazo.fa.view.oe.consolidator.portfolio.alert;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioChangeListener;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.preferences.DAlertData;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortfolioChangeSupport implements PortfolioChangeListener {

	/**
	 * The key is the display string, so removePortfolioAlertTask must receive that same string.
	 */
	private final Map<String, PortfolioAlertTimer> portfolioAlertTimerMap = new ConcurrentHashMap<>();
	private final AccountModel accountModel;
	private final TradeManagerView cbView;

	public PortfolioChangeSupport(TradeManagerView cbView, AccountModel accountModel) {
		this.accountModel = accountModel;
		this.cbView = cbView;
	}

	public void clearPortfolios() {
	}

	public void removePortfolio(OEFieldPortfolioId portfolio, String targetID) {
	}

	public void addPortfolio(final OEFieldPortfolioId portfolio, final String targetsUser, final int targetsAccount,
			final boolean completed, final String targetID) {
		InvokeSwing.now(new Runnable() {
			public void run() {
				// A portfolio already in the map is ignored here; only portfolioTargetModify adds
				// targets to an existing timer.
				if (!PortfolioChangeSupport.this.portfolioAlertTimerMap.containsKey(portfolio.getDisplayString())) {
					boolean shouldAlert = PortfolioChangeSupport.this.determineIfShouldAlertOfNewPortfolio(targetsUser,
							targetsAccount, completed);
					PortfolioAlertTimer timer = new PortfolioAlertTimer(PortfolioChangeSupport.this.cbView,
							PortfolioChangeSupport.this, portfolio.getDisplayString(), targetsUser, shouldAlert,
							targetID);
					PortfolioChangeSupport.this.portfolioAlertTimerMap.put(portfolio.getDisplayString(), timer);
				}
			}
		});
	}

	public void portfolioTargetModify(final OEFieldPortfolioId portfolio, final String targetsUser,
			final int targetsAccount, final boolean completed, final String targetID) {
		InvokeSwing.now(new Runnable() {
			public void run() {
				// Changes for a portfolio with no timer, such as one whose task has already fired
				// and removed its entry, are dropped.
				if (PortfolioChangeSupport.this.portfolioAlertTimerMap.containsKey(portfolio.getDisplayString())) {
					boolean shouldAlert = false;
					PortfolioAlertTimer timer = PortfolioChangeSupport.this.portfolioAlertTimerMap
							.get(portfolio.getDisplayString());
					shouldAlert = PortfolioChangeSupport.this.determineIfShouldAlertOfNewPortfolio(targetsUser,
							targetsAccount, completed);
					timer.addTarget(targetsUser, shouldAlert, targetID);
				}
			}
		});
	}

	/**
	 * Returns false for completed targets and for targets whose account is not among the queried
	 * accounts. Otherwise the owner picks the preference: the logged-on user's own targets use the
	 * mine flag, the owner "everyone" uses the everyone flag, and any other owner, null included,
	 * uses the others flag. For example, owner "everyone" with only the mine flag on gives false.
	 */
	private boolean determineIfShouldAlertOfNewPortfolio(String targetsUser, int targetsAccount, boolean completed) {
		boolean shouldAlert = false;
		boolean accountSelected = false;
		boolean alertOnMine = DAlertData.INSTANCE.isMyPortfolio();
		boolean alertOnEveryones = DAlertData.INSTANCE.isEveryonePortfolio();
		boolean alertOnOthers = DAlertData.INSTANCE.isOthersPortfolio();
		if (completed) {
			return false;
		}
		Collection<OEMessageAccount> accounts = this.accountModel.getQueryOEMessageAccounts();
		// An account matches by its own number or, for a group, by a member field, and the first
		// match ends the scan.
		for (Iterator<OEMessageAccount> localIterator = accounts.iterator(); localIterator.hasNext();) {
			OEMessageAccount account = localIterator.next();
			if ((account instanceof OEMessageAccountGroup)) {
				if (accountGroupContains((OEMessageAccountGroup) account, targetsAccount)) {
					accountSelected = true;
					break;
				}
				continue;
			}
			try {
				if (account.getAccountNumber() == targetsAccount) {
					accountSelected = true;
					break;
				}
			} catch (Exception e) {
			}
		}

		if (!accountSelected) {
			return false;
		}
		String currentUser = TargetUtil.getLogonUserName();
		if (targetsUser != null && targetsUser.equals(currentUser)) {
			if (alertOnMine) {
				shouldAlert = true;
			}
		} else if ("everyone".equals(targetsUser)) {
			if (alertOnEveryones) {
				shouldAlert = true;
			}
		} else if (alertOnOthers) {
			shouldAlert = true;
		}

		return shouldAlert;
	}

	private boolean accountGroupContains(OEMessageAccountGroup group, int targetsAccountNumber) {
		boolean result = false;
		if (group != null) {
			// Only OEFieldLong entries among the fields found for 60 are compared with the account
			// number; other field types are skipped.
			Enumeration<OEField> enumeration = group.findFields(60);
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				if ((obj instanceof OEFieldLong)) {
					OEFieldLong longField = (OEFieldLong) obj;
					if (targetsAccountNumber == longField.getInteger()) {
						return true;
					}
				}
			}
		}
		return result;
	}

	public void removePortfolioAlertTask(String portfolioName) {
		this.portfolioAlertTimerMap.remove(portfolioName);
	}
}
