/*
 * Watches one symbol's field values and raises an alert when the model's rule matches.
 * setEnabled(true) subscribes the portfolio listener for the symbol and its one or two fields.
 * Each symbol change then runs doAlertCheck: while the item is active it checks whether a watched
 * field's change ID has advanced and, if so, runs the RuleTest. A match in fireAlertMessage logs
 * through a shared actor, plays the configured sound, applies stop or repeat handling and notifies
 * listeners. checkAlertSemaphore serializes checks, and the alert scheme key is stored in
 * SettingsData under a caller-supplied prefix.
 */
package com.rentazo.fa.data.alert;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.actor.AlertPostLogActor;
import com.rentazo.fa.data.filter.localfilter.RuleTest;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.NCalendar;
import com.rentazo.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertCustomDataItem implements Comparable<AlertCustomDataItem>{
	private static Logger logger = LoggerFactory.getLogger ("trendline_alert");
    protected static ResourceHandler theSoundBundle = ResourceManager.getResourceHandler(SoundOptionsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Created once at class load and shared by every item; fireAlertMessage sends the item itself
     * to it.
     */
    private static ActorRef postLogActor = TMSystem.system().actorOf(Props.create(AlertPostLogActor.class));

    /**
     * Used with the 5000 ms span in fireAlertMessage: five fires in under five seconds stop an
     * always-on alert.
     */
    private static final int NUMBER_OF_FIRES_TO_CHECK_REPEATER = 5;

	private AlertDataModel data = null;
	private boolean active = false;
	private boolean subscribedToSymbol = false;
	private NewSymInfoListener newSymListener = new NewSymInfoListener();
	/**
	 * These three fields drive repeat detection and change only while the model is always-on.
	 */
	private int fireCount = 0;
	private long firstTimeStamp = 0;
	private long lastTimeStamp = 0;
	
    /**
     * Maps each field id to the last unique change ID seen for it; a missing entry counts as -1.
     */
    private IntHashtable lastFieldCheckTimeHashTable = new IntHashtable();
    
    /**
     * stopAlert saves the active flag here before clearing it.
     */
    public boolean lastActiveState = false;

    
    /**
     * Held by startAlert, doAlertCheck and doNewAlertCheck; Java locks are reentrant, so
     * doNewAlertCheck can take it again while doAlertCheck holds it.
     */
    private Object checkAlertSemaphore = new Object();
    
    private boolean enabledState = true;
    
	/**
	 * Copy-on-write, so listeners may be added or removed while fireAlertActionListeners iterates.
	 */
	private List<AlertActionListener> alertActionListeners = new CopyOnWriteArrayList<AlertActionListener>();
	 
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    
    /**
     * Stays null until setAlertScheme or loadAlertSchemeFrom sets it; getAlertScheme then returns
     * null.
     */
    private String alertSchemeKey = null;

    public void setModel(AlertDataModel myData) 
    {
        this.data = myData;
    }
    
	/**
	 * Unlike setModel, a null argument leaves the current model in place.
	 */
	public void setAlertData( AlertDataModel myData ) 
	{
        if( myData != null ) 
        {
			this.data = myData;
		}
	}
	
	public void addAlertActionListener( AlertActionListener listener ) 
	{
		this.alertActionListeners.add( listener );
	}

	public boolean removeAlertActionListener( AlertActionListener listener ) 
	{
		return this.alertActionListeners.remove( listener );
	}

	public void removeAllActionListeners( ) 
	{
		this.alertActionListeners.clear();
	}

	public void fireAlertActionListeners( AlertMessageEvent event  ) 
	{
        this.alertActionListeners.forEach(l -> l.fireAlertAction(this, data, event));
	}
	
	public String getTypeString() 
	{	
		return ( data != null ) ? String.valueOf(data.getConditionType()) : "";
	}
	
	public SymbolData getSymbolData() 
	 {
		return ( data != null ) ? data.getSymbolData() : null;
	 }
    
	public String getDisplaySymbolString() 
	 {
		// When data is non-null this dereferences its symbol data without a null check.
		return ( data != null ) ? data.getSymbolData().getDisplaySymbolString() : "";
	 }
	
	public String getCriteriaString() 
	{
		return ( data != null ) ? data.getCriteriaString() : "";
	}
	
	public AlertDataModel getAlertData() 
	{
		return this.data;
	}
	
    /**
     * Maps the operator string to a code from 0 to 4, for example "<=" gives 3; null, empty or any
     * other string gives -1, which isValid rejects.
     */
    private int getCondition() 
    {
    	int retVal = -1;
        if( (this.data.getCondition() != null) && (!this.data.getCondition().equals("")) ) 
        {
        	switch( this.data.getCondition() ) 
        	{
        		case ">":
        			retVal = 0;
        			break;
        		case ">=":
        			retVal = 1;
        			break;
        		case "=":
        			retVal = 2;
        			break;
        		case "<=":
        			retVal = 3;
        			break;
        		case "<":
        			retVal = 4;
        			break;
        	}
        }
        return retVal;
    }

    /**
     * Returns a value only when the attribute exists, has returned a value and is numeric. A
     * missing attribute makes the method subscribe its FID so later calls may find it, but this
     * call still returns null. Any exception is printed and also yields null.
     */
    protected Double getFieldValue(int fieldConstant) 
    {
        Double value = null;
        
    	try 
    	{
	        SymbolAttributeData attributeData = data.getSymbolData().getAttribute( fieldConstant );
	        if ( attributeData == null ) 
	        {
	        	FieldID fid = FieldIDList.get( fieldConstant );
	        	data.getSymbolData().subscribeFID( fid );
	        }
	        
	        if( attributeData != null && attributeData.getHasValueReturned() && attributeData.isNumberAttribute() ) 
	        {
	        	value = ((NumberAD) attributeData).getDoubleValue();
	        }
	        
    	} 
    	catch ( Exception e ) 
    	{
			e.printStackTrace();
		}

       return value;
    }
    
    
    
	public boolean isActive() {
		return this.active;
	}
	
	public void setActive( boolean active ) {
		this.active = active;
	}
	
	
	/**
	 * Returns false and leaves the item inactive when isValid fails; otherwise it activates and
	 * evaluates the rule once, under the lock.
	 */
	public boolean startAlert() 
	{
           
    	boolean isActive = false;    
    	if ( this.isValid() ) 
    	{
            synchronized( checkAlertSemaphore )
    		{
				isActive = true;
				this.setActive( isActive );
		    	
		    	this.checkAlert();    			
    		}
    	}
		return isActive;
	}
	
	public void stopAlert() 
	{
		boolean isActive = false;
	    lastActiveState = isActive();
		this.setActive( isActive );
	}
	
    
	/**
	 * Returns true when data or its symbol data is null. Otherwise it needs a subscribed symbol
	 * string, a non-empty field1 and a recognized operator.
	 */
	public boolean isValid() 
	{
		 boolean valid = true;
		 
		 if( this.data != null && this.data.getSymbolData() != null) 
		 {
			 String symbolStr = this.data.getSymbolData().getSubscribedSymbolString();
			 String field1Str = this.data.getField1();
			 int conditionVal = this.getCondition();

			 valid = ( symbolStr != null )
		        	&& ( field1Str.length() > 0 )
		        	&& ( conditionVal > -1 );
		 }
		 return valid;

	 }
	
	 public void subscribeSymbol() 
	 {
		 if( this.data != null ) 
		 {
			 // Replaces the model's symbol data with the instance the portfolio returns for the
			 // subscribed symbol string.
			 this.data.setSymbolData( this.subscribeSymbol( this.data.getSymbolData().getSubscribedSymbolString() ) );	 
		 } 
		 else 
		 {
			 logger.warn("The Alert cannot be subscribed to because the alert data has not been initialized");
		 }
	 }
		 
	 /**
	  * Field1 and field2 names are resolved to FieldIDs; any that do not resolve are left out of
	  * the extra fields requested with the subscription.
	  */
	 protected SymbolData subscribeSymbol( String inSymbol ) 
	 {
		 FieldID fieldID1 = FieldIDList.get( this.data.getField1() );
		 FieldID fieldID2 = FieldIDList.get( this.data.getField2() );	 
		 ArrayList<FieldID> additionalFields = new ArrayList<FieldID>();
		 if( fieldID1 != null ) 
		 {
			 additionalFields.add( fieldID1 );
		 }
		 
		 if( fieldID2 != null ) 
		 {
			 additionalFields.add( fieldID2 );
		 }
		 SymbolData symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener( new SymbologyInfo(inSymbol), additionalFields, newSymListener );
		 subscribedToSymbol = true;
		 return symbolData;
	 }
	 
	 public void unSubscribeSymbol() 
	 {
		 if( this.data != null ) 
		 {
			 // The listener is removed only if this item subscribed it; the flag is cleared in
			 // both cases.
			 if( subscribedToSymbol ) 
			 {
				 UserData.getMasterUser().getPortfolio().removeSymbolChangedListener( this.data.getSymbolData(), newSymListener );	 
			 }
			 subscribedToSymbol = false;
		 } 
		 else 
		 {
			 logger.warn("The Alert cannot be unsubscribed to because the alert data has not been initialized");
		 }
	 }
	 
	 /**
	  * Orders by display symbol, ignoring case; a null item compares as equal.
	  */
	 public int compareTo( AlertCustomDataItem item )
	 {
		 int retVal = 0;		 
		 AlertCustomDataItem newDataItem = item;
		 if( item != null ) 
		 {
			 retVal = this.getDisplaySymbolString().compareToIgnoreCase(newDataItem.getDisplaySymbolString());	 
		 }
		 return retVal;
	 }
	
	 public String getTimeString() 
	 {
	 	GregorianCalendar currentTime = new NCalendar();
	    return timeFormat.format( currentTime.getTime() );
	 }
	 
	public void fireAlertMessage() 
	{
		// tell is asynchronous, so logging does not delay the sound or the listeners.
		postLogActor.tell(this, ActorRef.noSender());
        String soundGroupName = theSoundBundle.getString("ALERTTypeName");
        SoundOptionsGroup alertSoundGroup = SoundOptionsSettingsData.getSoundGroup(soundGroupName);
        // The sound is chosen by the model's alert type string within the group whose name comes
        // from the sound bundle.
        SoundOptions soundObject = alertSoundGroup.getSoundOption(this.data.getAlertTypeString());
        if (soundObject != null && soundObject.isEnabled()) {
            soundObject.playSound();
        }
        // A one-shot alert stops on its first fire. For an always-on alert, fire 1 stamps the
        // start time. If fire 5 comes 3000 ms later, the 3000 ms gap is under the 5000 ms span, so
        // the alert stops. The count resets to 0 after fire 5 either way.
        if( this.data.isAlwaysOn() ) 
        {
	        this.fireCount++;
	        if( this.fireCount >= NUMBER_OF_FIRES_TO_CHECK_REPEATER ) 
	        {
	        	this.lastTimeStamp = System.currentTimeMillis();
	        	long timeDifference = this.lastTimeStamp - this.firstTimeStamp;
	        	int SPAN_TIME = 5000;
	        	if( timeDifference < SPAN_TIME ) 
	        	{
                    logger.info( "We have a repeater alert.  Stopping the alert.");
	        		this.stopAlert();
	        	}
	        	this.fireCount = 0;
	        }
	        else if( fireCount == 1 ) 
	        {
		       this.firstTimeStamp = System.currentTimeMillis();
	        }
        }
        else 
        {
        	fireCount = 0;
        	this.stopAlert();
        }
		
        // Listeners are notified even when this fire has just stopped the alert.
        AlertMessageEvent event = new AlertMessageEvent( this, "", null); 
        this.fireAlertActionListeners( event );
	 }
	 
	 class NewSymInfoListener implements NSymbolChangedListener
	 {
		 public NewSymInfoListener() 
		 {
			 /* Empty Constructor*/
		 }
		 
		 public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) 
		 {
			 doSymbolChanged();
		 }


		/**
		 * Returns -1, which has every bit set.
		 */
		public int getChangeTypeMask() {
			return -1;
		}
	 }
	 

	 
	 protected void doSymbolChanged() 
	 {
		 this.doAlertCheck();
	 }
	 

	 /**
	  * Changes are ignored while inactive. The rule runs only when a watched field has a newer
	  * change ID.
	  */
	 protected void doAlertCheck( ) {
		if( this.isActive() ) 
		{
			synchronized( checkAlertSemaphore )
			{
				boolean doCheck = this.doNewAlertCheck();
				if( doCheck )
				{
					this.checkAlert();	
				}
			}		
		}
	 }
	 
	 protected void checkAlert( ) {
		    // Rules run only after the symbol request completes; a null test result counts as no
		    // alert.
		    if (data != null && data.getSymbolData() != null && data.getSymbolData().isRequestComplete()) {
		        RuleTest ruleTest = new RuleTest(data);
		        Boolean isAlert = ruleTest.getTestResult();

		        if (isAlert != null && isAlert) {
		            fireAlertMessage();
		        }
		    }
	 }
	 
     /**
      * Returns true only when the field's unique change ID is greater than the last one stored for
      * it, and then stores the new ID. For example, with 4 stored and 7 arriving it stores 7, logs
      * a warning because the gap of 3 exceeds 1, and returns true. A field's first update beats
      * the default -1. The attribute is always stored as the model's first field attribute, even
      * for field2.
      */
     public boolean doCheckOnField( FieldID fieldID ) 
     {
         boolean doCheck = false;
    	 if( fieldID != null ) 
         {
        	 int fid = fieldID.getID();
             SymbolAttributeData sad = data.getSymbolData().getAttribute( fid );
             
             if ( sad != null ) 
             {
                 int newUID = sad.getUniqueChangeID();
                 data.setFieldAttribute1( sad );
                 
     			Object timeObject = lastFieldCheckTimeHashTable.get( fid );
     			if( timeObject == null ) 
     			{
     				timeObject = -1;
     			}
     			if( timeObject instanceof  Integer ) 
     			{
     				Integer oldTimeObject = (Integer) timeObject;
     				int oldUID = oldTimeObject.intValue();
     				if ( newUID  >  oldUID ) 
     				{
     					lastFieldCheckTimeHashTable.put(fid, Integer.valueOf(newUID) );
                         this.getFieldValue(fid);
                         if( (newUID-oldUID) > 1 ) 
                         {
                 		    logger.warn ("[Alert Field] " +fieldID.getTitle() + " new:" + newUID + "  old:" + oldUID);
                         }
         	            doCheck = true;
     				}
     			}
             }
         }
    	 return doCheck;
     }
	 
     /**
      * Field2 is checked only when field1 has not advanced, so its stored ID is not updated on
      * that call.
      */
     public boolean doNewAlertCheck() 
     {
         boolean doCheck = false;
         if( data.getSymbolData().isRequestComplete() ) 
         {
             synchronized( checkAlertSemaphore )
     		 {
			     doCheck = this.doCheckOnField( this.data.getFieldID1() );
			     if( !doCheck ) 
			     {
			       doCheck = this.doCheckOnField( this.data.getFieldID2() );
			     }
     		 }
         }
         return doCheck;
     }
     
     /**
      * Only subscribes or unsubscribes the symbol; the active flag is left unchanged.
      */
     public void setEnabled( boolean enableState ) 
     {
    	 this.enabledState = enableState;
    	 if( !enabledState )
    	 {
    		 this.shutdownAlert();
    	 }
    	 else 
    	 {
    		 this.powerupAlert(); 
    	 }
     }
     
     public boolean isEnabled() 
     {
    	 return this.enabledState;
     }
     
     protected void shutdownAlert() 
     {
	  	 this.unSubscribeSymbol();
     }
     
     protected void powerupAlert() 
     {
    	 this.subscribeSymbol();
     }
     
     public boolean isLastActiveState() {
         return lastActiveState;
     }

     public void setLastActiveState(boolean lastActiveState) {
         this.lastActiveState = lastActiveState;
     }
     
     
   	// ----------------------
 	// ALERT SCHEME PERSISTENCE
 	public void saveAlertSchemeTo( String name, SettingsData settings ) {
 		// An empty key is not written, so loading that name later returns the default null.
 		if (Util.isNotEmpty(this.alertSchemeKey)) {
 			settings.put(name+".alertSchemeKey", this.alertSchemeKey);
 		}
 	}
 	public void loadAlertSchemeFrom( String name, SettingsData settings ) {
 		this.alertSchemeKey = settings.get(name+".alertSchemeKey", null);
 	}

 	/**
 	 * Resolves the stored key through the shared AlertSchemeCollection; an empty key returns null
 	 * without a lookup.
 	 */
 	public AlertScheme getAlertScheme( ) {
 		AlertScheme alertScheme = null;
 		if (Util.isNotEmpty(this.alertSchemeKey)) {
 			alertScheme = AlertSchemeCollection.instance().get(this.alertSchemeKey);
 		}
 		return alertScheme;
 	}
 	public void setAlertScheme( String alertSchemeKey ) {
 		this.alertSchemeKey = alertSchemeKey;
 	}

}
