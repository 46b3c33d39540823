package com.rentazo.fa.view.oe;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, 
        NSymbolChangedListener, OrderTypeFilter, PackVertically
{
    
    private boolean blockRevalidate                  = false;

    private ClickTradingFocusHandler clickTradingFocusHandler        = new ClickTradingFocusHandler();

    private OrderEntryDefaults defaults              = null;

    public static Logger log = LoggerFactory.getLogger("oe.ticket.create");

    protected Component clickTradingFocusComponent = null;
    protected JButton jbCancelLast        = null;
    protected JButton jbCancelSymbol      = null;
    protected JButton jbCancelAll         = null;
    protected JButton jbCancelSymbolBuys  = null;
    protected JButton jbCancelSymbolSells = null;

    // ~ Methods
    // ------------------------------------------------------------------------------------------------------


    // first time layout/packing
    protected boolean firstPackComplete = false;
    protected void checkFirstPack()
    {
        if (! firstPackComplete)
        {
            // The flag is set before packing. If pack returns early (view not visible, montage,
            // OCFrame), the first pack is not retried.
            firstPackComplete = true;
            pack();
        }
    }
    
    /**
     * Packs the enclosing ILFrame, or the enclosing dialog when there is no frame, and only when
     * shouldResizeView allows it.
     */
    protected void pack()
    {
        if (!isVisible())
        {
        	// GUI not yet initialized
        	return;
        }
        if (isOEMontage())
        {
            // OE is within a livemontage component which positions it on the page
            // additional pack calls will reposition it badly
            return;
        }
        
        ILFrame frame = View.getParentILFrame(this);
        if (frame != null)
        {
        	if (frame instanceof OCFrame)
        	{
        		// return here to assure our sizing is not modified
        		return;
        	}
        	
            if(shouldResizeView())
            {
                frame.pack();
            }
        }
        else
        {
            JDialog dialog = View.getParentDialog(this);
            if (dialog != null)
            {
                if(shouldResizeView())
                {
                    dialog.pack();
                }
            }
        }
    }

    protected void packVerticallyLater()
    {
        // Deferred so it runs after the events already queued on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                packVertically();
            }
        });
    }
    
    /**
     * Keeps the window's current width and sets only its height to the preferred height. Here the
     * dialog is checked before the frame, the reverse of pack.
     */
    public void packVertically()
    {
        if (!isVisible())
        {
        	// GUI not yet initialized
        	return;
        }
        
        if(!isBlockRevalidate())
        {
            revalidate();
        }
        
        if (! isOEMontage() && shouldResizeView())
        {
            JDialog dialog = getParentDialog(this);
            if (dialog != null)
            {
                // set the frame height maximum to fit the component
                Dimension preferredDim = dialog.getPreferredSize();
                Dimension currentDim = dialog.getSize();
                
                int h = 0;
                // If the content is wider than the window, a horizontal scroll bar will show, so
                // its height plus one pixel is added. For example, a preferred height of 400 with
                // a 15-pixel bar gives 416.
                if (preferredDim.width > currentDim.width)
                {
                    JScrollPane sp = getViewScrollPane();
                    if (sp != null)
                    {
                        h = getViewHorizontalScrollBarHeight(sp);
                        preferredDim.height += (h+1);
                    }
                }
                dialog.setSize(currentDim.width, preferredDim.height);
            }
            else
            {
                ILFrame frame = getParentILFrame();
                if (frame != null)
                {
                    // set the frame height maximum to fit the component
                    Dimension preferredDim = frame.getPreferredSize();
                    Dimension currentDim = frame.getSize();
                    // With this fallback the preferred width is compared with itself, so no scroll
                    // bar height is added.
                    if (currentDim == null)
                    {
                        // frame size hasnt been set yet
                        currentDim = preferredDim;
                    }
                    
                    int h = 0;
                    if (preferredDim.width > currentDim.width)
                    {
                        JScrollPane sp = getViewScrollPane();
                        if (sp != null)
                        {
                            h = getViewHorizontalScrollBarHeight(sp);
                            preferredDim.height += (h+1);
                        }
                    }
                    frame.setSize(currentDim.width, preferredDim.height);
                }
            }
        }
    }

    public abstract void requestInitialFocus();

    public abstract void requestInitialFocus(boolean tabOrderValid);

    public void requestSymbolFocus()
    {
        OESymbolTextField symbolField = getSymbolTextField();
        if(symbolField != null)
        {
            symbolField.requestFocusInWindow();
            symbolField.selectAll();
        }
    }

    public void setInitialFocus()
    {
        setInitialFocusPrivate();
    }

    public void setBestFocus()
    {
        setInitialFocusPrivate();
    }

    private void setInitialFocusPrivate()
    {
        // The click trading component is used only when it can take focus now. Otherwise the
        // subclass's initial focus is used.
        if (clickTradingFocusComponent != null && clickTradingFocusComponent.isFocusable() && clickTradingFocusComponent.isEnabled())
        {
            NSwingUtils.setFocusInvokeLater(clickTradingFocusComponent);
        }
        else
        {
            requestInitialFocus();
        }
    }

    protected void startClickTradingFocusCheck()
    {
        clickTradingFocusHandler.startTimer();
    }

    /**
     * Retries moving focus to the click trading component on a Swing timer until it holds focus or
     * the retry limit is reached.
     */
    private class ClickTradingFocusHandler implements ActionListener
    {
        private static final int DELAY = 50;
        private static final int MAX_ITERATIONS = 20; //This minimim DELAY * MAX_ITERATIONS amount of wait time before giving up on click trading focus
        private int iterations = 0;
        private Timer timer = null;

        public ClickTradingFocusHandler()
        {
            timer = new Timer(DELAY, this);
            timer.setRepeats(true);
            // Coalescing merges ticks that queue up while the event thread is busy, so a slow UI
            // does not get a burst of focus requests.
            timer.setCoalesce(true);
            // The first tick comes at 25 ms, then one every 50 ms. The 20 focus requests go out by
            // about 975 ms, and the 21st tick, at about 1025 ms, stops the timer.
            timer.setInitialDelay(DELAY/2);
        }

        public void startTimer()
        {
            // Stopping before resetting the count restarts the full retry window if a check is
            // already running.
            timer.stop();
            iterations = 0;
            timer.start();
        }

        public void actionPerformed(ActionEvent e)
        {
            StringOut.println("Check Click Trading Focus Component " + (iterations+1));
            Component clickFocusComp = clickTradingFocusComponent;
            // With no component to focus, fall back once to the normal initial focus and stop
            // retrying.
            if (clickFocusComp == null)
            {
                timer.stop();
                setInitialFocus();
                return;
            }

            if (isFocusedComponent(clickFocusComp))
            {
                timer.stop();
            }
            else if (iterations >= MAX_ITERATIONS)
            {
                timer.stop();
            }
            else
            {
                Component comp = clickFocusComp;
                // A spinner takes focus through its text field. If that is null, the spinner
                // itself is used.
                if (comp instanceof NumberSpinner)
                {
                    comp = ((NumberSpinner)clickFocusComp).getTextField();
                }
                if (comp == null)
                {
                    comp = clickFocusComp;
                }
                if (comp != null)
                {
                    comp.requestFocusInWindow();
                }

                // Only unsuccessful attempts are counted, so the timer stops on the first tick
                // after the 20th attempt.
                ++iterations;
            }
        }

        private boolean isFocusedComponent(Component component)
        {
            if (component == null)
                return false;
            //on windows the editable spinner text field, on mac the spinner itself might have the focus
            if (component.isFocusOwner())
                return true;
            else if (component instanceof JSpinner)
            {
                JSpinner spinner = (JSpinner)component;
                JComponent editor = spinner.getEditor();
                if (editor != null && editor.isFocusOwner())
                    return true;
                Component tf = NSwingUtils.getSpinnerTextComponent(spinner);
                if (tf != null && tf.isFocusOwner())
                    return true;
            }
            return false;
        }
    } //ClickTradingFocusHandler


    protected class GlobalPrefsChangedListener extends EREventListener
    {
        public GlobalPrefsChangedListener(Object target)
        {
            super(target);
        }

        /**
         * Reacts only to an OEServiceChangedEvent whose service is the string
         * "global.defaults.changed". Other events are ignored.
         */
        public void doEvent(EventObject event)
        {
            if (event instanceof OEServiceChangedEvent)
            {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent)event;
                Object service = oeEvent.getService();
                if ((service instanceof String) && ((String)service).equals("global.defaults.changed"))
                {
                    OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                    // Defaults are copied at once on the delivering thread. The UI updates below
                    // are deferred to the event thread.
                    copyGlobalDefaultsToLocal(oeDefaults);
                    copyClickTradingDefaults(oeDefaults, defaults);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            changeSymbol();
                            final boolean isSAC = CompanyBrand.isSAC();
                            // The refresh applies only when the brand check passes and a master
                            // view exists, and only to the four ticket types listed.
                            if (isSAC && getMasterView() != null)
                            {
                                OEView oeView = getMasterView().getCurrentView();
                                if (oeView instanceof OrderEntryView || oeView instanceof OEViewMini || oeView instanceof OptionsTicket || oeView instanceof FuturesTicket)
                                {
                                	oeView.refreshDRViewState();
                                    
                                    // algo amend updates
                                    oeView.updateAdjTargetDefaults();
                                }
                            }
                            
                            // Runs for every brand, after the symbol has been re-applied.
                            notifyTargetPluginGlobalPrefsChanged();
                        }
                    });
                }
            }
        }
    } //GlobalPrefsChangedListener

    // ~ Custom Destination
    protected boolean isCustomDest = false;
    protected boolean isViewableParams = true;     // During new order, by default all custom destination parameters are viewable. 
    protected String customDestName = "";   
    protected String customDestStrategy = "";
    protected OEFieldDestination customDestParent = null;
    private boolean isUserDestOutOfSyncChecked = false;
    
    protected void initCustomDest(String destination)
    {
    	CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destination, false);
        // When the destination is not custom, only the flag is reset. The name, parent, strategy
        // and viewable flag keep their earlier values.
        isCustomDest = customDest != null;
        
        if (customDest == null)
        	return;
        
        // Keep the custom destination name so that the algo can be applied with it.
        customDestName = destination;
        customDestParent = customDest.getParentDest();
        customDestStrategy = customDest.getStrategy();
        
        isViewableParams = customDest.isViewableParams();
    }
    
    protected void setIsUserDestOutOfSyncChecked(boolean isUserDestOutOfSyncChecked)
    {
    	this.isUserDestOutOfSyncChecked = isUserDestOutOfSyncChecked;
    }
    
    /**
     * if this OE view contains a custom destination then 
     * refresh the algo strategy params
     */
    protected void loadCustomDestAlgoFields()
    {
        if(isCustomDest && currentAlgoStrategyView != null)
        {
        	// get the master user settings
        	DataSource userData = UserData.getMasterUser();
        	if(userData != null)
        	{
        		// get the custom destination settings
				SettingsData settingsData = userData.getSettingsCollection(26).get(customDestName);
				
				if (settingsData != null)
				{
					// Derived values are recomputed before the view reloads, so the view shows the
					// prepared values.
					boolean customParametersMatched = currentAlgoStrategy.loadFrom(settingsData); // destination based params
					currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
					currentAlgoStrategyView.loadFromStrategy(); // load view from strategy
					
					// Check for out-of-sync custom destination parameters         
					if ((customParametersMatched==false) && (isUserDestOutOfSyncChecked==false))
					{
						ConfirmOrderPanel.showOutOfSyncWarning( this, customDestName, customDestStrategy );
						
						isUserDestOutOfSyncChecked = true; // Only show the out of sync warning once per ticket instance.
						isViewableParams = true; // Allow amendment when the custom destination parameters don't match. 
					}
				}
        	}
        }
    }
    
    protected boolean isStrategyList = false;
    protected AlgoStrategy currentAlgoStrategy = null;
    protected AlgoStrategyView currentAlgoStrategyView = null;
    private  List<Integer> origOrderAlgoParameterFieldIDs = null;
    private boolean brokerFieldsExpanded = true;
    
    public boolean isBrokerFieldsExpanded()
    { return brokerFieldsExpanded; }
    
    public void setBrokerFieldsExpanded(boolean expanded)
    { brokerFieldsExpanded = expanded; }
    
    protected void clearAlgoStrategyChangeMode()
    {
    	if(currentAlgoStrategyView != null)
    		currentAlgoStrategyView.resetViewType(AlgoStrategyView.ViewType.NEW_ORDER);
    }

    protected void refreshSummaryView()
    {
    	// default implementation - do nothing
    }
    
    public boolean validateAlgoStrategyFields(OEMessage message,SymbolData sd)
    {
        boolean valid = true;
        
        if(currentAlgoStrategyView != null)
        {
        	AlgoLog log = new AlgoLog();
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(message,sd));
            // Errors or warnings open the log dialog. Any answer other than OK fails validation.
            // OK keeps the result of validate, so it cannot turn a failed validation into a pass.
            if (log.hasErrors() || log.hasWarnings())
            {
            	int selection = AlgoLogDialog.showLog(getParent(), log);
            	if (selection != JOptionPane.OK_OPTION)
            		valid = false;
            }
        }
        return valid;
    }
    
    public boolean allowAlgoEnableSendButton()
    {
    	// With no algo view the send button is never held back here.
    	boolean allowEnable = true;
    	if(currentAlgoStrategyView != null)
    	{
    		allowEnable = currentAlgoStrategyView.allowEnableSendButton();
    	}
    	
    	return allowEnable;
    }
    
    protected void loadAlgoFieldsFromMessage(OEMessage message)
    {
        if(message != null && currentAlgoStrategyView != null)
        {
        	currentAlgoStrategyView.loadFrom(message);
        }
    }
    
    public void loadAlgoFieldsFromSettingsData(SettingsData settings)
    {
        if(settings != null && currentAlgoStrategyView != null)
        {
        	currentAlgoStrategy.loadFrom(settings);

        	//Adjust derived values which might be based on properties from the settings
        	currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
        	
        	currentAlgoStrategyView.loadFromStrategy();
        	refreshSummaryView();
        }
    }
    
    public void loadAlgoFieldsFromActionAttributes(OrderAttributes actionAttributes)
    {
        if(actionAttributes != null && currentAlgoStrategyView != null)
        {
            // For a custom destination the action attributes are not loaded, so the destination's
            // stored parameters are kept. Derived values are still recomputed.
            if(! isCustomDest)
            {
                currentAlgoStrategy.loadFrom(actionAttributes);
            }
            //Adjust derived values which might be based on properties from the action attributes
            currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
        	currentAlgoStrategyView.loadFromStrategy();
        	refreshSummaryView();
        }
    }

    public void loadAlgoFieldsFromPipedString(String algoParametersPipeString)
    {
        if(algoParametersPipeString != null && currentAlgoStrategyView != null)
        {
        	currentAlgoStrategy.loadFromPipedImport(algoParametersPipeString);

        	//Adjust derived values which might be based on properties from the String
        	currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
        	
        	currentAlgoStrategyView.loadFromStrategy();
        	refreshSummaryView();
        }
    }
    
    public void setAlgoStrategyOrderPrice(Double orderPrice)
    {
    	if(currentAlgoStrategyView != null)
    	{
    		currentAlgoStrategyView.setOrderPrice(orderPrice);
    	}
    }
    
    public void setAlgoStrategyOrderQuantity(Integer orderQuantity)
    {
    	if(currentAlgoStrategyView != null)
    	{
    		currentAlgoStrategyView.setOrderQuantity(orderQuantity);
    	}
    }
    
    public void setAlgoStrategyOrderType(Integer orderType)
    {
    	if(currentAlgoStrategyView != null)
    	{
    		currentAlgoStrategyView.setOrderType(orderType);
    	}
    }
    
    public AlgoStrategyView getAlgoStrategyView()
    {
       return currentAlgoStrategyView;  
    }
    
    protected void appendAlgoParameters(OEMessage orderMessage)
    {
        if(orderMessage != null && currentAlgoStrategyView != null)
        {
        	// update the message w/algo parameters
        	currentAlgoStrategyView.saveTo(orderMessage);

        	//FIX Tags used by Algos.
            orderMessage.deleteField(351);
            // Both tags are removed before being re-added, so a message reused from an earlier
            // order carries no stale values. With no strategy they stay absent.
            orderMessage.deleteField(1307);
            
            if(currentAlgoStrategy != null)
            {
                currentAlgoStrategy.addParametersField(orderMessage, 1307);
                currentAlgoStrategy.addParametersField(orderMessage, 351);
            }
        }
    }
    
    protected void removeOrigAlgoOrderAttributes(OEMessage orderMessage)
    {
        if (origOrderAlgoParameterFieldIDs != null && orderMessage != null)
        {
            AlgoStrategy.removeAlgoParameterFields(origOrderAlgoParameterFieldIDs, orderMessage);
        }
    }
    
    protected void preserveOrigAlgoOrderAttributes()
    {
        // Reset first so a ticket with no strategy never keeps field IDs from an earlier one.
        // removeOrigAlgoOrderAttributes then does nothing.
        origOrderAlgoParameterFieldIDs = null;
        if (currentAlgoStrategy != null)
        {
            origOrderAlgoParameterFieldIDs = currentAlgoStrategy.getAllParameterFieldIDs();
        }
    }
    
    protected void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData sd, OEFieldDestination destination, String strategyName, boolean isChangeOrder, Map<String,Object> customData)
    {
        updateAlgoStrategyFieldsView(okButtonNotifier, sd, null, destination, strategyName, isChangeOrder, customData);
    }

    protected void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData symbolData, SymbolData underlierSymbolData, OEFieldDestination destination, String strategyName, boolean isChangeOrder, Map<String,Object> customData)
    {
    	if(destination != null)
    	{
    		// a destination displayed as "none" is treated as no destination
    		String destDisplayName = destination.getDisplayString();
    		if(destDisplayName != null && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
    		{
    			destination = null;
    		}
    	}

    	// A blank name is normalised as well, so "", "none" and null all lead to the same strategy
    	// lookup.
    	if(strategyName != null && (strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)))
    	{
    		// a blank or "none" strategy is treated as no strategy
    		strategyName = null;
    	}
    	
        // Keep the previous strategy and view so they are disposed only after the replacement
        // panel has been built. On an unchanged change order both are cleared below, so the
        // objects still in use are kept.
        AlgoStrategy lastAlgoStrategy = this.currentAlgoStrategy;
        AlgoStrategyView lastAlgoStrategyView = this.currentAlgoStrategyView;
        boolean viewChanged = true;
                	        	
        String destinationName = null;
        // Is the current destination a custom destination
        if (isCustomDest)
        {
        	// Use original name after changing to appropriate parent
            destinationName = customDestName;
        }
        else if (destination != null)
        {
        	destinationName = destination.getDestination();
        }
        
        AlgoStrategy newAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, strategyName);

        // if the algo (or none) is unchanged then don't destroy the algo view
        if(isChangeOrder && lastAlgoStrategy != null && lastAlgoStrategy.equals(newAlgoStrategy))
        {
        	// Clearing these stops the dispose calls below from destroying the strategy and view
        	// still in use. The existing view is then only given new symbol data, not rebuilt.
        	lastAlgoStrategyView = null;
        	lastAlgoStrategy = null;
        	viewChanged = false;
        }
        else
        {
        	this.currentAlgoStrategy = newAlgoStrategy;
        	this.currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(this.currentAlgoStrategy);
        	viewChanged = true;
        }
        
        if(currentAlgoStrategyView !=  null)
        {
            if (symbolData != null)
            {
                currentAlgoStrategyView.setSymbolData(symbolData);
            }
            if (underlierSymbolData != null)
            {
                currentAlgoStrategyView.setUnderlierSymbolData(underlierSymbolData);
            }
            
            if (viewChanged)
            {
	        	if (customData == null)
	        	{
	        		customData = new HashMap<String,Object>();
	        	}
	        	// When the caller passes a map, this entry is written into it and stays there
	        	// after the call. A new map is made only for null.
	        	customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.FALSE);
	        	
	            currentAlgoStrategyView.createAlgoPanel((isChangeOrder) ? AlgoStrategyView.ViewType.CHANGE_ORDER : 		
	            		                                                  AlgoStrategyView.ViewType.NEW_ORDER, 
	            		                                okButtonNotifier, symbolData, customData);
	        }
        }

        // Disposal runs after the new panel exists, and only for objects that were replaced.
        if(lastAlgoStrategyView != null)
        {
        	lastAlgoStrategyView.dispose();
        }
        
        if(lastAlgoStrategy != null)
        {
        	lastAlgoStrategy.dispose();
        }
        
        // Runs last so the stored custom destination parameters are loaded into the view just
        // built or kept.
        if (isCustomDest)
        {
        	loadCustomDestAlgoFields();
        }
    }
    
    protected boolean isStrategyMutableOnChangeOrder()
    {
    	// With no strategy the order counts as mutable.
    	boolean mutable = true;
    	
    	if(currentAlgoStrategy != null)
    	{
    		mutable = currentAlgoStrategy.isMutableOnChangeOrder();
    	}
    	
    	return mutable;
    }

    /**
     * Copy some of the global click trading defaults to the local defaults
     */
    private void copyClickTradingDefaults(OrderEntryDefaults from, OrderEntryDefaults to)
    {
        // Only keys starting with "click.trading" are copied. A null value is skipped, and local
        // keys missing from the global set are left as they are.
        Properties properties = from.getProperties();
        Enumeration<?> propEnum = properties.propertyNames();
        while (propEnum.hasMoreElements())
        {
            String propName = (String)propEnum.nextElement();
            
            if (propName.startsWith("click.trading"))
            {
                String propString = from.getProperty(null, propName);
                if (propString != null)
                {
                    to.setProperty(null, propName, propString);
                }
            }
        }        
    }
    
    public boolean isBlockRevalidate()
    {
        return blockRevalidate;
    }

    public void setBlockRevalidate(boolean blockRevalidate)
    {
        this.blockRevalidate = blockRevalidate;
    }
    
    protected OrderDefaultSet getOrderDefaultSet()
    {
        return getOrderDefaultSet(getOrderSymbolData(), getDefaults());
    }

    protected OrderDefaultSet getOrderDefaultSet(SymbolData sd, OrderEntryDefaults defaults)
    {
        OrderDefaultSet defaultSet = null;
        if (sd != null && defaults != null)
        {
            // The set stored for the security and exchange ID takes priority. The per-symbol
            // lookup is tried only when it is absent. Null symbol data or defaults give null.
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
            defaultSet = defaults.getOrderDefaultSet(exchangeId);
            if (defaultSet == null)
            {
                defaultSet = defaults.getOrderDefaultSet(sd);
            }
        }
        return defaultSet;
    }

    //--------------------------------------------------------------------
    //-----------Common Action Methods common to all OEViews--------------
    //--------------------------------------------------------------------
    protected void initCancelButtons()
    {
        initCancelButtons(false);
    }

    protected void initCancelButtons(boolean usesCancelBuySell)
    {
        jbCancelLast = new CxlButton(OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
        jbCancelSymbol = new CxlButton(OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
        jbCancelAll = new CxlButton(OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
        
        jbCancelLast.setName("button.cancel.last");
        jbCancelAll.setName("button.cancel.all");
        jbCancelSymbol.setName("button.cancel.symbol");
        
        // The buy and sell buttons are always created. usesCancelBuySell is only passed to their
        // constructor.
        jbCancelSymbolBuys = new CxlButton(OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING, usesCancelBuySell);
        jbCancelSymbolSells = new CxlButton(OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING, usesCancelBuySell);

        jbCancelSymbolBuys.setName("button.cancel.symbol.buys");
        jbCancelSymbolSells.setName("button.cancel.symbol.sells");
        
        jbCancelLast.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelLastAction();
            }
        });
        
        jbCancelAll.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelAllAction();
            }
        });
        
        jbCancelSymbol.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelSymbolAction();
            }
        });
                
        jbCancelSymbolBuys.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelSymbolBuysAction();
            }
        });
        
        jbCancelSymbolSells.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelSymbolSellsAction();
            }
        });
    }

    //--------------------------------------------------------------------
    //------End Common Action Methods common to all OEViews--------------
    //--------------------------------------------------------------------

}
