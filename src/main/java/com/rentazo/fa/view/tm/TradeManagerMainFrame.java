/*
 * Hosts a trade manager view inside a tracking main frame and forwards symbol, link, layout, font,
 * history-date and active-symbol calls to it, checking for a missing view in some places but not
 * all. initializeView loads the change-field settings through a static flag shared by all frames,
 * then builds the view container and view, takes the server connection name if already connected,
 * registers with TraderStatus and sets the title. dispose undoes this: it cleans up and detaches
 * the view, disposes the window, posts a ClosedWindow event and deregisters. The title joins the
 * localized name, the display name of the view's account and the server connection name. Two
 * static helpers walk a component tree recursively to apply a font.
 */
package com.rentazo.fa.view.tm;

import com.google.common.base.Optional;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.TrackingMainFrame;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.traderstatus.TraderStatus;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.infonode.tabbedpanel.titledtab.TitledTab;

public class TradeManagerMainFrame extends TrackingMainFrame implements NeboParent, LinkedComponent, HasActiveSymbol {

    public static final String LAYOUT_ID = "dashtu";
    public static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(600);
    public static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(600);
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    static final String TITLE = STRINGS.getString("tm.title");

    static final String TITLE_TAB_NAME = "net.infonode.tabbedpanel.titledtab";

    /**
     * Shared by every frame in the class loader: the first frame whose initializeView runs loads
     * the change fields, and later frames skip it.
     */
    private static AtomicBoolean changeFieldsSet = new AtomicBoolean(false);

