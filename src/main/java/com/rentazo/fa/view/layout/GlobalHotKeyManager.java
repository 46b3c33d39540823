package com.rentazo.fa.view.layout;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.layout.KeyMapListener;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.ExtendedPropertiesManager;
import com.rentazo.fa.data.properties.ExtendedSettingsData;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

/**
 * This class listens for keystrokes and executes actions when a defined key
 * sequence is encountered. The GlobalKeyListener class listens for keys based
 * on a defined KeyMap. <br>
 * The enabled state accessors of this class are synchronized.
 * <p>
 */
public class GlobalHotKeyManager implements KeyListener {
	private final IntHashtable keyBindings = new IntHashtable();
	private boolean isEnabled = false;
	private final List<KeyMapListener> listenerList = new ArrayList<KeyMapListener>();

	private static final String USE_BLOOMBERG_FUNCTION_HOTKEYS = "use.bloomberg.function.hotkeys";
	private static boolean useBloombergFunctionHotKeys = false;
	/**
	 * This is the stand-alone LazyInitialization holder class. It holds the
	 * static reference to the singleton.
	 */
	private static class LazyInitializationHolder {

		// Trigger the singleton's creation and registration with the
		// GlobalHotKeyHandler
		private static GlobalHotKeyManager globalHotKeyListener = createAndRegisterManager();
	}

	
	private GlobalHotKeyManager() {
		
		DataSource dataSource = UserData.getMasterUser();
		
		if(dataSource instanceof UserData){
			NeoPluginNamedListCollection.getCompleteActionsList(dataSource);
		}
		
		//Synchronize Property list and hot key list
		buildKeyEventMap(ExtendedPropertiesManager.getAllPropertiesCollection());

		// Listen for key map changes
		EventRegistry.addListener("KeyMapEvent", new KeyMapEventListener(this));
		
		//Read settings to determine whether we're supporting, F8-11 
		SettingsData genPrefData = UserData.getMasterUser().getSettingsCollection(0).get("APP_SETTINGS");
		if ( null == genPrefData ) {
			genPrefData = new SettingsData(0, "APP_SETTINGS");
		}
		useBloombergFunctionHotKeys = genPrefData.getBoolean("APP_SETTINGS" + USE_BLOOMBERG_FUNCTION_HOTKEYS, false);
		}
	/*
	 * This static method creates the GlobalHotKeyListener and registers it with
	 * the GlobalHotKeyHandler
	 */
	private static GlobalHotKeyManager createAndRegisterManager() {
		GlobalHotKeyManager hotKeyManager = new GlobalHotKeyManager();
		GlobalHotKeyHandler.getInstance().addKeyListener(hotKeyManager);
		return hotKeyManager;
	}

	/**
	 * This method activates the single HotKeyListener and sets
	 * its enabled state to the parameter passed in.
	 * 
	 * @param enable
	 *            sets the enabled state of the single HotKeyListener and
	 *            automatically creates the single HotKeyListener if it
	 *            doesn't already exist.
	 * 
	 * @return the previous value of the enable flag to be restored when done.
	 */
	public static synchronized boolean activateHotKeyListener(boolean enable) {
		boolean prev = getGlobalHotKeyListener().isEnabled();
		getGlobalHotKeyListener().setEnabled(enable);
		return prev;
	}

	/**
	 * This is the GlobalKeyListener accessor method. When the class is first
	 * referenced, the LazyInitialization class constructor creates the
	 * GlobalHotKeyListener and registers it with the GlobalHotKeyHandler which
	 * is installed with AWT. The GlobalKeyListener singleton also registers for
	 * EventRegistry listeners
	 * 
	 * @return the ONLY reference to the GlobalHotKeyListener
	 */
	public static GlobalHotKeyManager getGlobalHotKeyListener() {
		return LazyInitializationHolder.globalHotKeyListener;
	}

	public static ExtendedProperties getHotKeyObject( int hashKey ) {
		return getGlobalHotKeyListener().getExtendedProperties(hashKey);
	}
	
	/**
	 * This is a convenience method to access the extendedProperties for a
	 * given KeySequence
	 */
	public static ExtendedProperties getHotKeyObject(KeySequence keySequence) {
		ExtendedProperties retVal = null;
		if(keySequence == null){
			return null;
		}
		retVal = getHotKeyObject(keySequence.getHashKey());
		return retVal;
	}
	
