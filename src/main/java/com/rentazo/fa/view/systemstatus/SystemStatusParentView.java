/*
 * Hosts the system status tabs inside an InfoNode docking root window and saves and restores that
 * arrangement. addComponents wraps the three singleton tab views as docking views in one tab
 * window, with the service messages view registered but closed. A listener records views torn off
 * into floating windows in tornViews and sets each view's torn flag. saveLayout and loadLayout
 * serialise the root window as MIME Base64 text under the layout name plus DOCK_LID. loadLayout
 * needs parentFrame to be set first, through the constructor or setParentFrame.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.systemstatus.oedest.OEDestStatusTabView;
import com.rentazo.fa.view.systemstatus.systemmessages.ServiceMessagesStatusTabView;
import com.rentazo.fa.view.systemstatus.systemmessages.SystemMessagesStatusTabView;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

public class SystemStatusParentView extends View
{
    /**
     * These are suffixes appended to a layout name to form settings keys: IS_TORN_LID goes after a
     * view ID for each torn view's flag, and DOCK_LID marks the serialised docking layout.
     */
    public static final String IS_TORN_LID = "IsTorn";
    public static final String DOCK_LID = "DockingWindows";
    protected SystemStatusFrame parentFrame;
    protected TabWindow tabWindow;
    /**
     * Holds the views that are currently floating; windowUndocked adds each one at most once and
     * windowDocked removes it again.
     */
    protected List<SystemStatusTabView> tornViews = new ArrayList<SystemStatusTabView>();
    protected List<SystemStatusTabView> tabViews = new ArrayList<SystemStatusTabView>();
    /**
     * The view ID of each entry equals its index in tabViews, and loadLayout scans it to find the
     * service messages view again.
     */
    ViewMap viewMapAll = new ViewMap();
    private RootWindow rootWindow;

    /**
     * The whole docking UI is built right away, so parentFrame may still be null here; the
     * no-argument form relies on setParentFrame being called before loadLayout.
     */
    public SystemStatusParentView(SystemStatusFrame parentFrame)
    {
        this.parentFrame = parentFrame;
        addComponents();
    }

    public SystemStatusParentView()
    {
        this(null);
    }

    public void setParentFrame(SystemStatusFrame parentFrame)
    {
        this.parentFrame = parentFrame;
    }

    protected void addComponents()
    {
        tabViews.add(SystemMessagesStatusTabView.getInstance());
        tabViews.add(OEDestStatusTabView.getInstance());
        tabViews.add(ServiceMessagesStatusTabView.getInstance());

        net.infonode.docking.View serviceView = null;

        for (int i = 0; i < tabViews.size(); i++)
        {
            SystemStatusTabView view = tabViews.get(i);
            // Each tab view becomes the component of an InfoNode view titled by its view name; the
            // view's own title bar is hidden below because the tab already shows that name.
            net.infonode.docking.View idtView = new net.infonode.docking.View(view.getViewName(), null, view);

            idtView.getViewProperties().getViewTitleBarProperties().setVisible(false);
            idtView.getWindowProperties().setUndockEnabled(false);

            // The service messages view is the only one given close permission, and it is closed
            // once the tab window holds it.
            if (view instanceof ServiceMessagesStatusTabView)
            {
                idtView.getWindowProperties().setCloseEnabled(true);
                serviceView = idtView;
            }

            viewMapAll.addView(i, idtView);
        }

        // The root window is created over viewMapAll, which gives it the registry of views it
        // works with.
        rootWindow = DockingUtil.createHeavyweightSupportedRootWindow(viewMapAll, true);

        ArrayList<DockingWindow> tabArray = new ArrayList<DockingWindow>();

        for (int i = 0; i < viewMapAll.getViewCount(); i++)
        {
            tabArray.add(viewMapAll.getView(i));
        }

        // All three views start as tabs of a single tab window; the same listener class is
        // attached here and, as a separate instance, to the root window below.
        tabWindow = new TabWindow(tabArray.toArray(new DockingWindow[tabArray.size()]));
        tabWindow.addListener(new MyDockingWindowListener());

        if (tabArray.size() > 0)
        {
            tabWindow.setSelectedTab(0);
        }

        rootWindow.setWindow(tabWindow);

        // The close comes after setWindow, so the service messages tab is hidden at startup while
        // it stays registered in viewMapAll, where loadLayout can find it.
        if (serviceView != null)
        {
            serviceView.close();
        }

        // Theme and title-bar properties become super objects of a new property set. That set's
        // own settings put the tabs on top, stop floating windows from using a frame, and by
        // default turn off closing, undocking, dragging, maximising and minimising. It is then
        // layered onto the root window's properties.
        RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        RootWindowProperties properties = new RootWindowProperties();
        NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();

        properties.addSuperObject(currentTheme.getRootWindowProperties());
        properties.addSuperObject(titleBarStyleProperties);
        properties.getFloatingWindowProperties().setUseFrame(false);
        properties.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(Direction.UP);
        properties.getDockingWindowProperties().setCloseEnabled(false);
        properties.getDockingWindowProperties().setUndockEnabled(false);
        properties.getDockingWindowProperties().setDragEnabled(false);
        properties.getDockingWindowProperties().setMaximizeEnabled(false);
        properties.getDockingWindowProperties().setMinimizeEnabled(false);
        rootWindow.getRootWindowProperties().addSuperObject(properties);
        rootWindow.addListener(new MyDockingWindowListener());
        setLayout(new BorderLayout());
        add(rootWindow, BorderLayout.CENTER);

        // The toolbar this view exposes is the one owned by the system messages singleton.
        toolBar = SystemMessagesStatusTabView.getInstance().getToolBar();
    }

    /**
     * The index follows the tab order of tabWindow, which loadLayout may replace with the restored
     * tab window.
     */
    public void setSelectedTab(int tabIndex)
    {
        tabWindow.setSelectedTab(tabIndex);
    }

    class MyDockingWindowListener extends DockingWindowAdapter
    {
        /**
         * Walks up the parent chain recursively until a floating window is found, and returns null
         * once the top is reached without one.
         */
        public FloatingWindow getFloatingWindow(DockingWindow window)
        {
            if (window == null)
                return null;
            if (window instanceof FloatingWindow)
            {
                return (FloatingWindow) window;
            }

            return getFloatingWindow(window.getWindowParent());
        }

        @Override
        public void windowUndocked(DockingWindow window)
        {
            super.windowUndocked(window);

            // Only docking views whose component is a SystemStatusTabView are tracked. The view is
            // marked torn and its floating window gets a close button.
            if (window instanceof net.infonode.docking.View)
            {
                net.infonode.docking.View view = (net.infonode.docking.View) window;
                Component comp = view.getComponent();

                if (comp instanceof SystemStatusTabView)
                {
                    SystemStatusTabView ssView = (SystemStatusTabView) comp;

                    if (!tornViews.contains(ssView))
                    {
                        tornViews.add(ssView);
                    }

                    ssView.setTorn(true);

                    FloatingWindow floatingWindow = getFloatingWindow(window);

                    if (floatingWindow != null)
                    {
                        floatingWindow.getWindowProperties().setCloseEnabled(true);
                        floatingWindow.addListener(new DockingWindowAdapter()
                        {
                            @Override
                            public void windowClosing(DockingWindow window) throws OperationAbortedException
                            {
                                // Closing the floating window docks the window back instead, so a
                                // torn view goes back to the tab window rather than disappearing.
                                window.dock();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void windowDocked(DockingWindow window)
        {
            super.windowDocked(window);

            if (window instanceof net.infonode.docking.View)
            {
                net.infonode.docking.View view = (net.infonode.docking.View) window;
                Component comp = view.getComponent();

                if (comp instanceof SystemStatusTabView)
                {
                    SystemStatusTabView ssView = (SystemStatusTabView) comp;

                    // Removing the view and clearing its torn flag keep tornViews limited to
                    // floating views, which is the set saveLayout writes.
                    if (tornViews.contains(ssView))
                    {
                        tornViews.remove(ssView);
                    }

                    ssView.setTorn(false);
                }
            }
        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        super.loadLayout(name, layout);

        // parentFrame must be set before this call, because it is used outside the try block.
        toolBar.setVisible(parentFrame.isToolBarVisible());

        String dockingLayout = layout.get(name + DOCK_LID);

        // When the key is absent, for example on a first run, nothing is read and the layout built
        // by addComponents stays.
        if (dockingLayout != null)
        {
            // The MIME decoder pairs with the MIME encoder in saveLayout, which may break the
            // stored text into lines.
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));

            try
            {
                // Reading rebuilds the window tree, so the theme properties are layered on again
                // afterwards.
                rootWindow.read(FilteredObjectInputStream.create(bis));

                RootWindowProperties properties = new RootWindowProperties();
                NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();

                properties.addSuperObject(currentTheme.getRootWindowProperties());
                rootWindow.getRootWindowProperties().addSuperObject(properties);

                // re-add the closed service messages tab if the saved layout has fewer than three tabs
                for (int i = 0; i < rootWindow.getChildWindowCount(); i++)
                {
                    // Only direct children of the root are checked. The first tab window found
                    // becomes tabWindow, so setSelectedTab acts on the restored tabs. For example,
                    // a saved tab window with two tabs gets the service messages view added as a
                    // third and closed again, which matches the startup state.
                    DockingWindow dw = rootWindow.getChildWindow(i);

                    if (dw instanceof TabWindow)
                    {
                        tabWindow = (TabWindow) dw;
                        if (((TabWindow) dw).getChildWindowCount() < 3)
                        {
                            for (int j = 0; j < viewMapAll.getViewCount(); j++)
                            {
                                net.infonode.docking.View idtView = viewMapAll.getView(j);
                                Component comp = idtView.getComponent();

                                if (comp instanceof ServiceMessagesStatusTabView)
                                {
                                    ((TabWindow) dw).addTab(idtView);
                                    idtView.getWindowProperties().setCloseEnabled(true);
                                    idtView.close();

                                    break;
                                }
                            }
                        }

                        break;
                    }
                }
            }
            catch (IOException e)
            {
                // Read failures are only logged, and the root window keeps whatever state it
                // reached.
                StringOut.println(e.getMessage());
            }
            catch (NullPointerException npe)
            {
                StringOut.println(npe.getMessage());
            }
        }
    }

    public void loadUndockedLayout(SystemStatusTabView view, String name, SettingsData layout)
    {

    }

    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        // A torn flag is written for each floating view first, and then the whole root window is
        // serialised.
        super.saveLayout(name, layout);

        for (SystemStatusTabView view : tornViews)
        {
            String viewID = view.getViewID();

            // The key joins the name, the view ID and IS_TORN_LID; a name "Main" with view ID "X"
            // gives "MainXIsTorn".
            layout.putBoolean(name + viewID + IS_TORN_LID, view.isTorn());

            if (view.isTorn())
            {
                saveUndockedLayout(view, name + viewID, layout);
            }
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try
        {
            ObjectOutputStream out = new ObjectOutputStream(bos);

            // Writing through the root window produces the format that rootWindow.read accepts in
            // loadLayout. The flush pushes buffered object-stream data into bos before its bytes
            // are taken.
            rootWindow.write(out);
            out.flush();

            String dockingLayout = Base64.getMimeEncoder().encodeToString(bos.toByteArray());

            if (dockingLayout != null)
            {
                layout.put(name + DOCK_LID, dockingLayout);
            }
        }
        catch (IOException e)
        {
            // On an I/O failure put is never reached, so no new docking layout is stored for this
            // name.
            e.printStackTrace();
        }
    }

    public void saveUndockedLayout(SystemStatusTabView view, String name, SettingsData layout)
    {
    }

    /**
     * This returns the live list itself, so callers see later undock and dock changes.
     */
    public List<SystemStatusTabView> getTornFrames()
    {
        return tornViews;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // Visibility is passed on only to torn entries that are also MainFrame instances; other
        // entries are left as they are.
        int numWindows = tornViews.size();

        for (int x = 0; x < numWindows; x++)
        {
            Object obj = tornViews.get(x);

            if (obj instanceof MainFrame)
            {
                MainFrame frame = (MainFrame) obj;
                frame.setVisible(visible);
            }
        }
    }
}
