/*
 * Hosts a UserSpreadBuilder in a modeless, resizable window and routes its outcome in one of two
 * modes: without a callback a submitted spread is sent on as a create-spread request, and with one
 * the callback gets the spread or a failure status. The constructor must build the components
 * before loading the initial spread, and must read the stored layout before sizing; it shows the
 * window last. Static fields keep the window size and, in callback mode, the cycle-link state for
 * later dialogs in the same session. Any hide that is not a submit counts as a cancel, and dispose
 * does its cleanup only once.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadPrefs;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.UserSpreadView;
import com.rentazo.fa.view.oe.userspread.data.UDSBuilderParams;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.EventObject;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 *  Shows the UserSpreadBuilder (used for UDS creation and filtering) in a
 *  separate dialog window.
 */
public class UserSpreadBuilderDialog extends NDialog {
	
	/**
	 * Settings key under which the default layout is saved, loaded and cleared; it is also the
	 * prefix of the WH and WW size entries.
	 */
	private static final String LAYOUT_ID = "UDS_BUILDER_LAYOUT";
	
	//owner frames\views
	private UserSpreadFrame parentFrame;
	private UserSpreadView parentView;
	
	private UserSpreadBuilder spreadBuilder;
	private UserSpreadPrefs prefs;
	private UDSBuilderParams params;
	
	private CycleWindowListener cycleWindowListener;
	private int defaultFrameWidth = ScaleUtil.deriveSize(1000);
	private int defaultFrameHeight = ScaleUtil.deriveSize(900);
	/**
	 * Scaled size from the stored default layout; -1 means none was found or it was too small, and
	 * initSizeAndLocation then ignores it.
	 */
	private int layoutHeight = -1;
	private int layoutWidth =  -1;
	
	/**
	 * Shared by all instances for the session; once set, it wins over the stored layout and the
	 * defaults when a new dialog is sized.
	 */
	private static Dimension sessionSavedDimension;
	
	/**
	 * Link state saved when a callback-mode dialog hides; null until then, and read only in
	 * callback mode.
	 */
	private static Boolean sessionSavedLinkedState;
	
	private RequestCompleteListener<UserSpread> submitHandler = null;
	
	/**
	 * True when no callback was given; decided once in the constructor.
	 */
	private boolean isAutoSubmit = false;
	
	/**
	 * Set before a submit hides the window, so setVisible can tell a submit from a cancel.
	 */
	private boolean submitCalled=false;
	
	
	/**
	 * Lets dispose do its cleanup once, even when submit, cancel and hide each call it.
	 */
	private AtomicBoolean isDisposed=new AtomicBoolean(false); 
	
	
	/**
	 * spawn a builder w/ no submit callback... submits the new spread directly back to host
	 * @param params
	 */
	public static void launchStandaloneBuilderInstance(Container parent,UDSBuilderParams params){
		// Stored standalone prefs replace any prefs already in params. The dialog shows itself
		// from its constructor, so creating it is all that is needed.
		UserSpreadPrefs standAlonePrefs=getStandalonePrefs();
			
		params.setPrefs(standAlonePrefs);
		
		final String title="Create User Defined Strategy";	
		final RequestCompleteListener<UserSpread> submitCallback=null;
		UserSpreadBuilderDialog builderPanel = new UserSpreadBuilderDialog(parent,title,params,submitCallback);
	}
	
	/**
	 * spawn a builder w/ a custom submit callback, which receives the result on submit or cancel
	 * @param params
	 * @param submitCallback
	 */
	public static void launchStandaloneBuilderInstance(Container parent,UDSBuilderParams params,RequestCompleteListener<UserSpread> submitCallback){
			
		UserSpreadPrefs standAlonePrefs=getStandalonePrefs();
		
		params.setPrefs(standAlonePrefs);
		
		final String title="Create User Defined Strategy";	
		UserSpreadBuilderDialog builderPanel = new UserSpreadBuilderDialog(parent,title,params,submitCallback);
	}
	

