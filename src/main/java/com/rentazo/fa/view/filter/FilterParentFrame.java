/*
 * Shows one FilterView as a standalone window and forwards most work to it: layout saving and
 * loading, toolbar toggling, table access and symbol cycling. The view is started with init each
 * time the frame is made visible and cleaned up before the frame is disposed. Closing the window
 * posts a ClosedWindow event, after which DISPOSE_ON_CLOSE disposes the frame and so runs that
 * cleanup.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.filter.local.Filterable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JMenuBar;

public class FilterParentFrame extends MainFrame implements NeboParent, WindowListener, FilterParent, Filterable, HasActiveSymbol {

    // Required Constant
    public static final String LAYOUT_ID = "FilterF";
    
    /**
     * Built in the field initializer with this frame as its parent, so it exists before the
     * constructor adds it to the content pane.
     */
    private FilterView view = new FilterView(this);
    /**
     * 484 passed through ScaleUtil.deriveSize; the height comes from the inherited
     * DEFAULT_FRAME_HEIGHT.
     */
    private static int defaultFrameWidth = ScaleUtil.deriveSize(484);
    

    public FilterParentFrame() {

        getContentPane().add(view, BorderLayout.CENTER);
        setTitle(view.calculateTitle());
        setSize(defaultFrameWidth, DEFAULT_FRAME_HEIGHT);
        addWindowListener(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        readHelpURL();
    }

    public void readHelpURL() {
        // LAYOUT_ID also serves as the key for this window's help address.
        String newHelpExtURL = helpBundle.getString(LAYOUT_ID);
        setHelpExtURL(newHelpExtURL);
    }

    public void setTitle(String inTitle) {
        super.setTitle(inTitle);
    }

    public void setStatus(int status) {
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
        // The view's options are read back and reapplied so the loaded settings take effect in the
        // view.
        FilterViewOptions viewOptions = view.getViewOptions();
        setViewOptions(viewOptions);
    }

    public void setViewOptions(FilterViewOptions viewOptions) {
        view.setViewOptions(viewOptions);
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {//unused here
    }

    public void toggleToolBar() {
        view.toggleToolBar();
    }

    public boolean isToolBarVisible() {
        return view.isToolBarVisible();
    }

    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        if (isVisible) {
            // Runs on every show, not only the first.
            view.init();
        }
    }

    public void dispose() {
        // The view is cleaned up before the window's resources are released by super.dispose.
        view.cleanup();
        super.dispose();
    }

    public void windowClosing(WindowEvent e) {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public LocalFilterTable getFilterTable() {
        return view.getLocalFilterTable();
    }

    public FilterTable getViewTable() {
        return (FilterTable) view.getTable();
    }

    public void addHelpMenu(JMenuBar menubar) {
    }
    
    public void cycleWindows(String symbol){
        view.cycleWindows(symbol);
    }

    public List<String> getActiveSymbolList(){
        // Guards against a null view, returning null instead of a list.
        return (view == null)?null:view.getActiveSymbolDataList();
    }

    public void setActiveSymbol(String subscribeStr) {}    
}
