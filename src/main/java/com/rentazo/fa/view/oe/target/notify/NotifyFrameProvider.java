/*
 * Floating popup window that hosts a TargetNotifyComponent inside a NotifyView, with a toolbar
 * above it. The constructor builds the view, toolbar and content, and then loads the saved layout.
 * Layout state is kept in the master user's settings collection 0 under
 * "target.notify.frame.Default". Each save or load first runs the NPopup logic, then asks the
 * component to save or load its own part. Hiding the window, including through dispose, saves that
 * layout before the window goes away.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.DockingView;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.WindowConstants;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;

public class NotifyFrameProvider extends NPopup
{
    public final static String LAYOUT_ID = "target.notify.frame.";

    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);

    private final View mainView;
    private TargetNotifyComponent targetNotifyComponent;

    static final ResourceHandler TARGET_NOTIFY_BUNDLE = Resource.getResource(NotifyBundle.class);


    public NotifyFrameProvider(String theTitle, TargetNotifyComponent theNotifyPanel)
    {
        // NPopup receives a new NotifyView that wraps the same component stored below;
        // getComponentActual later returns it.
        super(AllApplet.getMainWindowJFrame(), new NotifyView(theNotifyPanel), 0, 0, theTitle);

        this.targetNotifyComponent = theNotifyPanel;

        // A failure here is only printed and logged, so the window is still built.
        try
        {
            setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
        }
        catch (Exception theX)
        {
            theX.printStackTrace();
            StringOut.printException("OEAccountFrame - exception on init", theX);
        }

        // The cast relies on the NotifyView passed to super above.
        mainView = (NotifyView) getComponentActual();
        mainView.setLayout(new BorderLayout());

        ToolBar notifyToolbar = new ToolBar(mainView);
        // Toolbar buttons come from the "TMTargetNotify" entries of the notify bundle; their
        // actions find this view through the toolbar's parent view.
        notifyToolbar.addResourceTools (TARGET_NOTIFY_BUNDLE, "TMTargetNotify");
        mainView.add( notifyToolbar, BorderLayout.NORTH);



        mainView.add (targetNotifyComponent.getComponent(), BorderLayout.CENTER);


        this.add (mainView, BorderLayout.CENTER);

        // This later call replaces the DISPOSE_ON_CLOSE set above, so closing the window hides it.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        this.setEnabledHideShowAnimation(false);
        this.setAlwaysOnTop(false);


        // Runs last, after the toolbar and component are in place, so the component can apply its
        // saved layout to built widgets.
        loadDefaultLayout();
    }


    @Override
    public void saveLayout(String layoutID, SettingsData layoutSettings)
    {
        super.saveLayout(layoutID, layoutSettings);

        targetNotifyComponent.saveLayout();
    }

    @Override
    public void saveDefaultLayout()
    {
        // If the settings collection is null, nothing is saved, not even the component's own
        // layout.
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if(setColl != null)
        {
            SettingsData settingsData = setColl.get (LAYOUT_ID+"Default");
            if(settingsData != null)
            {
                // With an existing entry, both the window layout and the component are saved; with
                // none, only the component saves.
                saveLayout (LAYOUT_ID+"Default", settingsData);
            }
            else
            {
                targetNotifyComponent.saveLayout();
            }
        }
    }



    @Override
    public void loadLayout(String layoutID, SettingsData setData)
    {
        super.loadLayout(layoutID, setData);

        targetNotifyComponent.loadLayout();

    }

    public void loadDefaultLayout()
    {
        // Mirrors saveDefaultLayout: a missing entry loads only the component's layout, and a
        // missing collection loads nothing.
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null)
        {
            SettingsData setData = setColl.get(LAYOUT_ID + "Default");
            if (setData != null)
                loadLayout(LAYOUT_ID + "Default", setData);
            else
            {
                targetNotifyComponent.loadLayout();
            }
        }

    }

    @Override
    public void setVisible(boolean b)
    {
        // The layout is saved while the window is still showing, before super hides it.
        if (!b)
            saveDefaultLayout();
        super.setVisible(b);
    }

    @Override
    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    @Override
    public void dispose()
    {
        // Nothing is released: dispose only hides the window, which also saves the layout, so the
        // popup can be shown again.
        this.setVisible(false);
    }



    /**
     * Sends docking close and minimize events on to DockingView objects: either to the window
     * itself or to every child docking view beneath it. windowHidden does nothing.
     */
    class NotifyDockingWindowAdapter extends DockingWindowAdapter
    {

        private void callDockingViewsHidden(DockingWindow topLevelDockingWindow)
        {
            // A null list is treated as having no children.
            List<DockingView> dockingViews = DockingLayout.getChildDockingViews(topLevelDockingWindow);

            if (null != dockingViews)
            {
                for (int i = 0; i < dockingViews.size(); i++)
                {
                    DockingView dockingView = dockingViews.get(i);
                    dockingView.hidden();
                }
            }
        }

        private void callDockingViewsMinimized(DockingWindow topLevelDockingWindow)
        {

            List<DockingView> dockingViews = DockingLayout.getChildDockingViews(topLevelDockingWindow);

            if (null != dockingViews)
            {
                for (int i = 0; i < dockingViews.size(); i++)
                {
                    DockingView dockingView = dockingViews.get(i);
                    dockingView.minimize();
                }
            }
        }

        private void callDockingViewsClosing(DockingWindow topLevelDockingWindow)
        {
            List<DockingView> dockingViews = DockingLayout.getChildDockingViews(topLevelDockingWindow);

            if (null != dockingViews)
            {
                for (int i = 0; i < dockingViews.size(); i++)
                {
                    DockingView dockingView = dockingViews.get(i);
                    dockingView.closing();
                }
            }
        }

        @Override
        public void windowHidden(DockingWindow topLevelDockingWindow)
        {
        }

        @Override
        public void windowClosing(DockingWindow topLevelDockingWindow)
            throws OperationAbortedException
        {

            // A window that is itself a DockingView is told directly; any other window passes the
            // event to each child view.
            if(topLevelDockingWindow instanceof DockingView)
            {
                ((DockingView)topLevelDockingWindow).closing();
            }
            else
            {
                this.callDockingViewsClosing(topLevelDockingWindow);
            }

        }

        @Override
        public void windowMinimizing(DockingWindow topLevelDockingWindow)
            throws OperationAbortedException
        {
            if(topLevelDockingWindow instanceof DockingView)
            {
                ((DockingView)topLevelDockingWindow).minimize();
            }
            else
            {
                this.callDockingViewsMinimized(topLevelDockingWindow);
            }
        }

    }
}
