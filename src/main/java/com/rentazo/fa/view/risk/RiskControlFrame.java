package com.rentazo.fa.view.risk;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;

import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.WindowConstants;

/**
 * Frame for the Risk Control View.
 * 
 */
public class RiskControlFrame extends MainFrame implements WindowListener, NeboParent,
         OEMessageReceivedHandler<OEMessageReceivedEvent>
{
   // follows convention for generating layout id - ends with upper case F
   // for frame
   public static final String LAYOUT_ID = "RiskF";

   private RiskControlView view;
   private boolean connected = false;
   private String oeServer = null;
   private boolean firstTime = true;
   private OEMessageReceivedListener<OEMessageReceivedEvent> messageReceivedListener;

   /**
    * String constant representing the view menu's menu id.
    */
   protected static final String VIEW_MENU = "View";

   /**
    * Create a new risk control frame. The view is created and the title is set from the view and
    * the connection status.
    */
   public RiskControlFrame() throws Exception
   {
      try
      {
         // Login comes before any view is built, so no frame is ever half made. A cancel is passed
         // on as OEUserCancelException, and a refused login becomes a plain Exception.
         connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
      } catch (OEUserCancelException canceled)
      {
         throw canceled;
      }
      if (!connected)
      {
         throw new Exception("Not Connected");
      }

      // The server name is kept so that a later reconnect can tell whether it reached the same
      // server.
      oeServer = OEServerConnection.getNServerConnectionName();

      // Set content pane
      setViewContainer(new ViewContainer());
      // The view must exist before updateTitle, which builds the title from it.
      view = new RiskControlView(this);
      getViewContainer().setView(view);
      updateTitle();
      setSize(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);

      addWindowListener(this);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      // Add view's key listener to frame
      KeyListener keyListener = view.getKeyListener();
      addViewKeyListener(keyListener);

      messageReceivedListener = OEMessageReceivedListener.newListener(this, this);
      // This registration runs last, so connect and disconnect messages only reach a fully built
      // frame.
      EventRegistry.addListener("OEMessageReceivedEvent", messageReceivedListener);
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.rentazo.fa.view.ILFrame#getLayoutID()
    */
   public String getLayoutID()
   {
      return LAYOUT_ID;
   }

   /**
    * Save layout.
    * 
    * @param name of layout.
    * @param layout data to save.
    */
   @Override
   public void saveLayout(String name, SettingsData layout)
   {
      super.saveLayout(name, layout);
      view.saveLayout(name, layout);
   }

   /**
    * Load layout.
    * 
    * @param name of layout.
    * @param layout data to load from.
    */
   @Override
   public void loadLayout(String name, SettingsData layout)
   {
      super.loadLayout(name, layout);
      // The view is prepared with the current connection state before the saved layout is applied
      // to it.
      view.prepareForShowing(connected);
      view.loadLayout(name, layout);
   }

   /**
    * @see com.rentazo.fa.view.ILFrame#toggleToolBar()
    */
   public void toggleToolBar()
   {
      view.toggleToolBar();
   }

   /**
    * @see com.rentazo.fa.view.ILFrame#isToolBarVisible()
    */
   public boolean isToolBarVisible()
   {
      return view.isToolBarVisible();
   }

   /**
    * @see java.awt.Component#setVisible(boolean)
    */
   public void setVisible(boolean isVisible)
   {
      if (isVisible)
      {
         // The view is prepared before the frame is shown. It is initialised only after
         // super.setVisible, so init runs on a showing window.
         view.prepareForShowing(connected);

      }
      super.setVisible(isVisible);
      if (isVisible)
      {
         view.init();
      }
   }

   /**
    * @see com.rentazo.fa.view.ILFrame#dispose()
    */
   @Override
   public void dispose()
   {
      EventRegistry.removeListener("OEMessageReceivedEvent", this);
      messageReceivedListener = null;
      view.cleanup();
      super.dispose();
   }

   /**
    * @see com.rentazo.fa.view.NeboParent#changeSymbol(java.lang.String,
    *      com.rentazo.fa.event.CycleEventManager.CycleWindowEvent)
    */
   public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event)
   {
      // Symbol changes are passed on only when getLinked is non-zero. An unlinked view keeps its
      // symbol, and the title stays as it is.
      if (view.getLinked() != 0)
      {
         view.changeSymbol(symbol, event);
         updateTitle();
      }
   }

   /**
    * Set this frame's title based on connection status and view information.
    */
   public void updateTitle()
   {
      String title = view.getTitle(connected);
      this.setTitle(title);
   }

   /**
    * A window is closing. Re-post a copy ClosedWindowEvent referencing this frame as source and
    * this frame.
    * 
    * @param windowEvent WindowEvent.
    */
   public void windowClosing(WindowEvent windowEvent)
   {
      // Closing is announced to other listeners here. The frame itself is disposed through
      // DISPOSE_ON_CLOSE.
      ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
      EventRegistry.postEvent("ClosedWindow", cWindowEvent);
   }

   /**
    * Window is closed. Ignored.
    * 
    * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
    */
   public void windowClosed(WindowEvent e)
   {
   }

   /**
    * Window is iconified. Ignored.
    * 
    * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
    */
   public void windowIconified(WindowEvent e)
   {
   }

   /**
    * Window is deiconified. Ignored.
    * 
    * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
    */
   public void windowDeiconified(WindowEvent e)
   {
   }

   /**
    * Window is activated. Ignored.
    * 
    * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
    */
   public void windowActivated(WindowEvent e)
   {
   }

   /**
    * Window is deactivated. Ignored.
    * 
    * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
    */
   public void windowDeactivated(WindowEvent e)
   {
   }

   /**
    * Window is opened. Ignored.
    * 
    * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
    */
   public void windowOpened(WindowEvent e)
   {
   }

   public void setStatus(int status)
   {
   }

   /**
    * @see com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler#handleMessage (com.rentazo.fa.event.oe.OEMessageReceivedEvent)
    */
   public void handleMessage(OEMessageReceivedEvent messageReceivedEvent)
   {
      // 7 is the disconnect message, 65 the connect message
      if (messageReceivedEvent.getMessage().getID() == 7)
      {
         handleDisconnect();
      } else if (messageReceivedEvent.getMessage().getID() == 65)
      {
         handleConnect();
      }
   }

   /**
    * Handle connect messages.
    */
   private void handleConnect()
   {
      // The first connect message seen is ignored, because the constructor has already set
      // connected and oeServer.
      if (firstTime)
      {
         firstTime = false;
         return;
      }

      // A refresh happens only when a disconnected, initialised view is reconnected. sameServer
      // tells it whether the server matches the one recorded before.
      if (!connected && view.isInitialized)
      {
         boolean sameServer = OEServerConnection.getNServerConnectionName().equals(oeServer);

         view.refresh(sameServer);
      }
      connected = true;
      // This is recorded after the comparison, so the next reconnect is compared against this
      // server.
      oeServer = OEServerConnection.getNServerConnectionName();

      updateTitle();
   }

   /**
    * handle disconnect messages
    */
   private void handleDisconnect()
   {
      // The view itself is not touched here; any refresh waits for the next connect message.
      connected = false;
      updateTitle();
   }
}
