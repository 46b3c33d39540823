/*
 * Opens the LME calendar dialog for a futures ticket and writes the picked contract into the
 * ticket's symbol field. actionPerformed finds the ticket from the event source, chooses the
 * dialog's starting metal and symbol from the clicked metal and the ticket's current symbol, and
 * reads the selection after setVisible returns. A selection that already carries symbology info is
 * applied at once. Otherwise a SymbolResolveListener resolves it through the master user's
 * portfolio and applies it in its callback. lastSelection lets fireActionEvent ignore any result
 * that is no longer the latest selection.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.LMECalendarPlusBarDialog;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LMEMetalsLookupAction extends ViewAction
{
	/**
	 * Most recent accepted selection; fireActionEvent applies a selection only while it is still
	 * this one.
	 */
	private LMEMetalSelection lastSelection = null;
	private OEView oeView = null;
	/**
	 * Metal from a metal-bar click, or null when the action is run without one.
	 */
	private LMEMetal clickedMetal = null;

	public LMEMetalsLookupAction()
	{
		super();
	}

	public LMEMetalsLookupAction(LMEMetal clickedMetal)
	{
		super();

		this.clickedMetal = clickedMetal;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.oeView = findOEView(e.getSource());
		
		if (this.oeView instanceof FuturesTicket) // This feature not supported on other OE tickets.
		{
			Window parent = SwingUtilities.getWindowAncestor(oeView);

			Point location = null;

			// getLocationOnScreen needs a showing component. The dialog goes 30 pixels below the
			// symbol field, or 30 pixels right of and below the ticket's corner.
			if (this.oeView.getSymbolTextField().isShowing())
			{
				location = this.oeView.getSymbolTextField().getLocationOnScreen();
				location.y += 30;
			}
			else
			{
				location = this.oeView.getLocationOnScreen();
				location.x += 30;
				location.y += 30;
			}

			SymbolData initialSelection = null;
			LMEMetal initialMetal = this.clickedMetal;

			SymbolData sd = this.oeView.getOrderSymbolData();
			// No clicked metal: the ticket's metal and symbol start the dialog. Clicked metal
			// equal to the ticket's: that symbol is also preselected. A different clicked metal,
			// or a non-LME ticket symbol: the dialog starts on the clicked metal with no symbol.
			if (LMEMetalsUtil.isLMEFuture(sd) || LMEMetalsUtil.isLMEFutureSpread(sd))
			{
				LMEMetal sdMetal = LMEMetalsUtil.getMetalForSymbolData(sd);
				if (sdMetal != null)
				{
					if (this.clickedMetal != null)
					{
						// if metal from toolbar equals ticket symbol, select the ticket symbol from LMECalendarDialog
						if (this.clickedMetal.equals(sdMetal))
						{
							initialSelection = sd;
						}
					}
					else // If clicked on main LME button, try to match ticket symbol metal to init. metal
					{
						initialMetal = sdMetal;
						initialSelection = sd;
					}
				}
			}

			LMECalendarPlusBarDialog dialog = new LMECalendarPlusBarDialog(parent, initialMetal, initialSelection,
					location);
			dialog.setVisible(true);

			LMEMetalSelection selection = null;

			// Any other button action leaves selection null, so nothing changes.
			if (dialog.getButtonAction() == 1)
			{
				selection = dialog.getSelection();
			}

			if (selection != null)
			{
				SymbologyInfo info = selection.getSymbologyInfo();
				if (info != null)
				{
					this.lastSelection = selection;
					fireActionEvent(selection);
				}
				else
				{
					SymbolResolveListener symbolResolver = new SymbolResolveListener(selection);

					// Set before resolving so the callback's fireActionEvent sees this selection
					// as current.
					this.lastSelection = selection;

					symbolResolver.resolve();
				}
			}
		}
	}

	/**
	 * Uses the info's subscribed string after forcing its exchange code to the LME exchange, or
	 * the raw symbol string when there is no info. A null or empty symbol, or no ticket, changes
	 * nothing. The text is set later on the Swing event thread through invokeLater.
	 */
	private void fireActionEvent(LMEMetalSelection selection)
	{
		String symbol = null;

		if ((this.lastSelection == selection) && (selection != null))
		{
			SymbologyInfo info = selection.getSymbologyInfo();
			if (info != null)
			{
				info.setExchangeCode(LMEMetalsUtil.getLMEExchangeID());
				symbol = info.getSubscribedString();
			}
			else
			{
				symbol = selection.getSymbolString();
			}
		}

		if ((symbol != null) && (symbol.length() > 0) && (this.oeView != null))
		{
			final String symbolString = symbol;
			SwingUtilities.invokeLater(() ->
			{
				oeView.getSymbolTextField().setText(symbolString);

			});
		}
	}

	/**
	 * Toolbar toggle buttons and menu items lead to their parent view; any other component is
	 * traced up its parents to a FuturesTicket. Anything else gives null, and actionPerformed then
	 * does nothing.
	 */
	private OEView findOEView(Object actionSource)
	{
		OEView oeView = null;
		
		if (actionSource instanceof NeboToggleButton)
		{
			ToolBar toolBar = ((NeboToggleButton) actionSource).getParentToolBar();
			if (toolBar != null)
			{
				View parentView = toolBar.getParentView();
				if (parentView instanceof OEView)
				{
					oeView = (OEView) parentView;
				}
			}
		}
		else if (actionSource instanceof NTBMenuItem)
		{
			View parentView = ((NTBMenuItem) actionSource).getParentView();
			if (parentView instanceof OEView)
			{
				oeView = (OEView) parentView;
			}
		}
		else if (actionSource instanceof JComponent)
		{
			Component comp = (Component) actionSource;
			while (comp != null)
			{
				if (comp instanceof FuturesTicket)
				{
					oeView = (OEView) comp;
					break;
				}
				else
				{
					comp = comp.getParent();
				}
			}
		}

		return oeView;
	}

	/**
	 * Resolves one selection's symbol and then applies it; it gets a second callback when the
	 * option retry runs.
	 */
	private class SymbolResolveListener implements NSymbolResolveListener
	{
		private LMEMetalSelection selection = null;
		private SymbologyInfo origSymbologyInfo = null;
		private boolean inPossibleOptionPass = false;

		public SymbolResolveListener(LMEMetalSelection selection)
		{
			super();
			this.selection = selection;
		}

		/**
		 * A null symbol string means no resolution and no callback. The exchange code defaults to
		 * the LME exchange when the subscribe string carries none.
		 */
		public void resolve()
		{
			String symbol = this.selection.getSymbolString();
			if (symbol != null)
			{
				String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);

				// Resolve this symbol to get description data and further resolution into subscribed symbol.
				this.origSymbologyInfo = new SymbologyInfo(subscribeSymbol);

				String exchangeIdStr = this.origSymbologyInfo.getExchangeCode();
				if ((exchangeIdStr == null) || (exchangeIdStr.length() == 0))
				{
					this.origSymbologyInfo.setExchangeCode(LMEMetalsUtil.getLMEExchangeID());
				}

				UserData.getMasterUser().getPortfolio().resolveSymbol(this.origSymbologyInfo, this);
			}
		}

		@Override
		public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo)
		{
			// On success the resolved exchange, and the option type when applicable, are copied
			// onto the original info. Any error other than the retry case still completes with the
			// original info.
			LMEMetalSelection tmpSelection = this.selection;

			boolean complete = true;

			if (tmpSelection != null)
			{
				if (error == 0)
				{
					if (tSymInfo != null)
					{
						this.origSymbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
						if (tSymInfo.isOption())
						{
							this.origSymbologyInfo.setSymbolType("O");
						}
					}
				}
				else if (error == 0x1100 && !this.inPossibleOptionPass && SymbolDataUtil.isPossiblyAnOption(symbologyInfo))
				{
					// Retry the lookup once as an option symbol.
					SymbologyInfo tmpInfo = new SymbologyInfo(this.origSymbologyInfo);
					tmpInfo.setSymbolType("O");
					// The flag allows only one retry; complete stays false so the selection
					// survives until the second callback.
					this.inPossibleOptionPass = true;
					complete = false;
					UserData.getMasterUser().getPortfolio().resolveSymbol(tmpInfo, this);
				}
			}

			if (complete)
			{
				// Clearing the selection means any later callback fires nothing and only resets
				// the info.
				this.selection = null;
				if (tmpSelection != null)
				{
					tmpSelection.setSymbologyInfo(this.origSymbologyInfo);
					fireActionEvent(tmpSelection);
				}

				this.origSymbologyInfo = null;
			}
		}

	}
}