	public UserSpreadBuilderDialog(final Container parent, final String title, UDSBuilderParams params, 
								   final RequestCompleteListener<UserSpread> submitCallback) {
		super(parent, title,Dialog.ModalityType.MODELESS);
		
		this.submitHandler=submitCallback;
		this.isAutoSubmit=(submitCallback==null);
		
		this.params=params;
		this.parentFrame = params.getParentFrame();
		this.parentView = params.getParentView();
		
		params.setParentDialog(this);
		
		this.prefs = params.getPrefs();
		//for standalone, initial state is configurable and user can set via config menu
		prefs.setOpenLinked(params.isDefaultLinkingOn());
		
		
		// init reads the linked flag just set and creates spreadBuilder, so it must come before
		// loadFrom.
		this.init();
		
		this.spreadBuilder.loadFrom(params.getInitialSpreadToLoad(), true);
		
		this.submitCalled=false;
		
		// The stored layout sets layoutWidth and layoutHeight, which initSizeAndLocation reads
		// next.
		this.loadDefaultLayout();
		this.initSizeAndLocation();
		
		// Shown last; the window is not yet visible, so this call is not treated as a hide.
		setVisible(true);
	}
	
	
	private void init() {
		this.setResizable(true);
	    // Closing the window hides it instead of disposing it, so a close goes through
	    // setVisible(false) and is handled there as a cancel.
	    this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		
	    this.initComponents();
	    this.addListeners();
	
	    // Without a callback the link state always comes from prefs; with one, the state saved by
	    // the last hidden callback-mode dialog wins over prefs.
	    if(this.isAutoSubmit){
	    	this.spreadBuilder.setCycleInLinked(prefs.isOpenLinked());
	    }
	    else {
		    if(this.sessionSavedLinkedState!=null){
		    	//in submit handler case, we need to always persist link state!
	    		this.spreadBuilder.setCycleInLinked(this.sessionSavedLinkedState);
		    }
		    else {
		    	//in submit handler case, we need to always persist link state!
		    	this.spreadBuilder.setCycleInLinked(prefs.isOpenLinked());
		    }
	    }

	}
	
	/**
	 * Stores the window size in unscaled units under id.WH and id.WW, which loadLayout scales
	 * back, and also makes it the session size for later dialogs; the builder then adds its own
	 * entries. A null settings object stores nothing.
	 */
	public void saveLayout(String id, SettingsData settingsData) {
        if (settingsData==null) return;
	  
	  Dimension d = this.getSize();
	  
	  //keep this for the rest of the session...
	  this.sessionSavedDimension = new Dimension( d ); //make a copy
	  
	  int wh = (int) d.getHeight();
	  int ww = (int) d.getWidth();
	  
	  wh = ScaleUtil.revertSize( wh );
	  ww = ScaleUtil.revertSize( ww );
	  
	  settingsData.putInt(id + "." + "WH", wh);
	  settingsData.putInt(id + "." + "WW", ww);
	  
	  spreadBuilder.saveLayout(id, settingsData);
	}
	

	/**
	 * Writes the current layout to user settings collection 0 under LAYOUT_ID and creates the
	 * entry when it is missing; does nothing without a master user or a collection.
	 */
	public void saveDefaultLayout() {
        final DataSource masterUser = UserData.getMasterUser();
        if ( masterUser != null ) {
            final SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
            if ( settingsCollection != null ) {
                SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
                if (settingsData==null) {
                    settingsData = new SettingsData(0, LAYOUT_ID);
                }
                saveLayout(LAYOUT_ID, settingsData);
                masterUser.saveSetting(settingsData);
            }
        }		
	}
	
	
	/**
	 * Deletes the stored default; the open window and the session size stay as they are.
	 */
	public void clearDefaultLayout() {
        final DataSource masterUser = UserData.getMasterUser();
        if ( masterUser != null ) {
            final SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
            if ( settingsCollection != null ) {
                SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
                if (settingsData!=null) {
                    masterUser.deleteSetting(settingsData);
                }
            }
        }		
	}
	
	private void loadDefaultLayout() {
		//check for user's DEFAULT layout	        
        final DataSource masterUser = UserData.getMasterUser();
        if ( masterUser != null ) {
            final SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
            if ( settingsCollection != null ) {
                SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
                if (settingsData !=null) {
                    loadLayout(LAYOUT_ID, settingsData);
                }
            }
        }		
        
        if(isAutoSubmit){
            //keep leg 1 values when a strategy is selected
            spreadBuilder.setKeepLeg1ValuesOnStrategySelection(true);
        }
        
	}
	
	public void loadLayout(String id, SettingsData settingsData) {
		try {
			  // Missing entries read as -1. The size is scaled only when both entries exist, and
			  // kept only when both exceed 100 after scaling, so a partial or tiny entry leaves
			  // the defaults in force.
			  int wh = settingsData.getInt(id + "." + "WH", -1);
			  int ww = settingsData.getInt(id + "." + "WW", -1);
			  
			  if (ww != -1 && wh != -1) {
				  ww = ScaleUtil.deriveSize( ww );
				  wh = ScaleUtil.deriveSize( wh );
			  } 
			  
			  if (ww > 100 && wh > 100) {
			    this.layoutWidth = ww;
			    this.layoutHeight = wh;
			  } 
		}
	   catch (Exception e) {
			 // A failed read is only printed; the builder's layout still loads below.
			 StringOut.printException(e);
		}
		
		spreadBuilder.loadLayout(id, settingsData);
	}
	
	
	private void addListeners() {
		cycleWindowListener=new CycleWindowListener(this);
		// Subscribes to CycleWindow events so the builder can follow cycles from other windows
		// while it is linked.
		EventRegistry.addListener("CycleWindow", cycleWindowListener);
	}
	
