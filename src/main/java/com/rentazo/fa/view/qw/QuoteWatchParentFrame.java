/*
 * Top-level window that holds one QWView in its center and passes layout, filter, focus, toolbar
 * and symbol calls on to it. The constructor builds the view, chooses the LME width for
 * LMEParentFrame subclasses, registers the frame as its own window listener and reads a help URL
 * keyed by the layout id. Closing the window posts a ClosedWindow event, and disposing it cleans
 * up the view before the frame itself.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.clicktrading.KeyboardTradingFocusHandler;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.filter.local.Filterable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

public class QuoteWatchParentFrame extends MainFrame implements NeboParent, WindowListener, Filterable,
        KeyboardTradingFocusHandler, HasActiveSymbol {

    /**
     * Loaded once per class, so QW_TITLE is resolved from the bundle when the class is
     * initialized.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String QW_TITLE = theStringBundle.getString("QW_Frame_Title");
    public static final String LAYOUT_ID = "QuoteF";

    protected QWView qwview;
    
    /**
     * The base widths of 661 and 861 are scaled through ScaleUtil. Instance field initializers run
     * before the constructor body, so both widths are ready when setSize reads them.
     */
    private int quoteDefaultFrameWidth = ScaleUtil.deriveSize(661);
    private int LMEDefaultFrameWidth = ScaleUtil.deriveSize(861);

    public QuoteWatchParentFrame() {
        // Create the views
        qwview = new QWView(this);

        // Add the views to the containers
        getContentPane().add(qwview, BorderLayout.CENTER);

        // getTitle is overridden below, so the title comes from QW_TITLE unless a subclass
        // overrides getTitle again.
        setTitle(getTitle());
        // The runtime type decides the width, so an LMEParentFrame subclass opens wider with the
        // same height.
        setSize(this instanceof LMEParentFrame ? LMEDefaultFrameWidth : quoteDefaultFrameWidth, DEFAULT_FRAME_HEIGHT);
        addWindowListener(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The help key comes from getLayoutID, so a subclass that returns another id gets its own
        // help entry.
        readHelpURL();
    }
    
    public String getTitle() {
        return QW_TITLE;
    }

    /**
     * The view is cleaned up and disposed before the frame's own dispose runs.
     */
    public void dispose() {
        qwview.cleanup();
        qwview.dispose();
        super.dispose();
    }

    public LocalFilterTable getFilterTable() {
        return qwview.getLocalFilterTable();
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public void initDefaults() {
        qwview.initDefaults();

    }

    public boolean isToolBarVisible() {
        return qwview.isToolBarVisible();
    }

    /**
     * The frame state loads first and the view second. The view's options are then read back and
     * applied to the view again.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        qwview.loadLayout(name, layout);

        QWViewOptions viewOptions = qwview.getViewOptions();
        setViewOptions(viewOptions);
    }

    public void readHelpURL() {
        String newHelpExtURL = helpBundle.getString(getLayoutID());
        setHelpExtURL(newHelpExtURL);
    }

    /**
     * The frame asks for focus first, then the view moves focus to its table when the view exists.
     */
    public void returnFocus() {
        super.requestFocus();
        if (qwview != null) {
            qwview.setFocusOnTable();
        }
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        qwview.saveLayout(name, layout);
    }

    public void setStatus(int status) {
    }

    public void setViewOptions(QWViewOptions viewOptions) {
        qwview.setViewOptions(viewOptions);
    }

    public void toggleToolBar() {
        qwview.toggleToolBar();
    }

    // Window listener; only closing posts an event
    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * The frame is both the source and the window of the event. Disposal then follows from
     * DISPOSE_ON_CLOSE.
     */
    public void windowClosing(WindowEvent e) {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void loadListFromDirectMessage() {
        qwview.loadSymbolsFromDirectMessage();
    }

    public List<String> getActiveSymbolList() {
        // Returns null while no view exists. Otherwise the view supplies the list.
        return qwview == null ? null : qwview.getActiveSymbolDataList();
    }

    public void setActiveSymbol(String symbol) {

    }

    public QWView getQWView() {
        return qwview;
    }

}