	public static List<KeySequence> getListOfBloombergHotKeysUsed(){
		ArrayList<KeySequence> retval = new ArrayList<KeySequence>();
		for ( int ii=KeyEvent.VK_F8; ii <= KeyEvent.VK_F11; ++ii) {
			KeySequence seq = new KeySequence(ii);
			ExtendedProperties props = getHotKeyObject(seq);
			if ( props != null) {
				retval.add(seq);
			}
		}
		return retval;
	}

	public static boolean isF8_F11(int code) {
		boolean retval = false;
		switch (code) {
		case KeyEvent.VK_F8:
		case KeyEvent.VK_F9:
		case KeyEvent.VK_F10:
		case KeyEvent.VK_F11:
			retval = true;
			break;
		}
		return retval;
	}


	
	public static String getBloombergStringFromCode(int code) {
		String retval = "";
		
		if ( useBloombergFunctionHotKeys) {
			switch (code) {
			case KeyEvent.VK_F8:
				retval = "EQUITY";
				break;
			case KeyEvent.VK_F9:
				retval = "COMDTY";
				break;
			case KeyEvent.VK_F10:
				retval = "INDEX";
				break;
			case KeyEvent.VK_F11:
				retval = "CURNCY";
				break;
			}
		}
		
		return retval;		
	}
	
	/**
	 * Indicates whether F8-11 hot keys are enabled.
	 */
	public static boolean getUseBloombergFunctionHotKeys() {
		return useBloombergFunctionHotKeys;
	}

	/**
	 * Specifies whether F8-11 hot keys are enabled.
	 */
	public static  void setUseBloombergFunctionHotKeys(boolean value) {
		useBloombergFunctionHotKeys = value;
		
		SettingsData genPrefData = UserData.getMasterUser().getSettingsCollection(0).get("APP_SETTINGS");
		if( genPrefData == null ) {
			genPrefData = new SettingsData( 0, "APP_SETTINGS" );
		} 
		genPrefData.putBoolean( "APP_SETTINGS" + USE_BLOOMBERG_FUNCTION_HOTKEYS , useBloombergFunctionHotKeys);
		UserData.getMasterUser().saveSetting(genPrefData);
	}

	/**
	 * Methods for enabling/disabling the GlobalKeyListener. This method turns
	 * the listener on or off.
	 * 
	 * @param enabled
	 */
	public synchronized void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	/**
	 * Indicates whether the GlobalKeyListener is turned on.
	 */
	public synchronized boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Method to initialize and/or rebuild KeyMap <br>
	 * Iterates through a list and adds all elements to GlobalHotKeyManager's
	 * KeyMap.
	 * 
	 * @param propertySet
	 *            is a Collection of ExtendedProperty objects
	 */
	public void buildKeyEventMap(Collection<ExtendedProperties> propertySet) {

		for (KeyMapListener listener : listenerList) {
			listener.clearAllKeySequences();
		}
				
		keyBindings.clear();
		for (ExtendedProperties extProps : propertySet) {
			KeySequence keySequence = extProps.getKeySequence();
			if (keySequence != null) {
				registerKeySequence(keySequence, extProps);
			}
		}
	}

	public ExtendedProperties registerKeySequence(KeySequence keySequence, ExtendedProperties extendedProperties) {
		ExtendedProperties replacedItem = null;

		if (keySequence != null) {
			// If the action already exists, remove the old action key value
			int hashKey = keySequence.getHashKey();
			replacedItem = unRegisterKeySequence(keySequence);
			while (keyBindings.containsKey(hashKey)) {
				keyBindings.remove(hashKey);
			}

			// This will overwrite any previous action mapped to this key sequence.
			keyBindings.put(hashKey, extendedProperties);
			notifyRegisteredKeySequence(keySequence, extendedProperties);
		}

		return replacedItem;
	}

	/**
	 * This method removes the binding for the given key sequence and notifies
	 * the listeners.
	 * 
	 * @param keySequence
	 *            the key sequence to unbind
	 * @return the properties that were bound to the key sequence, or null
	 */
	public ExtendedProperties unRegisterKeySequence(KeySequence keySequence) {
		ExtendedProperties removedItem = null;
		
		int hashKey = keySequence.getHashKey();
		if (keyBindings.containsKey(hashKey)) {
			removedItem = (ExtendedProperties) keyBindings.remove(hashKey);
			notifyUnregisteredKeySequence(keySequence, removedItem);
		}

		return removedItem;
	}

