package com.rentazo.fa.view.tm;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.debug.PMessageViewer;
import com.rentazo.fa.view.tm.overview.PortfolioNameDialog;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

public class OpenBasketTypeAction extends AbstractAction {

	/**
	 * All three modifiers must be held. The masked bits are compared to the full mask, so CTRL+ALT
	 * alone does not count.
	 */
	private static final int CTRL_ALT_SHIFT_DEBUG = ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK;
	private final BasketType basketType;

	/**
	 * Action that opens a basket of the given type. Adds the basket type's display name as the "Name" parameter.
	 *
	 * @param basketType basket type this action opens
	 */
	public OpenBasketTypeAction(BasketType basketType) {
		this.basketType = basketType;
		putValue(NAME,basketType.getDisplayName());
	}

	/**
	 * Execute basket action. With CTRL+ALT+SHIFT held, the debug message viewer for the basket's service domain is
	 * launched instead. If source view is the TradeManagerView:
	 * <ol>
	 * <li>if basket type is {@link BasketType#PORTFOLIO}, prompt user for portfolio name details</li>
	 * <li>if menu item is selected, open the given basket type panel</li>
	 * <li>if menu item is not selected, close the given basket type panel</li>
	 * </ol>
	 * Otherwise if the source view is the SupervisorView:
	 * <ol>
	 * <li>if menu item is selected, open the given basket type panel</li>
	 * <li>if menu item is not selected, close the given basket type panel</li>
	 * </ol>
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The debug shortcut is checked before the parent view lookup, so it still works when the
		// source has no TradeManager or Supervisor view above it.
		if ((e.getModifiers() & CTRL_ALT_SHIFT_DEBUG) == CTRL_ALT_SHIFT_DEBUG) {
			ServiceDomain serviceDomain = ServiceDomain.getServiceDomainFor(basketType);
			PMessageViewer.launchDebugView(serviceDomain);
			return;
		}

		// validate source of menu event
		Optional<View> viewOptional = TMViews.findParentView(e.getSource()).filter(v -> v instanceof TradeManagerView || v instanceof SupervisorView);
		if (!viewOptional.isPresent()) {
			StringOut.println("Warning: Could not find TradeManager or TradeSupervisor view from menu event source " + e.getSource());
			return;
		}
		View view = viewOptional.get();

		switch (basketType) {
		case PORTFOLIO:
			if (view instanceof TradeManagerView) {
				doPortfolioAction((TradeManagerView)view);
				break;
			}
			// portfolio from a non-TradeManager view is handled like the other basket types
		case OVERVIEW:
		case TARGETS:
		case ORDERS:
		case POSITION:
		case TASKS:
		case MLS_CHILD:
			// Only a checkbox menu item carries the open or closed state. Any other event source
			// does nothing for these basket types.
			if (e.getSource() instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
				doBasketAction(item.isSelected(), view);
			}
			break;
		// Basket types not listed above are ignored.
		default:
			break;
		}
	}

	/**
	 * Prompt user for portfolio name details.
	 * @param view TradeManagerView that opens portfolio panel
	 */
	private void doPortfolioAction(TradeManagerView view) {
		PortfolioNameDialog dialog = new PortfolioNameDialog(view);
		dialog.setVisible(true);
	}

	/**
	 * Conditionally opens or closes the given basket type panel indicated by {@code isSelected}.
	 * @param isSelected conditionally open or close the basket panel
	 * @param view view that opens or closes the basket panel
	 */
	private void doBasketAction(boolean isSelected, View view) {
		// The only caller passes a TradeManagerView or SupervisorView, so one of these branches
		// always runs.
		if (view instanceof TradeManagerView) {
			TradeManagerView tradeManagerView = (TradeManagerView)view;
			if (isSelected)
				tradeManagerView.openBasketPanel(basketType, "");
			else
				tradeManagerView.closeBasketPanel(basketType);
		} else if (view instanceof SupervisorView) {
			SupervisorView supervisorView = (SupervisorView)view;
			if (isSelected)
				supervisorView.openBasketPanel(basketType);
			else
				supervisorView.closeBasketPanel(basketType);
		}
	}

}
