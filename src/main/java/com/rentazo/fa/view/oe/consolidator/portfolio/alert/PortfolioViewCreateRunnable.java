/*
 * Shows the portfolio alert dialog and, if the user accepts, opens the portfolio basket panel for
 * that portfolio. The title and four message fragments are loaded once from the trade manager
 * language bundle when the class is initialised. Each run splices the portfolio name and the two
 * counts between them.
 */
package com.rentazo.fa.view.oe.consolidator.portfolio.alert;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;

import javax.swing.JOptionPane;

public class PortfolioViewCreateRunnable implements Runnable {

	static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	static final String PORTFOLIO_ALERT_TITLE;
	static final String PORTFOLIO_ALERT_PART1;
	static final String PORTFOLIO_ALERT_PART2;
	static final String PORTFOLIO_ALERT_PART3;
	static final String PORTFOLIO_ALERT_PART4;
	TradeManagerView view;
	String portfolioName;
	int countAssignedToMe;
	int totalTargetsCount;

	static {
		PORTFOLIO_ALERT_TITLE = STRINGS.getResourceString("tm.portfolioalert.title");
		PORTFOLIO_ALERT_PART1 = STRINGS.getResourceString("tm.portfolioalert.part1");
		PORTFOLIO_ALERT_PART2 = STRINGS.getResourceString("tm.portfolioalert.part2");
		PORTFOLIO_ALERT_PART3 = STRINGS.getResourceString("tm.portfolioalert.part3");
		PORTFOLIO_ALERT_PART4 = STRINGS.getResourceString("tm.portfolioalert.part4");
	}

	public PortfolioViewCreateRunnable(TradeManagerView view, String portfolioName, int countAssignedToMe,
			int totalTargetsCount) {
		this.view = view;
		this.portfolioName = portfolioName;
		this.countAssignedToMe = countAssignedToMe;
		this.totalTargetsCount = totalTargetsCount;
	}

	public void run() {
		// With fragments P1 to P4, portfolio "Alpha", 2 assigned and 5 total, the text is P1 +
		// "Alpha" + P2 + "2" + P3 + "5" + P4.
		String message = PORTFOLIO_ALERT_PART1 + this.portfolioName + PORTFOLIO_ALERT_PART2 + this.countAssignedToMe
				+ PORTFOLIO_ALERT_PART3 + this.totalTargetsCount + PORTFOLIO_ALERT_PART4;
		// Option type 0 is JOptionPane.YES_NO_OPTION and a result of 0 is YES_OPTION, so only a
		// Yes answer opens the panel; No or closing the dialog does nothing.
		int optionChosen = JOptionPane.showConfirmDialog(this.view, message, PORTFOLIO_ALERT_TITLE, 0);
		if (optionChosen == 0) {
			this.view.openBasketPanel(BasketType.PORTFOLIO, this.portfolioName);
		}
	}
}
