/*
 * Builds a Swing order ticket for multi-leg pairs strategies. It has a broker and strategy
 * selection panel on top, a scrolling strategy panel in the middle, and a Send/Clear command panel
 * at the bottom inside a JLayer that can show it as locked. The ticket can be filled from a saved
 * layout, existing orders, a monitored-pair open event or a pairs action.
 * setCurrentStrategy(broker, name, source) points the container panel at a broker and model name,
 * and setCurrentStrategy(strategy) records the live strategy whose model sendOrders hands to the
 * message handler. init registers cache, cycle, attribute and server-message listeners, and
 * cleanup removes them.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCacheListener;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.LayerUI;

/**
 * Hosts a strategy as its ticket and implements the multi-leg ticket, linked-component and
 * attribute change callbacks. It also follows strategy cache updates so the broker list can be
 * reset.
 */
public class PairsTicketView 
extends View 
implements MultiLegTicket, LinkedComponent, ChangeListener, PairsStrategyCacheListener
	{

	//	-------------------------------------------------------------------
	//	Class variables
	//	-------------------------------------------------------------------

	private static final ResourceHandler
	resources = Resource.getResource(IdeaLinkBundle.class);

	/**
	 * Localized prefixes printed to the console around the auto-create confirmation in sendOrders,
	 * with the Yes and No words that record the user's answer.
	 */
	private static final String
	USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
	private static final String
	USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
	private static final String
	YES_STR = resources.getResourceString("Yes_Str");
	private static final String
	NO_STR = resources.getResourceString("No_Str");

	/**
	 * Send button labels. setOrders uses TRUE_CXLREPL_STRING when getMode() is 1, or
	 * FAUX_CXLREPL_STRING when the frame's cancel/replace mode is FAUX, in which case Send also
	 * starts disabled.
	 */
	public static final String		SEND_STRING = "Send";
	public static final String		FAUX_CXLREPL_STRING = "Submit Balance";
	public static final String		TRUE_CXLREPL_STRING = "Replace";

	//	-------------------------------------------------------------------
	//	Private constants and instance variables
	//	-------------------------------------------------------------------

	private static final String DESTINATION_IS_NOT_UP = "Destination is not up.";

	/**
	 * Checkbox label and dialog texts for the optional creation of a monitored pair while sending
	 * orders.
	 */
	private static final String 
	AUTO_CREATE_CHECKBOX_TEXT = "Create Pair to Monitor";		
	private static final String
	AUTO_CREATE_TITLE = "Confirm Entry";
	private static final String
	AUTO_CREATE_TEXT =
		"Create the following entry for the pairs monitor?";
	private static final String
	AUTO_CREATE_ERROR_TITLE = "Monitored Pair Not Created";
	private static final String
	AUTO_CREATE_ERROR_TEXT =
		"An entry for the Pairs Monitor was not created.\r\n" +
		"Either this strategy does not support auto-creation or\r\n" +
		"there were errors while trying to create it.";
	private static final String
	AUTO_CREATE_INVALID_NAME_TEXT =
		"An entry for the Pairs Monitor was not created.\r\n" +
		"Either the name is a duplicate or it contains invalid characters.";

	/**
	 * Owning frame, which supplies the toolbar, mode and cancel/replace mode. cleanup nulls it,
	 * after which getToolBar returns null and pack does nothing.
	 */
	private PairsFrame							frame;
	private PairsStrategySelectionPanel			selectionPanel;
	private PairsStrategyContainerPanel			modelPanel;
	private PairsMessageHandler					msgHandler;			
	private CommandPanel						commandPanel;
	/**
	 * Created at field initialization because addListeners, which runs from init inside the
	 * constructor, registers it for CycleWindow events.
	 */
	private CycleWindowListener					cycleWindowListener = new CycleWindowListener(this);
	/**
	 * Non-null only between startProgressMonitor and stopProgressMonitor.
	 */
	private ProgressMonitor						progressMonitor;

	/**
	 * Set only through setCurrentStrategy(AbstractMultiLegStrategy) and null until a strategy is
	 * chosen, so most getters guard against null.
	 */
	private AbstractMultiLegStrategy				currentStrategy;

	/**
	 * Fixed at construction. When false, addComponents creates no toolbar of its own, and font
	 * loading and saving in layouts is skipped.
	 */
	private boolean					useToolbar;

	private DestinationUpDownListener			destListener;

	/**
	 * Account read from the layout. It stays 0 unless loadLayout finds a positive number while
	 * feature 109 is off for the master user.
	 */
	private int defaultAccountNumber = 0;
	/**
	 * When true, a successful send disposes the frame. openTicketEvent sets it, and a failed send
	 * clears it.
	 */
	private boolean closeOnSend = false;

	// default to label font, change dynamically later
	private Font defaultFont = new JLabel().getFont();
	/**
	 * Last font applied by setCurrentFont; null until the first font is set.
	 */
	private Font currentFont = null;

	// a generic "mode" order entry id
	// we will apply it from the screen layout in open ticket events etc
	// to an order "mode" field
	private int modeOeId = 0;

	/**
	 * Wraps the command panel with a LockedLayerUI so setLocked and isLocked can toggle and read
	 * the layer's locked state.
	 */
	private JLayer<JComponent> jlayer;
	
	
	//	-------------------------------------------------------------------
	//
	//	Layout keys
	//
	//	-------------------------------------------------------------------

	public static final String TOOLBAR_VISIBLE_LID	= ".toolbarVisible";
	/**
	 * Suffixes appended to the layout name to form settings keys; for a layout named pairs1, the
	 * account is stored under pairs1.account.
	 */
	public static final String ACCOUNT_LID			= ".account";
	public static final String REF_ID_LID			= ".refID";
	public static final String LAST_DEST_LID		= ".lastDest";
	public static final String LAST_EXDEST_LID		= ".lastExtDest";

	//	-------------------------------------------------------------------
	//	Constructors
	//	-------------------------------------------------------------------

	public PairsTicketView(PairsFrame frame) 
		{
		// Defaults to building the ticket's own toolbar.
		this(frame, true);
		}

	public PairsTicketView(PairsFrame frame, boolean useToolbar) 
		{
		this.frame = frame;
		this.useToolbar = useToolbar;
		// requestInitialFocus acts only if a strategy has already been recorded by this point;
		// otherwise it does nothing.
		init();
		requestInitialFocus();
		}

	//	-------------------------------------------------------------------
	//	Initializers
	//	-------------------------------------------------------------------

	public void init() 
		{
		// addComponents must run before addListeners: it installs the toolbar on the frame when
		// useToolbar is set, and addListeners calls updateAccounts on that toolbar.
		PairsStrategyCache.addListener(this);
		addComponents();
		addListeners();
		msgHandler = new PairsMessageHandler(this);
		destListener = new DestinationUpDownListener(this);
		// The destination listener is kept in a field so cleanup can unregister it from
		// ServerMessage events.
		EventRegistry.addListener("ServerMessage", destListener);
		}

	@Override
	public void cleanup() 
		{
		// Listeners are removed first, while frame is still set, because removeListeners reaches
		// the toolbar through the frame. Each part is then cleaned and its field nulled, so a
		// second cleanup skips what is already gone. Any exception is printed instead of thrown.
		try 
			{
			removeListeners();

			if (selectionPanel != null) 
				{
				selectionPanel.cleanup();
				selectionPanel = null;
				}
			if (modelPanel != null) 
				{
				modelPanel.cleanup();
				modelPanel = null;
				}
			if (msgHandler != null) 
				{
				msgHandler.cleanup();
				msgHandler = null;
				}
			if (progressMonitor != null) 
				{
				stopProgressMonitor();
				progressMonitor = null;
				}
			if (commandPanel != null) 
				{
				commandPanel.cleanup();
				commandPanel = null;
				}
			if (cycleWindowListener != null) 
				{
				cycleWindowListener.setTarget(null);
				cycleWindowListener = null;
				}
			if (destListener != null) 
				{
				EventRegistry.removeListener("ServerMessage", destListener.getTarget());
				destListener = null;
				}
			PairsStrategyCache.removeListener(this);

			// Nulled last, so every step above can still reach the frame's toolbar.
			frame = null;
			}
		catch (Exception e) 
			{
			StringOut.printException(e);
			}
		}

	private void addComponents() 
		{
		setLayout(new BorderLayout());

		// The command panel enters the layout only through this JLayer, so the lock state covers
		// the whole bottom area.
		commandPanel = new CommandPanel();
		final LayerUI<JComponent> layerUI = new LockedLayerUI();
		jlayer = new JLayer<JComponent>(commandPanel, layerUI);
		
		// The toolbar belongs to the frame. getToolBar reads it back from the frame, so installing
		// it there is what makes it reachable from the rest of this class.
		if (useToolbar == true) 
			{
			OEToolBar 	tb;

			tb = frame.getNewToolBar(this);
			setToolBar(tb);
			frame.setToolBar(tb);

			add(getToolBar(), BorderLayout.NORTH);
			Component c;
			// set up the preferences option dialog
			c = tb.getNamedButton("preferences");
			if (c instanceof AbstractButton)
				((AbstractButton)c).addActionListener(new PairsOptionsAction(this));
			// With locked order panels enabled in mode 3, the toolbar shows a lock button whose
			// action locks the command panel.
			if ( OESettingsData.isLockedOrderPanel() &&
			    OESettingsData.getLockedOrderPanelMode() == 3 &&
			    tb != null) 
				{
				tb.setLockTicketButtonVisible(true);
				tb.setLockMethod(comp -> setLocked(true));
				}
			}

		// Repeats the lock setup on whatever toolbar the frame holds, so it also applies when
		// useToolbar is false.
		if ( OESettingsData.isLockedOrderPanel() &&
		 	 OESettingsData.getLockedOrderPanelMode() == 3) 
			{
			ToolBar tb = frame.getToolBar();
			if ( tb != null) 
				{
				tb.setLockTicketButtonVisible(true);
				tb.setLockMethod(comp -> setLocked(true));
				}
			}

		// modelPanel must exist before any setCurrentStrategy(broker, name, source) call, because
		// that method dereferences it.
		modelPanel = new PairsStrategyContainerPanel(this);
		
		selectionPanel = new PairsStrategySelectionPanel(this);

		//	wrap the selection panel and the scrolling model panel together
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(selectionPanel, BorderLayout.NORTH);
		JScrollPane modelScrollPane = new JScrollPane(modelPanel);
		modelScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		mainPanel.add(modelScrollPane, BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);

		add(jlayer, BorderLayout.SOUTH);

		// The initial font is applied only for tickets that own a toolbar, matching the layout
		// font handling.
		if(useToolbar) 
			{
			setCurrentFont(defaultFont);
			}
		}
	
	public void setLocked(boolean locked)
		{
		// Only a LockedLayerUI carries lock state; with any other UI the call is ignored.
		final LayerUI<? super JComponent> ui = jlayer.getUI();
		if(ui instanceof LockedLayerUI)
			{
			((LockedLayerUI)ui).setLocked(locked);
			jlayer.repaint();
			}
		}
	
	public boolean isLocked()
		{
		// Returns false when the layer UI is not a LockedLayerUI, and repaints the layer as a side
		// effect.
		final LayerUI<? super JComponent> ui = jlayer.getUI();
		if(ui instanceof LockedLayerUI)
			{
			final boolean locked = ((LockedLayerUI)ui).isLocked();
			jlayer.repaint();
			return locked;
			}
		return false;
		}

	private void addListeners() 
		{
		// refresh the account selection in the toolbar
		getToolBar().updateAccounts();

		// Registers under getId(), this object's hashCode, so removeListeners must pass the same
		// id.
		PairsAttributeChangeEventManager.addChangeListener(getId(), this);
		EventRegistry.addListener("CycleWindow", cycleWindowListener);
		}

	private void removeListeners() 
		{

		// The toolbar is read from the frame and may be null, hence the check before disposing it.
		if (null != getToolBar()) 
			{
			getToolBar().removeListeners();
			getToolBar().removeUpdateListener();
			getToolBar().dispose();
			}

			PairsAttributeChangeEventManager.removeChangeListener(getId(), this);
			EventRegistry.removeListener("CycleWindow", this);
		}

	//	-------------------------------------------------------------------
	//	Strategy selection
	//	-------------------------------------------------------------------

	public void setCurrentStrategy(Object broker, String modelName, Object source) 
		{
		// source must not be null, because its class name is logged and it is compared to the
		// selection panel.
		Log.ui(this, "Setting strategy to: " + broker + ", " + modelName + ", source= " + source.getClass().getSimpleName());
		setLabelText("");
		// broker is cast to OEField. A null broker, from a dest unknown to the cache, is passed to
		// the panel unchanged.
		modelPanel.setCurrentStrategy((OEField)broker, modelName);

		// When the call did not come from the selection panel, that panel is synced to the current
		// strategy. Calls from the selection panel skip this so they are not echoed back to it.
		if (currentStrategy != null) 
			{
			if (selectionPanel != null && (source.equals(selectionPanel) == false)) 
				{
				selectionPanel.setCurrentStrategy(currentStrategy);
				}
			changeFont(modelPanel, getFont());
			}
		}
	
	@Override
	public void setCurrentStrategy(AbstractMultiLegStrategy strategy) 
		{
		currentStrategy = strategy;
		}

	@Override
	public void cacheUpdated() 
		{
		// The broker reset is queued on the Swing event thread. The null check covers a ticket
		// that was cleaned up before the task runs.
		SwingUtilities.invokeLater(new Runnable() 
			{
			public void run() 
				{
				if (selectionPanel != null) 
					{
					selectionPanel.resetBrokers();
					}
				}
			});
		}

	//	-------------------------------------------------------------------
	//	Getters, other utility functions
	//	-------------------------------------------------------------------

	public List<String> getActiveSymbolDataList() 
		{
		// Returns null, not an empty list, when there is no strategy, no model, no selected row,
		// no leg or no subscribed symbol. Otherwise it returns a one-element list with the
		// selected leg's subscribed symbol string.
		ArrayList<String> retval = null;
		
		if (currentStrategy != null 
				&& currentStrategy.getModel() != null) 
			{
			int selectedRow = currentStrategy.getSelectedRow();
			if (selectedRow > -1) 
				{
				PairsLeg leg = currentStrategy.getModel().getLeg(selectedRow);
				SymbolData sd = ((leg == null) 
									? null 
									: leg.getSymbolData());
				String sdStr = ((sd == null) ? null : sd.getSubscribedSymbolString());
				if (sdStr != null) 
					{
					retval = new ArrayList<String>(1);
					retval.add(sdStr);
					}
				}
			}
		return retval;
		} 

	/**
	 * Only the first leg receives the symbol. With no strategy, no model or no legs, nothing
	 * changes.
	 */
	public void setActiveSymbolData(String subscribeStr) 
		{
		PairsModel model = ((currentStrategy == null) 
								? null 
								: currentStrategy.getModel());
		List<PairsLeg> legList = ((model == null) 
									? null 
									: model.getLegs());
		if (legList != null && !legList.isEmpty())
			{
			legList.get(0).setSymbol(subscribeStr);
			}
		}

	public Vector<OEField> getBrokers() 
		{
		// Returns a new Vector copied from the cache's brokers on each call.
		return new Vector<>(PairsStrategyCache.getBrokers());
		}

	public OEField getBroker(String displayName) 
		{
		return PairsStrategyCache.getBroker(displayName);
		}

	/**
	 * Converts the cache's model names for the broker into an array of matching size.
	 */
	public String[] getModelNames(OEField broker) 
		{
		Collection<String> models = PairsStrategyCache.getModelNames(broker);
		String[] array = new String[models.size()];
		return models.toArray(array);
		}

	/**
	 * Clears the executable status text first. A request to enable is downgraded to false when the
	 * selected destination's broker is not active; for example, setExecutable(true) with an
	 * inactive broker leaves Send disabled and shows the not-up text. A request to disable never
	 * checks the destination.
	 */
	public void setExecutable(boolean b) 
		{
		commandPanel.setExecutableText("");

		//	only check the destination when the ticket is to be made executable
		if (b) 
			{
			b = OEServerConnection.isActiveDestination(getBroker(getSelectedDest()));
			if (!b) 
				{
				commandPanel.setExecutableText("Destination is not up.");
				}
			}
		commandPanel.setOKEnabled(b);
		}

	@Override
	public OEToolBar getToolBar() 
		{
		// Read from the frame on each call, so it is null once cleanup has nulled frame.
		OEToolBar 	toolBar;

		toolBar = null;
		if ( frame != null ) 
			{
			toolBar = frame.getToolBar();
			}

		return ( toolBar );
		}

	public String getSelectedDest() 
		{
		// A missing strategy or model raises a NullPointerException, which is logged and turned
		// into a null result; getSelectedExDest below does the same.
		try 
			{
			return currentStrategy.getModel(false).getDest();
			}
		catch (NullPointerException npe) 
			{
			Log.ui(this, "No dest set yet");
			}
		return null;
		}

	public String getSelectedExDest() 
		{
		try 
			{
			return currentStrategy.getModel().getExDest();
			}
		catch (NullPointerException npe) 
			{
			Log.ui(this, "No ex dest set yet");
			}
		return null;
		}

	public void pack() 
		{
		if (frame != null) 
			{
			frame.pack();
			}
		}

	//	-------------------------------------------------------------------
	//	Setters (events fired), layout methods
	//	-------------------------------------------------------------------

	@Override
	public void loadLayout(String name, SettingsData layout) 
		{
		// The parent view's layout is loaded first; this ticket's keys are then read as the layout
		// name plus each suffix.
		super.loadLayout(name, layout);

		String layoutName = name;
		// The toolbar stays visible unless the stored value is exactly false; a missing key keeps
		// it shown.
		boolean tbShow = true;

		String value = layout.get(layoutName + TOOLBAR_VISIBLE_LID);
		Log.ui(this, "Toolbar visible= " + value);

		if (value != null) 
			{
			if (value.equals("false"))
				{
				tbShow = false;
				}
			}
		getToolBar().setVisible(tbShow);

		// A blank stored reference id falls back to the OE default property. If that is also
		// missing, the toolbar's ref id is left unchanged.
		String ref = layout.get(layoutName + REF_ID_LID);
		if ((ref == null) || (ref.trim().length() == 0)) 
			{
			ref = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id");
			if (ref != null) 
				{
				getToolBar().setRefID(ref);
				}
			} 
		else 
			{
			getToolBar().setRefID(ref);
			}

		// A missing account defaults to -1, so only a positive stored account is applied, and only
		// while feature 109 is off.
		int accountNumber = layout.getInt(layoutName + ACCOUNT_LID, -1);

		if ((accountNumber > 0) && !UserData.getMasterUser().isFeatureEnabled(109)) 
			{
			defaultAccountNumber = accountNumber;
			getToolBar().setAccountNumber(accountNumber);
			}

		// Empty strings count as missing, so getBroker and the model-name match below see null.
		String dest = layout.get(layoutName + LAST_DEST_LID);
		if ((dest != null) && (dest.length() == 0)) 
			{
			dest = null;
			}
		String exdest = layout.get(layoutName + LAST_EXDEST_LID);
		if ((exdest != null) && (exdest.length() == 0)) 
			{
			exdest = null;
			}

		// The stored strategy is restored only when the stored broker exists and still lists the
		// stored model name. Otherwise, for example when the broker no longer offers that model,
		// the first strategy is selected.
		OEField broker = getBroker(dest);

		if (broker != null) 
			{
			boolean exdestFound = false;

			for (String s : getModelNames(broker)) 
				{
				if ((exdest != null) && (exdest.equals(s))) 
					{
					exdestFound = true;
					break;
					}
				}
			if (exdestFound) 
				{
				setCurrentStrategy(broker, exdest, this);
				} 
			else 
				{
				selectFirstStrategy();
				}
			} 
		else 
			{
			selectFirstStrategy();
			}

		// The link value defaults to 0, unlinked. Its key has no dot, for example pairs1Linked.
		int linkedValue = layout.getInt(layoutName + "Linked", 0);
		setLinked(linkedValue);

		// finally, load the layout for the modelPanel, once set
		modelPanel.loadLayout(layoutName, layout);

		// fix the font size
		if (useToolbar) 
			{
			// The font is stored under the bare layout name, and defaultFont is used when none was
			// saved.
			setCurrentFont(layout.getFont(name, defaultFont));
			}
		}

	@Override
	public void saveLayout(String name, SettingsData layout) 
		{
		// Writes the same keys loadLayout reads. Null or empty dest values, and non-positive
		// account numbers, are not written.
		super.saveLayout(name, layout);

		Log.ui(this, "Saving layout= " + name);

		String layoutName = name;

		String value = String.valueOf(getToolBar().isVisible());
		Log.ui(this, name + ", toolbar visible= " + value);
		layout.put(layoutName + TOOLBAR_VISIBLE_LID, value);

		String ref = getToolBar().getRefID();
		if (ref != null) 
			{
			layout.put(layoutName + REF_ID_LID, ref);
			}

		int accountNumber = getToolBar().getSelectedAccountNumber();
		if (accountNumber > 0) 
			{
			layout.putInt(layoutName + ACCOUNT_LID, accountNumber);
			}

		String dest = getSelectedDest();
		if ((dest != null) && (dest.length() > 0)) 
			{
			layout.put(layoutName + LAST_DEST_LID, dest);
			}
		String extdest = getSelectedExDest();
		if ((extdest != null) && (extdest.length() > 0)) 
			{
			layout.put(layoutName + LAST_EXDEST_LID, extdest);
			}

		// The link value is always written, including 0.
		layout.putInt(layoutName + "Linked", getLinked());

		// finally, save the layout for the modelPanel
		modelPanel.saveLayout(layoutName, layout);

		// save the font size
		if(useToolbar) 
			{
			// The font is saved only for tickets that own a toolbar, matching loadLayout.
			layout.putFont(name, currentFont);
			}
		}

	public void setOrders(Collection<OEMessage> messages) 
		{
		// Per-order logging runs only when log flag 4 is set.
		if (Log.isSet(4L)) 
			{
			for (OEMessage msg : messages) 
				{
				Log.ui(this, "ticket created with order: " + msg.getString(17));
				}
			}
		// A ticket built from orders is unlinked, so symbol cycles from other windows never reach
		// its legs through changeSymbol.
		setLinked(0);
		try 
			{
			// The handler first reads dest, ex dest, account and ref id from the orders. If the
			// dest is not a broker known to the ticket, a system error dialog is shown and
			// population stops.
			msgHandler.getModelParamsFromOrders(messages);
			OEField broker = getBroker(msgHandler.getDest());
			if (broker == null) 
				{
				handleSystemError("Broker listed in order: " + msgHandler.getDest() + " can't be found in ticket.");
				return;
				}
			getToolBar().setAccountNumber(msgHandler.getAccountNumber());

			// Button label and state by mode. getMode() 1 gives Replace, unless the cancel/replace
			// mode is FAUX, which gives Submit Balance with Send disabled. Any other mode keeps
			// Send with the button enabled.
			String cxlReplString = SEND_STRING;
			boolean isCxlReplEnabled = true;
			if ((getMode() == 1)) 
				{
				cxlReplString = TRUE_CXLREPL_STRING;
				if (getCxlReplMode().equals(PairsFrame.CxlReplMode.FAUX)) 
					{
					cxlReplString = FAUX_CXLREPL_STRING;
					isCxlReplEnabled = false;
					}
				}

			setSelection(msgHandler.getDest(), msgHandler.getExDest(), isCxlReplEnabled, cxlReplString);

			if (getMode() == 1) 
				{
				// The orders' reference id is copied to the toolbar only in mode 1.
				getToolBar().setRefID(msgHandler.getRefID());
				}
			// setExecutable may still disable Send when the destination is not active.
			setExecutable(isCxlReplEnabled);
			setLabelText("");

			// only cancel when the cancel/replace mode requires it
			if (getCxlReplMode().requiresCancel()) 
				{
				try 
					{
					msgHandler.doCancel(messages);
					}
				catch (ConfirmDeclinedException cde) 
					{
					getFrame().dispose();
					return;
					}
				}
			else 
				{
				msgHandler.getLegsFromOrders(getModel());
				}
			
			// set the mode if specified in orders and definition
			if (modeOeId > 0 ) 
				{
				Iterator<OEMessage> iterator = messages.iterator();
				if (iterator.hasNext()) 
					{
					OEMessage msg = iterator.next();
					OEField modeField = msg.findField(modeOeId);
					if (modeField != null) {
						AbstractMultiLegStrategy.Mode mode = AbstractMultiLegStrategy.Mode.NONE;
						if( modeField.toString().equals(AbstractMultiLegStrategy.Mode.SETUP.toString()) ) 
							{
							mode = AbstractMultiLegStrategy.Mode.SETUP;
							} 
						else if ( modeField.toString().equals(AbstractMultiLegStrategy.Mode.UNWIND.toString()) )
							{
							mode = AbstractMultiLegStrategy.Mode.UNWIND;
							}
						currentStrategy.setCurrentMode(mode);
						selectionPanel.selectMode(mode);
						}
					}
				}
			// Selection controls are disabled last, so broker and strategy cannot be changed on a
			// ticket built from orders.
			disableComponents();
			} 
		catch (Exception ex) 
			{
			String errMsg = "Sorry, an error has occurred.\r\n" +
					"The ticket can't be populated with the given order data.\r\n\r\n" +
					ex.toString();
			Log.err(this, errMsg, ex);
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	/**
	 * Shows the error to the user and writes it to the error log.
	 */
	private void handleSystemError(String errorText) 
		{
		JOptionPane.showMessageDialog(this, 
				"Sorry, a system error has occurred.\r\n" +
				"This is most likely due to build and or configuration problems.\r\n\r\n" +
				errorText, "System Error", JOptionPane.ERROR_MESSAGE);
		Log.err(this, errorText);
		}

	public void setOKEnabled(boolean isEnabled) 
		{
		if (commandPanel != null) 
			{
			commandPanel.setOKEnabled(isEnabled);
			}
		}

	/**
	 * Extra buttons get the ticket's font. They are ignored once cleanup has removed the command
	 * panel.
	 */
	@Override
	public void addButton(JButton btn) 
		{
		if (commandPanel != null) 
			{
			Log.ui(this, "button added: " + btn.getText());
			commandPanel.addButton(btn);
			changeFont(btn, getFont());
			}
		}

	@Override
	public void removeButton(JButton btn) 
		{
		if (commandPanel != null) 
			{
			Log.ui(this, "button removed: " + btn.getText());
			commandPanel.removeButton(btn);
			}
		}

	@Override
	public void setLabelText(String text) 
		{
		if (commandPanel != null) 
			{
			commandPanel.setLabelText(text);
			}
		}

	//	-------------------------------------------------------------------
	//	Bottom command panel class
	//	-------------------------------------------------------------------

	class CommandPanel extends JPanel implements ActionListener 
		{
		/**
		 * The checkbox decides whether sendOrders tries to create a monitored pair; the two labels
		 * show status and executable state.
		 */
		JCheckBox	cbxCreateMonitoredPair = new JCheckBox(AUTO_CREATE_CHECKBOX_TEXT);
		JButton		btnOK = new JButton(SEND_STRING);
		JButton		btnClear = new JButton("Clear");
		JLabel		lblStatus = new JLabel();
		JLabel		lblExecutableStatus = new JLabel();
		JPanel		btnPanel = new JPanel();

		public CommandPanel() 
			{
			btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			btnPanel.add(btnClear);
			btnPanel.add(btnOK);

			cbxCreateMonitoredPair.setName("checkbox.create.pair");
			btnClear.setName("button.clear");
			btnOK.setName("button.send");

			JPanel lowerPanel = new JPanel();
			lowerPanel.setLayout(new BorderLayout());
			lowerPanel.add(lblExecutableStatus, BorderLayout.WEST);
			lowerPanel.add(cbxCreateMonitoredPair, BorderLayout.EAST);

			setLayout(new BorderLayout());
			lblStatus.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			lblExecutableStatus.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			add(lblStatus, BorderLayout.CENTER);
			add(btnPanel, BorderLayout.EAST);
			add(lowerPanel, BorderLayout.SOUTH);

			btnOK.addActionListener(this);
			btnClear.addActionListener(this);
			}

		/**
		 * Index 0 puts added buttons left of Clear and Send.
		 */
		public void addButton(JButton btn) 
			{
			btnPanel.add(btn, 0);
			}

		public void removeButton(JButton btn) 
			{
			btnPanel.remove(btn);
			}

		/**
		 * Revalidates because a longer or shorter text can change the panel's layout.
		 */
		public void setLabelText(String text) 
			{
			lblStatus.setText(text);
			revalidate();
			}

		public String getLabelText() 
			{
			return lblStatus.getText();
			}

		public void setExecutableText(String text) 
			{
			lblExecutableStatus.setText(text);
			revalidate();
			}

		public String getExecutableText() 
			{
			return lblExecutableStatus.getText();
			}

		@Override
		public void actionPerformed(ActionEvent evt)
			{
			// Send is queued to run later on the event thread, after this handler and its focus
			// request have finished. Clear runs at once.
			Object src = evt.getSource();
			if (src == btnOK) 
				{
				SwingUtilities.invokeLater(new Runnable() 
					{
					public void run() 
						{
						PairsTicketView.this.sendOrders();
						}
					});
				PairsTicketView.this.requestInitialFocus();
				} 
			else if (src == btnClear) 
				{
				PairsTicketView.this.clear();
				}
			}

		/**
		 * Detaches both button listeners so later clicks no longer reach the ticket.
		 */
		public void cleanup() 
			{
			btnOK.removeActionListener(this);
			btnClear.removeActionListener(this);
			btnOK.setText(null);
			btnClear.setText(null);
			}

		public void setOKString(String text) 
			{
			btnOK.setText(text);
			}

		public String getOKString() 
			{
			return btnOK.getText();
			}

		public void setOKEnabled(boolean isEnabled) 
			{
			btnOK.setEnabled(isEnabled);
			}

		public boolean isAutoCreateMonitoredPair() 
			{
			return cbxCreateMonitoredPair.isSelected();
			}
		}

	/**
	 * Stops without sending when the strategy reports the ticket invalid.
	 */
	public void sendOrders() 
		{
		if (!getCurrentStrategy().isTicketValid())
			return;
		// Auto-creation runs only when the box is ticked and the strategy has no name yet.
		// Whatever its outcome, including errors or a No answer, the orders are still sent below.
		if (commandPanel.isAutoCreateMonitoredPair()) 
			{
			if (getCurrentStrategy() != null && getCurrentStrategy().getName() == null) 
				{
				MonitoredPair mPair = (MonitoredPair)getCurrentStrategy().createSyntheticSymbol();
				if (mPair == null)
					{
					JOptionPane.showMessageDialog(this, AUTO_CREATE_ERROR_TEXT, 
							AUTO_CREATE_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					}
				else 
					{
					String name = mPair.getName();
					// A blank or bare # name falls back to the manager's default. Other names are
					// trimmed and upper-cased, then given a leading # if absent; for example, " ab
					// " becomes "#AB".
					if ((name == null) || (name.trim().length() == 0) || (name.trim().equals("#"))) 
						{
						mPair.setName(null);
						name = MonitoredPairMgr.getDefaultName(mPair);
						} 
					else 
						{
						name = name.trim().toUpperCase();
						}
					if (!name.startsWith("#")) 
						{
						name = "#" + name;
						}
					mPair.setName(name);
					// An invalid or duplicate name only shows a dialog; no pair is created.
					if (!MonitoredPairMgr.isNameValid(mPair)) 
						{
						JOptionPane.showMessageDialog(this, AUTO_CREATE_INVALID_NAME_TEXT, 
								AUTO_CREATE_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
						}
					else 
						{
						// The same summary is built twice: as HTML for the confirm dialog and as
						// plain text for the console record of the prompt.
						StringBuilder sbuf = new StringBuilder("<html><body>");
						sbuf.append(AUTO_CREATE_TEXT + "<br>&nbsp<br>");
						sbuf.append("<table border=\"0\">");
						sbuf.append("<tr><td>Name:</td><td><b>" + mPair.getName() + "</b></td></tr>");
						sbuf.append("<tr><td>Broker:</td><td><b>" + mPair.getDest() + "</b></td></tr>");
						sbuf.append("<tr><td>Formula:</td><td><b>" + mPair.getExDest() + "</b></td></tr>");
						sbuf.append("<tr><td>Symbol1:</td><td><b>" + mPair.getSymbol1() + "</b></td></tr>");
						sbuf.append("<tr><td>Symbol2:</td><td><b>" + mPair.getSymbol2() + "</b></td></tr>");
						sbuf.append("</table>");
						sbuf.append("</body></html>");
						StringBuilder plainText = new StringBuilder();
						plainText.append(AUTO_CREATE_TEXT).append("\n");
						plainText.append("Name: " + mPair.getName() + "\n");
						plainText.append("Broker: " + mPair.getDest() + "\n");
						plainText.append("Formula: " + mPair.getExDest() + "\n");
						plainText.append("Symbol1: " + mPair.getSymbol1() + "\n");
						plainText.append("Symbol2: " + mPair.getSymbol2() + "\n");

						int answer = JOptionPane.showConfirmDialog(this, 
								sbuf.toString(), AUTO_CREATE_TITLE, JOptionPane.YES_NO_OPTION);
						
						// log the prompt and the user's response to the console
						String confirmSubStr = 
							USER_VERIFICATION_PROMPT + plainText.toString();
						StringOut.println(confirmSubStr);
						confirmSubStr = 
							USER_VERIFICATION_RESPONSE + (answer == JOptionPane.YES_OPTION ? YES_STR : NO_STR);
						StringOut.println(confirmSubStr);
						
						// On Yes, the pair is published with a CREATE event and its name is stored
						// on the strategy.
						if (answer == JOptionPane.YES_OPTION) 
							{
							MonitoredPairMgr.throwEvent(mPair, 0, SyntheticSymbolEvent.Type.CREATE);
							getCurrentStrategy().setAutoCreateMonitoredPairName(mPair.getName());
							}
						}
					}
				}
			}
		// A failed send turns off close-on-send so the ticket stays open. A successful send locks
		// the command panel in locked-panel mode 1 and unlocks it otherwise.
		boolean isSent = msgHandler.doOrder(getModel());
		if (!isSent) 
			{
			closeOnSend = false;
			}
			else
			{
			final boolean lock = OESettingsData.isLockedOrderPanel() 
					&& OESettingsData.getLockedOrderPanelMode() == 1;
			setLocked(lock);
			}
		if (closeOnSend) 
			{
			frame.dispose();
			}
		}

	/**
	 * Re-applies the current dest and ex dest with Send enabled. The selection panel's defaults
	 * are switched off only for the duration of the reset.
	 */
	public void clear() 
		{
		Log.ui(this, "clear");
		selectionPanel.setApplyDefaults(false);
		setSelection(getSelectedDest(), getSelectedExDest(), true, SEND_STRING);
		selectionPanel.setApplyDefaults(true);
		}

	/**
	 * Enables or disables the account, the selection panel and Send together. getBroker(dest) may
	 * return null for an unknown dest.
	 */
	public void setSelection(String dest, String exDest, boolean isEnabled, String OKString) 
		{
		getToolBar().setAccountEnabled(isEnabled);
		setCurrentStrategy(getBroker(dest), exDest, this);
		selectionPanel.setEnabled(isEnabled);
		commandPanel.setOKString(OKString);
		commandPanel.setOKEnabled(isEnabled);
		}

	public PairsModel getModel() 
		{
		return (currentStrategy == null ? null : currentStrategy.getModel());
		}

	/**
	 * Replaces any monitor reference held so far with a new one on the main frame.
	 */
	public void startProgressMonitor() 
		{
		progressMonitor = new ProgressMonitor(PairsFrame.getMainFrame(), "Canceling pairs orders...", 10);
		}

	public void stopProgressMonitor() 
		{
		// Safe to call repeatedly, because the field is nulled after closing.
		if ( progressMonitor != null ) 
			{
			progressMonitor.close();
			}

		progressMonitor = null;
		}

	//	-------------------------------------------------------------------
	//	Cycle listener
	//	-------------------------------------------------------------------

	private class CycleWindowListener extends EREventListener 
		{
		public CycleWindowListener(Object target) 
			{
			super(target);
			}

		@Override
		public void doEvent(EventObject event) 
			{
			// Skips cycle events this ticket raised itself, since stateChanged passes this view as
			// their source. Other events go to changeSymbol through InvokeLater, carrying the
			// event as payload.
			if ((event instanceof CycleEventManager.CycleWindowEvent) && (event.getSource() != PairsTicketView.this)) 
				{
				new InvokeLater(event) 
					{
					@Override
					public void run() 
						{
						CycleEventManager.CycleWindowEvent event = (CycleEventManager.CycleWindowEvent)getObject();
						PairsTicketView.this.changeSymbol(event.symbol(), event);
						}
					}.invoke();
				}
			}
		}

	//	-------------------------------------------------------------------
	//	Symbol cycling
	//	-------------------------------------------------------------------

	@Override
	public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) 
		{
		// Only basic cycle types are handled. Link value 0 ignores every cycle, 1 accepts any
		// window, and any other value accepts only the event whose window number equals it; for
		// example, linked 3 follows window 3 only.
		if (event.isBasicCycleType() == false) 
			{
			return;
			}
		Log.ui(this, "symbol cycle received, symbol: " + inSymbol);
		if (getLinked() != 0) 
			{
			if (getLinked() == 1 || getLinked() == event.windowNum().intValue()) 
				{
				modelPanel.symbolCycled(inSymbol);
				}
			}
		}

	//	-------------------------------------------------------------------
	//	The "linked" component interface
	//	-------------------------------------------------------------------

	@Override
	public int getLinked() 
		{
		// Returns 0, unlinked, when there is no toolbar or no link button.
		int linked = 0;
		OEToolBar toolbar = getToolBar();
		if (toolbar == null) 
			{
			return linked;
			}
		LinkButton linkButton = toolbar.getLinkButton();
		if (linkButton != null) 
			{
			linked = linkButton.getLinkedValue();
			}
		return linked;
		}

	@Override
	public void setLinked(int linked) 
		{
		// Does nothing when the toolbar has no link button.
		if (getToolBar().getLinkButton() != null) 
			{
			getToolBar().getLinkButton().setLinked(linked);
			}
		}

	//	-------------------------------------------------------------------
	//	Interface ChangeListener for the SymbolLegAttribute
	//	-------------------------------------------------------------------

	@Override
	public void stateChanged(ChangeEvent evt) 
		{
		// Only symbol-leg attributes whose symbol data has error code 0 broadcast a cycle, using
		// the subscribed symbol string.
		PairsAttribute attribute = (PairsAttribute)evt.getSource();
		if (attribute instanceof SymbolLegAttribute) 
			{
			SymbolLegAttribute symbolAttr = (SymbolLegAttribute)attribute;
			if (symbolAttr.getSymbolData() != null) 
				{
				SymbolData symbolData = symbolAttr.getSymbolData();
				if (symbolData.getErrorCode() == 0) 
					{
					CycleEventManager.cycle(this, symbolData.getSubscribedSymbolString());
					}
				}
			}
		}

	@Override
	public int getId() 
		{
		// The identity hash is also the key used for attribute change registration.
		return hashCode();
		}

	//	-------------------------------------------------------------------
	//	Accessors
	//	-------------------------------------------------------------------

	public AbstractMultiLegStrategy getCurrentStrategy() 
		{
		return currentStrategy;
		}

	//	-------------------------------------------------------------------
	//	Listener to act on dest changes
	//	-------------------------------------------------------------------

	class DestinationUpDownListener extends EREventListener 
		{
		/**
		 * Reacts to destination status messages for the currently selected dest.
		 */
		public DestinationUpDownListener(Object target) 
			{
			super(target);
			}

		@Override
		public void doEvent(EventObject event) 
			{
			if (event instanceof ServerMessageEvent) 
				{
				doEvent((ServerMessageEvent)event);
				}
			}

		public void doEvent(ServerMessageEvent event) 
			{
			// Acts only on server message 8 about a destination whose display string equals the
			// selected dest. Modifier 1 re-enables Send, subject to setExecutable's activity
			// check. Modifier 3 disables Send and shows the not-up text. Other modifiers change
			// nothing.
			if (event.getMessageID() == 8) 
				{
				if (event.getAffectedResource() instanceof OEFieldDestination) 
					{
					OEFieldDestination dest = (OEFieldDestination)event.getAffectedResource();
					if (dest.getDisplayString().equals(PairsTicketView.this.getSelectedDest())) 
						{
						if (event.getMessageModifier() == 1) 
							{
							PairsTicketView.this.setExecutable(true);
							if (commandPanel != null && commandPanel.getExecutableText().equals(DESTINATION_IS_NOT_UP)) 
								{
								commandPanel.setExecutableText("");
								}
							}
						else 
							if (event.getMessageModifier() == 3) 
								{
								PairsTicketView.this.setExecutable(false);
								commandPanel.setExecutableText(DESTINATION_IS_NOT_UP);
								}
						}
					}
				}
			}
		}

	// Called when a monitored pair was opened as a ticket.
	public void openTicketEvent(SyntheticSymbolEvent mpe) 
		{
		// A ticket opened from a monitored pair closes after a successful send and is unlinked
		// from symbol cycling.
		closeOnSend = true;

		// set the ticket to unlinked
		setLinked(0); 

		MonitoredPair mPair = (MonitoredPair)mpe.getSyntheticSymbol();
		Log.ui(this, "Opening ticket for " + mPair.getName() + " " + mPair.getSymbol1() + " v " + mPair.getSymbol2() + ", mode: " + mpe.getActionCommand());

		setSelection(mPair.getDest(), mPair.getExDest(), true, SEND_STRING);

		// The strategy's mode is captured before the event is applied. UNWIND events map to UNWIND
		// and all others to SETUP. If the captured mode was set and differs, the panel and
		// strategy are switched afterwards, even when the strategy's own event handling threw and
		// was logged.
		AbstractMultiLegStrategy.Mode strategyMode = getCurrentStrategy().getCurrentMode();
		AbstractMultiLegStrategy.Mode eventMode =
				mpe.typeEquals(SyntheticSymbolEvent.Type.UNWIND) 
					? AbstractMultiLegStrategy.Mode.UNWIND 
					: AbstractMultiLegStrategy.Mode.SETUP;

		try 
			{
			getCurrentStrategy().openTicketEvent(mpe);
			}
		catch (Exception e) 
			{
			Log.err(this, "Exception opening pairs ticket", e);
			}

		if (strategyMode != AbstractMultiLegStrategy.Mode.NONE 
				&& strategyMode != eventMode) 
			{
			selectionPanel.selectMode(eventMode);
			getCurrentStrategy().switchMode(eventMode);
			}
		// Runs last and is still subject to the destination activity check.
		setExecutable(true);
		}

	// called by the method in the launch ticket action to set the attributes
	public void setParametersFromPairsAction(PairsAction action) 
		{    	
		if (action == null) 
			{
			return;
			}

		// The account is looked up by the name in attribute 24. A failure resolving it is reported
		// in a dialog, but the model attributes are still applied in the second step.
		OrderAttributes attributes = (OrderAttributes)action.getAttributes();
		if (attributes == null) 
			{
			return;
			}

		StringAttribute accountAttribute = (StringAttribute)attributes.get(24);
		String accountName = accountAttribute.getString();
		OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(accountName);

		try 
			{
			int acctNum = account.getAccountNumber();
			getToolBar().setAccountNumber(acctNum);
			}
		catch (Exception e) 
			{
			Log.err(this, "Unable to set parameters from Pairs Action", e);
			JOptionPane.showMessageDialog(this, "Unable to set parameters from Pairs Action" + "\r\n" + e.getMessage());
			}

		try 
			{
			modelPanel.setAttributesFromAction(attributes);
			}
		catch (Exception e) 
			{
			Log.err(this, "Unable to set parameters from Pairs Action", e);
			JOptionPane.showMessageDialog(this, "Unable to set parameters from Pairs Action" + "\r\n" + e.getMessage());
			}
		}

	// returns the account from the layout definition
	public int getDefaultAccountNumber() 
		{
		return defaultAccountNumber;
		}

	/**
	 * @param font the font to set
	 */
	public void setCurrentFont(Font font) 
		{
		// Null fonts, and fonts equal to the current one, are ignored, so View.changeFont runs
		// only when the font changes.
		if (!Util.equals(currentFont, font) && (font != null)) 
			{
			currentFont = font;
			changeFont(font);    // from View
			}
		}

	/**
	 * @return the font
	 */
	public Font getCurrentFont() 
		{
		return currentFont;
		}

	/**
	 * Delegates to the frame, which decides whether replacing orders needs a cancel first.
	 */
	public PairsFrame.CxlReplMode getCxlReplMode() 
		{
		return frame.getCxlReplMode();
		}

	public void requestInitialFocus() 
		{
		// Focus goes to the strategy only once one is recorded.
		if (getCurrentStrategy() != null) 
			{
			getCurrentStrategy().transferFocus();
			}
		}

	public boolean isCloseOnSend() 
		{
		return closeOnSend;
		}

	public void setCloseOnSend(boolean closeOnSend) 
		{
		this.closeOnSend = closeOnSend;
		}

	public PairsFrame getFrame() 
		{
		return frame;
		}

	// the order entry id of the field carrying the strategy mode
	@Override
	public void setModeOeId(int modeOeId) 
		{
		this.modeOeId = modeOeId; 
		}
	
	/**
	 * Interface callbacks that have no effect in this ticket.
	 */
	@Override
	public void switchMode(AbstractMultiLegStrategy.Mode newMode)
		{}

	@Override
	public void switchMode(AbstractMultiLegTicket.Mode newMode)
		{}

	@Override
	public void setCurrentStrategy(AbstractMultiLegTicket ticket) 
		{}
	
	public void selectFirstStrategy()
		{
		// Used by loadLayout when the stored broker or model cannot be restored.
		selectionPanel.selectFirstStrategy();
		}

	@Override
	public int getMode()
		{
		// Mode 1 selects replace behaviour in setOrders.
		return frame.getMode();
		}
	
	@Override
	public boolean isReplaceMode() 
		{
		return frame.isReplaceMode();
		}
	
	/**
	 * Called at the end of setOrders to freeze strategy selection.
	 */
	public void disableComponents()
		{
		selectionPanel.disableComponents();
		}
	}
