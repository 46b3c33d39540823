/*
 * Receives alert-server messages from the OE connection and dispatches them by message ID, either
 * updating the shared alert, template and field collections directly or handing the message to a
 * dedicated parser actor. Incoming events reach the service through messageListener, which
 * forwards each one to alertOEMessageActor so the dispatch switch runs inside that actor, one
 * message at a time. Connection callbacks and router service updates or errors drive
 * setServiceAvailable, which clears all local alert data on any change and, when the service comes
 * up, sends the first load request. ALERT_DONE replies then trigger follow-up requests, and system
 * idle callbacks tell the server when the user is away from the desk.
 */
package com.rentazo.fa.view.alert;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.AlertFunctionCollection;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.alert.AlertOptions;
import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.alert.actor.AlertFieldParserActor;
import com.rentazo.fa.data.alert.actor.AlertOnTypeParserActor;
import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.idle.SystemIdleHandler;
import com.rentazo.fa.idle.SystemIdleListener;
import com.rentazo.fa.view.alert.actor.AlertDataMessageRouter;
import com.rentazo.fa.view.alert.actor.AlertFireMessageActor;
import com.rentazo.fa.view.alert.actor.AlertFunctionParserActor;
import com.rentazo.fa.view.alert.actor.AlertModifyUserSettingsActor;
import com.rentazo.fa.view.alert.actor.AlertTemplateParserActor;
import com.rentazo.fa.view.alert.actor.AlertUserSettingsParserActor;
import com.rentazo.fa.view.alert.orders.DeleteAllAlertsFinishListener;
import com.rentazo.fa.view.alert.orders.GetFlagsListener;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central hub for all messages to and from the alert server.
 * 
 */
public class AlertServerMessageService implements OEConnectionListener, SystemIdleListener
{
    /**
     * Does no processing itself: it only forwards each event to alertOEMessageActor. The
     * constructor registers it under "OEMessageReceivedEvent" and destroy removes it.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener.newListener(new AlertMessageListener(), this);
    
    /**
     * Changes only in setServiceAvailable, which always changes it under the service's lock.
     */
    private AtomicBoolean isAlertServiceAvailable = new AtomicBoolean(false);
    /**
     * Set by ALERTS_STARTED and cleared by ALERTS_STOPPED, and also cleared whenever the service
     * becomes unavailable.
     */
    private AtomicBoolean isAlertingStarted = new AtomicBoolean(false);
    /**
     * Changes only through setIsAwayFromDesk, which is called when alerting starts and when the
     * server answers with ALERT_AWAY_FROM_DESK.
     */
    private AtomicBoolean isAwayFromDesk = new AtomicBoolean(false);
    /**
     * Copy-on-write lists let the notify loops iterate over a snapshot while other threads add or
     * remove listeners, without a ConcurrentModificationException.
     */
    private List<AlertServerStateListener> serviceConnectionListeners = new CopyOnWriteArrayList<AlertServerStateListener>();
    private List<DeleteAllAlertsFinishListener> deleteAllAlertsListeners = new CopyOnWriteArrayList<DeleteAllAlertsFinishListener>();

    private List<GetFlagsListener> getFlagsListener = new CopyOnWriteArrayList<GetFlagsListener>();
    
    /**
     * Each actor is created once per service, while the fields are initialized and before the
     * constructor body runs. Messages are sent to them with tell and no sender, so no replies come
     * back to this class.
     */
    private ActorRef alertDataRouter = TMSystem.system().actorOf(Props.create(AlertDataMessageRouter.class));
    private ActorRef alertFireActor = TMSystem.system().actorOf(Props.create(AlertFireMessageActor.class));
    private ActorRef alertFunctionParserActor = TMSystem.system().actorOf(Props.create(AlertFunctionParserActor.class));
    private ActorRef alertOnTypeParserActor = TMSystem.system().actorOf(Props.create(AlertOnTypeParserActor.class));
    private ActorRef alertFieldParserActor = TMSystem.system().actorOf(Props.create(AlertFieldParserActor.class));
    private ActorRef alertTemplateParserActor = TMSystem.system().actorOf(Props.create(AlertTemplateParserActor.class));
    private ActorRef alertUserSettingsParserActor = TMSystem.system().actorOf(Props.create(AlertUserSettingsParserActor.class));
    private ActorRef alertModifyUserSettingsActor = TMSystem.system().actorOf(Props.create(AlertModifyUserSettingsActor.class));
    /**
     * AlertOEMessageActor is an inner class, so the enclosing service must be passed as the
     * constructor argument Props needs to build it.
     */
    private ActorRef alertOEMessageActor = TMSystem.system().actorOf(Props.create(AlertOEMessageActor.class, this));
    
