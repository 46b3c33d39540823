/*
 * Provides the single-document layout. Each instance owns one NILFrame built for the given
 * ILFrame, and nearly every method forwards to it. The constructor attaches grid snapping unless
 * the class implements GridSnapExempt, and starts bounds tracking; dispose undoes both. A static
 * listener shared by all instances is registered once, at class load, for the layout load start
 * and complete events. It updates the progress worker's status and, on completion, shows staged
 * status messages and ends the progress.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.view.common.ui.FrameBoundsTracker;
import com.rentazo.fa.view.layout.events.LoadLayoutCompleteEvent;
import com.rentazo.fa.view.layout.events.LoadLayoutStartEvent;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.util.StringOut;

import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * SDILayout is the Single Document Interface implementation.
 */
public class SDILayout extends ContainerLayout
{
    //private members
    private ILFrame iLFrame;
    /**
     * Assigned only in the constructor; every delegating method acts on this frame.
     */
    private NILFrame sdiFrame;
    /**
     * Records frame bounds through listeners added in the constructor and removed in dispose;
     * getLastBounds reads from it.
     */
    private FrameBoundsTracker boundsTracker = new FrameBoundsTracker();

    /**
     * Static and shared; used only as the target of the load-layout listener.
     */
    private static Object eventObject = new Object();

    /**
     * Static field initializers run in textual order before the static block below, so the
     * listener already exists when it is registered.
     */
    private static EREventListener loadLayoutListener = new LoadLayoutListener(eventObject);

    /**
     * Runs once per class load, so creating more layouts never registers the listener again.
     */
    static
    {
        addEventListeners();
    }

