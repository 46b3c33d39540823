/*
 * A Swing panel that works as the multi-leg spread (MLS) order ticket inside an MLSFrame. It
 * builds a toolbar, a strategy selection panel and a scrollable strategy panel under a lockable
 * JLayer, and it registers with the strategy cache, the attribute change manager and the server
 * message registry. The user picks a route and a model name, which setSelection turns into a
 * broker and a model through the three-argument setCurrentStrategy. The active strategy is held
 * through the one-argument overload. Tickets are filled from existing orders (setOrders) or from
 * spread events (openTicketEvent), and they are sent through MLSMessageHandler. Once cleanup has
 * run, the listeners are removed and the references are cleared, so no other method should be
 * called after it.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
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
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCacheListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSOptionsType;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.MultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
 * The ticket handles symbol linking through LinkedComponent, leg attribute changes through
 * ChangeListener and strategy cache reloads through MLSStrategyCacheListener.
 */
public class MLSTicketView extends View
	implements MultiLegTicket, LinkedComponent, ChangeListener, MLSStrategyCacheListener
{
	private static final ResourceHandler resources= Resource.getResource(IdeaLinkBundle.class);
	
	private static final String USER_VERIFICATION_PROMPT=	resources.getResourceString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE=	resources.getResourceString("USER_VERIFICATION_Response");
	private static final String YES_STR=					resources.getResourceString("Yes_Str");
	private static final String NO_STR=						resources.getResourceString("No_Str");

	public static final String SEND_STRING=		"Send";
	public static final String FAUX_CXLREPL_STRING="Submit Balance";
	public static final String TRUE_CXLREPL_STRING="Replace";
	
	private static final String DESTINATION_IS_NOT_UP="Destination is not up.";
	
	private static final String AUTO_CREATE_CHECKBOX_TEXT=
		"Create Multi-Leg Spread to Monitor";
	private static final String AUTO_CREATE_TITLE=
		"Confirm Entry";
	private static final String AUTO_CREATE_TEXT=
		"Create the following Multi-Leg Spread?";
	private static final String AUTO_CREATE_ERROR_TITLE=
		"Multi-Leg Spread Not Created";
	private static final String AUTO_CREATE_ERROR_TEXT=
		"A Multi-Leg Spread was not created.\r\n" +
		"Either this strategy does not support auto-creation or\r\n" +
		"there were errors while trying to create it.";
	
	private static final String AUTO_CREATE_INVALID_NAME_TEXT =
		"An entry for Multi-Leg Spreads was not created.\r\n" +
		"Either the name is a duplicate or it contains invalid characters.";
	
	/**
	 * The dialog title and message used when no MLS route can be used; setSelection reuses the
	 * title for its own route errors.
	 */
	private static String REQUIRED_DEST_NOT_FOUND_TITLE = "User Profile Configuration Error";
	private static String REQUIRED_MLS_DEST_NOT_FOUND = "You do not have access to any MLS route destinations required for sending MLS orders.\r\n" + "Please contact customer support";

	/**
	 * Owns the toolbar that getToolBar returns; it is cleared at the end of cleanup, after which
	 * getToolBar returns null.
	 */
	private MLSFrame frame;

	private MLSStrategySelectionPanel selectionPanel;
	private MLSStrategyContainerPanel modelPanel;
	private MLSMessageHandler msgHandler;

	private CycleWindowListener cycleWindowListener= new CycleWindowListener(this);
	private ProgressMonitor progressMonitor;
	/**
	 * Set only through the one-argument setCurrentStrategy; most getters treat null as "no
	 * strategy yet".
	 */
	private AbstractMultiLegTicket currentStrategy;

	private boolean useToolbar;

	private DestinationUpDownListener destListener;

	/**
	 * Holds a positive account number taken from a loaded layout, or stays 0 when none was
	 * applied.
	 */
	private int defaultAccountNumber= 0;

	/**
	 * When true, sendOrders disposes the frame after a send that doOrder reports as successful;
	 * openTicketEvent turns it on.
	 */
	private boolean closeOnSend= false;
	private Font defaultFont= new JLabel().getFont();
	private Font currentFont= null;
	
	private int modeOeId= 0;

	/**
	 * Target mode state is set by openTicketEvent for the TARGET_BUY and TARGET_SELL events, or by
	 * checkUpdateTargetMode from order messages; targetCount is the number of target legs or
	 * messages.
	 */
	private boolean isTargetMode= false;
	private int targetCount= 0;
	
	/**
	 * Wraps the main panel so that LockedLayerUI can draw over it and block it when the ticket is
	 * locked.
	 */
	private JLayer jlayer;
	
	public static final String TOOLBAR_VISIBLE_LID= ".toolbarVisible";
	public static final String ACCOUNT_LID= ".account";
	public static final String REF_ID_LID= ".refID";
	public static final String LAST_DEST_LID= ".lastDest";
	public static final String LAST_EXDEST_LID= ".lastExtDest";

    /**
     * Builds the ticket with a toolbar.
     */
    public MLSTicketView(MLSFrame frame)
    {
    	this(frame, true);
    }
    
    /**
     * init may dispose the frame and throw a RuntimeException before focus is requested, so a
     * caller can receive an exception while the frame is already gone.
     */
    public MLSTicketView(MLSFrame frame, boolean useToolbar){
    	this.frame=frame;
    	this.useToolbar=useToolbar;
		init();
    	requestInitialFocus();
	}
    
	/**
	 * True only when the active strategy also implements MLSOptionsType; a null strategy gives
	 * false.
	 */
	public boolean isOptionsTicket(){
		return currentStrategy instanceof MLSOptionsType;
	}
    
    public static void showNoMLSDestinationsFoundError(Component parentComponent)
	{
		JOptionPane.showMessageDialog(parentComponent, REQUIRED_MLS_DEST_NOT_FOUND, REQUIRED_DEST_NOT_FOUND_TITLE, JOptionPane.ERROR_MESSAGE);
	}

    /**
     * Checks the route providers first, so no listener or component exists when the ticket is
     * refused. addComponents must run before addListeners, because addListeners reaches the
     * toolbar through the frame.
     */
    public void init()
	{
		List<MLSDestProvider> destProviders= MLSDestProviders.getMLSDestProviders(true);
		if (destProviders.isEmpty())
		{
			showNoMLSDestinationsFoundError(frame.getContentPane());
			frame.dispose();
			throw new RuntimeException(REQUIRED_MLS_DEST_NOT_FOUND);
		}
    	// Registered before the panels exist; this is harmless because cacheUpdated defers its
    	// work to the event thread and checks selectionPanel for null.
    	MLSStrategyCache.addListener(this);
		addComponents();
		addListeners();
		msgHandler = new MLSMessageHandler(this);
		destListener= new DestinationUpDownListener(this);
		EventRegistry.addListener("ServerMessage",
				                  destListener);
	}
	
	/**
	 * Toolbar listeners are removed while frame is still set, because getToolBar goes through
	 * frame; frame is cleared last. Any exception is printed and swallowed, so the steps after it
	 * are skipped.
	 */
	@Override
	public void cleanup()
	{
		try{
			removeListeners();

			if ( null != selectionPanel) {
				selectionPanel.cleanup();
				selectionPanel= null;
			}
		   if ( null != modelPanel) {
			   modelPanel.cleanup();
			   modelPanel=null;
		   }

		   if ( null != msgHandler) {
			   msgHandler.cleanup();
			   msgHandler=null;
		   }

		   if ( null != progressMonitor) {
			   stopProgressMonitor();
			   progressMonitor=null;
		   }

		   if ( null != cycleWindowListener) {
			   cycleWindowListener.setTarget(null);
			   cycleWindowListener=null;
		   }

		   if ( null != destListener) {
			   EventRegistry.removeListener("ServerMessage",destListener.getTarget());
			   destListener=null;
		   }

		   MLSStrategyCache.removeListener(this);
		   currentStrategy= null;
           frame=null;
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Layout: the toolbar goes north (when used) and the JLayer goes in the center. The JLayer
	 * wraps a panel with the selection panel at its top and the scrolling strategy panel filling
	 * the rest.
	 */
	private void addComponents()
	{
		setLayout(new BorderLayout());
		if(useToolbar){
			OEToolBar tb=frame.getNewToolBar(this);
			setToolBar(tb);
			frame.setToolBar(tb);
	    	add(getToolBar(), BorderLayout.NORTH);
		}
		   modelPanel= new MLSStrategyContainerPanel(this);
		   selectionPanel= new MLSStrategySelectionPanel(this);

		  JPanel mainPanel = new JPanel();

		  LayerUI<JComponent> layerUI = new LockedLayerUI();
		  jlayer = new JLayer<>(mainPanel, layerUI);

		 mainPanel.setLayout(new BorderLayout());
		mainPanel.add(selectionPanel, BorderLayout.NORTH);
		JScrollPane modelScrollPane= new JScrollPane(modelPanel);
		modelScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		mainPanel.add(modelScrollPane, BorderLayout.CENTER);
		add(jlayer, BorderLayout.CENTER);
		
		if(useToolbar) setCurrentFont(defaultFont);
		
		// Shows the lock button only when order panel locking is on with lock mode 3. The button
		// can only lock the ticket; unlocking goes through setLocked(false).
		if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3){
			ToolBar tb=frame.getToolBar();
			if (tb != null){
				tb.setLockTicketButtonVisible(true);
				tb.setLockMethod(component -> setLocked(true));
			}
		}
	}

	/**
	 * Does nothing if the layer's UI is not a LockedLayerUI; otherwise it repaints so the lock
	 * overlay appears or disappears at once.
	 */
	public void setLocked(boolean locked){
		LayerUI ui = jlayer.getUI();
		if (ui instanceof LockedLayerUI){
			((LockedLayerUI)ui).setLocked(locked);
			jlayer.repaint();
		}
	}

	/**
	 * Reports false when the layer has no LockedLayerUI; it also repaints the layer as a side
	 * effect.
	 */
	public boolean isLocked(){
		LayerUI ui = jlayer.getUI();
		if (ui instanceof LockedLayerUI){
			boolean locked=((LockedLayerUI)ui).isLocked();
			jlayer.repaint();
			return locked;
		}
		return false;
	}

    /**
     * The change listener is keyed by getId, which removeListeners must reproduce to unregister.
     */
    private void addListeners()
    {
		getToolBar().updateAccounts();

		PairsAttributeChangeEventManager.addChangeListener(getId(), this);
    }
    
    private void removeListeners()
    {
      if (null != getToolBar()) {
		  getToolBar().removeListeners();
		  getToolBar().removeUpdateListener();
		  getToolBar().dispose();
	  }

      PairsAttributeChangeEventManager.removeChangeListener(getId(), this);
      EventRegistry.removeListener("CycleWindow", this);
    }
    
	/**
	 * broker must be an OEField or the cast fails, and source must not be null because its class
	 * is logged. The selection panel is told of the new strategy only when the change did not come
	 * from it, so its own selection is not echoed back.
	 */
	public void setCurrentStrategy(Object broker, String modelName, Object source)
	{
		Log.put(this, 4L,"Setting strategy to: "+broker+","+modelName+", source= "+source.getClass().getSimpleName());
		setLabelText("");
		modelPanel.setCurrentStrategy((OEField) broker, modelName);
       if (null != currentStrategy) {
		   if (null != selectionPanel && !source.equals(selectionPanel)) {
			   selectionPanel.setCurrentStrategy(currentStrategy);
		   }
		// Fonts are applied only after a strategy exists, so that the model panel's new components
		// get the current font.
		changeFont(modelPanel, getFont());
	   }
	}

	@Override
	public void setCurrentStrategy(AbstractMultiLegTicket strategy){
		currentStrategy= strategy;
	}

	/**
	 * Runs on the event thread. After the brokers reload, it re-selects the current strategy's
	 * route and model with this view as the source, so the selection panel is also updated.
	 */
	public void cacheUpdated()
	{
     SwingUtilities.invokeLater(() -> {
    	if (null != selectionPanel)
		{
			selectionPanel.resetBrokers();
			// keep the current route and model after the brokers are reloaded
			if (null != currentStrategy)
				setCurrentStrategy(getBroker(currentStrategy.getDest()),
						currentStrategy.getExDest(), MLSTicketView.this);

		}
	}

  );
	}

	
	/**
	 * Returns a new Vector on each call, so callers may change it without affecting the cache.
	 */
	public Vector<OEField> getBrokers()
		{	return new Vector<>(MLSStrategyCache.getBrokers());}
	
	public OEField getBroker(String displayName)
		{	return MLSStrategyCache.getBroker(displayName);}
	
	/**
	 * The array is sized from the collection and filled by toArray; an unknown broker yields
	 * whatever collection the cache returns for it.
	 */
	public String[] getModelNames(OEField broker)
	{
		Collection<String> models= MLSStrategyCache.getModelNames(broker);
		String[] array= new String[models.size()];
		return models.toArray(array);
	}

	public void setExecutable(boolean executable){
	}

	/**
	 * Deferred to the event thread; it needs a non-null current strategy when it runs, then
	 * disables it and shows the reason.
	 */
	public void setNonReplaceable(String reason)
	{
		SwingUtilities.invokeLater(() -> {
			getCurrentStrategy().setExecutable(false);
			getCurrentStrategy().showWarning("Order cannot be changed, "+reason);
		}
		  );
	}
	
	/**
	 * Null when the frame is null, for example after cleanup.
	 */
	@Override
	public OEToolBar getToolBar(){
		OEToolBar toolBar = null;
		if (frame != null){
			toolBar = frame.getToolBar();
		}
		return toolBar;
	}

	/**
	 * A NullPointerException anywhere in the chain (no strategy, no model, or inside getDest) is
	 * logged and turned into null.
	 */
	public String getSelectedDest()
	{
		try
			{	return currentStrategy.getModel(false).getDest();}
		catch (NullPointerException npe)
		{
			Log.put(this, 4L, "No dest set yet");
			return null;
		}
		}

		/**
		 * Same null handling as getSelectedDest, but reads the model through the no-argument
		 * getModel.
		 */
		public String getSelectedExDest()
		{
			try
		{	return currentStrategy.getModel().getExDest();}
		catch (NullPointerException npe)
			{
				Log.put(this, 4L, "No ex dest set yet");
				return null;
			}
		}
		
	public void pack()
		{	if (null != frame) {
			frame.pack();
		}
	}

	/**
	 * Keys are the layout name plus a suffix; for example, layout "T1" reads "T1.toolbarVisible",
	 * and only the exact text "false" hides the toolbar.
	 */
	public void loadLayout(String layoutName, SettingsData layout) {
		super.loadLayout(layoutName,layout);
		String name = layoutName;
		String value= layout.get(name + TOOLBAR_VISIBLE_LID);
		Log.put(this, 3L, "Toolbar visible= "+value);
		if (value != null && value.equals("false")){
			getToolBar().setVisible(false);
		}
		String ref = layout.get(name + REF_ID_LID);
		// A blank or missing stored reference ID falls back to the "oe.key.refrence.id" default
		// property, if that property is set.
		if (ref != null && ref.trim().length() != 0){
			getToolBar().setRefID(ref);
		}else{
			ref = (OESettingsData.getDefaults()).getProperty(null, "oe.key.refrence.id");
			if (ref != null) getToolBar().setRefID(ref);
		}
		// The stored account is skipped in replace, target and resend mode. Otherwise only a
		// positive number is applied, so the -1 default, 0 and negatives leave the account
		// unchanged.
		if (!(isReplaceMode() || isTargetMode || isResend())){
			int accountNumber= layout.getInt(name + ACCOUNT_LID,
											   -1);
			if (accountNumber > 0) {
				defaultAccountNumber= accountNumber;
				getToolBar().setAccountNumber(accountNumber);
			}
		}
		modelPanel.loadLayout(name, layout);
		if(useToolbar) setCurrentFont(layout.getFont(layoutName, defaultFont));
	}

	/**
	 * Mirrors loadLayout: the reference ID is written only when non-null, the account only when
	 * positive, and the font under the bare layout name, falling back to defaultFont.
	 */
	public void saveLayout(String layoutName, SettingsData layout) {
		super.saveLayout(layoutName,layout);
		Log.put(this, 3L, "Saving layout= "+layoutName);
		String name = layoutName;
		String value= String.valueOf(getToolBar().isVisible());
		Log.put(this, 3L, name + ", toolbar visible= "+value);
		layout.put(name + TOOLBAR_VISIBLE_LID,
		           value);
		String ref = getToolBar().getRefID();
		if (ref != null)
			layout.put(name + REF_ID_LID,
			           ref);
		int accountNumber = getToolBar().getSelectedAccountNumber();
		if (accountNumber > 0)
			layout.putInt(name + ACCOUNT_LID,
			              accountNumber);
		modelPanel.saveLayout(name, layout);
		if(useToolbar){
			if (currentFont != null)
				layout.putFont(layoutName, currentFont);
			else
				layout.putFont(layoutName, defaultFont);
		}
	}

	/**
	 * Fills the ticket from existing orders. It unlinks symbol cycling, reads route and account
	 * from the messages, selects the route and model, then hands the orders to the strategy and
	 * lets the handler fill legs from the model. An empty collection fails, at the latest, when
	 * the first message is read, and ends in the error dialog.
	 */
	public void setOrders(Collection<OEMessage> msgs)
	{
		for (OEMessage msg : msgs) {
			Log.put(this, 4L,"ticket created with order: " +  msg.getString(17));
		}

		setLinked(0);
		try{
			msgHandler.getModelParamsFromOrders(msgs);
			// A route the user cannot access closes the ticket instead of showing a partial one.
			OEField broker = getBroker(msgHandler.getDest());

			if (broker == null){
				JOptionPane.showMessageDialog(this, "You cannot change this order because you do do not have access to route: "+
						msgHandler.getDest());
				frame.dispose();
				return;
			}
			getToolBar().setAccountNumber(msgHandler.getAccountNumber(), false);
			boolean isCxlReplEnabled;
			String cxlReplString = SEND_STRING;
			isCxlReplEnabled = true;
			// Frame mode 1 labels the action "Replace"; any other mode keeps "Send".
			if (getMode() == 1)
			{
				cxlReplString = TRUE_CXLREPL_STRING;
			}
			// setSelection throws after its own dialog and disposal if the route is unusable; the
			// catch below then shows a second, generic error.
			setSelection(msgHandler.getDest(), msgHandler.getExDest(), isCxlReplEnabled, cxlReplString);
			getToolBar().setRefID(msgHandler.getRefID());
			setExecutable(isCxlReplEnabled);
			setLabelText("");
			OEMessage firstMsg = msgs.iterator().next();
			// Field 462 must be present in the first message, otherwise the ticket is closed.
			OEField f = firstMsg.findField(462);
			if (null == f){
				JOptionPane.showMessageDialog(this, "No data for spread found in message.");
				frame.dispose();
				return;
			}
			// The strategy receives the orders before the handler reads legs from the model, so
			// the model exists when the legs are filled.
			getCurrentStrategy().setOrders(msgs);
			msgHandler.getLegsFromOrders(getModel());
		} catch ( Exception ex) {
			String errMsg=
				"Sorry, an error has occurred.\r\n" +
						"The ticket can't be populated with the given order data.\r\n\r\n" + ex.toString();
			Log.err(this, errMsg, ex);
			JOptionPane.showMessageDialog(this,errMsg,"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void handleSystemError(String errorText)
	{
		JOptionPane.showMessageDialog(this,
			"Sorry, a system error has occurred.\r\n" +
			"This is most likely due to build and or configuration problems.\r\n\r\n" +
			errorText, "System Error", JOptionPane.ERROR_MESSAGE);
		StringOut.println(errorText);
	}

	public void setOKEnabled(boolean isEnabled){
	}

	public void addButton(JButton btn)
	{
	}
	
	public void removeButton(JButton btn)
	{
	}
	
	public void setLabelText(String text)
	{
	}
	
	/**
	 * An invalid ticket sends nothing; closeOnSend disposes the frame only when doOrder reports
	 * success.
	 */
	public void sendOrders()
	{
		if (! getCurrentStrategy().isTicketValid()){
			return;
		}
		boolean isSent = msgHandler.doOrder(getModel());
		if(isSent && closeOnSend){
			frame.dispose();
		}
	}

	/**
	 * Defaults are turned off while the current route and model are re-selected, then turned back
	 * on. Both values may be null if no strategy is set, which setSelection then reports as a
	 * missing route.
	 */
	public void clear()
	{
		Log.put(this,4L, "clear");
		selectionPanel.setApplyDefaults(false);
		setSelection(getSelectedDest(), getSelectedExDest(),
		             true, SEND_STRING);
		selectionPanel.setApplyDefaults(true);
	}

	/**
	 * The route is usable only when a provider exists and it has a destination field. If the
	 * provider exists without one, its name replaces dest in the message. Either error shows a
	 * dialog, disposes the frame and throws a RuntimeException to the caller.
	 */
	public void setSelection(String dest, String exDest, boolean isEnabled, String OKString)
	{
		boolean error= false;
		getToolBar().setAccountEnabled(isEnabled);
		MLSDestProvider provider= MLSDestProviders.getMLSDestProvider(dest);
		if (null != provider)
		{
			if (null == provider.getDestField())
			{
				dest= provider.getDestName();
				error= true;
			}
		} else
		{
			error= true;
		}

		if (error)
		{
			String errorMsg;
			if (null == provider)
			{
				errorMsg= "Unable to find the "+dest+" route configured for sending MLS orders.\r\n" + "Please contact customer support";
			} else{
				errorMsg= "You do not have access to the "+dest+" route for sending MLS orders.\r\n" + "Please contact customer support";
			}

			JOptionPane.showMessageDialog(frame.getContentPane(),errorMsg, REQUIRED_DEST_NOT_FOUND_TITLE, JOptionPane.ERROR_MESSAGE);
			frame.dispose();
			throw new RuntimeException(errorMsg);
		}
		
		// The route display name selects the cached broker; exDest is passed as the model name.
		setCurrentStrategy(getBroker(dest), exDest, this);
		selectionPanel.setEnabled(isEnabled);
	}
	
	
	/**
	 * Null when no strategy is active.
	 */
	public PairsModel getModel()
	{	return currentStrategy == null ? null : currentStrategy.getModel();}
	
	/**
	 * Replaces the reference without closing an earlier monitor; stopProgressMonitor closes only
	 * the current one.
	 */
	public void startProgressMonitor()
	{	progressMonitor= new ProgressMonitor(MLSFrame.getMainFrame(),
			    "Canceling pairs orders...", 10);}
	
	public void stopProgressMonitor()
	{
		if (null != progressMonitor) {
			progressMonitor.close();
		}
		progressMonitor=null;

	}
	
	/**
	 * Only basic cycle events count. Linked value 0 ignores every event and 1 follows every
	 * window; any other value must match the event's window number, so a ticket linked to 3 reacts
	 * only to window 3.
	 */
	public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) 
	{
		if (!event.isBasicCycleType()) return;
		Log.put(this,4L, "symbol cycle received, symbol: " + inSymbol);
		if (getLinked() != 0  &&
            (getLinked() == 1 ||
		   getLinked() == event.windowNum().intValue()))
		{
			modelPanel.symbolCycled(inSymbol);
		}
	}
	
    /**
     * Reads 0 when the toolbar has no link button; it needs a non-null toolbar.
     */
    public int getLinked() 
	{
		if (getToolBar().getLinkButton() != null){
			return getToolBar().getLinkButton().getLinkedValue();
		}else{
			return 0;
		}
	}
	 
	public void setLinked(int linked) 
	{
		if (getToolBar().getLinkButton() != null){
			getToolBar().getLinkButton().setLinked(linked);
		}
	}
	 
	/**
	 * The event source must be a PairsAttribute or the cast fails. A symbol leg whose symbol
	 * resolved with error code 0 broadcasts that symbol to linked windows.
	 */
	public void stateChanged(ChangeEvent evt)
	{
		PairsAttribute attribute= (PairsAttribute) evt.getSource();
		if (attribute instanceof SymbolLegAttribute) {
			SymbolLegAttribute symbolAttr= (SymbolLegAttribute) attribute;
			if (null != symbolAttr.getSymbolData()) {
				SymbolData symbolData= symbolAttr.getSymbolData();
				if (0 == symbolData.getErrorCode()) {
					CycleEventManager.cycle(this, symbolData.getSubscribedSymbolString());
				}
			}
		}
	}
	
	/**
	 * Its doEvent ignores every event; cleanup only clears its target.
	 */
	private class CycleWindowListener extends EREventListener
	{
		public CycleWindowListener(Object target)
		{	super(target);}
		
		public void doEvent(EventObject evt)
		{
		}
	}
	
	/**
	 * Used as the key for attribute change listeners, so it must return the same value at
	 * registration and at removal.
	 */
	public int getId()
	{	return hashCode();}
	
	public AbstractMultiLegTicket getCurrentStrategy()
	{	return currentStrategy; }
	
	/**
	 * Reacts to server message 8 about a destination. Modifier 1 marks the ticket executable and 3
	 * marks it not executable, but only for the currently selected route; other modifiers are
	 * ignored.
	 */
	class DestinationUpDownListener extends EREventListener
	{
		public DestinationUpDownListener(Object ticketObj)
		{
			super(ticketObj);
		}
		
		@Override
        public void doEvent(EventObject evt)
		{
			if (evt instanceof ServerMessageEvent) {
				doEvent((ServerMessageEvent) evt);
			}
		}
		
		public void doEvent(ServerMessageEvent evt)
		{
			if ((8 == evt.getMessageID())
				&& (evt.getAffectedResource()instanceof OEFieldDestination)) {
				OEFieldDestination dest= (OEFieldDestination) evt.getAffectedResource();
				// When no route is selected, getSelectedDest returns null and equals gives false,
				// so the event is ignored.
				if ((dest.getDisplayString()).equals(getSelectedDest())) {
					if (evt.getMessageModifier() == 1) {
						setExecutable(true);
					} else if (evt.getMessageModifier() == 3) {
						setExecutable(false);
					}
				}
			}
		}
	}

	public boolean isResend() {
		return getFrame().isResend();
	}
	
	public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent sse)
	{	openTicketEvent(data, sse, null); }

	/**
	 * Opens the ticket from a spread event. The symbol must be a MultiLegSpread, and targetLegs
	 * must not be null for the target types; for example, TARGET_SELL with 3 legs gives a
	 * targetCount of 3. Any other event type keeps Mode.NONE.
	 */
	public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent sse, List<MLSTargetLegData> targetLegs)
	{
		closeOnSend= true;
		isTargetMode= false;
		targetCount= 0;
		MultiLegSpread spread= (MultiLegSpread)sse.getSyntheticSymbol();
		AbstractMultiLegTicket.Mode mode= AbstractMultiLegTicket.Mode.NONE;
		if (sse.typeEquals(SyntheticSymbolEvent.Type.BUY)) {
			mode= AbstractMultiLegTicket.Mode.BUY;
		} else if (sse.typeEquals(SyntheticSymbolEvent.Type.SELL)) {
			mode= AbstractMultiLegTicket.Mode.SELL;
		} else if (sse.typeEquals(SyntheticSymbolEvent.Type.TARGET_BUY)) {
			mode= AbstractMultiLegTicket.Mode.TARGET_BUY;
			isTargetMode= true;
			targetCount= targetLegs.size();
		} else if (sse.typeEquals(SyntheticSymbolEvent.Type.TARGET_SELL)) {				
			mode= AbstractMultiLegTicket.Mode.TARGET_SELL;
			isTargetMode= true;
			targetCount= targetLegs.size();
		}
		// May throw after closing the frame when the spread's route cannot be used.
		setSelection(spread.getDest(), spread.getExDest(), true, SEND_STRING);
		AbstractMultiLegTicket strategy= getCurrentStrategy();
		if (null != strategy) {
			// The mode is switched only when the strategy already has a mode other than NONE and
			// it differs from the event's mode.
			if (!(strategy.getCurrentMode().equals(AbstractMultiLegTicket.Mode.NONE) ||
				strategy.getCurrentMode().equals(mode))) {
				getCurrentStrategy().switchMode(mode);
			}
			// Strategy errors are printed and not rethrown, so the ticket stays open and still
			// marked executable.
			try {
				getCurrentStrategy().setSyntheticSymbolName(spread.getName());
				getCurrentStrategy().openTicketEvent(data, sse, targetLegs);
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
		setExecutable(true);
	}
	
	/**
	 * Attribute 24 is read as the account name. An account lookup that fails surfaces inside the
	 * first try and is reported. The two try blocks are independent, so model attributes are still
	 * applied when the account cannot be set.
	 */
	public void setParametersFromPairsAction(PairsAction action)
	{
		if (null != action) {
			OrderAttributes attributes= (OrderAttributes)action.getAttributes();
			if (null != attributes) {
				StringAttribute accountAttribute= (StringAttribute)attributes.get(24);
				String accountName= accountAttribute.getString();
				OEMessageAccount account= OEServerConnection.getAccountCollection().getAccountByName(accountName);
				try {
					int acctNum= account.getAccountNumber();
					getToolBar().setAccountNumber(acctNum);
				} catch (Exception e) {
					StringOut.println("Unable to set parameters from Pairs Action", e);
					JOptionPane.showMessageDialog(this, "Unable to set parameters from Pairs Action\r\n" +
					                                    e.getMessage());
				}
				try {
					modelPanel.setAttributesFromAction(attributes);
				} catch (Exception e) {
					StringOut.println("Unable to set parameters from Pairs Action", e);
					JOptionPane.showMessageDialog(this, "Unable to set parameters from Pairs Action\r\n" +
					                                    e.getMessage());
				}
			}
		}
	}

	public int getDefaultAccountNumber()
		{	return defaultAccountNumber;}
	
	/**
	 * Ignores null and the font already in use, so changeFont runs only on a real change.
	 */
	public void setCurrentFont(Font font)
	{
		if(!Util.equals(currentFont, font) && font != null){
			currentFont = font;
			changeFont(font);
		}
	}
	
	public Font getCurrentFont()
		{	return currentFont;}
	
	public MLSFrame.CxlReplMode getCxlReplMode()
		{	return frame.getCxlReplMode();}

	public void setInitialFocus() {
		requestInitialFocus();
	}

	/**
	 * Does nothing until a strategy exists.
	 */
	public void requestInitialFocus() {
		if (getCurrentStrategy() != null) getCurrentStrategy().transferFocus();
	}

	public boolean isCloseOnSend() {
		return closeOnSend;
	}

	public void setCloseOnSend(boolean closeOnSend) {
		this.closeOnSend = closeOnSend;
	}

	public MLSFrame getFrame() {
		return frame;
	}

	@Override
	public void setModeOeId(int modeOeId) {
		this.modeOeId = modeOeId;
	}

	public void selectFirstStrategy(){
		selectionPanel.selectFirstStrategy();
	}
	
	public int getMode(){
		return frame.getMode();
	}

	@Override
	public boolean isReplaceMode(){
		return frame.isReplaceMode();
	}

	/**
	 * Has no body here; openTicketEvent switches modes on the strategy itself.
	 */
	@Override
	public void switchMode(AbstractMultiLegTicket.Mode newMode){}

	public boolean isTargetMode()
	{
		return isTargetMode;
	}


	public int getTargetCount()
	{
		return targetCount;
	}

	/**
	 * Counts the messages that carry field 36903; for example, 4 orders with 2 such fields give
	 * targetCount 2. A count of 0 leaves any earlier target state unchanged.
	 */
	public void checkUpdateTargetMode(Collection<OEMessage> msgs)
	{
		int targetCount= 0;
		for (OEMessage message : msgs) {
			Long targetId= message.getLongValue(36903);
			if (null != targetId) {
				targetCount++;
			}
		}
		if (targetCount > 0) {
			isTargetMode = true;
			this.targetCount= targetCount;
		}
	}
	
	/**
	 * Deferred to the event thread and needs a non-null current strategy when it runs.
	 */
	public void updateTargetSummary(MLSTargetLegData legData)
	{
		SwingUtilities.invokeLater(() -> {
		  getCurrentStrategy().updateTarget(legData);
		}
		);
	}
	
	/**
	 * Returns null, not an empty list, when there is no strategy, model, selected row, leg, symbol
	 * data or symbol string; otherwise it returns a one-element list with the selected leg's
	 * subscribed symbol.
	 */
	public List<String> getActiveSymbolDataList()
	{
		List<String> retval= null;
		if (null != currentStrategy && null != currentStrategy.getModel()) {
			int selectedRow= currentStrategy.getSelectedRow();
			if (0 <= selectedRow) {
				PairsLeg leg= currentStrategy.getModel().getLeg(selectedRow);
				SymbolData sd= (null == leg) ? null : leg.getSymbolData();
				String sdStr= (null == sd) ? null : sd.getSubscribedSymbolString();
				if (null != sdStr) {
					retval= new ArrayList<String>(1);
					retval.add(sdStr);
				}
			}
		}
		return retval;
	}

	/**
	 * The AbstractMultiLegStrategy overloads do nothing; only the AbstractMultiLegTicket versions
	 * change state.
	 */
	@Override
	public void switchMode(AbstractMultiLegStrategy.Mode newMode){}

	@Override
	public void setCurrentStrategy(AbstractMultiLegStrategy strategy){}
}