    private static class LazyInitializationHolder
    {
        /**
         * Created on the first call to instance(); JVM class initialization ensures the
         * constructor runs once, even when several threads make that first call at the same time.
         */
        static final AlertServerMessageService instance = new AlertServerMessageService();
    }
    
    private AlertServerMessageService()
    {
        StringOut.println("ALERTS", "Initalizing the alert message service");
        // The service starts receiving idle, connection and message callbacks as soon as the
        // single instance exists. destroy removes these same three registrations.
        SystemIdleHandler.instance().addListener(this);
        OEAuthenticationHelper.getInstance().addOEListener(this);
        EventRegistry.addListener("OEMessageReceivedEvent" , messageListener);
    }
    
    
    /**
     * 
     * @return the instance of the alert server message service
     */
    public static AlertServerMessageService instance()
    {
        return AlertServerMessageService.LazyInitializationHolder.instance;
    }
    
    /**
     * Unregister this service from OE connection and message events
     * 
     */
    public void destroy()
    {
        SystemIdleHandler.instance().removeListener(this);
        OEAuthenticationHelper.getInstance().removeOEListener(this);
        EventRegistry.removeListener("OEMessageReceivedEvent", messageListener);
    }
    
    
    /**
     * Add a new listener to the collection of listeners
     * @param listener
     */
    public synchronized void addServiceConnectionListener(AlertServerStateListener listener)
    {
        // Gives the new listener the current availability before it joins the list. Because this
        // method and setServiceAvailable both synchronize on the service, a change cannot happen
        // between the initial call and the add. The away-from-desk state is not pushed here.
        listener.serviceAvailable(isAlertServiceAvailable.get());
        serviceConnectionListeners.add(listener);
    }
    
    /**
     * Remove a listener from the list of listeners
     * @param listener
     */
    public void removeServiceConnectionListener(AlertServerStateListener listener)
    {
        serviceConnectionListeners.remove(listener);
    }
    
    public void clearServiceConnectionListeners()
    {
        serviceConnectionListeners.clear();
    }

    public void addDeleteAllAlertsListener(DeleteAllAlertsFinishListener listener)
    {
        deleteAllAlertsListeners.add(listener);
    }   
    public void removeDeleteAllAlertsListener(DeleteAllAlertsFinishListener listener)
    {
        deleteAllAlertsListeners.remove(listener);
    }   
    public void clearDeleteAllAlertsListeners()
    {
        deleteAllAlertsListeners.clear();
    }

    public void addGetFlagsListener(GetFlagsListener listener)
    {
        getFlagsListener.add(listener);
    }

    public void removeGetFlagsListener(GetFlagsListener listener)
    {
        getFlagsListener.remove(listener);
    }

    public void clearFlagsListener()
    {
        getFlagsListener.clear();
    }
    
    public boolean isAlertServiceAvailable()
    {
        return isAlertServiceAvailable.get(); 
    }
    
    public void setIsAwayFromDesk(boolean isAwayFromDesk)
    {
        this.isAwayFromDesk.set(isAwayFromDesk);
        // Listeners are told on every call, even when the value did not change.
        for (AlertServerStateListener listener : serviceConnectionListeners)
        {
            listener.setIsAwayFromDesk(isAwayFromDesk);
        }
    }
    
    public boolean isAwayFromDesk()
    {
        return isAwayFromDesk.get();
    }
    
    public boolean isAlertingStarted()
    {
        return isAlertingStarted.get();
    }
    
    /**
     * Anything other than an OEMessageReceivedEvent is ignored. The message ID selects a branch,
     * and IDs that are not listed fall to default and are dropped.
     */
    class AlertOEMessageActor extends UntypedAbstractActor
    {

