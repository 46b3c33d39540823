/*
 * Receives plugin action events, passes each AutoPluginActionEvent to InvokeSwing, and dispatches
 * it by event type to a handler that changes the shared filter criteria and asks the target panel
 * to refresh its filtered targets. Most handlers pass an anonymous RefreshCompleteListener, so
 * selection or notification waits until the refresh reports a status, which checkStatus logs. The
 * symbolIsChanging flag links the handlers: a symbol-data event sets it, and only the first
 * refresh callback of a symbol cycle clears it. While it is set, the account, size and
 * target-update handlers skip their work. Several handlers set the size filter to zero to widen
 * the list, and restoreFilterOrderSize later puts back the size editor's value.
 */
package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

/**
 * Handle various events that come from disparate parts of the UI.
 * When an event occurs we decide what to do and react to the event.
 */

public class TargetPluginActionListener implements ActionListener
{
	/**
	 * Set by a symbol-data event and cleared in the first refresh callback of
	 * handleSymbolCycleComplete. While it is true, account, size and target-update events leave
	 * the selection alone so that the symbol cycle decides it.
	 */
	private boolean symbolIsChanging = false;
    private final TargetPluginPanel targetPlugin;
    /**
     * Filter state shared with the panel and fetched once in the constructor. Handlers change it
     * before each refresh so the refreshed list reflects the change.
     */
    private final TargetPluginFilterCriteria filterCriteria;
    /**
     * Read once per instance from the debugTargetPlugin system property. Debug output stays off
     * unless the property is "true", in any letter case.
     */
    private boolean debugTargetPlugin = Boolean.parseBoolean(System.getProperty("debugTargetPlugin", "false"));

    public TargetPluginActionListener(TargetPluginPanel targetPlugin)
    {
        this.targetPlugin = targetPlugin;
        // Cached once, so every handler below works on this one criteria object.
        this.filterCriteria = this.targetPlugin.getFilterCriteria();
    }

    public void actionPerformed(final ActionEvent event)
    {
        // Events of any other class are ignored. The event is stored as the InvokeSwing data, and
        // the anonymous run method reads it back with getData before dispatching.
        if (event instanceof AutoPluginActionEvent)
        {
            new InvokeSwing<AutoPluginActionEvent>((AutoPluginActionEvent) event)
            {
                @Override
                public void run()
                {
                    AutoPluginActionEvent event = getData();
                    handleAutoPluginEvent(event);
                }
            }.invoke();
        }
    }

    private void handleAutoPluginEvent(AutoPluginActionEvent pluginEvent)
    {
        // Event type codes are matched by number, and the debug label in each case names the
        // event. Several types are only logged. Code 16 has no case, so it reaches the default
        // branch and is logged as unknown.
        switch (pluginEvent.getEventType())
        {
            case 1:
                debug("SYMBOL_DATA_CHANGED");
                // Only raises the flag. The later SYMBOL_CYCLE_COMPLETE event carries the new
                // symbol and clears it.
                this.symbolIsChanging = true;
                break;

            case 2:
                debug("ACCOUNT_CHANGED");
                doAccountChanged(pluginEvent);
                break;

            case 3:
                debug("SETTINGS_CHANGED");
                doSettingsChanged();
                break;

            case 4:
                debug("SIZE_CHANGED");
                doSizeChanged(pluginEvent);
                break;

            case 5:
                debug("PRICE_CHANGED");
                doPriceChanged(pluginEvent);
                break;

            case 6:
                debug("DEST_CHANGED");
                break;

            case 7:
                debug("ORDERTYPE_CHANGED");
                break;

            case 8:
                debug("ORDER_GENERATED");
                break;

            case 9:
                debug("TARGET_SELECTED");
                break;

            case 10:
                debug("BUNDLED_PLUGIN");
                break;

            case 11:
                debug("SYMBOL_CYCLE_COMPLETE");
                doSymbolCycleComplete(pluginEvent);
                break;

            case 12:
                debug("TARGET_CYCLED");
                doTargetCycled(pluginEvent);
                break;

            case 13:
                debug("TARGET_UPDATE_COMPLETE");
                doTargetUpdateComplete(pluginEvent);
                break;

            case 14:
                debug("TARGET_SELECT_OLDEST");
                doTargetSelectOldestEvent();
                break;

            case 15:
                debug("UPDATE_SIDE_BUTTONS");
                break;
            case 17:
                debug("SIDE_CHANGED");
                doSideChanged(pluginEvent);
                break;
            case 18:
                debug("SELECT_SIDE");
                doSelectSide(pluginEvent);
                break;
            case 19:
            	debug("USER_REFID_CHANGED");
            	doOrderUserRefIdChanged(pluginEvent);
            	break;

            default:
                debug("UNKNOWN_CHANGE (eventType=" + pluginEvent.getEventType() + ")");
        } 
    }