	private void notifyRegisteredKeySequence(KeySequence keySequence, ExtendedProperties extendedProperties) {
		for (KeyMapListener listener : listenerList) {
			listener.addedKeySequence(keySequence, extendedProperties);
		}
	}
	
	private void notifyUnregisteredKeySequence(KeySequence removedKeySequence, ExtendedProperties removedItem) {
		for (KeyMapListener listener : listenerList) {
			listener.removedKeySequence( removedKeySequence, removedItem );
		}
	}

	/**
	 * This method clears all elements from the HotKeyMap
	 */
	public void clearAllKeySequences() {
		keyBindings.clear();
	}

	/**
	 * This method will return the ExtendedProperties object found at the given
	 * hashKeycode
	 * 
	 * @param hashKey
	 *            the HashEvent KeyCode which is associated with the ProperyItem
	 *            in the IntHashtable.
	 * @return the properties associated with the given hashkey
	 */
	public ExtendedProperties getExtendedProperties(int hashKey) {
		return (ExtendedProperties) keyBindings.get(hashKey);
	}

	// These methods add and remove KeyMapListeners
	public void addListener(KeyMapListener listener) {
		listenerList.add(listener);
	}

	public void removeListener(KeyMapListener listener) {
		listenerList.remove(listener);
	}

	static private boolean isFiringHotKey = false;

	public static boolean getIsFiringHotKey() {
		return isFiringHotKey;
	}

	public static void setIsFiringHotKey(boolean firingHotKey) {
		isFiringHotKey = firingHotKey;
	}

	/**
	 * 
	 * This method observes key strokes. When a key is detected, the key
	 * bindings map is checked to determine if properties are bound to the
	 * key sequence of the event. If so, their hot key action is executed.
	 * 
	 */
	public void keyPressed(KeyEvent event) {
		if (isEnabled()) {
			// Guard against re-entrant hot key firing
			if (!getIsFiringHotKey()) {
				setIsFiringHotKey(true);
				try {
					int hashKey = KeySequence.getHashKey(event);

					ExtendedProperties boundHotKeyAction = (ExtendedProperties) keyBindings.get(hashKey);
					if (boundHotKeyAction != null) {
						boundHotKeyAction.doHotKeyAction(event);

						if (boundHotKeyAction.getConsumeKey()) {
							event.consume();
						}
					}
				} finally {
					setIsFiringHotKey(false);
				}
			}

		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public static class KeyMapEventListener extends EREventListener {

		public KeyMapEventListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof KeyMapEvent) {
				doEvent((KeyMapEvent) event);
			}
		}

		public void doEvent(KeyMapEvent e) {
			int type = e.getActionType();
			switch (type) {
				// Delete event
				case 1 :
					removeKeyMapping(e);
					break;
				default :
					addKeyMapping(e);
					break;
			}
		}

		public void removeKeyMapping(KeyMapEvent e) {
			KeySequence kSequence = e.getKeySequence();
			getGlobalHotKeyListener().unRegisterKeySequence(kSequence);
		}

		public void addKeyMapping(KeyMapEvent e) {
			KeySequence kSequence = e.getKeySequence();
			ExtendedProperties newProperties = e.getExtendedProperties();
			ExtendedProperties conflictingProperties = getGlobalHotKeyListener().registerKeySequence(kSequence, newProperties);
			
			if(conflictingProperties != null){
				String newPropName = newProperties.getPropertyKey();
				String oldPropName = conflictingProperties.getPropertyKey();
				
				if(newProperties != conflictingProperties && ! newPropName.equalsIgnoreCase(oldPropName)){
					
					StringOut.println("GlobalHotKeyManager detected conflicting HotKey:" + kSequence.toString());
					StringOut.println("Properties previously assigned to " + kSequence.toString() + "=" + conflictingProperties.getPropertyKey());
					StringOut.println("Properties currently assigned to " + kSequence.toString() + "=" + newProperties.getPropertyKey());
					
					conflictingProperties.clearKeySequence();
					ExtendedSettingsData esd = ExtendedSettingsData.getSettingsDataForName(conflictingProperties.getPropertyKey(), conflictingProperties
							.getSettingsDataType());
					if (esd != null) {
						StringOut.println("Replacing conflicting SettingsData " + conflictingProperties.getPropertyKey() + " with null KeySequence");
						esd.updateProperties(conflictingProperties);
						DataSource dataSource = UserData.getMasterUser();
						
						if(dataSource instanceof UserData){
							dataSource.saveSetting(esd);
						}
					}
				}
			}
		}
	}

}