	private void removeListeners() {
		if(cycleWindowListener!=null){
			EventRegistry.removeListener("CycleWindow", this);
			// Clearing the target drops the listener's hold on this dialog.
			cycleWindowListener.setTarget(null);
			cycleWindowListener=null;
		}
	}
	
	
	
	/**
	 * Starts from default prefs and lays the saved UserSpreadFDefault entry over them when one
	 * exists.
	 */
	private static UserSpreadPrefs getStandalonePrefs(){
		UserSpreadPrefs prefs=new UserSpreadPrefs();
		DataSource ds = UserData.getMasterUser();
		
		SettingsCollection setColl = ds.getSettingsCollection(0);
		if (setColl!=null) {
			String name="UserSpreadFDefault";
			SettingsData settingsData = setColl.get(name);
			if (settingsData!=null) {
				prefs.loadLayout(name, settingsData);
			}
		}
		
		return prefs;
	}
	
	
	private void initComponents() {
		// The builder must exist before init's link setup and the constructor's loadFrom; it fills
		// the single growing cell of the form.
		spreadBuilder=new UserSpreadBuilder(this.params);
	
		JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		
	    mainPanel.add(spreadBuilder,"1,1");
		
		this.setLayout(new BorderLayout());
        
		this.add(mainPanel);
		
	}
	
	
	private void initSizeAndLocation() {

		// Packing first gives the preferred size, which is used when neither a session size nor a
		// stored size applies.
		this.pack();
		
		Dimension dim = this.getSize();
		
		// Size precedence is the session size, then the stored layout, then the packed size raised
		// to at least the scaled defaults. With a scale that leaves sizes unchanged, a packed
		// 800x950 becomes 1000x950. The chosen size then becomes the session size.
		if (sessionSavedDimension!=null){
			this.setSize(sessionSavedDimension.width, sessionSavedDimension.height);
		}
		else if (this.layoutHeight > 100 && this.layoutWidth > 100 ) {
			this.setSize(this.layoutWidth, this.layoutHeight);
			this.sessionSavedDimension=new Dimension(this.getSize());
		} 
		else {
		
		    if (dim.height < this.defaultFrameHeight) {
		        dim.height = this.defaultFrameHeight;
		    }
		    
		    if (dim.width < this.defaultFrameWidth) {
		        dim.width = this.defaultFrameWidth;
		    }
		    
		    this.setSize(dim);
		    this.sessionSavedDimension=new Dimension(this.getSize());
		}
		
		// Centers on the screen that holds the parent view, or the parent container when there is
		// no view.
		if (this.parentView!=null){
			this.setCenterOnScreen(this.parentView);
		}
		else {
			this.setCenterOnScreen(parent);
		}
		
	}
	
	
	
	/**
	 * Centers the window on the screen that contains the parent component's location.
	 * If no screen contains it, the window is placed slightly offset from that location.
	 * 
	 * @param parentComponent - component whose screen location is targeted; may be null
	 * 
	 */
	private void setCenterOnScreen(Component parentComponent) {
		
		Point relativeScreenPoint=(parentComponent==null) ? null:parentComponent.getLocationOnScreen();
		//fall back to a fixed point when there is no parent
		if(relativeScreenPoint==null){
			relativeScreenPoint=new Point(100,100);
		}
		
		Point location = getCenterOnScreenPoint(this.getBounds(),relativeScreenPoint);
		
		// No screen contains the point, so the window goes just below and to the right of it, 10
		// and 15 pixels away.
		if(location==null){
			if(relativeScreenPoint!=null){
				location=relativeScreenPoint;
			}
			if(location!=null) { 
				location.setLocation(location.x + 10, location.y + 15); //offset from the target point
			}
		}

		if(location!=null){
			setLocation(location);
		}

	}

	
	/**
	 * Finds the screen that contains the relativeScreenPoint and returns the location
	 * that centers the given bounds on that screen.
	 * If no screen is found, returns null.
	 * 
	 * This method handles multiple screens. 
	 * @param bounds - bounds of the window to be moved
	 * @param relativeScreenPoint - screen point, relative to top-left of combined screens
	 * @return the centered location, or null
	 */
	private static Point getCenterOnScreenPoint(Rectangle bounds,Point relativeScreenPoint){
		
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle screenBounds=env.getMaximumWindowBounds();
		
		GraphicsDevice[] deviceList=env.getScreenDevices();
		boolean found=false;
		// Takes the first screen whose bounds contain the point.
		for(GraphicsDevice gd:deviceList){
			GraphicsConfiguration gc=gd.getDefaultConfiguration();
			Rectangle vSpace=gc.getBounds();
			if(vSpace.contains(relativeScreenPoint.x,relativeScreenPoint.y)){
				screenBounds=gc.getBounds();
				found=true;
				break;
			}
		}
		
		if(found){
			// A 1000x900 window on a 1920x1080 screen that starts at x 1920 lands at (2380, 90); a
			// window wider than the screen gets an x left of the screen's edge.
			int x=screenBounds.x + (screenBounds.width - bounds.width) / 2;
			int y=screenBounds.y + (screenBounds.height - bounds.height) / 2;
			return new Point(x,y);
		}
		else {
			return null;
		}
	}
	
	
	@Override
	public void dispose(){
		// compareAndSet lets only the first call clean up; later calls, such as the one doCancel
		// makes after a hide has already disposed, do nothing.
		if(isDisposed.compareAndSet(false, true)){
			this.removeListeners();
			this.spreadBuilder.dispose();
			super.dispose();
			
			// References are cleared after super.dispose; a null submitHandler also keeps any
			// later call from reaching the callback.
			this.parentFrame=null;
			this.parentView=null;
			this.spreadBuilder=null;
			this.prefs=null;
			this.params=null;
			this.submitHandler=null;
		}
	}
	