    /**
     * Fixed at construction from the current time in milliseconds; initializeView hands it to the
     * view, and getFrameId returns it.
     */
    private final String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());
    private TradeManagerView view;
    /**
     * Stays empty until setServerConnectionName gets a non-null value; updateTitle adds a server
     * part only when this is non-empty.
     */
    private String serverConnectionName = "";

    public TradeManagerMainFrame() {
    }

    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
        TradeManagerView tmView = getView();
        if (tmView != null) {
            tmView.changeSymbol(inSymbol, event);
        }
    }

    @Override
    public void dispose() {

        // View cleanup runs before the window itself is disposed; ClosedWindow is posted once, after
        // it. A windowClosed listener would not do: disposing a docked frame drops its window
        // listeners before any windowClosed reaches them.
        try {
            if (view != null) {
                view.cleanup();
                ViewContainer vContainer = getViewContainer();
                if (vContainer != null) {
                    vContainer.removeView(view);
                    if (getContentPane() != null) {
                        getContentPane().remove(vContainer);
                    }
                }
            }

            // Cleared even when cleanup was skipped, so getLinked and similar forwarders treat a
            // disposed frame as having no view.
            view = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if view cleanup throws; the exception is only printed, so the event
            // posting and deregistration below still happen.
            super.dispose();
        }

        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);

        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        // Uses the same identity hash that initializeView passed to registerView, so the entry
        // removed is this frame's.
        TraderStatus.getInstance().deregisterView(System.identityHashCode(this));
    }

    @Override
    public String getFrameId() {
        return this.frameID;
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public int getLinked() {
        TradeManagerView tmView = getView();
        if (tmView != null) {
            return tmView.getLinked();
        }
        // Before initializeView or after dispose there is no view, and the frame reports 0.
        return 0;
    }

    public TradeManagerView getView() {
        return this.view;
    }

    @Override
    protected void initializeView(boolean loadLayoutDefault) {

        super.initializeView(loadLayoutDefault);

        // The flag is set only after loading finishes, so it guards repeat loads by later frames.
        if (!changeFieldsSet.get()) {
            loadChangeFieldValues();
            changeFieldsSet.set(true);
        }

        // Revalidates and repaints each time the frame is shown, so layout changes made while it
        // was hidden are applied.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                validate();
                repaint();
            }
        });

        // Only a docking frame opening with the default layout gets the scaled default size; any
        // other frame keeps the size it already has.
        if (isDockingFrame() && loadLayoutDefault) {
            setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }

        // The container must exist before the next lines call getViewContainer(); dispose later
        // removes the view from it.
        setViewContainer(new ViewContainer());
        this.view = new TradeManagerView(loadLayoutDefault, getFrameId());
        getViewContainer().setView(this.view);

        // When not connected yet, the name stays empty until setServerConnectionName is called.
        if (OEServerConnection.isConnected()) {
            setServerConnectionName(OEServerConnection.getNServerConnectionName());
        }

        // register me with the TraderStatus Notifier
        TraderStatus.getInstance().registerView(System.identityHashCode(this));
        // update Title
        updateTitle();
    }

    /**
     * Reads settings collection 38 of the master user and passes each entry to the ChangeTMField
     * it names. A name is first parsed as an integer key, so "12" looks up field 12; a name that
     * fails to parse, such as "Bid", falls back to a string-key lookup. Null entries are skipped,
     * and a name whose field is missing or not a ChangeTMField only prints a warning.
     */
    private void loadChangeFieldValues() {

        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(38);
        Enumeration<SettingsData> settingsCollectionEnum = settingsCollection.elements();

        while (settingsCollectionEnum.hasMoreElements()) {
            SettingsData settingsData = settingsCollectionEnum.nextElement();

            if (settingsData != null) {
                // load some fields from the map if necessary
                settingsData.getProperties(false);
                String stringId = settingsData.getName();
                try {
                    Integer id = Integer.valueOf(stringId);
                    TMField field = TMFields.getFieldByIntegerKey(id);
                    if (field instanceof ChangeTMField) {
                        ((ChangeTMField) field).loadField(settingsData);
                    } else {
                        StringOut.println("Warn: Unable to load settings for " + ChangeTMField.class.getSimpleName() + ", ID = " + stringId);
                    }
                } catch (NumberFormatException nfe) {
                    TMField field = TMFields.getFieldByStringKey(stringId);
                    if (field instanceof ChangeTMField) {
                        ((ChangeTMField) field).loadField(settingsData);
                    } else {
                        StringOut.println("Warn: Unable to load settings for " + ChangeTMField.class.getSimpleName() + ", ID = " + stringId);
                    }
                }
            }
        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // Dereferences view with no check, so initializeView must have run and dispose must not
        // have. Order matters: the view loads its layout, its font is then pushed through the
        // content pane and frame, and the title is rebuilt last.
        super.loadLayout(name, layout);

        this.view.loadLayout(name, layout);
        this.view.changeComponentFont(getContentPane());
        this.setFrameFont(this.view.getFont());
        this.updateTitle();

        PosReconInfoProvider.getInstance().querySodReconInfo(this);
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // Superclass state is saved before the view adds its own settings to the same layout.
        super.saveLayout(name, layout);

        this.view.saveLayout(name, layout);
    }

    /**
     * @param container Something with possible components, including this, to set the font on...
     * @param font  What font to set
     */
    public static void setContainerFont(Container container, Font font) {
        // Recurses depth-first, so descendants get the font before their parent and the container
        // itself is set last. A skipped ActionButtonListPanel or TitledTab keeps its font along
        // with all its descendants, because continue also skips the recursion.
        Component[] childComponents = container.getComponents();

        for (Component childComponent : childComponents) {

            if (childComponent instanceof ActionButtonListPanel) {  //DO NOT override the font set there...
                continue;
            }

            if (childComponent instanceof TitledTab) {      //DO NOT override this...
                continue;
            }

            if (childComponent instanceof Container) {
                setContainerFont((Container) childComponent, font);
            }

            childComponent.setFont(font);
        }

        container.setFont(font);
    }

    public void setFrameFont(Font newFont) {

        // A null font is ignored, leaving frame and components unchanged.
        if (newFont != null) {
            this.setFont(newFont);

            setContainerFont(getContentPane(), newFont);
        }
    }

    @Override
    public void setLinked(int linked) {

        TradeManagerView cbView = getView();
        if (cbView != null) {
            cbView.setLinked(linked);
        }
    }

    public void setServerConnectionName(String serverConnectionName) {

        // Null is ignored; an empty string is stored and makes updateTitle leave out the server
        // part.
        if (serverConnectionName != null) {
            this.serverConnectionName = serverConnectionName;
            updateTitle();
        }
    }

    /**
     * Status values are ignored by this frame.
     */
    @Override
    public void setStatus(int status) {
    }

    /***
     *
     * @param container - Container of controls to be searched...
     * @param font      - Font to set
     */
    public static void setTitleTabFont(Container container, Font font) {

        // Recurses into every child, matched or not, and never sets the font on the container
        // passed in. A component is matched when its class text contains TITLE_TAB_NAME, which any
        // class from that package satisfies, since Class.toString gives the fully qualified name.
        Component[] childComponents = container.getComponents();

        for (Component childComponent : childComponents) {

            if (childComponent instanceof Container) {
                setTitleTabFont((Container) childComponent, font);
            }

            final String str = childComponent.getClass().toString();
            if (str.contains(TITLE_TAB_NAME)) {
                childComponent.setFont(font);
            }
        }
    }

    @Override
    public void toggleToolBar() {
        view.toggleToolBar();
    }

    @Override
    public void updateTitle() {
        InvokeSwing.checkAccessThread();
        String accountName = "";
        OEMessageAccount account = null;

        // With no view the account stays null and the account part of the title is empty, as in
        // "<>".
        if (view != null) {
            account = AccountModel.findOEMessageAccountForDisplay(view.getAccountModel());
        }

        if (account != null) {
            accountName = account.getDisplayName();

            // The group display name is shown as "Multi-Accounts".
            if (accountName.equals("Group...")) {
                accountName = "Multi-Accounts";
            }
        }

        String title;

        // The field only decides whether a server part appears; the text itself is read again from
        // OEServerConnection. With a title of "T", account "A" and server "S" this gives "T<A>S".
        if (!this.serverConnectionName.isEmpty()) {
            String serverConnectionName = OEServerConnection.getNServerConnectionName();
            title = TITLE + "<" + accountName + ">" + serverConnectionName;
        } else {
            title = TITLE + "<" + accountName + ">";
        }

        // The prefix is added only when the title does not already begin with it, so it is never
        // doubled.
        final String mainTitle = (title.startsWith(TITLE_PREFIX) ? "" : TITLE_PREFIX) + title;
        setTitle(mainTitle);

    }

    @Override
    public Font getViewFont() {
        return view.getFont();
    }

    @Override
    public Optional<String> getHistoryDate() {
        final TMProperties defaults = view.getDefaults();
        if (defaults == null) {
            return Optional.absent();
        }
        // Absent when there are no defaults or the historical date is not enabled; an enabled but
        // null date is also absent.
        if (! defaults.isHistoricalDate())  {
            return Optional.absent();
        }

        return Optional.fromNullable(defaults.getHistoricalDate());
    }

    @Override
    public List<String> getActiveSymbolList() {
        // Returns null, not an empty list, when there is no view.
        return view == null ? null : view.getActiveSymbolList();
    }

    @Override
    public void setActiveSymbol(String subscribeStr) {
        view.setActiveSymbol(subscribeStr);
    }
}
