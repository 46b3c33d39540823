package com.rentazo.fa.view.oe.marketImpact;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.properties.DockingWindowProperties;

/**
 * One frame per parent frame, held in a static cache. It disposes itself when its parent closes
 * and follows the parent's docking state.
 */
public class MarketImpactFrame extends MainFrame implements WindowListener, NeboParent, MarketImpactWindowListener
{
   
   public static final String LAYOUT_ID = "MarketImpactF";
   public static final String MI_TITLE = "Market Impact";
   public static final String IMAGE_PREFIX = "marketImpact";
   private static final int DEF_WIDTH = 400;
   private static final int DEF_HEIGHT = 150;
   private MarketImpactView miView;
   private MarketImpactParentFrame parentFrame;
   /**
    * Set once by dispose(); a disposed frame stays in the cache until getInstance replaces it or
    * its parent closes.
    */
   private AtomicBoolean isDisposed = new AtomicBoolean(false);
   private MyDockingWindowListener dockingListener = new MyDockingWindowListener();
   
   // bounds captured when the window is closing, used as a fallback when
   // the frame is recreated
   private Rectangle lastKnownBounds = new Rectangle();
   
   // the MarketImpactFrame owns caching so the cache can be managed in this
   // class, one frame per parent frame
   private static HashMap<MarketImpactParentFrame, MarketImpactFrame> cache = new HashMap<>();
   
   /**
    * Use this to get a market impact frame that is supposed to be associated
    * with a parentFrame. It will keep previous window bounds if they were
    * previously set.
    * note: if a previous frame is found, but has been disposed, it will be replaced
    * 
    * @param parentFrame
    * @param returnNeedsBoundSet
    *       passes back whether the caller still needs to set the default
    *       size and location
    * @return
    */
   public static MarketImpactFrame getInstance(MarketImpactParentFrame parentFrame, AtomicBoolean returnNeedsBoundSet)
   {
      // Three cases: no frame yet, a disposed frame to replace while keeping its bounds, or a live
      // frame to reuse.
      MarketImpactFrame miFrame = cache.get(parentFrame);
      if (miFrame == null)
      {
         // we haven't cached one yet
         miFrame = new MarketImpactFrame(parentFrame);
         cache.put(parentFrame, miFrame);
         // The constructor has already sized the frame, so a true flag makes the caller run the
         // default sizing a second time.
         returnNeedsBoundSet.set(true);
      }
      else if (miFrame.isDisposed())
      {
         // we previously opened one that is no longer valid
         // but we want to save the old bounds
         MarketImpactFrame newMiframe = new MarketImpactFrame(parentFrame);
         
         // we need to pull bounds from the old
         // as well as from the last known location
         Rectangle bounds = miFrame.getBounds();
         if (bounds == null)
         {
            bounds = miFrame.lastKnownBounds;
         }
         
         // A zero-size rectangle, e.g. from a frame that was never laid out, falls back to the
         // default size.
         if (bounds != null && bounds.width > 0 && bounds.height > 0)
         {
            // we have a valid size
            newMiframe.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            returnNeedsBoundSet.set(false);
         }
         else
         {
            returnNeedsBoundSet.set(true);
         }
         cache.put(parentFrame, newMiframe);
         miFrame = newMiframe;
      }
      else
      {
         // we have something generated and valid
         returnNeedsBoundSet.set(false);
      }
      return miFrame;
   }
   
   /**
    * Use this to get a market impact frame that is supposed to be associated
    * with a parentFrame and uses the passed layout data. note: if a previous
    * frame is found, but has been disposed, it will be replaced
    * 
    * @param parentFrame
    * @param layoutPrefix
    * @param savedLayout
    * @return null - if there is no saved layout for this frame
    */
   public static MarketImpactFrame getInstance(MarketImpactParentFrame parentFrame, String layoutPrefix, SettingsData savedLayout)
   {
      MarketImpactFrame miFrame = null;
      if (MarketImpactFrame.hasSavedLayout(layoutPrefix, savedLayout))
      {
         miFrame = cache.get(parentFrame);
         // A live cached frame is returned as is; savedLayout is not reapplied to it.
         if (miFrame == null || miFrame.isDisposed())
         {
            miFrame = new MarketImpactFrame(parentFrame, layoutPrefix, savedLayout);
            cache.put(parentFrame, miFrame);
         }
      }
      
      // Null when the settings hold no layout for this frame, so callers must check.
      return miFrame;
   }
   
   /**
    * use this constructor when you want the frame to include data from the
    * layout
    */
   private MarketImpactFrame(MarketImpactParentFrame parentFrame, String layoutPrefix, SettingsData savedLayout)
   {
      this.parentFrame = parentFrame;
      // The view must exist before init(), which adds it to the content pane and checks it for a
      // docking layout.
      this.miView = new MarketImpactView(this, parentFrame);
      init();
      
      // Same key that hasSavedLayout checks.
      if (savedLayout.containsKey(layoutPrefix + getLayoutID()))
      {
         loadLayout(layoutPrefix, savedLayout);
         setVisible(true);
      }
      else
      {
         // fall through to default bounds
         setVisible(true);
         initDefaultSizeAndLocation();
      }
   }
   