    private void doTargetCycled(AutoPluginActionEvent pluginEvent)
    {
		// The cast is unchecked, so a payload that is not an NTarget throws ClassCastException. A
		// null payload still sets the panel's current cycled target to null before the method
		// returns.
		final NTarget cycledTarget = (NTarget)pluginEvent.getEventObject();
		this.targetPlugin.setCurrentCycledTarget(cycledTarget);
		if (cycledTarget != null)
		{
			OrderEntryDefaults defaults = this.targetPlugin.getOrderEntryDefaults();
	        final boolean forceCycle = pluginEvent.isForceCycle();
	        
            // Each tms.* setting is treated as false when it is unset.
            boolean overrideSide = defaults.getBooleanProperty(null, "tms.overrideSideWithTarget", false);
            boolean overrideSize = defaults.getBooleanProperty(null, "tms.overrideQuantity", false);
            boolean overrideAccount = defaults.getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            boolean onlyMyTargets = defaults.getBooleanProperty(null, "tms.onlyMyTargets", false);
	        // A forced cycle applies the target's side, size and account whatever the settings
	        // say, and drops the only-my-targets restriction.
	        if (forceCycle)
	        {
	        	overrideSize = overrideSide = overrideAccount = true;
	        	onlyMyTargets = false;
	        }
            
	        if (overrideSide)
	        {
        	    // The side filter moves to the target's side only when a side is already set (not
        	    // 0), the target's side differs from it, and the panel judges the two sides
        	    // leniently compatible. With side 0 the filter stays unfiltered.
        	    int targetSide = cycledTarget.getSide();
        	    int currentSide = this.filterCriteria.getSide();
        				    
        		//test new side
        	    if (currentSide != 0)
        	    {
        		    if (targetSide != currentSide)
        		    {
		    		    if (this.targetPlugin.isSideMatchLenient(targetSide, currentSide))
		    		    {
        			        this.filterCriteria.setSide(targetSide);
        			    }
        		    }
        	    }
		    }

	        // The zero is undone by restoreFilterOrderSize, which runs after the
	        // TARGET_UPDATE_COMPLETE selection and puts back the size editor's value.
	        if (overrideSize)
            {
                // if we override size, set size filter to 0 since we'll override with any size.
	            this.filterCriteria.setOrderSize(0);
            }

	        if (overrideAccount)
	        {
                String targetAccountName = cycledTarget.getAccount();
	        	// A target with no account leaves the account filter as it was.
	        	if (targetAccountName != null)
	        		this.filterCriteria.setAccountName(targetAccountName);
	        }
	        
	        // set the symbol
	        
			SymbolData sd = cycledTarget.getSymbolData();
			// A target with no symbol data leaves the symbol filter as it was.
			if (sd != null)
				this.filterCriteria.setSymbolData(sd);
			
			//if cycled target will show up in the table, then notify
			//else don't select the target or set the order entry fields to it
            boolean doNotify = false;
			// Whether to notify is decided before the refresh, using the filter just changed. The
			// target qualifies if it matches the list criteria, if the account was overridden, or
			// if its account matches and the size filter was cleared. Example: with onlyMyTargets
			// on, target user "abc" and logon user "ABC" give notify true, while an empty logon
			// name, as when not connected, gives false.
			boolean willShow = this.targetPlugin.matchesListCriteria(cycledTarget);
			boolean accountsMatch =this.targetPlugin.accountMatchesListCriteria(cycledTarget); 

			if (willShow || (overrideAccount) || (accountsMatch && overrideSize))
			{
                if (onlyMyTargets)
				{
					String cycledUserName = cycledTarget.getUserName();
					String logonUserName = getLogonUserName();
					if (Util.isNotEmpty(cycledUserName) && Util.isNotEmpty(logonUserName))
					{
						doNotify = cycledUserName.equalsIgnoreCase(logonUserName);
					}
				}
				else
				{
					doNotify = true;
				}
			}
			final boolean notify = doNotify;
		    
      	    // Notification is deferred to the callback so it happens against the refreshed list.
      	    // The decision and forceCycle are captured in final locals for that reason.
      	    this.targetPlugin.refreshFilteredTargets(new RefreshCompleteListener() 
            {
                public void refreshComplete(int statusCode)
                {	
                    debug("doTargetCycled Refresh Complete");
                    checkStatus(statusCode, "Target Cycled");

					boolean cancelNotify = false;
					SymbolData sd1 = cycledTarget.getSymbolData();
					SymbolData sd2 = filterCriteria.getSymbolData();
					// Symbols that are the same reference, including both null, pass. Different
					// instances cancel notification only when both are non-null and
					// equalsIgnoreCenter returns false. So a filter symbol changed again during
					// the refresh suppresses the notification.
					if (sd1 != sd2)
					{
						if (sd1 != null && sd2 != null && (!sd1.equalsIgnoreCenter(sd2)))
						{
							cancelNotify = true;
						}
					}

                    if (notify && !cancelNotify)
                    {
                        // Override defaults is turned on and the last notified target cleared
                        // before notifying, with forceCycle passed through.
                        targetPlugin.setOverrideDefaults(true);
                        targetPlugin.clearLastNotifiedTarget();
                        targetPlugin.notifyTargetSelected(cycledTarget, forceCycle, true);
                    }
                }
            });
        }
    }

