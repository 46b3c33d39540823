/*
 * Builds the FX trading window: a tab set holding the trade panel, an optional pre-allocation
 * panel, the post-allocation panel and an allocations table, with the trade panel's toolbar placed
 * above the tabs. That toolbar also serves as this view's toolbar and as the source of the
 * selected account. Layout save and load pass the same name to every child panel, then store the
 * font, selected tab index and account number under keys built from that name. Connection status
 * changes go to the trade, post-allocation and allocations panels.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class FxTradingView extends View
{
	/**
	 * Supplies the default window size in getPreferredSize and is handed to every child panel.
	 */
	FxTradingFrame frame = null;
	
	/**
	 * Fallback font for loadLayout when the layout holds none, taken from a fresh JLabel so it
	 * matches the look-and-feel label font.
	 */
	private Font defaultFont = new JLabel().getFont();
	
	FxTradingPanel tradingPanel;
	/**
	 * Stays null unless the pre-allocation tab is enabled, which is why saveLayout and loadLayout
	 * check it before use.
	 */
	PreAllocatePanel preAllocPanel;
	PostAllocatePanel postAllocPanel;
	FxAllocationsTablePanel viewAllocsPanel;

	/**
	 * Suffixes appended to the layout name, so name "fx1" stores the tab under "fx1.visibleTab"
	 * and the account under "fx1.account".
	 */
	public final static String VISIBLE_TAB_LID = ".visibleTab";
	public final static String ACCOUNT_LID = ".account";
	
	//Blues 1
	public final static Color GRADIENT_LIGHT_COLOR = new Color(153, 204, 255);
	public final static Color GRADIENT_DARK_COLOR = new Color(102, 153, 204);
	
	private static final String TRADE = "Trade";
	private static final String PRE_ALLOCATE = "Pre Allocate";
	private static final String POST_ALLOCATE = "Allocate";
	private static final String VIEW_ALLOCATIONS = "View Allocations";

	NTabbedPane tabs = new NTabbedPane();
	
	public FxTradingView(FxTradingFrame frame)
	{
		this.frame = frame;

		tradingPanel = new FxTradingPanel(frame);
		tabs.addTab(TRADE, tradingPanel);
		
		// The pre-allocation tab is added only when this property equals "true" in any case, which
		// shifts tab indexes: with it Allocate is index 2, without it index 1.
		String prop = System.getProperty("showFxPreAlloc");
		
		if (prop != null && prop.toUpperCase().equals("TRUE"))
		{
			// Shares the trade panel's toolbar rather than creating its own.
			preAllocPanel = new PreAllocatePanel(frame, tradingPanel.getToolBar());
			tabs.addTab(PRE_ALLOCATE, preAllocPanel);
		}
		
		postAllocPanel = new PostAllocatePanel(frame);
		tabs.addTab(POST_ALLOCATE, postAllocPanel);

		viewAllocsPanel = new FxAllocationsTablePanel(frame);
		tabs.addTab(VIEW_ALLOCATIONS, viewAllocsPanel);

		
		setLayout(new BorderLayout());
		add(tradingPanel.getToolBar(), BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);

		//override trading prefs to add fx prefs
		Component c = tradingPanel.getToolBar().getNamedButton("Preferences");
		// A missing button gives null, which fails instanceof, so the default preferences
		// behaviour is left untouched.
		if (c instanceof AbstractButton)
		{
			AbstractButton btn = (AbstractButton)c;
			//remove the original listener
			for (ActionListener l : ((AbstractButton)c).getActionListeners())
			{
				btn.removeActionListener(l);
			}
			//add new listener
			((AbstractButton)c).addActionListener(new FxTradingPrefsAction(this));
		}
		
		// Registers the trade panel's toolbar with the base view.
		setToolBar(getToolBar());
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(frame.getDefaultFrameWidth(), frame.getDefaultFrameHeight());
	}
	
	public void cleanup()
	{
		Log.put(this, 6L, "disposed");
		tradingPanel.cleanup();
	}
	
	public OEToolBar getToolBar()
	{
		return tradingPanel.getToolBar();
	}
	
	public OEMessageAccount getAccount()
	{
		return tradingPanel.getToolBar().getSelectedAccountMessage();
	}
	
	public static Color getSideColor(FxTrade deal)
	{
		return getSideColor(deal.getSide());
	}
	
	/**
	 * Any side other than "BUY" in any case, including "SELL" or an unknown value, gets dark red;
	 * a null side throws NullPointerException.
	 */
	public static Color getSideColor(String side)
	{
		boolean isBuy = side.equalsIgnoreCase("BUY");
		if (isBuy)
		{
			return Color.green.darker().darker();
		}
		else
		{
			return Color.red.darker();
		}
	}

	public void saveLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "save layout " + name);
		
		super.saveLayout(name, layout);
		
		tradingPanel.saveLayout(name, layout);
		if (preAllocPanel != null)
			preAllocPanel.saveLayout(name, layout);
		postAllocPanel.saveLayout(name, layout);
		viewAllocsPanel.saveLayout(name, layout);
		
		// The font is stored under the bare name, without a suffix.
		layout.putFont(name, getFont());

		// Holds -1 when no tab is selected, which loadLayout then ignores.
		int index = tabs.getSelectedIndex();
		layout.putInt(name + VISIBLE_TAB_LID, index);
		
		OEMessageAccount acct = getAccount();
		if (acct != null)
		{
			// A failure reading the account number is printed and only the account key is skipped.
			try
			{
				layout.putInt(name + ACCOUNT_LID, acct.getAccountNumber());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void loadLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "load layout " + name);

		super.loadLayout(name, layout);
		
		tradingPanel.loadLayout(name, layout);
		
		if (preAllocPanel != null)
			preAllocPanel.loadLayout(name, layout);
		
		postAllocPanel.loadLayout(name, layout);
		viewAllocsPanel.loadLayout(name, layout);

		Font f = layout.getFont(name, defaultFont);
		// The font is changed only when it differs from the current one.
		if (!f.equals(getFont()))
		{
			changeFont(f);
		}
		
		int index = layout.getInt(name + VISIBLE_TAB_LID, -1);
		// Rejects indexes outside the current tabs; for example 3, saved while four tabs existed,
		// is ignored when only three tabs exist, since 3 > 2.
		if (index > -1 && index <= tabs.getTabCount()-1)
		{
			tabs.setSelectedIndex(index);
		}
		
		int acctNo = layout.getInt(name + ACCOUNT_LID, -1);
		// The -1 default means no account was saved, so the toolbar keeps its current account.
		if (acctNo > -1)
		{
			getToolBar().setAccountNumber(acctNo);
		}
	}
	
	public FxTradingFrame getFrame()
	{
		return frame;
	}

	/**
	 * The pre-allocation panel is not passed the connection status.
	 */
	public void setOEConnectionStatus(boolean isConnected)
	{
		Log.put(this, 1L, "oe connected= " + isConnected);
		tradingPanel.setOEConnectionStatus(isConnected);
		postAllocPanel.setOEConnectionStatus(isConnected);
		viewAllocsPanel.setOEConnectionStatus(isConnected);
	}
	
	
	
}