	@Override
	public void setVisible(boolean state){
		// Read before super.setVisible, since isVisible is already false afterwards.
		boolean isHiding=super.isVisible() && !state;
		// Only callback-mode dialogs save size and link state on hide; init reads the link state
		// back in that mode.
		if(isHiding && !this.isAutoSubmit){
			sessionSavedDimension = new Dimension(this.getSize());
			sessionSavedLinkedState=this.spreadBuilder.isCycleInLinked();
		}
		
		super.setVisible(state);
		
		// The callback gets a null spread with status -1, then the dialog disposes.
		if(isHiding && !this.submitCalled){
			//we are hiding and no submit happened... this means user is canceling!
			if(submitHandler!=null){
				int status=-1;
				submitHandler.handleRequestComplete(null,status);
			}
			this.dispose();

		}
		
	}
	
	

	
	/**
	 * submitCalled is set before hiding so the hide is not taken for a cancel. Without a callback
	 * only a non-null spread is sent on; with one, the callback gets status 0 for a spread and -1
	 * for null. The callback runs before dispose, which clears it.
	 */
	public void doSubmit(UserSpread newSpread){
		this.submitCalled=true;
		
		this.setVisible(false);
		
		if(this.isAutoSubmit){
			if(newSpread!=null){
				UserSpreadUtils.optionViewSendCreateSpreadRequest(newSpread,parent);	
			}
		}
		else {
			if(submitHandler!=null){
				int status=(newSpread==null) ? -1:0;
				submitHandler.handleRequestComplete(newSpread,status);
			}
		}

		this.dispose();
	}
	
	
	/**
	 * If the window is showing, hiding it already reports (null, -1) and disposes, which clears
	 * submitHandler, so the call below is skipped; only a dialog that was not showing reports
	 * (null, 0).
	 */
	public void doCancel(){
		this.setVisible(false);
		
		if(submitHandler!=null){
			submitHandler.handleRequestComplete(null,0);
		}

		this.dispose();
	}
	
	
	
	private class CycleWindowListener extends EREventListener {
		
		public CycleWindowListener(Object target){
			super(target);
		}
		
		@Override
		public void doEvent(EventObject eventObject) {
			// Acts only on basic cycle-window events that no class whose simple name contains
			// UserSpreadBuilder raised, and only while the builder is linked.
			if(!(eventObject instanceof CycleEventManager.CycleWindowEvent)){
				return;
			}
			if(eventObject.getSource().getClass().getSimpleName().contains("UserSpreadBuilder")){
				//ignore cycle events coming from the builder itself
				return;
			}
			CycleEventManager.CycleWindowEvent cycleEvent=(CycleEventManager.CycleWindowEvent) eventObject;
			if (!cycleEvent.isBasicCycleType()) {
				return;
			}
			if(spreadBuilder!=null && spreadBuilder.isCycleInLinked()){
				// The focus owner is captured now, before the deferred call runs, so the builder
				// sees the component that had focus when the event arrived.
				final Component lastFocusComp = getMostRecentFocusOwner();
				
				//handle the cycle event later on the event dispatch thread
				SwingUtilities.invokeLater( () -> spreadBuilder.handleCycleInEvent(cycleEvent,lastFocusComp) );
			}
			
		}
		
	}

}
