/*
 * Builds the window that hosts an option strategy ticket view, used to edit or resend an order or
 * to generate a strategy. The three static factories and the public no-argument constructor all
 * lead to the private four-argument constructor. It creates the ViewContainer and view, sets the
 * title and the executable state from the current authentication, sizes the window to at least the
 * scaled minimums, and registers for authentication changes. dispose undoes that registration.
 * Layout saving and loading go first to the superclass and then to the view, and every title,
 * including the connection status, passes through setTitle.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class OptionStrategyFrame extends MainFrame implements NeboParent, AuthenticationChangedListener, HasActiveSymbol
{
	/**
	 * Floating docking state used by the factory-built frames; the public no-argument constructor
	 * uses NOT_SET instead.
	 */
	private static final Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);

	public static final String TITLE_STRING = theStringBundle.getString("OptStrat_TitleString");
	public static final String LAYOUT_ID = "OPTIONSTRATEGYF";
	public static final int DEFAULT_MIN_WIDTH = 1100;
	public static final int DEFAULT_MIN_HEIGHT = 400;

	private OptionStrategyTicketView view;
	private boolean isLoadPartialLayout = false;
	private Component parentSourceComp = null;

	/**
	 * Only the first message is checked for canEdit, and an empty collection makes
	 * iterator().next() throw NoSuchElementException. The edit factory passes mode 1, while resend
	 * and the generator pass 0; the mode goes to the view's constructor and to setStrategy.
	 */
	public static OptionStrategyFrame getEditOrderInstance(ILFrame parentSourceFrame, Collection<OEMessage> messageArray) throws Exception
	{
		OEMessage msg = messageArray.iterator().next();
		if(!msg.canEdit())
		{
			throw new Exception("Cannot edit option strategy, editing disabled (order message canEdit() is false)");
		}
		return new OptionStrategyFrame(parentSourceFrame, messageArray, 1);
	}

	public static OptionStrategyFrame getResendOrderInstance(ILFrame parentSourceFrame, Collection<OEMessage> messageArray) throws Exception
	{
		return new OptionStrategyFrame(parentSourceFrame, messageArray, 0);
	}

	public static OptionStrategyFrame getOptionStrategyGeneratorInstance(Component parentSourceComp) throws Exception
	{
		return new OptionStrategyFrame(parentSourceComp);
	}

	public OptionStrategyFrame() throws Exception
	{
		this(0, EnumSet.of(DockingState.NOT_SET), DEFAULT_MIN_WIDTH, DEFAULT_MIN_HEIGHT);
	}

	private OptionStrategyFrame(Component parentSourceComp) throws Exception
	{
		// Unlike the order constructor, this one does not call showFrameLaterCheckBounds; it only
		// applies the saved "<LAYOUT_ID>Default" layout from settings collection 0, and returns
		// quietly if the collection or the entry is missing.
		this(0, DOCKING_LAYOUT_STATE, DEFAULT_MIN_WIDTH, DEFAULT_MIN_HEIGHT);
		this.parentSourceComp = parentSourceComp;

		String windowID = getLayoutID();
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
		if(setColl == null)
			return;
		SettingsData settingsData = setColl.get(windowID + "Default");
		if(settingsData == null)
			return;
		setDoLinkage(false);
		// The flag is true only while loadLayout runs, so isLoadPartialLayout reports true only
		// during this load; the flag is cleared afterwards so later layout loads are not treated
		// as partial.
		isLoadPartialLayout = true;
		loadLayout(windowID + "Default", settingsData);
		isLoadPartialLayout = false;
	}

	private OptionStrategyFrame(ILFrame parentSourceFrame, Collection<OEMessage> messages, int mode) throws Exception
	{
		this(mode, DOCKING_LAYOUT_STATE, DEFAULT_MIN_WIDTH, DEFAULT_MIN_HEIGHT);
		// Set before setStrategy so the flag is already in effect when the strategy is applied.
		view.setShowOnStrategySelection(true);
		view.setStrategy(messages, mode);
		showFrameLaterCheckBounds(parentSourceFrame, DEFAULT_MIN_WIDTH, DEFAULT_MIN_HEIGHT);
	}

	/**
	 * Exceptions are logged and then rethrown, so no frame is returned with setup stopped partway
	 * and view left null. getActiveSymbolList and setActiveSymbol still guard against a null view.
	 */
	private OptionStrategyFrame(int mode, Set<DockingState> dockingState, final int defaultMinWidth, final int defaultMinHeight) throws Exception
	{
		super(dockingState);
		try
		{
			setViewContainer(new ViewContainer());
			view = new OptionStrategyTicketView(this, mode);
			getViewContainer().setView(view);
			view.setLocked(OESettingsData.isLockedOrderPanel());
			// Called before the listener is registered, so the first title and executable state
			// come from the connection status at construction time.
			authenticationChanged();
			if(!isDockingFrame())
				pack();
			Dimension dim = getPreferredSize();
			// Each dimension is raised separately to its scaled minimum; if deriveSize leaves 1100
			// and 400 unchanged, a preferred size of 900x500 becomes 1100x500.
			if(dim.width < ScaleUtil.deriveSize(defaultMinWidth))
				dim.width = ScaleUtil.deriveSize(defaultMinWidth);
			if(dim.height < ScaleUtil.deriveSize(defaultMinHeight))
				dim.height = ScaleUtil.deriveSize(defaultMinHeight);
			setSize(dim);
			view.setInitialFocus();
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			OEServerConnectionImpl.addAuthenticationChangedListener(this);
		}
		catch(Exception e)
		{
			StringOut.printException("Unable to create option strategy frame", e);
			throw e;
		}
	}

	/**
	 * Deferred to the event queue so the pack and the minimum-size clamp run after the caller's
	 * setup, such as setStrategy, has finished. After the window is shown, an ILFrame source is
	 * tested first and is centered with centerFrameOnParent, another Component uses
	 * centerOnParent, and any other value, including null, skips centering. checkScreenBounds runs
	 * in every case.
	 */
	public void showFrameLaterCheckBounds(final Object parentSource, final int defaultMinWidth, final int defaultMinHeight)
	{
		SwingUtilities.invokeLater(() -> {
			if(!isDockingFrame())
				OptionStrategyFrame.this.pack();
			Dimension dim = OptionStrategyFrame.this.getPreferredSize();
			if(dim.width < ScaleUtil.deriveSize(defaultMinWidth))
				dim.width = ScaleUtil.deriveSize(defaultMinWidth);
			if(dim.height < ScaleUtil.deriveSize(defaultMinHeight))
				dim.height = ScaleUtil.deriveSize(defaultMinHeight);
			OptionStrategyFrame.this.setSize(dim);
			OptionStrategyFrame.this.setVisible(true);
			if(parentSource instanceof ILFrame)
				ViewUtil.centerFrameOnParent(OptionStrategyFrame.this, (ILFrame) parentSource, true);
			else if(parentSource instanceof Component)
				ViewUtil.centerOnParent((Component) parentSource, OptionStrategyFrame.this.getFrame(), true);

			ViewUtil.checkScreenBounds(OptionStrategyFrame.this);
		});
	}

	@Override
	public void dispose()
	{
		// The listener is removed before the view is closed, so an authentication change arriving
		// during disposal cannot reach a closed view.
		OEServerConnectionImpl.removeAuthenticationChangedListener(this);
		view.close();
		EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(this, this));
		super.dispose();
	}

	public Component getParentSourceComponent()
	{
		return parentSourceComp;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	/**
	 * @see com.rentazo.fa.view.NeboParent#getLayoutID()
	 */
	@Override
	public String getLayoutID()
	{
		return LAYOUT_ID;
	}

	public OptionStrategyGeneratorListener getStrategyListener()
	{
		return view;
	}

	@Override
	public void setTitle(String titleString)
	{
		// A title carrying the RENAMED_TITLE marker is used with only the marker stripped, so
		// "RENAMED_TITLEAbc" becomes "Abc". Otherwise TITLE_STRING is prepended, and any text up
		// to and including the first "Order Entry" is dropped. A null title gives TITLE_STRING
		// followed by " null".
		if(titleString != null && titleString.startsWith("RENAMED_TITLE"))
		{
			super.setTitle(titleString.substring("RENAMED_TITLE".length()));
		}
		else
		{
			String strip = "Order Entry";
			if(titleString != null && titleString.indexOf(strip) > -1)
			{
				super.setTitle(TITLE_STRING + " " + titleString.substring(titleString.indexOf(strip) + strip.length()));
			}
			else
			{
				super.setTitle(TITLE_STRING + " " + titleString);
			}
		}
	}

	@Override
	public void updateTitle()
	{
		// Strips "Order Entry" from the current title. If " --" is present, the docked title from
		// DockingLayout goes back marked RENAMED_TITLE, otherwise the stripped title does, so
		// setTitle never adds TITLE_STRING again.
		String hyphens = " --";
		String strip = "Order Entry";
		String oldTitle = getTitle();
		String dockedWindowTitle = null;
		// replaceAll takes a regular expression, but "Order Entry" contains no special characters,
		// so every literal occurrence is removed, whereas setTitle drops only the text up to the
		// first one.
		oldTitle = oldTitle.replaceAll(strip, "");
		int indexOfHyphens = -1;

		// DockingLayout receives the title from " --" onward together with the marker length of 3.
		if((indexOfHyphens = oldTitle.indexOf(hyphens)) != -1)
			dockedWindowTitle = DockingLayout.getDockingWindowTitle(this, oldTitle.substring(indexOfHyphens), hyphens.length(), true);

		setTitle("RENAMED_TITLE" + (dockedWindowTitle != null ? dockedWindowTitle : oldTitle));
	}

	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name, layout);
		view.saveLayout(name, layout);
	}

	@Override
	public void loadLayout(String name, SettingsData layout)
	{
		super.loadLayout(name, layout);
		view.loadLayout(name, layout);
	}

	@Override
	public void removeDefaultLayout()
	{
		super.removeDefaultLayout();
	}

	public boolean isLoadPartialLayout()
	{
		return isLoadPartialLayout;
	}

	public void setLoadPartialLayout(final boolean isLoadPartialLayout)
	{
		this.isLoadPartialLayout = isLoadPartialLayout;
	}

	/**
	 * @see NeboParent#setStatus(int)
	 */
	@Override
	public void setStatus(int status)
	{
	}

	@Override
	public boolean isToolBarVisible()
	{
		return view.isToolBarVisible();
	}

	@Override
	public void toggleToolBar()
	{
		view.toggleToolBar();
	}

	@Override
	public void authenticationChanged()
	{
		String connectedStatus = OrderEntryStrings.EMPTY_STRING;
		if(OEServerConnection.isAuthenticated())
			connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.connected");
		else
			connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
		String oeServer = OEServerConnection.getNServerConnectionName();
		Object connParameters[] = { oeServer, "" };
		// The second format argument stays empty unless the session is authenticated and the
		// connected message allows clearing the account, in which case it becomes "SIMULATED ".
		// MessageFormat then places the server name and this text into the localized status
		// pattern.
		if(OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount())
		{
			connParameters[1] = "SIMULATED ";
		}
		StringBuffer sbuf = new StringBuffer(MessageFormat.format(connectedStatus, connParameters));
		setTitle(sbuf.toString());

		// The view can execute only while authenticated; this is updated on each authentication
		// change.
		if(OEServerConnection.isAuthenticated())
		{
			view.setExecutable(true);
		}
		else
		{
			view.setExecutable(false);
		}
	}

	@Override
	public List<String> getActiveSymbolList()
	{
		// Returns null rather than throwing when there is no view.
		return view == null ? null : view.getActiveSymbolDataList();
	}

	@Override
	public void setActiveSymbol(String subscribeStr)
	{
		if(view != null && subscribeStr != null)
			view.setActiveSymbolData(subscribeStr);
	}
}
