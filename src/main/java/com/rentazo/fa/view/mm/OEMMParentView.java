/*
 * Extends the MM parent view so its linked value, symbol, window lock and toolbar visibility are
 * broadcast to registered OEViewListeners and mirrored from other views. Each local setter calls
 * the superclass and then notifies every listener. As a listener itself, it applies an incoming
 * change through the superclass only when the source is another view, so an update does not bounce
 * back. It also adds an optional push pin to the toolbar and passes panel lock and initial focus
 * on to the OE part of an OEMMParentFrame.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMMView;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewListener;
import com.rentazo.fa.view.oe.OEViewStandardPlusChange;
import com.rentazo.util.StringOut;

import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JPanel;

public class OEMMParentView
        extends MMParentView
        implements OEViewListener {
    /**
     * Listeners in registration order; Vector keeps duplicates, and each copy is notified.
     */
    private Vector<OEViewListener> listenerList = new Vector<OEViewListener>();
    /**
     * Stays null unless the view was built with isLaunchedByClickTrading true.
     */
    private NeboToggleButton pushPinToggleButton = null;

    public OEMMParentView(MainFrame parentFrame) {
        this(parentFrame, false);

    }

    public OEMMParentView(MainFrame parentFrame, boolean isLaunchedByClickTrading) {
        super(parentFrame, true, true);
        addPushPinToToolBar(isLaunchedByClickTrading);
    }

    /**
     * Does nothing unless launched by click trading. The growing first column of the one-row
     * layout absorbs spare width, so the button in column 2 sits at the far right of the panel
     * added to the toolbar's right side.
     */
    public void addPushPinToToolBar(boolean isLaunchedByClickTrading) {
        if (isLaunchedByClickTrading) {
            CellConstraints cc = new CellConstraints();
            FormLayout layout = new FormLayout("3dlu:grow, default", "center:default:grow");
            pushPinToggleButton = (NeboToggleButton)
                    ToolBarButton.createToolbarButton(this.resourceHandler,
                            this,
                            "PushPin",
                            this.toolBar);
            JPanel pushPinOnFarRightPanel = new JPanel();
            pushPinOnFarRightPanel.setOpaque(false);
            pushPinOnFarRightPanel.setLayout(layout);
            pushPinOnFarRightPanel.add(pushPinToggleButton, cc.xy(2, 1));
            this.toolBar.addRight(pushPinOnFarRightPanel);
        }
    }

    /**
     * Listeners are cleared only when stopThread is true.
     */
    public void cleanup(boolean stopThread) {
        super.cleanup(stopThread);

        if (stopThread) {
            if (listenerList != null) {
                // Remove the installed listeners
                listenerList.clear();
            }
        }
    }


    public void addOEMMListener(OEViewListener listener) {
        listenerList.add(listener);
    }


    public void removeOEMMListener(OEViewListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Sets the linked value on the view
     *
     * @param linked The new linked value for this view
     */
    public void setLinked(int linked) {
        super.setLinked(linked);
        notifyLinkedChanged(linked);
    }

    public void setSymbol(String inSymbol) {
        super.setSymbol(inSymbol);
        notifySymbolChanged(inSymbol);
    }


    public void setViewWindowLocked(boolean lockedLayoutMember) {
        super.setViewWindowLocked(lockedLayoutMember);
        notifyLockedChanged(lockedLayoutMember);
    }


    public void toggleToolBar() {
        // Flips visibility first, then broadcasts the new state.
        super.toggleToolBar();
        notifyToolBarVisible(isToolBarVisible());
    }

    /**
     * notify must be a Boolean: true toggles and broadcasts, false toggles only locally through
     * the superclass.
     */
    public void toggleToolBar(Object notify) {

        if (((Boolean) notify).booleanValue()) {
            toggleToolBar();
        } else {
            super.toggleToolBar();
        }
    }


    /**
     * If the tool bar is not the same as visible then call to toggle
     * tool bar without notification
     *
     * @param visible Whether or not tool bar should be visible
     */
    public void setToolBarVisible(boolean visible) {
        if (this.isToolBarVisible() != visible) {
            toggleToolBar(false);
        }
    }


    public void setFocusSymbolTextField(SymbolTextField focusSymbolTextField) {
        getMmView().setFocusSymbolTextField(focusSymbolTextField);
    }


    /**
     * Walks the listeners by index up to the size read at the start; each receives this view as
     * the source.
     */
    public void notifyLinkedChanged(int linked) {
        if (listenerList == null) {
            return;
        }
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++) {
            // get the listener to notify
            OEViewListener listener = listenerList.elementAt(x);
            // notify the listener
            listener.oeViewLinkedChanged(linked, this);
        }
    }

    public void notifySymbolChanged(String symbol) {
        if (listenerList == null) {
            return;
        }
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++) {
            // get the listener to notify
            OEViewListener listener = listenerList.elementAt(x);
            // notify the listener
            if (listener != null) {
                listener.oeViewSymbolChanged(symbol, this);
            }
        }
    }

    public void notifyLockedChanged(boolean locked) {
        if (listenerList == null) {
            return;
        }
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++) {
            // get the listener to notify
            OEViewListener listener = listenerList.elementAt(x);
            // notify the listener
            listener.oeViewLockedChanged(locked, this);
        }
    }

    public void notifyToolBarVisible(boolean visible) {
        if (listenerList == null) {
            return;
        }
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++) {
            // get the listener to notify
            OEViewListener listener = listenerList.elementAt(x);
            // notify the listener
            listener.oeViewToolBarVisible(visible, this);
        }
    }

    /**
     * Ignores its own broadcasts. Calling super.setLinked rather than setLinked applies the value
     * without broadcasting again, which keeps two views from notifying each other endlessly; the
     * link button is updated separately to match.
     */
    public void oeViewLinkedChanged(int linked, Object source) {
        if (source != this) {
            super.setLinked(linked);
            LinkButton ntb = toolBar.getLinkButton();
            if (ntb != null) {
                ntb.setLinked(linked);
            }
        }
    }

    public void oeViewSymbolChanged(String symbol, Object source) {
        if (source != this) {
            // super.setSymbol applies the symbol without a new broadcast.
            super.setSymbol(symbol);
        }
    }

    public void oeViewLockedChanged(boolean locked, Object source) {
        if (source != this) {
            // Applies the lock on the main frame rather than through setViewWindowLocked, so no
            // broadcast follows.
            super.getMainFrame().setIsLockedWindow(locked);
        }
    }

    public void oeViewToolBarVisible(boolean visible, Object source) {
        // Toggles only when visibility differs, since super.toggleToolBar flips the state rather
        // than setting it.
        if (source != this && super.isToolBarVisible() != visible) {
            super.toggleToolBar();
        }
    }

    public void oeViewAccountChanged(OEMessageAccount account, Object source) {
        // Not implemented
    }

    /**
     * @return the push pin state, or true when the view has no push pin
     */
    public boolean isPushPinSelected() {
        boolean pushPinSelected = true;

        if (this.pushPinToggleButton != null)
            pushPinSelected = pushPinToggleButton.isSelected();

        return pushPinSelected;
    }

    /**
     * Returns false for panels without a push pin.
     * @return boolean
     */
    public boolean isPushPinAvailable() {
        boolean pushPinAvailable = false;

        if (this.pushPinToggleButton != null)
            pushPinAvailable = true;

        return pushPinAvailable;
    }

    public NeboToggleButton getPushPinToggleButton() {
        return pushPinToggleButton;
    }

    public void addPropertyChangeListenerToJLayer(PropertyChangeListener listener){
        spinnerlockView.addPropertyChangeListenerToJLayer(listener);

    }

    public void setPanelLocked(boolean locked){
        super.setPanelLocked(locked);
        // A mainFrame that is not an OEMMParentFrame is skipped. Any other exception along this chain
        // is printed and swallowed. The super call has already applied the lock by then.
        try {
            OEMMView oemmView = mainFrame instanceof OEMMParentFrame ? ((OEMMParentFrame) mainFrame).getOEMMView() : null;
            if (oemmView != null) {
                oemmView.getMMView().getToolBar().getTradingLockedButton().setSelected(locked);
                // The OE master may have no current view, in which case its button is left as is.
                if (oemmView.getOeMaster().getCurrentView() != null) {
                    oemmView.getOeMaster().getCurrentView().getToolBar().getTradingLockedButton().setSelected(locked);
                }

                oemmView.setLocked(locked);
            }
        }
        catch (Exception ex){
            StringOut.println(ex.getMessage());
        }

    }

    /**
     * Casts mainFrame to OEMMParentFrame without a type check, so it relies on this view sitting
     * in that frame type.
     */
    public void delayLocked(){
        super.delayLocked();
        OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
        if (oemmView != null) {
            oemmView.delayLocked();
        }

    }

    /**
     * Same frame expectation as delayLocked; reports false when the frame has no OEMMView.
     */
    public boolean isOEPanelLocked(){
        OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
        if (oemmView != null) {
            return oemmView.isLocked();
        }

        return false;
    }

    /**
     * With the toolbar visible the superclass picks the focus. Otherwise focus goes to the symbol
     * field of the OE master's current view, unless that view is an OEViewStandardPlusChange in
     * change order mode; if no field got the request, this view requests focus itself.
     */
    public void setInitialFocus(){
        if (this.isToolBarVisible()) {
            super.setInitialFocus();
        } else {
            boolean focusSet = false;
            
            MainFrame frame = getMainFrame();
            if (frame instanceof OEMMParentFrame) {
                OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) frame;

                OEView oeView = oeMMParentFrame.getMasterView().getCurrentView();

                if (oeView != null) {
                    boolean changeMode = false;
                    if (oeView instanceof OEViewStandardPlusChange) {
                        changeMode = ((OEViewStandardPlusChange) oeView).isChangeOrderMode();

                    }
                    if (!changeMode) {
                        SymbolTextField field = oeView.getSymbolTextField();
                        if (field != null) {
                            field.requestFocusInWindow();
                            // The result of requestFocusInWindow is not checked; making the
                            // request counts as focus set.
                            focusSet = true;
                        }
                    }
                }
            }
            if (!focusSet) {
                requestFocusInWindow();
            }
        }
    }

    /**
     * Delegates to setInitialFocus with no other logic.
     */
    public void setBestFocus() {
        setInitialFocus();
    }

}
