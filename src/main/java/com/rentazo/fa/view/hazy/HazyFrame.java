package com.rentazo.fa.view.hazy;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.HazyLangBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

/**
 *  A frame that shows the hazy data view.
 *
 */
public class HazyFrame extends MainFrame implements NeboParent, HasActiveSymbol {
    protected static final ResourceHandler theStringBundle = Resource.getResource(HazyLangBundle.class);

    /**
     * Our frame's title
     */
    protected static final String TITLE = theStringBundle.getString("HF_Title");
    protected static final String TITLE_SEPARATOR = "--";
    public static final String LAYOUT_ID = "HazyF";

    /**
     * The view shown in this frame
     */
    private HazyView view;

    /**
     * The name of the menu
     */
    protected static final String VIEW_MENU = "View";

    /**
     * Create a frame.
     */
    public HazyFrame() {
        init();
    }

    /**
     * Initialize everything...
     */
    public void init() {
        // DISPOSE_ON_CLOSE is needed for windowClosed to fire. That event follows dispose, which
        // in turn cleans up the view.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                doWindowClosed();
            }
        });

        setViewContainer(new ViewContainer());
        view = new HazyView(this);
        getViewContainer().setView(view);
        setTitle(TITLE);
    }

    public void setStatus(int status) {
    }

    /**
     * When the window is closed, post an event announcing it.
     */
    public void doWindowClosed() {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    /**
     * Update the title to show our symbol and the status of the OE server connection.
     */
    public void updateTitle(String symbol) {
        // The symbol must not be null. With symbol "IBM" the title becomes TITLE + "--IBM",
        // followed by the formatted connection status.
        StringBuffer buffer = new StringBuffer(TITLE);
        if (symbol.length() > 0) {
            buffer.append(TITLE_SEPARATOR);
            buffer.append(symbol);
        }

        String oeServerString = OEServerConnection.getNServerConnectionName();

        if (oeServerString != null && oeServerString.length() > 0) {
            String connectedString = "";
            if (OEServerConnection.isConnected()) {
                connectedString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
            } else {
                connectedString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
            }
            // Parameter 0 is the server name. Parameter 1 is "SIMULATED " only for an
            // authenticated connection that can clear accounts, and empty otherwise.
            Object[] connParameters = {oeServerString,
                    ""};

            if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
                connParameters[1] = "SIMULATED ";
            }
            buffer.append(MessageFormat.format(connectedString, connParameters));
        }
        setTitle(buffer.toString());
    }

    /**
     * Replace the name part of the title with the docking window title.
     */
    public void updateTitle() {
        // Everything from the first "--" onward is kept and the name before it is replaced. For
        // example, "X--IBM" with docked title "D" becomes "D--IBM". A null docked title leaves the
        // title unchanged.
        String title = getTitle();
        String dockedWindowTitle = DockingLayout.getDockingWindowTitle(this);
        if (dockedWindowTitle == null) {
            return;
        }
        int indexOfHyphens = -1;

        if ((indexOfHyphens = title.indexOf(TITLE_SEPARATOR)) != -1) {
            // there is something after the initial name
            String subTitle = title.substring(indexOfHyphens);
            title = dockedWindowTitle + subTitle;
        } else {
            // is just the name
            title = dockedWindowTitle;
        }
        setTitle(title);
    }

    /**
     * Return the layout ID for this frame
     */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Load up our information from the adapter and pass it down
     * to our view!
     */
    public void loadLayout(String name, SettingsData layout) {
        // The frame and the view share one name, so their keys must not collide.
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
    }

    /**
     * Store all our information and our views information into the adapter.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    public void dispose() {
        // The view unsubscribes before the frame is disposed.
        view.cleanup();
        super.dispose();
    }

    /**
     * Toggle the toolbar state
     */
    public void toggleToolBar() {
        view.toggleToolBar();
    }

    /**
     * Only acts when the shift state equals 402. The stored default is looked up under
     * "HazyFDefault". Linkage is turned off before loading so the default is not pushed to linked
     * windows. Without a stored default the view's own defaults apply; without a settings
     * collection nothing changes.
     */
    public void loadDefaultLayout() {
        int shiftState = GlobalHotKeyHandler.getShiftState();
        StringOut.println("shiftState:" + shiftState);
        if (shiftState == 402) {
            String windowID = getLayoutID();
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
            if (setColl != null) {
                SettingsData settingsData = setColl.get(windowID + "Default");
                if (settingsData != null) {
                    setDoLinkage(false);
                    view.setLinked(0);
                    loadLayout(windowID + "Default", settingsData);
                } else {
                    view.loadDefaultSettings();
                }
            }
        }
    }

    /**
     * A window opened with no saved default layout shows the hazy and the tradeable data.
     */
    protected void initDefaults() {
        view.loadDefaultSettings();
    }

     public List<String> getActiveSymbolList(){
        // Null when no view exists yet.
        return (view == null) ? null : view.getActiveSymbolDataList();
    }
    public void setActiveSymbol(String subscribeStr){

        // A null symbol is ignored.
        if (view != null && subscribeStr != null) {
            view.setSymbol(subscribeStr);
        }

    }

}
