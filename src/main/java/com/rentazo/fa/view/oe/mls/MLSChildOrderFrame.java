/*
 * Shows MLS child orders in a frame that holds an MLSChildOrderManagerView and keeps its title in
 * step with the order-entry connection state. Every constructor chains to the three-argument one,
 * which builds the view, sizes the window, tries a synchronous login and registers for
 * authentication changes. The view's constructor calls back getNewToolBar and setToolBar, so the
 * toolbar exists once that chain returns. The other constructors then register with WindowManager
 * and may copy toolbar settings from a spawning MLSChildOrderFrame before loading default layout.
 * Account selection follows incoming order updates through handleUpdate.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order Entry Application Frame.
 */
public class MLSChildOrderFrame extends MainFrame implements NeboParent, AuthenticationChangedListener,
      OEViewUpdateHandler, HasActiveSymbol
{

   private static final String ONE_BLANK = " ";
   /**
    * Used as MessageFormat patterns in authenticationChanged, not as literal title text.
    */
   private static final String CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.connected");
   private static final String NOT_CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");

   /**
    * setTitle prepends this to every title.
    */
   protected static final String TITLE_STRING = IdeaLinkBundleFactory.getString("MLSChildOrders_TitleString");

   /**
    * getLayoutID returns this to tell saved layouts of this frame class apart.
    */
   public static final String LAYOUT_ID = "MLSChildOrderF";

   /**
    * The ticket pair sizes the window when useManager is false; the manager pair sizes it when
    * useManager is true and is the default size whenever the view is the manager view.
    */
   public static final int DEFAULT_TICKET_HEIGHT = ScaleUtil.deriveSize(525);
   public static final int DEFAULT_TICKET_WIDTH = ScaleUtil.deriveSize(1200);
   
   public static final int DEFAULT_MGR_HEIGHT = ScaleUtil.deriveSize(675);
   public static final int DEFAULT_MGR_WIDTH = ScaleUtil.deriveSize(1100);
   
   /**
    * Listens to data updates.
    */
   OEViewUpdateListener updateListener;

   /**
    * Listens for window Closing
    */
   MLSWindowListener windowListener;

   View view;

   OEToolBar toolBar;
   
   /**
    * Both constants return false from requiresCancel, so the frame's requiresCancel is false
    * whichever mode is set.
    */
   public enum CxlReplMode
   {
      NONE,
      TRUE;

      public boolean requiresCancel()
      {
         return false;
      }
   }

   // 0 for new order or 1 for replace
   private int mode = NEW;
   /**
    * Values for mode; isReplaceMode compares mode against EDIT.
    */
   public static final int NEW = 0;
   public static final int EDIT = 1;
   static boolean launchedByClickTrading = false;
   
   /**
    * Stays NONE unless the EDIT constructor derives it from the first message.
    */
   CxlReplMode cxlReplMode = CxlReplMode.NONE;
   
   public static Logger log = LoggerFactory.getLogger(MLSChildOrderFrame.class);

   /**
    * Constructor for the frame.
    * 
    * @throws Exception
    */
   public MLSChildOrderFrame() throws Exception
   {
      // Manager-sized window with no docking state and no click-trading launch.
      this(true, null, false);
   }

   public MLSChildOrderFrame(boolean useManager, Set<DockingState> dockingState, boolean lanchedByClickTrading) throws Exception
   {
      // The frame type is worked out by a static helper because no instance state exists before
      // super returns.
      super(dockingState, getFrameType(lanchedByClickTrading));

      Log.init();

      try
      {
         // Load cached MLS reference data
         MLSStrategyCache.initialize();
         // The container and view are installed before pack so packing measures the view, and
         // building the view sets toolBar through setToolBar.
         setViewContainer(new ViewContainer());
         view = new MLSChildOrderManagerView(this);

         getViewContainer().setView(view);
         if (!isDockingFrame()) // Pack only when not docked
            pack();
         // set the initial size of this window
         Dimension dim = useManager ? new Dimension(DEFAULT_MGR_WIDTH, DEFAULT_MGR_HEIGHT) : new Dimension(DEFAULT_TICKET_WIDTH, DEFAULT_TICKET_HEIGHT); 
         // setSize runs after pack, so it overrides the packed size, and it also applies to docked
         // frames.
         setSize(dim);
         setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

         windowListener = new MLSWindowListener();
         addWindowListener(windowListener);

         try
         {
            // A failed login is logged at debug and swallowed, so the frame still opens and shows
            // the not-connected title.
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
         }
         catch (Exception e)
         {
            log.debug("Error connecting to OE", e);
         }
         // The title is set once right after the login attempt, whatever its outcome, and the
         // listener registered next keeps it current.
         authenticationChanged();

         OEServerConnectionImpl.addAuthenticationChangedListener(this);
         addUpdateListener();
      }
      catch (Exception e)
      {
         log.error("Unable to create mls frame", e);
         // Any other construction failure is logged and rethrown to the caller.
         throw e;
      }
   }

   /**
    * Constructor for order entry replace frame
    * 
    * @param messages
    * @throws Exception
    */
   public MLSChildOrderFrame(Collection<OEMessage> messages, Set<DockingState> dockingState) throws Exception
   {
      this(EDIT, messages, dockingState);
   }

   /**
    * Constructor for order entry new and replace frame
    * 
    * @param mode Value indicating new or replace mode
    * @param messages
    * @throws Exception
    */
   public MLSChildOrderFrame(int mode, Collection<OEMessage> messages, Set<DockingState> dockingState) throws Exception
   {
      this(false, dockingState, false);
      // mode is assigned only after the chained constructor, so it reads NEW during that
      // construction.
      this.mode = mode;
      // In EDIT mode messages must be non-null and non-empty: only the first element is read, and
      // an empty collection makes iterator().next() throw NoSuchElementException.
      WindowManager.getInstance().addWindow(this);
      // supports only one message
      if (mode == EDIT)
         cxlReplMode = getCxlReplMode(messages.iterator().next());
   }


   public MLSChildOrderFrame(ILFrame ilFrame, SyntheticSymbolEvent mpe) throws Exception
   {
      this(ilFrame, mpe, null, false);
   }
   
   /**
    * Creates a new MLS frame, basing toolbar settings on a copy of the given
    * <tt>ILFrame</tt>.
    * 
    * @param ilFrame The frame to copy settings from.
    * @param mpe A <tt>SyntheticSymbolEvent</tt>.
    * @throws Exception
    */
   public MLSChildOrderFrame(ILFrame ilFrame, SyntheticSymbolEvent mpe, Set<DockingState> dockingState, boolean launchedByClickTrading) throws Exception
   {
      this(false, dockingState, launchedByClickTrading);
      WindowManager.getInstance().addWindow(this);

      // sync with frame that spawned this frame
      if (ilFrame instanceof MLSChildOrderFrame)
      {
         // Account number, ref ID, clearing broker and toolbar visibility are copied only when the
         // spawning frame is an MLSChildOrderFrame; otherwise the toolbar keeps its own defaults.
         OEToolBar sourceToolBar = ((MLSChildOrderFrame) ilFrame).getToolBar();
         getToolBar().setAccountNumber(sourceToolBar.getSelectedAccountNumber());
         getToolBar().setRefID(sourceToolBar.getRefID());
         getToolBar().setSelectedClearingBroker(sourceToolBar.getSelectedClearingBroker());
         getToolBar().setVisible(sourceToolBar.isVisible());
      }

      loadDefaultLayout(); // reset defaults only after refreshing toolbar

   }
   
   
   public MLSChildOrderFrame(ClickTradingData data, SyntheticSymbolEvent mpe) throws Exception
   {
      this(data, mpe, null, false); 
   }
   
   /**
    * Creates a new MLS frame, basing toolbar settings on a copy of the parent
    * frame of the given click trading data.
    * 
    * @param data The click trading data whose parent frame settings are copied.
    * @param mpe A <tt>SyntheticSymbolEvent</tt>.
    * @throws Exception
    */
   public MLSChildOrderFrame(ClickTradingData data, SyntheticSymbolEvent mpe, Set<DockingState> dockingState, boolean lanchedByClickTrading) throws Exception
   {
      this(false, dockingState, lanchedByClickTrading);
      WindowManager.getInstance().addWindow(this);

      // sync with frame that spawned this frame
      ILFrame frame = data.getParentFrame();
      // data must be non-null, and its parent frame gets the same copying as in the ILFrame
      // constructor.
      if (frame instanceof MLSChildOrderFrame)
      {
         OEToolBar sourceToolBar = ((MLSChildOrderFrame) frame).getToolBar();
         getToolBar().setAccountNumber(sourceToolBar.getSelectedAccountNumber());
         getToolBar().setRefID(sourceToolBar.getRefID());
         getToolBar().setSelectedClearingBroker(sourceToolBar.getSelectedClearingBroker());
         getToolBar().setVisible(sourceToolBar.isVisible());
      }

      loadDefaultLayout(); // reset defaults only after refreshing toolbar

   }


   private static NFrameType getFrameType(boolean launchedByClickTrading)
   {
      NFrameType frameType = NFrameType.DEFAULT;
      // A click-trading launch while the default type is DOCKING gives MODELESS_DIALOG; a
      // click-trading launch under any other default, or any other launch, gives DEFAULT.
      if (launchedByClickTrading && (ILFrame.getDefaultFrameType()==NFrameType.DOCKING))
      {
         frameType = NFrameType.MODELESS_DIALOG;
      }
      
      return frameType;
   }
   
   

   @Override
   protected int getDefaultFrameHeight()
   {
      // A null view or any other view type falls back to the ticket size.
      if (view instanceof MLSChildOrderManagerView)
      return DEFAULT_MGR_HEIGHT;
      else
         return DEFAULT_TICKET_HEIGHT;
   }
   
   @Override
   protected int getDefaultFrameWidth()
   {
      if (view instanceof MLSChildOrderManagerView)
         return DEFAULT_MGR_WIDTH;
         else
            return DEFAULT_TICKET_WIDTH;
   }

   public static CxlReplMode getCxlReplMode(OEMessage message)
   {
       // Returns TRUE for every message, null included, since the argument is not read.
       return CxlReplMode.TRUE;
   }

   public boolean requiresCancel()
   {
       return cxlReplMode.requiresCancel();
   }

   public void addUpdateListener()
   {
   }

   public void removeUpdateListener()
   {
   }

   /**
    * Closes and destroys the frame.
    */
   public void dispose()
   {
      try
      {
         // super.dispose sits in finally so the window is released even if cleanup throws; nulling
         // view makes a second dispose skip cleanup and makes isToolBarVisible report false.
         removeUpdateListener();
         if (view != null)
         {
            view.cleanup();
            view = null;
         }
      }
      finally
      {
         super.dispose();
      }
   }
   
   public void startCancelMonitor()
   {
      
   }

   /**
    * Returns a <tt>String</tt> identifier for this class of frames.
    * 
    * @return A string identifier.
    */
   public String getLayoutID()
   {
      return LAYOUT_ID;
   }

   /**
    * Sets the title prefixed with the MLS title string, dropping everything
    * up to and including "Order Entry" from the given title.
    * 
    * @param titleString The new title.
    */
   public void setTitle(String titleString)
   {
       String strip = "Order Entry";
       // Example: "Connected Order Entry main" becomes TITLE_STRING + " " + " main"; a title
       // without the marker is appended whole, and a null title yields TITLE_STRING + " null".
       if (titleString!=null && titleString.indexOf(strip)>-1) {
           super.setTitle(TITLE_STRING
                          + " "
                          + titleString.substring(titleString.indexOf(strip)
                                                  + strip.length()));
       } else {
           super.setTitle(TITLE_STRING + " " + titleString);
       }
   }
   
   /**
    * Saves frame-specific settings to the given settings object.
    * 
    * @param key
    * @param settings A <tt>SettingsData</tt> object to store settings in.
    */
   public void saveLayout(String key, SettingsData settings)
   {
      // The superclass settings are written first, then the view's under the same key; the view
      // part is skipped once dispose has cleared view.
      super.saveLayout(key, settings);
      
      if(view != null)
      {
         view.saveLayout(key, settings);
      }
   }

      /**
    * Loads frame-specific settings from the given settings object.
    * 
    * @param key
    * @param settings A <tt>SettingsData</tt> object to load settings out of.
    */
   public void loadLayout(String key, SettingsData settings)
   {
      super.loadLayout(key, settings);
      // view is used without a null check, so this must not run after dispose.
      view.loadLayout(key, settings);
   }
   
   public void loadDefaultLayout(OpenWindowEvent e)
   {
      super.loadDefaultLayout(e);
      // initDefaults adds a legacy linked button when the toolbar uses property buttons but has
      // none.
      view.initDefaults();
   }
   
   public void removeDefaultLayout() {       
       super.removeDefaultLayout();
   }
     
   /**
    * Ignores status changes.
    * 
    * @param newStatus
    */
   public void setStatus(int newStatus)
   {
      
   }

   
   /**
    * Window listener for this frame.
    */
   private class MLSWindowListener extends WindowAdapter
   {
      public void windowClosing(WindowEvent we)
      {
         ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(MLSChildOrderFrame.this, MLSChildOrderFrame.this);
         // ClosedWindow is posted from both the closing and the closed callbacks, so a single
         // close can deliver it twice.
         EventRegistry.postEvent("ClosedWindow", cWindowEvent);
      }

      public void windowClosed(WindowEvent we)
      {
         ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(MLSChildOrderFrame.this, MLSChildOrderFrame.this);
         EventRegistry.postEvent("ClosedWindow", cWindowEvent);
         // Drops the authentication listener added in the constructor and detaches this listener,
         // since with DISPOSE_ON_CLOSE the closed event ends the frame's life.
         OEServerConnectionImpl.removeAuthenticationChangedListener(MLSChildOrderFrame.this);
         MLSChildOrderFrame.this.removeWindowListener(this);
         MLSChildOrderFrame.this.removeUpdateListener();
      }
      
      public void windowIconified(WindowEvent e)
      {
         super.windowIconified(e);
      }
      
   }

   @Override
   public boolean isToolBarVisible()
   {
      // Reports false after dispose has cleared view.
      return view == null ? false : view.isToolBarVisible();
   }

   @Override
   public void toggleToolBar()
   {
      // Needs a live view, as view is used without a check.
      view.toggleToolBar();
   }
   

   /**
    * Updates the title with the current OE connection status.
    */
   public void authenticationChanged()
   {
      StringBuffer sbuf = new StringBuffer();
      boolean connected = OEServerConnection.isAuthenticated();

      String connectedStatus = connected ? CONNECTED : NOT_CONNECTED;
      String oeServer = OEServerConnection.getNServerConnectionName();
      Object[] connParameters =
         { oeServer, "" };
      // The pattern gets the server name as argument 0 and, only when authenticated and the
      // connected message allows clearing accounts, "SIMULATED " as argument 1; for example server
      // "A" in that case formats CONNECTED with {"A", "SIMULATED "}.
      if (OEServerConnection.isAuthenticated()
          && OEServerConnection.getConnectedMessage().canClearAccount())
      {
         connParameters[1] = "SIMULATED ";
      }

      sbuf.append(MessageFormat.format(connectedStatus, connParameters));
      // The text goes through setTitle, so the MLS prefix and the "Order Entry" stripping apply.
      setTitle(sbuf.toString());
      int defaultAccountNumber = 0;
   }

    public  OEToolBar getNewToolBar(View view) {
        // The view's constructor calls this, and the result is installed in both the view and the
        // frame.
        return MLSToolBar.buildFor(view);
    }
    
    public OEToolBar getToolBar() {
       return toolBar;
    }

    public void setToolBar(OEToolBar toolBar) {
       this.toolBar = toolBar;
    }
    
    /**
     * Selects the account of the received order in the toolbar.
     * 
     * @see com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler#handleUpdate(UpdateReceivedEvent)
     */
    public void handleUpdate(UpdateReceivedEvent event)
    {
    	Object obj = event.getUpdate();
    	if (obj instanceof OEMessage) {
    		OEMessage message = (OEMessage) obj;
    		// account number field
    		OEField field = message.findField(60);
    		// The numeric account field wins; the name lookup runs only when that field is missing
    		// or not a long, and updates that are not an OEMessage are ignored.
    		if (field instanceof OEFieldLong) {      			
    		    int accountNumber = ((OEFieldLong) field).getInteger();    		    
    		    toolBar.setAccountNumber(accountNumber);      		    	    		    
    		}
    		else {
    			// account name field
    			field = message.findField(24);
    			if (field instanceof OEFieldString) {
    				String accountName = ((OEFieldString) field).getString();
    				// Matched by display name; an unknown name leaves the toolbar unchanged.
    				OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
    				if (account != null) {
    					try {      			
    						int accountNumber = account.getAccountNumber();    		    
    						toolBar.setAccountNumber(accountNumber);    		    	    		    
    					}
    					catch (Exception e) {
    						// The failure is logged, printed and shown in a dialog, and the
    						// toolbar keeps its previous account.
    						log.error("Unable to set Account in MLS Trading window");
    						System.out.println("Unable to set Account in MLS Trading window");
    						e.printStackTrace();
    						JOptionPane.showMessageDialog(this.getViewContainer(), "Unable to set Account in MLS Trading window\r\n" + e.getMessage());
    					}    					
    				}
    			}
    		}
    	}
    }
    
    public CxlReplMode getCxlReplMode()
    {
       return cxlReplMode;
    }

	@Override
	protected void initDefaults() {
		
	}
	
	public int getMode()
	{
	    return mode;
	}
	   
	public boolean isReplaceMode()
	{
	    return mode == EDIT;
	}

        
    @Override
    public void setVisible(boolean aFlag)
    {
      boolean wasVisible = super.isVisible();

      super.setVisible(aFlag);

      // Focus is requested only on a hidden-to-visible change, so re-showing a visible frame does
      // not move focus; invokeLater defers it until the events queued by showing are handled.
      if (!wasVisible && aFlag)
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               setInitialFocus();
            }
         });
      }
    }

    @Override
    public void setInitialFocus() {
       // Does nothing after dispose.
       if(view != null)
          view.setInitialFocus();
    }
    
	@Override
	public List<String> getActiveSymbolList() 
	{
		// Callers receive null, never a list.
		return null;

	}
   
	@Override
	public void setActiveSymbol(String subscribeStr)
	{
	}
	
}