    private static class LoadLayoutListener extends EREventListener
    {
        public LoadLayoutListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject ev)
        {

            if (ev instanceof LoadLayoutCompleteEvent)
            {
                // Completion handling is posted through invokeLater twice, so it runs after tasks
                // queued before and during the first posted task. The cast selects the
                // LoadLayoutCompleteEvent overload rather than re-entering this method.
                SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> doEvent((LoadLayoutCompleteEvent) ev)));
            }
            // Checked separately from the completion case. Start events are handled at once, on
            // the calling thread.
            if (ev instanceof LoadLayoutStartEvent)
            {
                doEvent((LoadLayoutStartEvent) ev);
            }
        }

        public void doEvent(LoadLayoutCompleteEvent ev)
        {
            // Guards direct calls made with null; the dispatch route above never passes null.
            if (ev!=null)
            {
                SystemStatusFrame statusFrame = SystemStatusFrame.getInstance(); 
                // With no status frame, staged messages are skipped, but progress still ends.
                if (statusFrame != null)
                {
                    statusFrame.showStagedMessages();
                }
                
                NProgressMgrWorker.getInstance().updateStatus("Load Layout Complete.");
                NProgressMgrWorker.getInstance().end();
            }
        }

        public void doEvent(LoadLayoutStartEvent ev)
        {
            NProgressMgrWorker.getInstance().updateStatus("Loading Home Layout...");
        }


    }



    private static void addEventListeners()
    {
        // One listener serves both event names; doEvent tells them apart by event class.
        EventRegistry.addListener("LoadLayoutComplete", loadLayoutListener);
        EventRegistry.addListener("LoadLayoutStarted", loadLayoutListener);        
        
    }

    //Constructor
    public SDILayout(ILFrame parentILFrame)
    {
        iLFrame = parentILFrame;
        sdiFrame = new NILFrame(iLFrame);
        // The runtime class is tested, so subclasses that implement the GridSnapExempt marker skip
        // snapping. The GridSnap object is not kept; dispose removes snapping by frame.
        if (!(this instanceof GridSnapExempt))
        {
            new GridSnap(sdiFrame);
        }
        boundsTracker.addListeners(sdiFrame);
    }

    public Rectangle getLastBounds()
    {
        return boundsTracker.getLastBounds();
    }

    public void registerTitleBarVisibleAction(javax.swing.Action action)
    {
        // Only logs; the action is not registered anywhere.
        StringOut.println("SDILayout.registerTitleBarVisibleAction is not implemented in SDILayout. Request being ignored.");
    }

    public void setAlwaysOnTop(boolean onTop)
    {
        // getJFrame returns the owned frame, so this matches setWindowOnTop.
        getJFrame().setAlwaysOnTop(onTop);
    }

    public boolean isAlwaysOnTop()
    {
        return getJFrame().isAlwaysOnTop();
    }

    public void addComponentListener(java.awt.event.ComponentListener cl)
    {
        sdiFrame.addComponentListener(cl);
        return;
    }

    public void removeComponentListener(java.awt.event.ComponentListener cl)
    {
        sdiFrame.removeComponentListener(cl);
        return;
    }

    public void addFocusListener(java.awt.event.FocusListener cfl)
    {
        sdiFrame.addFocusListener(cfl);
        return;
    }

    public void addKeyListener(java.awt.event.KeyListener cfkl)
    {
        sdiFrame.addKeyListener(cfkl);
        return;

    }

    public void addNotify()
    {
        sdiFrame.addNotify();
        return;
    }

    public void setUndecorated(boolean isUndecorated)
    {
        sdiFrame.setUndecorated(isUndecorated);
        return;
    }

    public void addViewKeyListener(java.awt.event.KeyListener cfkl)
    {
        View.addViewKeyListener(sdiFrame, cfkl);
        return;
    }

    public void addWindowListener(java.awt.event.WindowListener clwl)
    {
        sdiFrame.addWindowListener(clwl);
        return;
    }

    public void centerOnParent(java.awt.Component cfc)
    {
        ViewUtil.centerOnParent(sdiFrame, cfc);
        return;
    }

    public java.awt.Image createImage(int width, int height)
    {
        return sdiFrame.createImage(width, height);
    }

    public void dispose()
    {
        // Listeners are detached before the frame is disposed. GridSnap.remove is then called by
        // frame, even for GridSnapExempt subclasses.
        boundsTracker.removeListeners(sdiFrame);
        sdiFrame.dispose();
        GridSnap.remove(sdiFrame);
        return;
    }

    public java.awt.Component getActiveComp()
    {
        return sdiFrame;
    }

    public java.awt.Rectangle getBounds()
    {
        return sdiFrame.getBounds();
    }

    public java.awt.Container getContentPane()
    {
        return sdiFrame.getContentPane();
    }

    public int getDefaultCloseOperation()
    {
        return sdiFrame.getDefaultCloseOperation();
    }

    public int getExtendedState()
    {
        return sdiFrame.getExtendedState();
    }

    public java.awt.Container getFrame()
    {
        return sdiFrame;
    }

    public javax.swing.JFrame getJFrame()
    {
        return sdiFrame;
    }

    public int getHeight()
    {
        return sdiFrame.getHeight();
    }

    public java.awt.Insets getInsets()
    {
        return sdiFrame.getInsets();
    }

    public javax.swing.JMenuBar getJMenuBar()
    {
        return sdiFrame.getJMenuBar();
    }

    public java.awt.Point getLocation()
    {
        return sdiFrame.getLocation();
    }

    public java.awt.Dimension getMaximumSize()
    {
        return sdiFrame.getMaximumSize();
    }

    public java.awt.Dimension getMinimumSize()
    {
        return sdiFrame.getMinimumSize();
    }

    public java.awt.Dimension getPreferredSize()
    {
        return sdiFrame.getPreferredSize();
    }

    public javax.swing.JRootPane getRootPane()
    {
        return sdiFrame.getRootPane();
    }

    public java.awt.Rectangle getScreenBounds()
    {
        // Bounds of the screen holding the frame's graphics configuration, not the frame's own
        // bounds as returned by getBounds.
        return sdiFrame.getGraphicsConfiguration().getBounds();
    }

    public java.awt.Dimension getSize()
    {
        return sdiFrame.getSize();
    }

    public java.lang.String getTitle()
    {
        return sdiFrame.getTitle();
    }

    public java.awt.Toolkit getToolkit()
    {
        return sdiFrame.getToolkit();
    }

    public int getWidth()
    {
        return sdiFrame.getWidth();
    }

    public int getX()
    {
        return sdiFrame.getX();
    }

    public int getY()
    {
        return sdiFrame.getY();
    }

    public void hide()
    {
        // hide and show map to setVisible rather than the deprecated Window methods.
        sdiFrame.setVisible(false);
        return;
    }

    public void invalidate()
    {
        sdiFrame.invalidate();
        return;
    }

    public boolean isActive()
    {
        return sdiFrame.isActive();
    }

    public boolean isVisible()
    {
        return sdiFrame.isVisible();
    }

    public boolean isShowing()
    {
        return sdiFrame.isShowing();
    }

    public void pack()
    {
        sdiFrame.pack();
        return;
    }

    public void paint(java.awt.Graphics g)
    {
        sdiFrame.paint(g);
        return;
    }

    // Client properties are ignored for SDI frames.
    public void putClientProperty(java.lang.Object key, java.lang.Object value)
    {
    }

    public void removeViewKeyListener(java.awt.event.KeyListener cfkl)
    {
        View.removeViewKeyListener(sdiFrame, cfkl);
        return;
    }

    public void removeWindowListener(java.awt.event.WindowListener clwl)
    {
        sdiFrame.removeWindowListener(clwl);
        return;
    }

    public void repaint()
    {
        sdiFrame.repaint();
        return;
    }

    public void requestFocus()
    {
        sdiFrame.requestFocus();
        return;
    }

    public void setBackground(java.awt.Color color)
    {
        sdiFrame.setBackground(color);
        return;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        sdiFrame.setBounds(x, y, width, height);
        return;
    }

    public void setContentPane(java.awt.Container container)
    {
        sdiFrame.setContentPane(container);
        return;
    }

    public void setCursor(java.awt.Cursor cursor)
    {
        sdiFrame.setCursor(cursor);
        return;
    }

    public void setDefaultCloseOperation(int operation)
    {
        sdiFrame.setDefaultCloseOperation(operation);
        return;
    }

    public void setExtendedState(int state)
    {
        sdiFrame.setExtendedState(state);
        return;
    }

    public void setFont(java.awt.Font font)
    {
        sdiFrame.setFont(font);
        return;
    }
    
    /**
     * Returns the same list it was given, not a value read back from the frame.
     */
    public java.util.List<java.awt.Image> setIconImages(java.util.List<java.awt.Image> image)
    {
        sdiFrame.setIconImages(image);
        return image;
    }
    

    public void setJMenuBar(javax.swing.JMenuBar jMenuBar)
    {
        sdiFrame.setJMenuBar(jMenuBar);
        return;
    }

    public void setLocation(int x, int y)
    {
        sdiFrame.setLocation(x, y);
        return;
    }

    public void setLocation(java.awt.Point cfp)
    {
        sdiFrame.setLocation(cfp);
        return;
    }

    /**
     * No-op: the maximize setting is not passed to the frame.
     */
    public void setMaximizable(boolean isMax)
    {
    }

    public void setResizable(boolean isResizable)
    {
        sdiFrame.setResizable(isResizable);
        return;
    }

    public void setSize(java.awt.Dimension cfd)
    {
        sdiFrame.setSize(cfd);
        return;
    }

    public void setSize(int width, int height)
    {
        sdiFrame.setSize(width, height);
        return;

    }

    public void setState(int state)
    {
        sdiFrame.setState(state);
        return;
    }

    public void setTitle(java.lang.String title)
    {
        sdiFrame.setTitle(title);
        return;

    }

    public void setVisible(boolean isVisible)
    {
        sdiFrame.setVisible(isVisible);
        return;
    }

    /**
     * Same effect as setAlwaysOnTop. The cast always succeeds because getFrame returns the owned
     * frame, which getJFrame already returns as a JFrame.
     */
    public void setWindowOnTop(boolean isTop)
    {
        ((javax.swing.JFrame)getFrame()).setAlwaysOnTop(isTop);
        return;
    }

    public void show()
    {
        sdiFrame.setVisible(true);
        return;
    }

    public void toFront()
    {
        sdiFrame.toFront();
        return;
    }

    public void validate()
    {
        sdiFrame.validate();
        return;
    }

    public NFrameType getFrameType()
    {
        // Constant for every instance of this layout.
        return NFrameType.SDI;
    }

}
