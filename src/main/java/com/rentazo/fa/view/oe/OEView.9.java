package com.rentazo.fa.view.oe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolNameAD;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.fa.view.timer.SafeTimer;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for order-entry ticket views. It tracks the subscribed symbol, click-trading
 * state, deferred side restrictions sent to plugins, and panel locking through whichever frame
 * hosts the view.
 */
public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically {

    private boolean blockRevalidate = false;

    // for tracking the change symbol process.
    private AtomicBoolean trackingChangeSymbolReady = new AtomicBoolean(false);
    private AtomicBoolean changeSymbolReady = new AtomicBoolean(false);

    private final AtomicBoolean symbolUpdatePending = new AtomicBoolean(false);

    private final SafeTimer clickTradeTimerProvider2 = SafeTimer.newTimer(2000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            StringOut.println("clearClickTradingFlags...");
            clearClickTradingFlags();
            StringOut.println("clearClickTradingFlags...done");
        }
    });
    private Timer clearDeferredDefaultsSideTimer = null;

    protected SymbolData subscribedSymbolData; // the actual subscribed symbol
    protected SymbologyInfo subscribedSymbologyInfo;

    private OrderEntryDefaults defaults = null;

    public static Logger symLog = LoggerFactory.getLogger("oe.ticket.symbol");

    protected OEMessage clickTradingMessage = null;
    protected Component clickTradingFocusComponent = null;
    protected boolean clickTradingSymbolCycled = false;
    protected boolean isLaunchedByClickTrading = false;
    protected boolean useAttachedTicketLevelIIClickTrade = false;
    protected int clickTradingSide = 0;
    protected int clickTradingSize = 0;
    protected OEMessage deferredDefaults = null;
    protected int deferredDefaultsSide = 0;

    protected PMSComplianceOrderPlugin pmsComplianceOrderPlugin = null;

    @Override
    public void setVisible(boolean isVisible) {  //the visible callback

        // Locking happens before super.setVisible, so a locked ticket is already locked when it
        // appears.
        if (OESettingsData.isLockedOrderPanel() && isVisible) {
            lockPanel(true);
        }

        super.setVisible(isVisible);
        // The auto-plugin events are fired only when the view is shown, after the superclass has
        // made it visible.
        if (isVisible) { //update auto plugin
            fireAutoPluginActionEvent(1);
            fireAutoPluginActionEvent(11);
            fireAutoPluginActionEvent(2);
            fireAutoPluginActionEvent(4);
            fireAutoPluginActionEvent(5);
            fireAutoPluginActionEvent(19);
        } else {
            // A click-trading ticket keeps its focus component across hide; other tickets drop it.
            if (!isLaunchedByClickTrading) {
                // clear the focus component of a ticket not launched by click trading
                clickTradingFocusComponent = null;
            }
        }
    }


    protected void initLockPanelCallback() {
        // The lock button and its callback are installed only in locked-panel mode 3.
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3) {
            OEToolBar toolBar = getToolBar();
            if (toolBar != null) {
                toolBar.setLockTicketButtonVisible(true);
                toolBar.setLockMethod(component -> lockPanel(true));
            }
        }
    }

    public void getInitTradingLockedStatusListener() {
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        OEToolBar toolBar = getToolBar();
                        if (toolBar != null) {
                            mmv.addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
                        }
                    }
                }
            } else if (mainFrame instanceof OEViewContainer) {
                OEToolBar toolBar = getToolBar();
                if (toolBar != null) {
                    mainFrame.getViewContainer().addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
                }
            }
        }
    }

    public void lockPanel(boolean lock) {
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            // Plugins are told about the lock change even when the frame is neither an
            // OEMMParentFrame nor an OEViewContainer and nothing else changes.
            notifyPlugins(this, new AutoPluginActionEvent(this, 20, lock));

            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        mmv.setPanelLocked(lock);
                    }
                }
            } else if (mainFrame instanceof OEViewContainer) {
                mainFrame.getViewContainer().setLocked(lock);

                OEToolBar toolBar = getToolBar();
                if (toolBar != null) {
                    AbstractButton lockButton = toolBar.getTradingLockedButton();
                    if (lockButton != null) {
                        // Armed and pressed are cleared so the button does not stay drawn as
                        // pressed. Selected mirrors the lock state.
                        lockButton.getModel().setArmed(false);
                        lockButton.getModel().setPressed(false);
                        lockButton.getModel().setSelected(lock);
                    }
                }
            }
        }
    }


    public void delayLocked() {
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        mmv.delayLocked();
                    }
                }
            } else {
                // Unlike lockPanel, any frame that is not an OEMMParentFrame goes through its view
                // container here.
                mainFrame.getViewContainer().delayLock();
            }
        }
    }


    public boolean isLockPanel() {
        // Reports false when there is no frame, no container, or no montage view.
        boolean locked = false;
        if (mainFrame != null && mainFrame.getViewContainer() != null) {
            if (mainFrame instanceof OEMMParentFrame) {
                OEMMView oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();
                if (oemmView != null) {
                    OEMMParentView mmv = oemmView.getMMView();
                    if (mmv != null) {
                        locked = mmv.isOEPanelLocked();
                    }
                }
            } else {
                locked = mainFrame.getViewContainer().isLocked();
            }
        }

        return locked;
    }

    /**
     * Subscribes company position, plus short locate for that brand, for the current
     * subscribedSymbolData, then refreshes the title.
     */
    protected void changeSymbol() {
        symLog.debug(getClass().getName() + ", symbol changed");

        //set a subcription for the Company Position information
        subscribeCompanyPosition(subscribedSymbolData);

        // Short Locate
        if (CompanyBrand.isSAC()) {
            subscribeShortLocateBroker(subscribedSymbolData);
        }

        // make sure the correct version of the title is set
        setTitle();
    }

    protected abstract void updateSymbol(SymbolData sd);

    protected void doOptionsUpdateSubTarget() {

    }

    /**
     * start to track a updateSymbol action. Called when a action is initialized.
     * Tracking is stopped by stopTrackingChangeSymbolReady()
     */
    public void startTrackingChangeSymbolReady() {
        // Clearing ready here means a later isChangeSymbolReady check waits for this symbol change
        // only.
        this.trackingChangeSymbolReady.set(true);
        this.changeSymbolReady.set(false);
    }

    /**
     * stop the ChangeSymbolReady tracking started by startTrackingChangeSymbolReady.
     */
    public void stopTrackingChangeSymbolReady() {
        // The ready flag is left as is. Only startTrackingChangeSymbolReady resets it.
        this.trackingChangeSymbolReady.set(false);
    }

    /**
     * This may be called within startTrackingChangeSymbolReady(), in which case it tracks the function returning from earlier in the process.<br>
     * It may also be called at the completion of a later, happening-later-in-time process which is waited for via:<br>
     * <p>
     * if(getView().isChangeSymbolReady())
     *
     * @param readySourceMessage A message to output to stdout (if tracking is on) for where this method is being called.<br> If tracking is on and this param is null, there will be no output.<br> If tracking is off, there will be no output.
     */
    public void setChangeSymbolReady(String readySourceMessage) {
        if (readySourceMessage != null && this.trackingChangeSymbolReady.get()) {
            StringOut.println("updateSymbol action: setChangeSymbolReady; " + readySourceMessage);
        }
        // Set whether or not tracking is on. Tracking only controls the log line.
        this.changeSymbolReady.set(true);
    }

    /**
     * Check to see whether setChangeSymbolReady has been called
     *
     * @return true if setChangeSymbolReady has been called.
     */
    public boolean isChangeSymbolReady() {
        return this.changeSymbolReady.get();
    }

    /**
     * handle interface NSymbolChangedListener, we handle this event immediately
     */
    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        symbolChangedNow(symbologyInfo, event);
    }

    protected void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        // Events for other symbologies are ignored. symbologyInfo must be non-null, because equals
        // is called on it.
        if (!symbologyInfo.equals(subscribedSymbologyInfo)) {
            return;
        }

        if (event.isEventType(1)) {
            symLog.debug(getClass().getName() + ", symbol changed: " + event.getSymbolData().getSubscribedSymbolString());

            SymbolData sd = event.getSymbolData();
            // This is a reference comparison. Re-sending the same SymbolData instance does no
            // work, and neither the UI update nor enableActionButtons runs.
            if (sd != subscribedSymbolData) {
                // The field is assigned on the calling thread before the deferred block runs, so
                // later events already see the new symbol.
                subscribedSymbolData = event.getSymbolData();
                new InvokeLater(subscribedSymbolData) {
                    @Override
                    public void run() {
                        OEToolBar toolBar = getToolBar();

                        if (toolBar == null) {
                            return;
                        }

                        // Cycling defaults is on when the property is absent.
                        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                        // Order matters: subscriptions and title come first, then reference ids,
                        // then the subclass symbol update, and the ready flag is set last.
                        changeSymbol();
                        updateRefID(getDefaults(), (SymbolData) getObject(), cycleDefaults, getDeferredDefaultsRefId());
                        updateSymbol((SymbolData) getObject());

                        if (getSelectedTarget(false) != null) {
                            doOptionsUpdateSubTarget();
                        }

                        setTitle();
                        toolBar.setSymbol(subscribedSymbolData);
                        // The expired-futures check only runs for the ticket that is its master
                        // view's current view inside an OEParentFrame.
                        if ((getMainFrame() instanceof OEParentFrame) && getView() == getMasterView().getCurrentView()) {
                            OEParentFrame oeParentFrame = (OEParentFrame) getMainFrame();
                            if (mainFrame instanceof InitialSymbolLoaded) {
                                // The initial symbol is marked as loaded only while a layout is
                                // loading.
                                if (ExpiredFuturesManager.getInstance().isLayoutLoading()) {
                                    ((InitialSymbolLoaded) mainFrame).setIntitalSymbolLoaded(true);
                                }
                            }
                            AutoRollExpiredFuturesUtil.checkExpiredFutures(oeParentFrame.getCurrentOEView(), subscribedSymbolData, getSymbolTextField());
                        }

                        // This is set only when a toolbar exists. Without one the run returns
                        // early and isChangeSymbolReady stays false.
                        setChangeSymbolReady("after symbol subscription was processed");
                    }
                }.invoke();

                // This runs right away on the calling thread, before the deferred symbol update
                // has run.
                if (getMasterView() != null) {
                    getMasterView().enableActionButtons();
                }
            }
        } else if (event.isEventType(2)) {
            final SymbolData sd = subscribedSymbolData;
            if (sd != null) {
                // Coalesces bursts of type-2 events into at most one queued update. Ten events
                // before the EDT gets to it cause a single updateSymbol call.
                if (symbolUpdatePending.compareAndSet(false, true)) {
                    SwingUtilities.invokeLater(() -> {
                        // The flag is cleared before updating, so an event that arrives during
                        // updateSymbol queues another pass instead of being lost.
                        symbolUpdatePending.set(false);
                        // Skipped if a type-1 event replaced the subscribed symbol after this
                        // update was queued.
                        if (sd == subscribedSymbolData) updateSymbol(sd);
                    });
                }
            }
        }
    }

    @Override
    public int getChangeTypeMask() {
        // All bits are set, so every change type passes the mask.
        return -1; // we want to be notified about all symbol changes
    }


    @Override
    public void oeViewSymbolChanged(String symbol, Object source) {
        symLog.debug(getClass().getName() + ", symbol " + symbol + " from " + source);

        if (symbol == null) {
            return;
        }

        if (source == null) {
            return;
        }

        // The ticket that raised the change is skipped, which keeps a ticket from re-applying its
        // own symbol.
        if (this == source) {
            return;
        }

        // Only visible tickets that have a symbol field follow another view's symbol.
        if (isVisible() && getSymbolTextField() != null) {
            // Views in the same ILFrame get the four-argument setText. Views anywhere else get the
            // two-argument form.
            if (source instanceof View && getParentILFrame() == ((View) source).getParentILFrame()) {
                getSymbolTextField().setText(symbol, true, false, false);
            } else {
                getSymbolTextField().setText(symbol, true);
            }
        }
    }

    protected String getSymbolDescription() {
        return getSymbolDescription(getOrderSymbolData());
    }

    protected String getSymbolDescription(SymbolData sd) {
        String symbolDesc = "";
        if (sd != null) {
            // Returns "" when there is no SymbolData, no name attribute or no value.
            SymbolNameAD symbolName = (SymbolNameAD) sd.getAttribute(3852);
            if (symbolName != null) {
                Object value = symbolName.getValue();
                if (value != null) {
                    symbolDesc = value.toString();
                    // Only one trailing space is removed. "ABC  " becomes "ABC ".
                    if (symbolDesc != null && symbolDesc.endsWith(" ")) {
                        symbolDesc = symbolDesc.substring(0, symbolDesc.length() - 1);
                    }
                }
            }
        }

        if (symbolDesc != null) {
            // Normalizes comma spacing in two passes. "A,B, C" first becomes "A,B,C", then "A, B,
            // C". Neither pattern contains regex metacharacters.
            symbolDesc = symbolDesc.replaceAll(", ", ",");
            symbolDesc = symbolDesc.replaceAll(",", ", ");
        }

        return symbolDesc;
    }

    /**
     * check whether the Destination is one of the restricted destinations
     *
     * @return boolean - true, if the destination is listed among the restricted destinations
     */
    protected boolean defaultBrokerRequiredByDestination(String destination) {
        boolean defaultBrokerRequired = false;
        OEField restrictedDestField;
        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null) {
            String restrictedDest;
            // The first matching restricted destination ends the search. With no destinations this
            // returns false. destination must be non-null whenever any restricted field exists.
            for (Iterator<OEField> iterator = destinations.findFieldsIterator(829); iterator.hasNext(); ) {
                restrictedDestField = iterator.next();
                restrictedDest = restrictedDestField.getDataAsString();
                if (destination.equals(restrictedDest)) {
                    defaultBrokerRequired = true;
                    break;
                }
            }
        }

        return defaultBrokerRequired;
    }

    /**
     * This and the boolean overload must carry the same eight keys. Values are strings, and any
     * key missing from the defaults reads as "true".
     */
    public static Map<String, String> getVisibleButtonMap(OrderEntryDefaults defaults) {
        Map<String, String> visibleButtonMap = new HashMap<String, String>(8);
        String showButton = defaults.getProperty(null, "oe.view.showCancelLast", "true");
        visibleButtonMap.put("oe.view.showCancelLast", showButton);

        showButton = defaults.getProperty(null, "oe.view.showCancelSymbol", "true");
        visibleButtonMap.put("oe.view.showCancelSymbol", showButton);

        showButton = defaults.getProperty(null, "oe.view.showCancelAll", "true");
        visibleButtonMap.put("oe.view.showCancelAll", showButton);

        showButton = defaults.getProperty(null, "oe.view.showBuy", "true");
        visibleButtonMap.put("oe.view.showBuy", showButton);

        showButton = defaults.getProperty(null, "oe.view.showSell", "true");
        visibleButtonMap.put("oe.view.showSell", showButton);

        showButton = defaults.getProperty(null, "oe.view.showSellShort", "true");
        visibleButtonMap.put("oe.view.showSellShort", showButton);

        showButton = defaults.getProperty(null, "oe.view.showSSX", "true");
        visibleButtonMap.put("oe.view.showSSX", showButton);

        showButton = defaults.getProperty(null, "oe.view.buyCover", "true");
        visibleButtonMap.put("oe.view.buyCover", showButton);

        return visibleButtonMap;
    }

    /**
     * Every button gets the same value, either "true" or "false".
     */
    public static Map<String, String> getVisibleButtonMap(boolean forceShowButton) {
        Map<String, String> visibleButtonMap = new HashMap<String, String>(8);
        String showButton = Boolean.toString(forceShowButton);
        visibleButtonMap.put("oe.view.showCancelLast", showButton);
        visibleButtonMap.put("oe.view.showCancelSymbol", showButton);
        visibleButtonMap.put("oe.view.showCancelAll", showButton);
        visibleButtonMap.put("oe.view.showBuy", showButton);
        visibleButtonMap.put("oe.view.showSell", showButton);
        visibleButtonMap.put("oe.view.showSellShort", showButton);
        visibleButtonMap.put("oe.view.showSSX", showButton);
        visibleButtonMap.put("oe.view.buyCover", showButton);
        return visibleButtonMap;
    }


    public boolean isClickTradingSymbolCycled() {
        return clickTradingSymbolCycled;
    }

    public void setClickTradingSymbolCycled(boolean clickTradingSymbolCycled) {
        this.clickTradingSymbolCycled = clickTradingSymbolCycled;
    }

    public void setUseAttachedTicketLevelIIClickTrade(boolean useAttachedTicketLevelIIClickTrade) {
        this.useAttachedTicketLevelIIClickTrade = useAttachedTicketLevelIIClickTrade;
    }

    public boolean isUseAttachedTicketLevelIIClickTrade() {
        return useAttachedTicketLevelIIClickTrade;
    }

    public void clickTradingInitDone() {
        // The compliance plugin is refreshed only for tickets launched by click trading.
        if (isLaunchedByClickTrading && pmsComplianceOrderPlugin != null) {
            updatePMSComplianceOrderPlugin();
        }
    }

    public boolean isLaunchedByClickTrading() {
        return isLaunchedByClickTrading;
    }

    public void setLaunchedByClickTrading(boolean isLaunchedByClickTrading) {
        this.isLaunchedByClickTrading = isLaunchedByClickTrading;
    }


    // starts the timers that clear the click trading flags
    protected void clearClickTradingFlags(int delay) {
        clickTradeTimerProvider1.start();
        clickTradeTimerProvider2.start();
    }

    /**
     * Resets all click-trading and deferred-default state, then sends the plugins side value -2.
     */
    public void clearClickTradingFlags() {
        clickTradingMessage = null;
        isLaunchedByClickTrading = false;
        clickTradingSymbolCycled = false;

        // order side restrictions
        clickTradingSide = 0;

        clickTradingSize = 0;
        useAttachedTicketLevelIIClickTrade = false;
        deferredDefaults = null;
        deferredDefaultsSide = 0;
        StringOut.println("clearClickTradingFlags...notify plugins clear side restriction");
        notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(-2))); //clear any existing plugins side restriction
    }

    /**
     * Reads the hosting frame's flag, unlike isLaunchedByClickTrading, which reads this view's
     * field. Other frame types report false.
     */
    public boolean launchedByClickTrading() {
        boolean launchedByClickTrading = false;

        MainFrame mainFrame = getMainFrame();
        if (mainFrame != null) {
            if (mainFrame instanceof OEParentFrame) {
                launchedByClickTrading = ((OEParentFrame) mainFrame).isLaunchedByClickTrading();
            } else if (mainFrame instanceof OEMMParentFrame) {
                launchedByClickTrading = ((OEMMParentFrame) mainFrame).isLaunchedByClickTrading();
            }
        }

        return launchedByClickTrading;
    }

    protected void initCreateTargetField(CreateTargetTicket createTargetField, OECustomTicket customTicket) {
        if (createTargetField != null) {
            // The field is supported only when the feature is available and the custom ticket
            // defines "checkbox.create.target". Otherwise it is explicitly turned off.
            if (customTicket != null && CreateTargetTicket.isCreateTargetFeatureSupported() && customTicket.containsFieldKey("checkbox.create.target")) {
                createTargetField.setSupported(true);
                createTargetField.initSettings(customTicket.getCreateTargetSettings());
                createTargetField.setIsChangeOrder(isChangeTicket());
            } else {
                createTargetField.setSupported(false);
            }
        }
    }


    protected void notifyDeferredDefaultsSide() {
        int side = deferredDefaultsSide;
        // Only a positive side is sent to the plugins.
        if (side > 0) {
            // A pending timeout is stopped so it cannot clear the restriction being set up.
            if (clearDeferredDefaultsSideTimer != null && clearDeferredDefaultsSideTimer.isRunning()) {
                clearDeferredDefaultsSideTimer.stop();
            }
            notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(side))); //set up side restriction
        }
    }

    protected void clearDeferredDefaultsSide(boolean now) {
        if (clearDeferredDefaultsSideTimer != null && clearDeferredDefaultsSideTimer.isRunning()) {
            clearDeferredDefaultsSideTimer.stop();
        }

        // An immediate clear sends 0. The timeout path sends -2 instead.
        if (now) {
            deferredDefaultsSide = 0;
            notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(0))); // clear side restrictions
        } else {
            // The current side is re-sent before the countdown starts.
            notifyDeferredDefaultsSide();

            // The timer is created once and reused. Each call restarts the one-shot countdown, so
            // repeated calls push the clear further out.
            if (clearDeferredDefaultsSideTimer == null) {
                int delay = 2000;
                if (this instanceof OptionsTicket) {
                    // For example, an options ticket keeps the side restriction for 4000 ms
                    // instead of 2000 ms.
                    delay = 4000; // longer delay for options
                }
                clearDeferredDefaultsSideTimer = new Timer(delay, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        deferredDefaultsSide = 0; //timeout clear side restriction
                        notifyPlugins(OEView.this, new AutoPluginActionEvent(this, 17, Integer.valueOf(-2))); // clear side restrictions
                    }

                });
                clearDeferredDefaultsSideTimer.setRepeats(false);
            }
            clearDeferredDefaultsSideTimer.start();
        }
    }

    protected JScrollPane getViewScrollPane() {
        // The search stops at an OEMasterView. A ticket inside a master view never reports an
        // outer scroll pane.
        for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof OEMasterView) {
                return null;
            } else if (parent instanceof JScrollPane) {
                return (JScrollPane) parent;
            }
        }
        return null;
    }

    protected int getViewHorizontalScrollBarHeight(JScrollPane sp) {
        int h = 0;

        if (sp != null) {
            // check if an scrollbar is used
            h = sp.getHorizontalScrollBar().getHeight();
            // A height of 0 usually means the bar is not laid out or not shown. ScrollBar.width is
            // the thickness of a horizontal bar as well.
            if (h == 0) {
                // fall back to the look and feel's scroll bar width
                Integer w = (Integer) UIManager.get("ScrollBar.width");
                if (w != null) {
                    h = w.intValue();
                }
            }
        }
        // Returns 0 when there is no scroll pane.
        return h;
    }

    public boolean isOEMontage() {
        MainFrame mainFrame = getMainFrame();
        // Options-combo frames and views count as montage here too.
        if (mainFrame instanceof OEMMParentFrame || mainFrame instanceof OCFrame) {
            return true;
        } else {
            for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof OEMMView) {
                    return true;
                }
            }

            for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof OCView) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean isOptionsComboView() {
        MainFrame mainFrame = getMainFrame();
        if (mainFrame instanceof OCFrame) {
            return true;
        } else {
            for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof OCView) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean shouldResizeView() {
        // While revalidation is blocked, no resize is requested, whatever the docking state.
        if (blockRevalidate) {
            return false;
        }

        // Outside a docking layout the view always resizes. Inside one, it resizes only when it
        // floats alone.
        return !isDockingLayout() || isUnDockedAndOnlyView();
    }

    public boolean isDockingLayout() {
        return ILFrame.isDocking(this);
    }

    public boolean isDocked() {
        if (isDockingLayout()) {
            ILFrame frame = getParentILFrame(this);
            if (frame != null) {
                return frame.isDocked();
            }
        }
        return false;
    }

    public boolean isUnDockedAndOnlyView() {
        if (isDockingLayout()) {
            ILFrame frame = getParentILFrame(this);
            if (frame != null) {
                DockingLayout layout = (DockingLayout) frame.getContainerLayout();
                if (layout != null && layout.isOnlyFloatingChild()) {
                    return true;
                }
            } else {
                // Without an ILFrame, being hosted in a dialog counts as undocked and alone.
                JDialog dialog = getParentDialog(this);
                if (dialog != null) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Set by subclasses once the first pack has run.
     */
    protected boolean firstPackComplete = false;

}