    private void doTargetUpdateComplete(AutoPluginActionEvent pluginEvent)
    {
        // When the event carries no target, this falls back to the target stored by the last
        // TARGET_CYCLED event.
        NTarget cycledTarget = (NTarget)pluginEvent.getEventObject();
        if (cycledTarget == null)
            cycledTarget = this.targetPlugin.getCurrentCycledTarget();

        // note: we check if symbol is being cycled.  If it is, we avoid selecting the cycled target (it will instead come from the doSymbolCycleComplete)
        if (cycledTarget != null && !this.symbolIsChanging)
        {
            debug("selecting current cycled target");
            // Override defaults is turned on only around selectTarget. Afterwards any size filter
            // set to zero by a cycle is restored from the size editor.
            this.targetPlugin.setOverrideDefaults(true);
            this.targetPlugin.selectTarget(cycledTarget, true);
            this.targetPlugin.setOverrideDefaults(false);
            restoreFilterOrderSize();
        }
    }

    private void doSymbolCycleComplete(AutoPluginActionEvent pluginEvent)
    {
        SymbolData sd = (SymbolData)pluginEvent.getEventObject();
        final boolean forceCycle = pluginEvent.isForceCycle();
        handleSymbolCycleComplete(sd, forceCycle);
    }
    
    /**
     * Runs two refreshes in a chain. The first applies the new symbol, turns on auto-select mode,
     * may zero the size filter and clears symbolIsChanging. The second runs with the widened
     * filter; it selects the cycled target when nothing is selected, and otherwise re-notifies the
     * current selection without forcing.
     */
    public void handleSymbolCycleComplete(SymbolData sd, final boolean forceCycle)
    {
        this.filterCriteria.setSymbolData(sd);
        this.targetPlugin.refreshFilteredTargets(new RefreshCompleteListener()
        {
            public void refreshComplete(int statusCode)
            {
                debug("doSymbolCycleComplete 1st Refresh Complete");
                checkStatus(statusCode, "Symbol Cycle Complete 1");
                targetPlugin.setAutoSelectMode(true);

                boolean overrideQuantity = isOverrideQuantity();
                if (overrideQuantity || forceCycle)
                {
                    // override the size to ensure we get all possible targets in the list.
					filterCriteria.setOrderSize(0);
                }

	            // Cleared here, before the second refresh, so account, size and update events that
	            // arrive during that refresh are handled normally again.
	            symbolIsChanging = false;
	            targetPlugin.refreshFilteredTargets(new RefreshCompleteListener()
                {
                    public void refreshComplete(int statusCode)
                    {
                        debug("doSymbolCycleComplete 2nd Refresh Complete");
                        checkStatus(statusCode, "Symbol Cycle Complete 2");
                        targetPlugin.setOverrideDefaults(true);
                        targetPlugin.clearLastNotifiedTarget();
						if (targetPlugin.getSelectedTarget() == null)
						{
                            targetPlugin.selectTarget(targetPlugin.getCurrentCycledTarget(), true);
						}
						else
						{
                            targetPlugin.notifyTargetSelected(targetPlugin.getSelectedTarget(), false, false);
						}
                        targetPlugin.setOverrideDefaults(false);
                    }
                });
            }
        });
    }