   /**
    * use this constructor when you want a generic frame
    */
   private MarketImpactFrame(MarketImpactParentFrame parentFrame)
   {
      this.parentFrame = parentFrame;
      this.miView = new MarketImpactView(this, parentFrame);
      init();
      setVisible(true);
      initDefaultSizeAndLocation();
   }
   
   /**
    * returns if this frame is disposed or not
    * 
    * @return
    */
   public boolean isDisposed()
   {
      return isDisposed.get();
   }
   
   /**
    * Needs parentFrame and miView already set.
    */
   private void init()
   {
      // do not allow docking, minimizing or maximizing
      DockingWindow dw = getDockingWindow();
      if (dw != null)
      {
         DockingWindowProperties p = dw.getWindowProperties();
         p.setDockEnabled(false);
         p.setMinimizeEnabled(false);
         p.setMaximizeEnabled(false);
      }
      
      addMarketImpactWindowListener(parentFrame, this);
      // Attaches only when the view uses a docking layout and the parent is an ILFrame.
      dockingListener.addListener();
      
      getContentPane().add(miView, "Center");
      // getTitle is overridden, so a parent titled "OE 1" gives "Market Impact OE 1".
      setTitle(getTitle());
      addWindowListener(this);
      
      // Closing the window calls dispose(), which sets isDisposed so the next getInstance builds a
      // new frame.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   }
   
   @Override
   public String getTitle()
   {
      return MI_TITLE + " " + parentFrame.getTitle();
   }
   
   @Override
   public void dispose()
   {
      // compareAndSet makes the teardown run once; later calls, e.g. from both parentFrameClosed
      // and a window close, do nothing.
      if (isDisposed.compareAndSet(false, true))
      {
         removeMarketImpactWindowListener(parentFrame);
         dockingListener.removeListener();
         setVisible(false);
         // perform the private dispose logic on the view
         if (miView != null)
         {
            miView.cleanup();
            miView.dispose();
         }
         super.dispose();
      }
   }
   
   @Override
   public String getLayoutID()
   {
      return LAYOUT_ID;
   }
   
   @Override
   public void initDefaults()
   {
      miView.initDefaults();
   }
   
   @Override
   public void saveLayout(final String prefix, final SettingsData settings, MarketImpactParentFrame key)
   {
      // only save if the key is our parent frame
      if (key.equals(parentFrame))
      {
         super.saveLayout(prefix + getLayoutID(), settings);
         
         // The bare key stores the title and is also the marker that hasSavedLayout and loadLayout
         // test for.
         settings.put(prefix + getLayoutID(), getTitle());
         settings.putInt(prefix + getLayoutID() + ".width", getWidth());
         settings.putInt(prefix + getLayoutID() + ".height", getHeight());
         settings.putInt(prefix + getLayoutID() + ".locationX", getLocation().x);
         settings.putInt(prefix + getLayoutID() + ".locationY", getLocation().y);
      }
   }
   
   public static boolean hasSavedLayout(String prefix, SettingsData settings)
   {
      if (settings.containsKey(prefix + LAYOUT_ID))
      {
         return true;
      }
      return false;
   }
   
   @Override
   public void loadLayout(String prefix, SettingsData settings)
   {
      if (settings.containsKey(prefix + getLayoutID()))
      {
         // A missing size falls back to 400 by 150; a missing location keeps the current position.
         int width = settings.getInt(prefix + getLayoutID() + ".width", DEF_WIDTH);
         int height = settings.getInt(prefix + getLayoutID() + ".height", DEF_HEIGHT);
         int locationX = settings.getInt(prefix + getLayoutID() + ".locationX", getLocation().x);
         int locationY = settings.getInt(prefix + getLayoutID() + ".locationY", getLocation().y);
         setSize(new Dimension(width, height));
         setLocation(locationX, locationY);
         // The restored title stays until parentFrameTitleChanged rebuilds it from the parent.
         setTitle(settings.get(prefix + getLayoutID()));
      }
   }
   
   @Override
   public void parentFrameClosed(MarketImpactParentFrame notificationKey)
   {
      // Notifications for other parent frames are ignored.
      if (notificationKey.equals(parentFrame))
      {
         dispose();
         cache.remove(parentFrame, this);
      }
   }
   
   @Override
   public void parentFrameDocked(MarketImpactParentFrame notificationKey)
   {
      if (notificationKey.equals(parentFrame))
      {
         // dock
         this.getDockingWindow().dock();
      }
   }
   
   @Override
   public void parentFrameUndocked(MarketImpactParentFrame notificationKey)
   {
      if (notificationKey.equals(parentFrame))
      {
         // undock
         this.getDockingWindow().undock(this.getLocation());
      }
   }
   
   @Override
   public void parentFrameTitleChanged()
   {
      setTitle(MI_TITLE + " " + parentFrame.getTitle());
   }
   
   @Override
   public void windowOpened(WindowEvent e)
   {
      // do nothing
   }
   
   @Override
   public void windowClosing(WindowEvent e)
   {
      // remember the bounds and post an event to notify anyone who's
      // listening the window is being closed
      lastKnownBounds = getBounds();
      ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
      EventRegistry.postEvent("ClosedWindow", cWindowEvent);
   }
   
   @Override
   public void windowClosed(WindowEvent e)
   {
      // do nothing
   }
   
   @Override
   public void windowIconified(WindowEvent e)
   {
      // do nothing
   }
   
   @Override
   public void windowDeiconified(WindowEvent e)
   {
      // do nothing
   }
   
   @Override
   public void windowActivated(WindowEvent e)
   {
      // do nothing
   }
   
   @Override
   public void windowDeactivated(WindowEvent e)
   {
      // do nothing
   }
   
   @Override
   public void setStatus(int level)
   {
      // do nothing
   }
   
   public void initDefaultSizeAndLocation()
   {
      // Packs to the preferred size, then enforces a 400 by 150 minimum, e.g. a packed 320x200
      // becomes 400x200.
      pack();
      Dimension dim = getSize();
      
      if (dim.width < DEF_WIDTH)
      {
         dim.width = DEF_WIDTH;
      }
      if (dim.height < DEF_HEIGHT)
      {
         dim.height = DEF_HEIGHT;
      }
      
      setSize(dim);
      // Has no effect on location while the parent is not showing.
      centerOnScreenRelativeTo((MainFrame) parentFrame);
   }
   
   /**
    * Only grows the frame, e.g. size 400x150 with preferred 450x120 becomes 450x150.
    */
   public void adjustSizeIfPreferredIsBigger()
   {
      // only adjust once it's shown
      if (!isShowing())
      {
         return;
      }
      
      boolean doSizeAdjust = false;
      Dimension pref = getPreferredSize();
      Dimension dim = getSize();
      if (dim.width < pref.width)
      {
         doSizeAdjust = true;
         dim.width = pref.width;
      }
      if (dim.height < pref.height)
      {
         doSizeAdjust = true;
         dim.height = pref.height;
      }
      
      if (doSizeAdjust)
      {
         setSize(dim);
      }
      
   }
   
   public void centerOnScreenRelativeTo(MainFrame parentFrame)
   {
      // Right now it will be centered on the parentFrame
      boolean centerOnParent = true;
      
      if (parentFrame.isShowing())
      {
         if (centerOnParent)
         {
            ViewUtil.centerFrameOnParent(this, parentFrame, true);
         }
         else
         {
            Point point = ViewUtil.getCenterOfScreenContainingPoint(parentFrame.getLocation());
            if (point == null)
            {
               point = new Point(0, 0);
            }
            else
            {
               point.x = point.x - getWidth() / 2;
               point.y = point.y - getHeight() / 2;
            }
            setLocation(point);
         }
      }
   }
   
   // listen for docking and undocking of the parent and send an event out
   private class MyDockingWindowListener extends DockingWindowAdapter
   {
      /**
       * Ensures removeListener only undoes a registration that actually succeeded.
       */
      private boolean listenerAdded = false;
      
      public void addListener()
      {
         if (isDockingLayout() && parentFrame instanceof ILFrame)
         {
            ILFrame frm = (ILFrame) parentFrame;
            DockingLayout layout = (DockingLayout) frm.getContainerLayout();
            if (layout != null)
            {
               DockingWindow dwindow = layout.getDockingWindow();
               if (dwindow != null)
               {
                  dwindow.addListener(this);
                  listenerAdded = true;
               }
            }
         }
      }
      
      public void removeListener()
      {
         if (listenerAdded && parentFrame instanceof ILFrame)
         {
            ILFrame frm = (ILFrame) parentFrame;
            DockingLayout layout = (DockingLayout) frm.getContainerLayout();
            if (layout != null)
            {
               DockingWindow dwindow = layout.getDockingWindow();
               if (dwindow != null)
               {
                  dwindow.removeListener(this);
                  listenerAdded = false;
               }
            }
         }
      }
      
      @Override
      public void windowUndocked(DockingWindow window)
      {
         // Deferred, so parent listeners run after the docking callback has returned.
         SwingUtilities.invokeLater(() -> MarketImpactWindowListener.fireParentFrameUndocked(parentFrame));
      }
      
      @Override
      public void windowDocked(DockingWindow window)
      {
         SwingUtilities.invokeLater(() -> MarketImpactWindowListener.fireParentFrameDocked(parentFrame));
      }
   }
   
   private boolean isDockingLayout()
   {
      return ILFrame.isDocking(miView);
   }
}