        @Override
        public void onReceive(Object msg) throws Exception
        {
            if (msg instanceof OEMessageReceivedEvent)
            {
                OEMessageReceivedEvent event = (OEMessageReceivedEvent)msg;
                OEMessage message = event.getMessage();
                int type = message.getID();
                switch (type)
                {
                    case 0x217: //535 ROUTER_SERVICE_UPDATE 
                    {
                        // Router updates and errors are acted on only when field 179 holds 1028.
                        // Messages with any other value are ignored.
                        OEFieldLong serviceField = message.getLong(179);
                        if (serviceField.getInteger() == 1028) 
                        {
                            // A missing availability field is treated as unavailable.
                            OEFieldBoolean isAvail = message.getBoolean(190);
                            if (isAvail != null)
                            {
                                setServiceAvailable(isAvail.getBoolean());
                            }
                            else
                            {
                                setServiceAvailable(false);
                            }
                        }
                        break;
                    }
                    case 0x5000: //ROUTER ERROR
                    {
                        OEFieldLong serviceField = message.getLong(179);
                        if (serviceField.getInteger() == 1028) 
                        {
                            // Error type 1 is ignored. Type 2 marks the service unavailable, which
                            // clears all alert data. Any other type is only logged, and a missing
                            // type field does nothing.
                            OEFieldLong errorTypeField = message.getLong(65435);
                            if (errorTypeField != null)
                            {
                                int errorType = errorTypeField.getInteger();
                                if (errorType == 1)
                                {
                                    // error type 1 is ignored
                                } 
                                else if (errorType == 2)
                                {
                                    setServiceAvailable(false);
                                    StringOut.println("ALERTS", "The alert server is unvailable");
                                }
                                else
                                {
                                    StringOut.println("ALERTS", "Alerts: Unknown OE router error " + errorType);
                                }
                            }
                        }
                        break;
                    }
                    case 0xC001: //49153 ALERT_FIELD
                    {
                        // preProcess runs before the hand-off, so the parser receives the message
                        // with the error code and detail fields already removed.
                        preProcess(message);
                        alertFieldParserActor.tell(message, ActorRef.noSender());
                        break;
                    }
                    case 0xC002: //49154 ALERT_FUNCTION
                    {
                        preProcess(message);
                        alertFunctionParserActor.tell(message, ActorRef.noSender());
                        
                        break;
                    } 
                    case 0xC003: //49155 ALERT_ONTYPE
                    {
                        preProcess(message);
                        alertOnTypeParserActor.tell(message, ActorRef.noSender());
                        break;
                    } 
                    case 0xC004: //49156 ALERT_DONE 
                    {
                        preProcess(message);
                        // Handled inline in this actor rather than in a separate one, because the
                        // reply only decides which follow-up request to send.
                        processDoneMessage(message);
                        break;
                    } 
                    case 0XC005: //ALERTS_STARTED
                    {
                        preProcess(message);
                        // Marks alerting as started and resets the local away state, which also
                        // notifies the listeners. It then aligns the basic alerts' last price with
                        // AlertOptions and finally runs the legacy port, in that order.
                        isAlertingStarted.set(true);
                        setIsAwayFromDesk(false);
                        getBasicAlertsInSyncWithLastPriceSetting();
                        LegacyAlertConversionUtil.portAlertsFrom63();
                        break;
                    }
                    case 0XC006: //ALERTS_STOPPED
                    {
                        preProcess(message);
                        isAlertingStarted.set(false);
                        break;
                    }
                    case 0xC007: //49159 ALERT_DATA 
                    case 0XC00C: //49164 ALERT_ACK
                    {
                        // Data and ack messages go to the router without preProcess, so any error
                        // fields remain in the message the router receives.
                        alertDataRouter.tell(message, ActorRef.noSender());
                        break;
                    }
                    case 0xC008: //49160 ALERT_DELETE 
                    {
                        // The error from preProcess, which is null on success, is passed to
                        // AlertCollection.delete together with the id.
                        AlertServerError errorMsg = preProcess(message);
                        String alertId = message.getString(49186);
                        if (alertId != null)
                        {
                            AlertCollection.instance().delete(alertId, errorMsg);
                        }
                        else
                        {
                            StringOut.println("ALERTS", "WARNING: Delete alert from the server is missing the id");
                        }
                        break;
                    }
                    case 0xC009: //49161 ALERT_DELETE_DONE 
                    {
                        // Any error returned here is ignored: the local store is cleared and the
                        // listeners are notified regardless.
                        preProcess(message);
                        // all alerts are deleted: clear the local store and notify the listeners
                        AlertCollection.instance().clear();
                        // The listeners are called only after AlertCollection.clear has returned.
                        for (DeleteAllAlertsFinishListener listener : deleteAllAlertsListeners)
                        {
                            listener.deleteAllAlertsComplete();
                        }
                        break;
                    } 
                    case 0XC00A: //ALERT_MODIFY
                    case 0XC018: //ALERT_ADD
                    case 0XC019: //ALERT_UPDATE
                    {
                        // Modify, add and update replies share one path: AlertCollection.modify
                        // receives the stripped message together with the error, or null.
                        AlertServerError errorMsg = preProcess(message);
                        AlertCollection.instance().modify(message, errorMsg);
                        break;
                    }
                    case 0XC01A: //ALERT_FUNCTIONS_IN_GROUP
                    {
                        // The functions-in-group and name-data replies only have their errors
                        // logged through preProcess; nothing else is done with them.
                        preProcess(message);
                        break;
                    }  
                    case 0XC01B: //ALERT_NAME_DATA
                    {
                        preProcess(message);
                        break;
                    }  
                    case 0XC01C: //ALERT_FIRE
                    {
                        preProcess(message);
                        alertFireActor.tell(message, ActorRef.noSender());
                        break;
                    }
                    case 0xC010: //49168 ALERT_TEMPLATE
                    {
                        // Template messages go to the parser without preProcess. Template updates,
                        // handled further down, are preprocessed first.
                        alertTemplateParserActor.tell(message, ActorRef.noSender());
                        break;
                    }
                    case 0XC011: //ALERT_TEMPLATE_DELETE (response from request to delete a template)
                    {
                        AlertServerError errorMsg = preProcess(message);
                        String alertId = message.getString(49186);
                        if (alertId != null)
                        {
                            AlertTemplateCollection.instance().delete(alertId, errorMsg);
                        }
                        else
                        {
                            StringOut.println("ALERTS", "WARNING: Delete template from the server is missing the id");
                        }
                        break;
                    }
                    case 0XC012: //ALERT_TEMPLATE_MODIFY (response from request to modify a template)
                    {
                        AlertServerError errorMsg = preProcess(message);
                        AlertTemplateCollection.instance().modify(message, errorMsg);
                        break;
                    }
                    case 0XC016: //ALERT_TEMPLATE_DELETE_ALL  (response to request to delete all templates)
                    {
                        StringOut.println("ALERTS", "Server deleted all alert tempaltes");
                        // The local templates are cleared whatever error preProcess reports.
                        preProcess(message);
                        AlertTemplateCollection.instance().clear();
                        break;
                    }  
                    case 0XC014: //ALERT_TEMPLATE_UPDATE
                    {
                        preProcess(message);
                        alertTemplateParserActor.tell(message, ActorRef.noSender());
                        break;
                    }  
                    case 0XC060: //ALERT_USER_FLAGS
                    {
                        preProcess(message);
                        // Every GetFlagsListener receives the same one-element list object.
                        List<OEField> flags = parseFlags(message);
                        // Notify the listeners
                        for (GetFlagsListener listener : getFlagsListener) 
                        {
                            listener.doFlagsReceived(flags);
                        }
                        break;
                    }   
                    case 0XC063: //ALERT_MODIFY_USER_SETTINGS
                    {
                        // The modify-user-settings and user-settings replies are handled entirely
                        // by their actors, with no preProcess here.
                        alertModifyUserSettingsActor.tell(message, ActorRef.noSender());
                        break;
                    }   
                    case 0XC064: //ALERT_USER_SETTINGS
                    {
                        alertUserSettingsParserActor.tell(message, ActorRef.noSender());
                        break;
                    }   
                    case 0XC065: //ALERT_AWAY_FROM_DESK - the user is logged in but has been away from the desk for some time and needs notification if any alert fires.
                    {
                        StringOut.println("ALERTS", "ALERT_AWAY_FROM_DESK received");
                        AlertServerError errorMsg = preProcess(message);
                        // An error with id 1 is logged and the away state is left unchanged. Any
                        // other error, or none at all, goes on to read field 49213.
                        if (errorMsg != null && errorMsg.getId() == 1)
                        {
                            StringOut.println("ALERTS", "ALERT_AWAY_FROM_DESK msg: " + errorMsg.getMessage());
                            break;
                        }
                        OEFieldBoolean isAwayField = message.getBoolean(49213);
                        if (isAwayField != null)
                        {
                            // The server's reply is what changes the local away flag;
                            // fireSystemIdle and fireSystemActive only send requests.
                            setIsAwayFromDesk(isAwayField.getBoolean());
                        }
                    }   
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }  

    /**
     * tell is asynchronous, so delivering an event here returns without waiting for the alert
     * processing to finish.
     */
    public class AlertMessageListener implements OEMessageReceivedHandler<OEMessageReceivedEvent>
    {
        @Override
        public void handleMessage(OEMessageReceivedEvent  event)
        {
            alertOEMessageActor.tell(event, ActorRef.noSender());
        }
    }

    /**
     * Parse flags received from the alert server
     *
     * @param message The message to parse
     */
    private List<OEField> parseFlags(OEMessage message) 
    {
        // The list always holds exactly one entry, the result of findField(49212), and the
        // listeners receive it as returned.
        List<OEField> flags = new ArrayList<OEField>();
        OEField portedField =message.findField(49212); //flag if the account was ported from 63  
        flags.add(portedField);
        return flags;
   }

    /**
     * 
     * @param isServiceAvailable
     */
    public synchronized void setServiceAvailable(boolean isServiceAvailable)
    {
        // Does nothing when the value is unchanged. For example, connectionOpened followed by
        // connectionExists leads to a second call with true while the flag is already true, so no
        // second clear or reload happens.
        if (isAlertServiceAvailable.get() != isServiceAvailable)
        {
            StringOut.println("ALERTS", "Setting alert server to available: " + isServiceAvailable);
            if (!isServiceAvailable)
            {
                // Going down: all local alert data is dropped.
                clearAll();
            }
            else
            {
                // Coming up: the data is also cleared first, then the group layout is loaded and
                // the data dictionary is requested. Later requests are sent from
                // processDoneMessage as ALERT_DONE replies arrive.
                clearAll();
                AlertGroupCollection.instance().loadLayout();
                AlertServerMessageUtil.requestAlertDataDictionary();
            }
            // The flag is set only after the clear and the requests, so isAlertServiceAvailable()
            // still returns the old value while they run.
            isAlertServiceAvailable.set(isServiceAvailable);
            for (AlertServerStateListener listener : serviceConnectionListeners)
            {
                listener.serviceAvailable(isAlertServiceAvailable.get());
            }
            if (!isAlertServiceAvailable.get())
            {
                // Losing the service also marks alerting as stopped, but only after the listeners
                // have been notified.
                isAlertingStarted.set(false);
            }
        }
    }
    
    /**
     * Clear all alert objects from the system when the service availability changes
     */
    private void clearAll()
    {
        // Called on both availability transitions, so every alert collection starts empty after
        // any change.
        AlertFieldCollection.instance().clear();
        AlertFunctionCollection.instance().clear();
        AlertOnTypeCollection.instance().clear();
        AlertTemplateCollection.instance().clear();
        AlertCollection.instance().clear();
        AlertGroupCollection.instance().clearAll();
        
    }
    
    private void processDoneMessage(OEMessage message)
    {
        // The value of field 49209 selects the follow-up request. 49152 marks the fields as loaded
        // and then asks for all templates, 49173 asks for all alerts, 49165 asks for user
        // settings, and 49250 starts alerts. Any other value sends nothing.
        OEFieldLong requestFieldTypeID = message.getLong(49209);
        if (requestFieldTypeID.getInteger() == 49152)
        {
            AlertFieldCollection.instance().setFieldsLoaded(true);
            AlertServerMessageUtil.sendGetAllTemplates();
        }
        else if (requestFieldTypeID.getInteger() == 49173)
        {
            AlertServerMessageUtil.sendGetAllAlerts();
        }
        else if (requestFieldTypeID.getInteger() == 49165)
        {
            AlertServerMessageUtil.sendGetUserSettings();
        }
        else if (requestFieldTypeID.getInteger() == 49250)
        {
            AlertServerMessageUtil.sendStartAlerts();
        }
        String text = message.getString(45);
        if (text != null)
        {
            StringOut.println("ALERTS", requestFieldTypeID.getInteger() + " - ALERT_DONE: " + text);
        }
    }

    /**
     * At startup, we need to be certain that the last price in the alert matches the last price that we have in the user settings 
     * get the AlertOptions to reflect the layout/settings received from the server.  
     */
    public void getBasicAlertsInSyncWithLastPriceSetting()
    {
        // Type 1 alerts are the basic alerts checked here; when there are none, only a log line is
        // written.
        List<Alert> basicAlerts = AlertCollection.instance().getAlertsByType(1);
        if (basicAlerts.size() > 0)
        {
            StringOut.println("ALERTS", "Checking " + basicAlerts.size() + " basic alerts to see if the last price matches the layout's last of " + AlertOptions.instance().getLastForBasicHigh());
            // Being a parallel stream, alerts are checked on several threads at once, so modify
            // requests and log lines can arrive in any order.
            basicAlerts.stream().parallel().forEach(alert -> getAlertInSync(alert));
        }
        else
        {
            StringOut.println("ALERTS", "No basic alerts to check the last price on.");
        }
    }
    
    /**
     * At startup, we need to be certain that the last price in the alert matches the last price that we have in the user settings 
     * get the AlertOptions to reflect the layout/settings received from the server.  
     */
    private void getAlertInSync(Alert alert)
    {
        String msg;
        // High alerts are synced with index 0 and the high last, and low alerts with index 1 and
        // the low last. An alert that is neither is left alone.
        if (BasicAlertUtil.isHighAlert(alert))
        {
            msg = "Modified basic high alert " + alert.getDisplaySymbolString() + " " + alert.getDisplayMessage() + " with the layout's saved last " + AlertOptions.instance().getLastForBasicHigh();
            // Only when updateAlertLastField returns true is a modify sent and msg logged, and msg
            // is built before that call runs. Otherwise only the already-using line is written.
            if (BasicAlertUtil.updateAlertLastField(alert, 0))
            {
                AlertServerMessageUtil.sendModifyAlert(alert);
                StringOut.println("ALERTS", msg);
            }
            else
            {
                StringOut.println("ALERTS", "Basic high alert " + alert.getDisplaySymbolString() + " " + alert.getDisplayMessage() + " is already using " + AlertOptions.instance().getLastForBasicHigh());
            }
        }
        else if (BasicAlertUtil.isLowAlert(alert))
        {
            msg = "Modified basic low alert " + alert.getDisplaySymbolString() + " " + alert.getDisplayMessage() + " with the layout's saved last " + AlertOptions.instance().getLastForBasicLow();
            if (BasicAlertUtil.updateAlertLastField(alert, 1))
            {
                AlertServerMessageUtil.sendModifyAlert(alert);
                StringOut.println("ALERTS", msg);
            }
            else
            {
                StringOut.println("ALERTS", "Basic low alert " + alert.getDisplaySymbolString() + " " + alert.getDisplayMessage() + " is already using " + AlertOptions.instance().getLastForBasicLow());
            }
        }
    }

    /**
     * Public and static, so other classes can use it too. It reads error code field 49184, builds
     * the error from it, then strips that field and detail field 45 from the message in place. An
     * absent or zero code returns null.
     */
    public static AlertServerError preProcess(OEMessage message)
    {
        OEFieldLong errorField = message.getLong(49184);
        int error = (errorField != null) ? errorField.getInteger() : 0;
        AlertServerError errorMsg = null;
        if (error != 0)
        {
            // Code 9999 is only logged as a server message and returns null. Any other nonzero
            // code returns an error; for example, code 5 gives AlertServerError(5, formatted field
            // 45).
            if (error == 9999)
            {
                String details = OEServerMessageFormatter.formatMessage(message, 45);
                StringOut.println("ALERTS", "[Alert Server Msg] " + details);
            }
            else
            {
                String details = OEServerMessageFormatter.formatMessage(message, 45);
                errorMsg = new AlertServerError(error, details);
                StringOut.println("ALERTS", errorMsg.toString());
            }
        }
        
        // remove the error code and details fields before the message is passed on
        message.deleteAllField(49184);
        // The deletes run in every case, after the fields have been read, so later handlers never
        // see the error fields.
        message.deleteAllField(45);
        return errorMsg;
    }

    @Override
    public void connectionClosed()
    {
        // Opened and exists both mark the service available; the no-change check in
        // setServiceAvailable turns repeated calls into no-ops.
        setServiceAvailable(false);
    }
    
    @Override
    public void connectionOpened(String serverConnectionName)
    {
        setServiceAvailable(true);
    }
    
    @Override
    public void connectionExists(String serverConnectionName)
    {
        setServiceAvailable(true);
    }
    
    @Override
    public void userInfoReceived(OEMessage message)
    {
    }
    
    @Override
    public void serviceUpdate(OEMessage message){}
    
    @Override
    public void fireSystemIdle()
    {
        // A request is sent only while the local flag says the user is present; the flag itself
        // changes when the server replies with ALERT_AWAY_FROM_DESK.
        if (!isAwayFromDesk.get())
        {
            AlertServerMessageUtil.sendIsAwayFromDesk(true);
        }
    }
    
    @Override
    public void fireSystemActive()
    {
        // The reverse of fireSystemIdle: a request is sent only while the local flag says the user
        // is away.
        if (isAwayFromDesk.get())
        {
            AlertServerMessageUtil.sendIsAwayFromDesk(false);
        }
    }
}