    private void doAccountChanged(AutoPluginActionEvent pluginEvent)
    {
        String accountName = null;
        // A null payload, or one whose account lookup throws (for example a ClassCastException),
        // leaves accountName null. The null is still passed to the filter.
        if (pluginEvent.getEventObject() != null)
        {
            try
            {
                accountName = ((OEMessageAccount)pluginEvent.getEventObject()).getAccountName();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // setAccountName reports whether the filter actually changed. An unchanged account or a
        // pending symbol change skips the refresh.
        boolean accountChanged = this.filterCriteria.setAccountName(accountName);
        if (!this.symbolIsChanging && accountChanged)
        {
            this.targetPlugin.refreshFilteredTargets(new RefreshCompleteListener()
            {
                public void refreshComplete(int statusCode)
                {
                    // Checked again in the callback because a symbol change may have started while
                    // the refresh ran.
                    if(!symbolIsChanging)
                    {
                        debug("doAccountChanged Refresh Complete");
                        checkStatus(statusCode, "Account Changed");
                        if (targetPlugin.getSelectedTarget() == null && targetPlugin.isAutoSelectMode())
                        {
                            // if target plugin auto select mode is true, then select the current cycled target (the autoselected target)
                            // if we are not in auto select mode, then we do not change the currently selected target on account change
                            targetPlugin.selectTarget(targetPlugin.getCurrentCycledTarget(), true);
                        }
                    }
                }
            });
        }
    }

    private void doTargetSelectOldestEvent()
    {
        //override size to fill the list.
        
        boolean overrideQuantity = isOverrideQuantity();
        // Zero removes the size filter so the oldest target is chosen from the fullest list.
        // restoreFilterOrderSize then puts back the editor's size.
        if (overrideQuantity)
        {
            filterCriteria.setOrderSize(0);
        }

        this.targetPlugin.refreshFilteredTargets(new RefreshCompleteListener()
        {
            public void refreshComplete(int statusCode)
            {
                debug("doTargetSelectOldestEvent Refresh Complete");
                checkStatus(statusCode, "Select Oldest Target");
                targetPlugin.selectOldestTarget();
                restoreFilterOrderSize();
            }
        });
    }

    private void doSelectSide(AutoPluginActionEvent pluginEvent)
    {
    	Object eventObject = pluginEvent.getEventObject();
    	if(eventObject instanceof Integer)
    	{
    		// Starts from the selected target with true as the last argument. doSideChanged
    		// instead starts from the cycled target and passes false.
    		int side = (Integer) eventObject;
    		//try to select the best target given this side for the currently selected Target
    		this.targetPlugin.selectTargetMatchingSide(targetPlugin.getSelectedTarget(), side, true);
    		NTarget target = targetPlugin.getSelectedTarget();
    		// target is null
    		if(target == null)
    		{
	    		// notify selected target
    	       targetPlugin.notifyTargetSelected(target, false, false);
    		}
    	}
    }
    
    private void doSideChanged(AutoPluginActionEvent pluginEvent)
    {
        Object eventObject = pluginEvent.getEventObject();
        if(eventObject instanceof Integer)
        {
            // Any value below 1 clears the side filter, but the original value is kept for the
            // callback. Example: 2 filters on side 2; -1 clears the filter and still auto-selects
            // with -1; -2 clears the filter and skips auto-selection.
            final int side = (Integer) eventObject;
            // sides below 1 clear the side filter
            this.filterCriteria.setSide(side < 1 ? 0 : side);
            this.targetPlugin.refreshFilteredTargets(new RefreshCompleteListener()
            {
                public void refreshComplete(int statusCode)
                {
                	
                	debug("doSideChanged Refresh Complete");
                	checkStatus(statusCode, "Side Changed");
                	
                   	// Auto-selection happens only when nothing is selected and the panel is in
                   	// auto-select mode.
                   	if( ( targetPlugin.getSelectedTarget() == null ) && (targetPlugin.isAutoSelectMode()) )
               	    {			                	    
                	       if(side != -2)
                	       {
	                	       //try to select the best target given this side
	                	       targetPlugin.selectTargetMatchingSide(targetPlugin.getCurrentCycledTarget(), side, false);
	                   	}
               	    }
                }
            });
        }
    }

    private void doSizeChanged(AutoPluginActionEvent pluginEvent)
    {
        try
        {
            // The payload is cast to String and parsed as a US-formatted long. If the cast or the
            // parse throws, the catch prints the stack trace, and neither the filter nor the panel
            // is updated.
            long newSize = USNumberFormatUtil.parseLong((String) pluginEvent.getEventObject());
			debug("Size change event: " + newSize);

            this.filterCriteria.setOrderSize(newSize);
            // The filter's orderSizeChanged field is read right after setOrderSize, so it must
            // describe this call.
            this.targetPlugin.orderSizeChanged(newSize);

            // only refresh when the size filter changed and no symbol change is pending

            if (this.filterCriteria.orderSizeChanged && !this.symbolIsChanging)
            {
                this.targetPlugin.refreshFilteredTargets(new RefreshCompleteListener()
                {
                    public void refreshComplete(int statusCode)
                    {
	                    debug("doSizeChanged Refresh Complete");
	                    checkStatus(statusCode, "Size Changed");
                        if (targetPlugin.getSelectedTarget() == null && targetPlugin.isAutoSelectMode())
                        {
                            // setOverrideDefaults returns the earlier value, and that value is
                            // restored afterwards. Auto-selection therefore runs without the
                            // override and leaves the panel's setting as it was.
                            boolean prev = targetPlugin.setOverrideDefaults(false);
                            targetPlugin.selectTarget(targetPlugin.getCurrentCycledTarget(), true);
                            targetPlugin.setOverrideDefaults(prev);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

     private void doPriceChanged(AutoPluginActionEvent pluginEvent)
    {
		double price = 0;
    	// This cast comes before any check and outside the try, so an event object that is not a
    	// String throws out of the handler.
    	String priceString = (String) pluginEvent.getEventObject();
        Object priceObj = pluginEvent.getCustomData();

		// A Double in the custom data takes priority over the text. Otherwise the text is parsed,
		// and a parse failure or null result leaves the price at 0, which the panel then receives.
		if (priceObj instanceof Double)
		{
	        price = (Double) priceObj;
	        
	        //Double.MAX_VALUE represents no price
	        if (price == Double.MAX_VALUE)
	        {
	        	price = 0.0;
	        }
		}
        else if (Util.isNotEmpty(priceString))
        {
        	try
        	{
				//parse with a formatter that is not limited to the provided price base
	        	UniversalNumberFormat formatter = new UniversalNumberFormat();
	        	formatter.setLimitedToProvidedPriceBase(false);
	            Number num = formatter.parse(priceString);
	            
	            if (num!=null)
	            {
	            	price = num.doubleValue();
	            }
	        }
        	catch (Exception e)
        	{
        		
        	}
        }

		targetPlugin.orderPriceChanged(price);
    }

    private void doSettingsChanged()
    {
        // The panel's defaults are replaced here, so the tms.* flags read by the cycle handlers
        // and isOverrideQuantity take effect from the next event.
        this.targetPlugin.setOrderEntryDefaults(OESettingsData.getClonedDefaults());
        this.targetPlugin.updateUserNameFromOEDefaults();
    }

    private void doOrderUserRefIdChanged(AutoPluginActionEvent pluginEvent)
    {
    	Object eventObject = pluginEvent.getEventObject();
        // Payloads that are not Strings are ignored.
        if(eventObject instanceof String)
        {
        	String refID = (String) eventObject;
	    	targetPlugin.orderUserRefIDChanged(refID);
        }
    }
    
    
    /**
     * Returns the server user ID when connected, and otherwise an empty string. It never returns
     * null, so the comparison in doTargetCycled cannot throw, but an empty name fails the
     * isNotEmpty check and blocks notification.
     */
    private String getLogonUserName()
    {
        String logonUserName = null;

        if (OEServerConnection.isConnected())
            logonUserName = OEServerConnection.getOEUserID();

        if (logonUserName == null)
            logonUserName = "";

        return logonUserName;
    }

    private void restoreFilterOrderSize()
    {
        // Acts only while the size filter is 0 and the panel's size component is a
        // SizeIncrementEditor; otherwise the filter stays at 0. Example: an editor showing 500
        // sets the filter to 500, then a refresh runs with no completion listener.
        if (this.filterCriteria.getOrderSize() == 0)
        {
            JComponent sizeComponent = this.targetPlugin.getOrderSizeComponent();
            if (sizeComponent instanceof SizeIncrementEditor)
            {
                long newOrderSize = ((SizeIncrementEditor)sizeComponent).getInteger();
                this.filterCriteria.setOrderSize(newOrderSize);
				this.targetPlugin.refreshFilteredTargets(null);
            }
        }
    }
    
    private boolean isOverrideQuantity()
    {
        return this.targetPlugin.getOrderEntryDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
    }

    private static final AlertScheme errorAlertScheme = new AlertScheme();
    static
    {
        errorAlertScheme.resetSystemDefaults(AlertScheme.AlertLevel.MEDIUM);
        errorAlertScheme.setMustAcknowledegAlert(false);
    }

    /**
     * Static, so all instances share it. Keyed by status code, so each failure code is throttled
     * separately.
     */
    private static ConcurrentHashMap<Integer, Long> lastErrorReportedTime = new ConcurrentHashMap<Integer, Long>();

    private boolean checkStatus(int status, String eventType)
    {
        // Negative codes are failures. -2 and -3 get names and all others are reported as ERROR.
        // Example: a -2 first seen at time t prints the message with the event name, records t,
        // and prints the message again. Another -2 within 30 minutes prints only the first line;
        // one arriving more than 1800000 ms after t prints both again.
        boolean success = status >= 0;
        if (!success)
        {
            String error = "";
            if (status == -2)
                error = "QUERY_TIMED_OUT";
            else if (status == -3)
                error = "SERVICE_UNAVAILABLE";
            else
                error = "ERROR";

            String msg = "Target Plugin query for targets error [" + error + "]";

            if (eventType != null)
                StringOut.println(msg + " for target plugin event: " + eventType);
            else
                StringOut.println(msg);

            boolean showAlert = false;
            long now = System.currentTimeMillis();
            Long lastReported = lastErrorReportedTime.get(status);
            if (lastReported == null)
                lastReported = (long)0;
            // report each status at most once every 30 minutes
            if (now - lastReported > 1800000L)
            {
                lastErrorReportedTime.put(status, now);
                showAlert = true;
            }

            if (showAlert)
            	StringOut.println(msg);
        }

        return success;
    }

    /**
     * Adds a fixed prefix and prints only when the debug property was set. A null message is
     * printed as empty.
     */
    private void debug(String msg)
    {
        if (debugTargetPlugin)
        {
        	if (msg == null)
        		msg = "";
        	
            StringOut.println("TARGET PLUGIN ========== "+msg);
		}
    }
}
