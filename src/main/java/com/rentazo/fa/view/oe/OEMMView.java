/*
 * Joins a market maker panel (OEMMParentView, field mmv) and an order-entry master view
 * (OEMasterView, field oeMaster) into one view, and keeps their symbols, link buttons, lock state
 * and toolbars in step. The master view holds stock, options and futures tickets. In click-trading
 * mode only the requested ticket type is built, and the tickets can be shown as tabs, each with
 * its own OEMasterView. In that case oeMaster is repointed to whichever tab is selected, and
 * setupLinkage is run again. The constructor builds both halves and wires listeners both ways. It
 * then lays out the panels and calls setupLinkage; every change of stock view or selected tab has
 * to repeat the detach, reattach and relink sequence. Layouts are saved and loaded under keys made
 * from the layout name plus fixed suffixes. Mouse clicks from click-trading grids go to
 * updateTicketFromClickTrading or its Level II variant, which choose a ticket by product type and
 * fill it through an asynchronous callback.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.common.data.NTimer;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.mm.MMChangeOrderModeEvent;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.mm.MMOrderCycledListener;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.common.ui.NSplitPane2;
import com.rentazo.fa.view.layout.events.AddLockedWindowEvent;
import com.rentazo.fa.view.layout.events.RemoveLockedWindowEvent;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabListener;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.titledtab.TitledTab;

/**
 * The TabListener callbacks only have an effect in tabbed click-trading mode, because
 * initComponents registers this object with a tabbed panel only when isLaunchedByClickTrading and
 * openAsTabs are both true.
 */
public class OEMMView extends View implements LinkedComponent, OEViewContainer, TabListener
{
    public static String FRAME_ID = ".order.entry.market.maker.frame"; //NON-NLS
    /**
     * Settings-key suffixes appended to the layout name: for a layout named "L1" the keys become
     * "L1OEMaster", "L1MMParentView" and "L1OEMMView.TicketSplitLocation".
     */
    private static final String OE_MASTER_STRING_LID = "OEMaster";
    private static final String MMPARENTVIEW_STRING_LID = "MMParentView";
    private static final String LAST_TICKET_SPLIT_LOCATION_LID = "OEMMView.TicketSplitLocation";
    /**************************************************************************
     * members
     *************************************************************************/
    // frame associated with this view
    private OEMMParentFrame parentFrame;

    // Declare all components
    private JPanel mainPanel;
    /**
     * The lockable container around the tickets; it holds oeMaster directly, or a wrapper View
     * around the tabbed panel in tabbed mode, and the lock-state listeners in initComponents are
     * attached to its layer.
     */
    private ViewContainer oePanel;
    private JPanel mmPanel;
    /**
     * In tabbed mode this is reassigned to the selected tab's master by tabDeselected, tabRemoved
     * and the tabbed branch of loadOEMasterLayout, so every method that reads it acts on the
     * current tab.
     */
    private OEMasterView oeMaster;
    private OEMMParentView mmv;
    /**
     * Created only when the frame is docking; in that case saveLayout and loadLayout handle its
     * divider, and otherwise the panels are stacked with BorderLayout and no divider is saved.
     */
    private NSplitPane2 ticketSplitPane = null;
    /**
     * A value of -1 means no saved divider location; loadLayout sets it from the layout, and
     * initLayoutSplitterLocationsNow does nothing while it is -1.
     */
    private int layoutTicketSplitLocation = -1;
    // symbol last cycled into this view
    private String symbol;
    /**
     * Cached copy of the market maker's symbol data, refreshed from mmv by getSymbolData and
     * changeSymbol rather than kept current on its own.
     */
    private SymbolData symbolData;
    /**
     * The link buttons and symbol fields below hold the wiring made by the last setupLinkage call,
     * so the next call can detach exactly those listeners before it attaches new ones.
     */
    private LinkButton mmLinkButton;
    private LinkButton oeLinkButton;
    private LinkButton optionsLinkButton;
    private LinkButton futuresLinkButton;
    private SymbolTextField optionSymbolTextField;
    private SymbolTextField oeSymbolTextField;
    private SymbolTextField futureSymbolTextField;
    private SymbolTextField mmSymbolTextField;
    private TitleListener titleListener;
    /**
     * Time in milliseconds of the last symbol cycle, or -1 for none; setBestFocus gives the ticket
     * focus only within 30 seconds of it.
     */
    private long cycleSymbolTime = -1;
    private boolean isLaunchedByClickTrading = false;
    /**
     * Only consulted together with isLaunchedByClickTrading; tabs are never used for a normal
     * order-entry window.
     */
    private boolean openAsTabs = false;
    private NTabbedPanel tabbedPanel = null;
    /**
     * Ticket type requested by click trading (compared with OEMasterView.STOCK_VIEW, OPTION_VIEW
     * or FUTURES_VIEW), or null for a normal window that gets all three tickets.
     */
    String clickTradingViewType = null;

    /**
     * Builds a normal window with all three tickets, no click trading and no tabs.
     */
    public OEMMView(OEMMParentFrame parent) throws Exception {
        this(parent,
                false,
                false,
                null);
    }

    /**
     * Order matters: oeMaster must exist before mmv can be given a focus field, listeners are
     * wired before initComponents starts the stock view, and setupLinkage runs after
     * initComponents because it reads the toolbars of the views that are now built.
     */
    public OEMMView(OEMMParentFrame parent, boolean isLaunchedByClickTrading, boolean openAsTabs, String clickTradingViewType)
            throws Exception {
        parentFrame = parent;
        setMainFrame(parentFrame);
        this.isLaunchedByClickTrading = isLaunchedByClickTrading;
        this.openAsTabs = openAsTabs;
        this.clickTradingViewType = clickTradingViewType;
        OrderEntryDefaults initDefaults = OESettingsData.getClonedDefaults();
        oeMaster = createOEMasterView(initDefaults, clickTradingViewType);
        mmv = new OEMMParentView(parent, isLaunchedByClickTrading);

        // The market maker view is given the symbol field of the only ticket that was created;
        // with a null type all three exist and the stock field is used, and an unrecognised type
        // leaves the focus field unset.
        if (clickTradingViewType != null) {
            if (clickTradingViewType.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
                mmv.setFocusSymbolTextField(oeMaster.getOEView().getOEView().getSymbolTextField());
            }
            else if (clickTradingViewType.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
                mmv.setFocusSymbolTextField(oeMaster.getOptionsView().getSymbolTextField());
            }
            else if (clickTradingViewType.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
                mmv.setFocusSymbolTextField(oeMaster.getFuturesView().getSymbolTextField());
            }
        }
        else {
            mmv.setFocusSymbolTextField(oeMaster.getOEView().getOEView().getSymbolTextField());
        }

        // Hides the icons for ticket types that this window does not offer; see removeTicketIcons
        // for the flag pattern.
        removeTicketIcons(isLaunchedByClickTrading, clickTradingViewType);
        oeMaster.setCycleOutOnlyIfSourceOfUserEdit();
        // keep these 2 views in sync no matter how OEView is changed
        oeMaster.addOEViewListener(mmv);

        // The stock view is null when click trading built only an options or futures ticket, so
        // the listener is added only if it exists.
        if (oeMaster.getOEView() != null) {
            mmv.addOEMMListener(oeMaster.getOEView());
        }

        // The options ticket is wired to market maker events only in click-trading mode; in a
        // normal window only the stock view is wired here.
        if (isLaunchedByClickTrading && oeMaster.getOptionsView() != null) {
            mmv.addOEMMListener(oeMaster.getOptionsView());
        }

        // Both listeners are inner classes bound to this view; they react only to lock events for
        // this view's own frame.
        EventRegistry.addListener("AddLockedWindow", new AddOEMMLockedWindowListener(this));

        EventRegistry.addListener("RemoveLockedWindow", new RemoveOEMMLockedWindowListener(this));

        // Initialize and arrange the components
        initComponents();
        setupLinkage();
        changeFont(FontList.getThemeFont());

        // add MMParentView keyboard actions to this
        addKeyListener(mmv.getKeyListener());
    }

    /**
     * In click-trading mode the three leading flags are true for every ticket type except the
     * requested one, and the fourth is true; in a normal window all four are false. With click
     * trading the type must be non-null because equalsIgnoreCase is called on it, and an
     * unrecognised type makes no call at all.
     */
    protected void removeTicketIcons(boolean isLaunchedByClickTrading, String clickTradingViewType) {
        if (isLaunchedByClickTrading) {
            if (clickTradingViewType.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
                oeMaster.removeTicketIcons(false, true, true, true);
            }
            else if (clickTradingViewType.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
                oeMaster.removeTicketIcons(true, false, true, true);
            }
            else if (clickTradingViewType.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
                oeMaster.removeTicketIcons(true, true, false, true);
            }
        }
        else {
            oeMaster.removeTicketIcons(false, false, false, false);
        }
    }

    /**
     * A null type builds all three tickets; otherwise only the matching ticket is built and null
     * is passed for the other two. The method also assigns the result to the oeMaster field as a
     * side effect, besides returning it.
     */
    public OEMasterView createOEMasterView(OrderEntryDefaults initDefaults, String clickTradingViewType)
            throws Exception {
        // Create the views
        OEViewBaseline stockView = null;
        OptionsTicket optionsView = null;
        FuturesTicket futuresView = null;
        if ( clickTradingViewType == null) {
            stockView = OEView.createOEView(parentFrame, true, initDefaults, isLaunchedByClickTrading);
            optionsView = new OptionsTicket(parentFrame);
            futuresView = new FuturesTicket(parentFrame);
            // OEView.createOEView returns a baseline wrapper, and the master view is given the
            // inner OEView taken from it.
            oeMaster = new OEMasterView(stockView.getOEView(), optionsView, futuresView, parentFrame.getFrameType());
        }
        else {
            if (clickTradingViewType.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
                stockView = OEView.createOEView(parentFrame, true, initDefaults, isLaunchedByClickTrading);
            }
            else if (clickTradingViewType.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
                optionsView = new OptionsTicket(parentFrame);
            }
            else if (clickTradingViewType.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
                futuresView = new FuturesTicket(parentFrame);
            }

            // With an options or futures type the stock view stays null, and the master is built
            // with a null stock ticket.
            OEView oeView = null;
            if (stockView != null) {
                oeView = stockView.getOEView();
            }

            oeMaster = new OEMasterView(oeView, optionsView, futuresView, parentFrame.getFrameType());
        }

        return oeMaster;
    }

    /**
     * Pure delegation to the market maker half; this view keeps no order-mode state of its own.
     */
    public void changeOrderModeUpdated(MMChangeOrderModeEvent event) {
        mmv.changeOrderModeUpdated(event);
    }

    /**
     * Delegates to the market maker view, which decides whether the order belongs to more than one
     * tier.
     */
    public boolean getIsOrderInMultiTier(OEMessage orderMessage) {
        return mmv.getIsOrderInMultiTier(orderMessage);
    }

    /**************************************************************************
     * private methods
     *************************************************************************/
    /**
     * Invoke once by the constructor
     */
    private void initComponents() {
        // Builds the container first, because the lock listeners below attach to its layer.
        oePanel = new ViewContainer();

        // Tabbed mode puts the master built in the constructor into the first tab, selects it, and
        // wraps the tabbed panel in a plain View so the container still holds a single View.
        if (isLaunchedByClickTrading && openAsTabs) {
            tabbedPanel = new NTabbedPanel();
            tabbedPanel.addTabListener(this);

            tabbedPanel.setTabPlacement(NTabbedPanel.BOTTOM);
            // Zero insets on the tab content so each ticket fills its tab with no border gap.
            tabbedPanel.getProperties().getContentPanelProperties().getComponentProperties().setInsets(new Insets(0,
                    0,
                    0,
                    0));

            tabbedPanel.addTabWithCloseButton("", oeMaster, -1);
            tabbedPanel.setSelectedIndex(0);
            View view = new View();
            view.setLayout(new java.awt.BorderLayout());

            view.add(tabbedPanel, java.awt.BorderLayout.CENTER);

            oePanel.setView(view);
        } else {
            oePanel.setView(oeMaster);
        }

        // manual propagation of OEMasterView lock state changes
        oePanel.addPropertyChangeListenerToJLayer(evt -> {

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                mmv.lockActions(((Boolean) evt.getNewValue()).booleanValue());
            }

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                mmv.lockSpinners(((Boolean) evt.getNewValue()).booleanValue());
            }
        });

        mmv.addPropertyChangeListenerToSpinners(evt -> {

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                oePanel.setLocked(((Boolean) evt.getNewValue()).booleanValue());
            }

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                mmv.lockActions(((Boolean) evt.getNewValue()).booleanValue());
            }
        });

        mmv.addPropertyChangeListenerToActions(evt -> {

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                mmv.lockActions(((Boolean) evt.getNewValue()).booleanValue());
            }

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                oePanel.setLocked(((Boolean) evt.getNewValue()).booleanValue());
            }

            if ((evt.getNewValue() instanceof Boolean) && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) //NON-NLS
            {
                mmv.lockSpinners(((Boolean) evt.getNewValue()).booleanValue());
            }
        });

        // The component passed in is not used; every call simply locks the whole market maker
        // panel.
        mmv.setLockedMethod(component ->
        {
            mmv.setPanelLocked(true);
        }
        );

        // Each toolbar's trading-locked listener is attached to all four lock sources, so its
        // indicator follows a lock from the ticket layer or any part of the market maker view. A
        // missing toolbar is skipped.
        ToolBar toolBar = oeMaster.getCurrentView().getToolBar();
        if (toolBar != null) {
            oePanel.addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
            mmv.addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
            mmv.addPropertyChangeListenerToSpinners(toolBar.getTradingLockedStatusPropertyListener());
            mmv.addPropertyChangeListenerToActions(toolBar.getTradingLockedStatusPropertyListener());
        }
        toolBar = getMMView().getToolBar();
        if (toolBar != null) {
            oePanel.addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
            mmv.addPropertyChangeListenerToJLayer(toolBar.getTradingLockedStatusPropertyListener());
            mmv.addPropertyChangeListenerToSpinners(toolBar.getTradingLockedStatusPropertyListener());
            mmv.addPropertyChangeListenerToActions(toolBar.getTradingLockedStatusPropertyListener());
        }

        oePanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
        // Create a main panel to place all components into
        mmPanel = new JPanel(new BorderLayout());

        mmPanel.add(mmv, BorderLayout.CENTER);

        mainPanel = new JPanel(new BorderLayout());
        // When docking, the market maker sits above the tickets in a vertical split. Zero minimum
        // sizes let the divider collapse either side, a resize weight of 1.0 gives all extra
        // height to the market maker, and a proportional location of .70 puts 70 percent of the
        // height above the divider.
        if (ILFrame.isDocking(this)) {
            mmPanel.setMinimumSize(new Dimension(0, 0));
            oePanel.setMinimumSize(new Dimension(0, 0));
            ticketSplitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT, mmPanel, oePanel);
            ticketSplitPane.setOneTouchExpandable(true);
            ticketSplitPane.setDividerSize(8);
            ticketSplitPane.setResizeWeight(1.0);
            ticketSplitPane.setDividerReverseLocation(200);
            ticketSplitPane.setDividerLocation(.70);

            mainPanel.add(ticketSplitPane, BorderLayout.CENTER);
        }
        else {
            // Without docking there is no divider: the market maker takes the centre and the
            // tickets take their preferred height at the bottom.
            mainPanel.add(mmPanel, BorderLayout.CENTER);
            mainPanel.add(oePanel, BorderLayout.SOUTH);
        }

        // Layout the components and add to frame
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        // Only the stock view needs startView here; a user cancel is reported, any other exception
        // is printed, and construction continues either way.
        OEViewBaseline oev = oeMaster.getOEView();
        if (oev != null) {
            try {
                oev.startView((NeboParent) getMainFrame());
            }
            catch (OEUserCancelException oeuce) {
                Util.reportException(oeuce);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs again after each stock-view replacement or tab change, so it must first detach the
     * listeners wired by the previous call. The removals read the old field values, which is why
     * they happen before the fields are reassigned; without this step stale tickets would keep
     * receiving symbol and link changes.
     */
    public void setupLinkage() {
        // clear out csl's
        if (mmLinkButton != null) {
            mmLinkButton.removeAllLinkButtonChangedListeners();
        }

        if (oeLinkButton != null) {
            oeLinkButton.removeAllLinkButtonChangedListeners();
        }

        if (optionsLinkButton != null) {
            optionsLinkButton.removeAllLinkButtonChangedListeners();
        }

        if (futuresLinkButton != null) {
            futuresLinkButton.removeAllLinkButtonChangedListeners();
        }

        if (oeSymbolTextField != null) {
            oeSymbolTextField.removeSymbolTextFieldChangedListener(mmSymbolTextField);
        }

        if (futureSymbolTextField != null) {
            futureSymbolTextField.removeSymbolTextFieldChangedListener(mmSymbolTextField);
        }

        if (optionSymbolTextField != null) {
            optionSymbolTextField.removeSymbolTextFieldChangedListener(mmSymbolTextField);
        }

        if (mmSymbolTextField != null) {
            mmSymbolTextField.removeSymbolTextFieldChangedListener(oeSymbolTextField);
            mmSymbolTextField.removeSymbolTextFieldChangedListener(optionSymbolTextField);
            mmSymbolTextField.removeSymbolTextFieldChangedListener(futureSymbolTextField);
        }

        // now hook everyone up again
        mmLinkButton = mmv.getLinkButton();
        mmSymbolTextField = mmv.getSymbolTextField();
        ToolBar mmToolBar = mmv.getToolBar();
        // Fallback path: when the market maker has no symbol field but its toolbar model is a
        // DefaultSymbolViewPropertyModel, that model feeds symbol changes one way into the
        // tickets.
        AbstractPropertyModel model = mmToolBar != null ? mmToolBar.getViewPropertyModel() : null;
        DefaultSymbolViewPropertyModel symbolViewModel = null;
        if (model instanceof DefaultSymbolViewPropertyModel) {
            symbolViewModel = (DefaultSymbolViewPropertyModel) model;
        }

        // Link buttons are paired both ways, so changing the link on either side updates the
        // other. If the market maker has no link button the ticket's own button is hidden, leaving
        // the market maker side in charge of linkage.
        if (oeMaster.getOEView() != null) {
            oeLinkButton = oeMaster.getOEView().getToolBar().getLinkButton();
            if (mmLinkButton != null) {
                mmLinkButton.addLinkButtonChangedListener(oeLinkButton);
                oeLinkButton.addLinkButtonChangedListener(mmLinkButton);
            }
            else {
                oeLinkButton.setVisible(false);
            }

            // address symbolTextfield syncing
            oeSymbolTextField = oeMaster.getOEView().getSymbolTextField();
            if (mmSymbolTextField != null) {
                mmSymbolTextField.addSymbolTextFieldChangedListener(oeSymbolTextField);
                oeSymbolTextField.addSymbolTextFieldChangedListener(mmSymbolTextField);
            }
            else if (symbolViewModel != null) {
                symbolViewModel.addSymbolTextFieldChangedListener(oeSymbolTextField);
            }
        }

        // The options ticket always gets its link button paired, but its option symbol field is
        // synced with the market maker only in click-trading mode.
        if (oeMaster.getOptionsView() != null) {
            optionsLinkButton = oeMaster.getOptionsView().getToolBar().getLinkButton();
            if (mmLinkButton != null) {
                mmLinkButton.addLinkButtonChangedListener(optionsLinkButton);
                optionsLinkButton.addLinkButtonChangedListener(mmLinkButton);
            }
            else {
                optionsLinkButton.setVisible(false);
            }

            if (isLaunchedByClickTrading) {
                // address symbolTextfield syncing
                optionSymbolTextField = oeMaster.getOptionsView().getOptionSymbolTextField();
                if (mmSymbolTextField != null) {
                    mmSymbolTextField.addSymbolTextFieldChangedListener(optionSymbolTextField);
                    optionSymbolTextField.addSymbolTextFieldChangedListener(mmSymbolTextField);
                }
                else if (symbolViewModel != null) {
                    symbolViewModel.addSymbolTextFieldChangedListener(optionSymbolTextField);
                }
            }
        }

        // Futures follow the same pattern as stock: link buttons paired both ways, and symbol
        // fields synced both ways or fed one way from the toolbar model.
        if (oeMaster.getFuturesView() != null) {
            futuresLinkButton = oeMaster.getFuturesView().getToolBar().getLinkButton();
            if (mmLinkButton != null) {
                mmLinkButton.addLinkButtonChangedListener(futuresLinkButton);
                futuresLinkButton.addLinkButtonChangedListener(mmLinkButton);
            }
            else {
                futuresLinkButton.setVisible(false);
            }

            // address symbolTextfield syncing
            futureSymbolTextField = oeMaster.getFuturesView().getSymbolTextField();
            if (mmSymbolTextField != null) {
                mmSymbolTextField.addSymbolTextFieldChangedListener(futureSymbolTextField);
                futureSymbolTextField.addSymbolTextFieldChangedListener(mmSymbolTextField);
            }
            else if (symbolViewModel != null) {
                symbolViewModel.addSymbolTextFieldChangedListener(futureSymbolTextField);
            }
        }
    }

    //-----------------------------------------------------------------------
    // BEGIN INTERFACE implementation - OEViewContainer
    //-----------------------------------------------------------------------

    /**
     * @see com.rentazo.fa.view.oe.OEViewContainer#viewChanged(com.rentazo.fa.view.oe.OEViewBaseline)
     */
    @Override
    public void viewChanged(OEViewBaseline newView) {
        // Swaps in a new stock ticket in a fixed order: listeners are moved from the old view to
        // the new one, then the old symbol is copied across. The copy must come before the old
        // view is disposed, because its symbol data is read from it. After that the old view is
        // hidden and disposed, the new one is started and stored in the master, and setupLinkage
        // rewires the link buttons and symbol fields. A startView failure is printed, and the new
        // view is still installed.
        OEViewBaseline oev = oeMaster.getOEView();

        // remove all listeners
        oeMaster.removeOEViewListener(mmv);
        mmv.removeOEMMListener(oev);

        // reset listeners
        mmv.addOEMMListener(newView);
        oeMaster.addOEViewListener(mmv);
        OEView oeView = oev.getOEView();
        SymbolData sd = oeView.getSymbolData();
        if (sd != null) {
            newView.setSymbol(sd.getSubscribedSymbolString());
        }
        oeView.setVisible(false);
        oeView.dispose();
        // replace stock view
        try {
            newView.startView(parentFrame);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        oeMaster.setOEView(newView.getOEView());
        setupLinkage();
    }

    //-----------------------------------------------------------------------
    // END INTERFACE implementation - OEViewContainer
    //-----------------------------------------------------------------------

    /**************************************************************************
     * shims
     *************************************************************************/
    public OEViewBaseline getOEView() {
        // Returns the stock ticket, which may be null in click-trading mode; getCurrentOEView
        // returns whichever ticket is showing.
        return oeMaster.getOEView();
    }

    public OEViewBaseline getCurrentOEView() {
        return oeMaster.getCurrentView();
    }

    public OEMMParentView getMMView() {
        return mmv;
    }

    public OEMasterView getOeMaster() {
        return oeMaster;
    }

    /*
     * Destroy independent components
     */
    @Override
    public void dispose() {
        // In tabbed mode every tab's master is disposed, not just the one in oeMaster; otherwise
        // the single master is disposed. The market maker is cleaned up last, after its listener
        // links to the tickets have been removed.
        mmv.removeOEMMListener(oeMaster.getOEView());

        oeMaster.removeOEViewListener(mmv);

        EventRegistry.removeListener("AddLockedWindow", this);

        EventRegistry.removeListener("RemoveLockedWindow", this);

        if (tabbedPanel != null) {
            int tabCount = tabbedPanel.getTabCount();

            for (int index = 0; index < tabCount; index++) {
                TitledTab tab = (TitledTab) tabbedPanel.getTabAt(index);

                if ((tab != null) && (tab.getContentComponent() instanceof OEMasterView)) {
                    OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();

                    oeMaster.dispose();
                }
            }
        } else {
            oeMaster.dispose();
        }

        mmv.cleanup();
    }

    /**
     * Fills the ticket that is currently showing from a market maker message; nothing happens when
     * no ticket is current.
     */
    public void setLevel2Defaults(OEMessage message) {
        OEViewBaseline oev = oeMaster.getCurrentView();
        if (oev != null) {
            oev.setLevel2Defaults(null, message, true, false);
        }
    }

    /**
     * Only a stock OEView that implements MMOrderCycledListener receives the cycle. The cycle time
     * is stamped first, so a setBestFocus within the next 30 seconds sends focus to the ticket.
     */
    public void orderCycledEvent(MMOrderCycledEvent event) {
        if (oeMaster != null) {
            OEViewBaseline oev = oeMaster.getOEView();
            if (oev != null) {
                OEView oeView = oev.getOEView();
                if (oeView instanceof MMOrderCycledListener) {
                    setCycleSymbolTime();
                    ((MMOrderCycledListener) oeView).orderCycledEvent(event);
                }
            }
        }
    }

    /**
     * @see View#computeTitle()
     */
    public String computeTitle() {
        // The title comes from the ticket that is currently showing, and is an empty string when
        // there is no master or no current ticket.
        String title = "";
        if (oeMaster != null) {
            OEView oeView = oeMaster.getCurrentView();
            if (oeView != null) {
                title = oeView.computeTitle();
            }
        }
        return title;
    } /* ---------- end of method: computeTitle() --------- */

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * Recomputes the title through getTitle, which may start a background wait for symbol data,
     * then notifies the optional title listener.
     */
    @Override
    public void updateTitle() {
        parentFrame.setTitle(getTitle());
        if (titleListener != null) {
            titleListener.newTitle();
        }
    } /* ---------- end of method: updateTitle() --------- */

    /**
     * Takes a title that is already computed and does not go through getTitle, so it never starts
     * another waitForCompany thread; the waiting thread and the tab callbacks use it for that
     * reason.
     */
    private void updateTitleDelayed(String title) {
        parentFrame.setTitle(title);
        if (titleListener != null) {
            titleListener.newTitle();
        }
    }

    /**
     * @see View#getTitle()
     */
    public String getTitle() {
        // If the symbol data does not yet have attribute 3852, a background wait is started and
        // the title is returned as it stands now; the waiting thread sets the title again once the
        // attribute appears.
        SymbolData sd = getSymbolData();
        if (sd != null) {
            SymbolAttributeData companyNameAD = sd.getAttribute(3852);
            if (companyNameAD == null) {
                waitForCompany(sd);
            }
        }
        return computeTitle();
    }

    /**
     * Volatile so that the clear made by the waiting thread is visible to the thread that later
     * calls getTitle.
     */
    private volatile boolean alreadyWaiting = false;

    /**
     * Polls about once per millisecond for up to 10,000 ms. As soon as attribute 3852 appears, a
     * title refresh is posted to the Swing event thread and the loop ends. On timeout no refresh
     * is made, and the flag is cleared in both cases so a later getTitle can start a new wait.
     */
    private void waitForCompany(final SymbolData symbolData) {
        // This flag is meant to allow one wait thread at a time. It is set before the thread
        // starts, and the thread clears it.
        if (!alreadyWaiting) {
            alreadyWaiting = true;
            Thread companyThread = new Thread() {
                @Override
                public void run() {
                    StringOut.println("waitForCompany:" + symbolData.getDisplaySymbolString() + //NON-NLS
                                                       " this:" + oePanel.toString());
                    long currentTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - currentTime) < 10000) {
                        SymbolAttributeData companyNameAD = symbolData.getAttribute(3852);
                        if (companyNameAD == null) {
                            try {
                                Thread.sleep(1);
                                continue;
                            }
                            catch (InterruptedException e) {
                                continue;
                            }
                        }
                        SwingUtilities.invokeLater(() -> updateTitleDelayed(computeTitle()));
                        break; // done
                    }
                    alreadyWaiting = false;
                }
            };
            // Minimum priority keeps the polling loop from competing with the UI and market data
            // threads.
            companyThread.setPriority(Thread.MIN_PRIORITY);
            companyThread.start();
        }
    }

    /**
     * The symbol last passed to changeSymbol; it is not read back from the views.
     */
    public String getSymbol() {
        return symbol;
    } /* ---------- end of method: getSymbol() ------- */

    //--------------------------------------------------------------------------------------------
    // BEGIN: LinkedComponent interface implementation
    //--------------------------------------------------------------------------------------------

    // linkage is taken from the contained views, see getLinked()
    @Override
    public void setLinked(final int linked) {
    }

    /**
     * Combines the link of the current ticket with the link of the market maker view.
     *
     * @return the common link bits
     */
    @Override
    public int getLinked() {
        // Bitwise AND of the current ticket's link and the market maker's link, so only the bits
        // both share count; for example 6 (binary 110) AND 3 (binary 011) gives 2. With no current
        // ticket the result is 0.
        int linked = 0;
        if (oeMaster.getCurrentView() != null) {
            linked = oeMaster.getCurrentView().getLinked();
        }
        return (linked & mmv.getLinked());
    }

    /**
     * get the symbol and figure out if we need to update ourselves.
     *
     * @param symbol the symbol
     * @param event  the event that we got this from
     */
    @Override
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
        // The master always gets the symbol, but the market maker only does when it is linked:
        // linked value 1 accepts every window, and any other non-zero value must equal the event's
        // window number. For example, linked 3 follows an event from window 3 but not from window
        // 2, and linked 0 never follows.
        this.symbol = symbol;
        this.symbolData = mmv.getSymbolData();

        oeMaster.changeSymbol(symbol, event);

        if ((mmv.getLinked() != 0) && ((mmv.getLinked() == 1) || ((mmv.getLinked() == event.windowNum().intValue())))) {
            mmv.setSymbol(symbol);
        }

        // Read again after mmv.setSymbol, so the cached symbol data reflects the symbol the market
        // maker has just taken.
        this.symbol = symbol;
        this.symbolData = mmv.getSymbolData();
    }

    @Override
    public SymbolData getSymbolData() {
        // Always refreshed from the market maker rather than returning the cached field, so
        // callers see its current symbol.
        symbolData = mmv.getSymbolData();
        return symbolData;
    } /* ---------- end of method: getSymbolData() ---------- */

    //------------------------------------------------------------------------------------------------
    // BEGIN: Layout implementation
    //------------------------------------------------------------------------------------------------

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // Detects the key scheme the layout was saved with. If the market maker saved under name
        // plus "MMParentView", the master is read from name plus "OEMaster" and the market maker
        // from name plus "MMParentView". Otherwise both read from the bare name; for layout "L1"
        // that means "L1OEMaster" and "L1MMParentView" in the first case and "L1" in the second.
        String layoutName = name + MMPARENTVIEW_STRING_LID;
        final MMParentView mmv = getMMView();
        boolean newWay = mmv.isLayoutSavedWithMMParentView(layoutName, layout);
        if (newWay) {
            layoutName = name + OE_MASTER_STRING_LID;
        }
        else {
            layoutName = name;
        }
        // The saved divider position is parsed as an integer. Values below 5 are treated as fully
        // collapsed and stored as 0, so a saved 3 becomes 0 while a saved 240 is kept. A parse
        // failure is printed and leaves -1, which means no position is restored.
        layoutTicketSplitLocation = -1;
        String lastTicketSplitLocationString = layout.get(name + LAST_TICKET_SPLIT_LOCATION_LID);
        if (lastTicketSplitLocationString != null) {
            try {
                layoutTicketSplitLocation = USNumberFormatUtil.parseInt(lastTicketSplitLocationString);
                if (layoutTicketSplitLocation < 5) {
                    layoutTicketSplitLocation = 0;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                layoutTicketSplitLocation = -1;
            }
        }
        // The divider is set right away and again after two passes of the event queue, so the
        // saved position wins over any relayout that runs in between.
        if (layoutTicketSplitLocation != -1) {
            if (ILFrame.isDocking(this)) {
                if (ticketSplitPane != null) {
                    ticketSplitPane.setDividerLocation(layoutTicketSplitLocation);
                    initLayoutSplitterLocationsLater();
                }
            }
        }

        // True when the saved layout came from a click-trading window; loadOEMasterLayout uses it
        // to restore click-trading defaults into a normal window.
        final boolean isLayoutClickTrading = layout.getBoolean(name + "layout.click.trading", false);

        int selectedTab = -1;
        // Only click-trading windows restore the push-pin state, the escape shortcut and the
        // ticket icon set. The ticket type given to the constructor takes priority over the view
        // id saved in the layout.
        if (parentFrame.isLaunchedByClickTrading()) {
            selectedTab = layout.getInt(name + ".tab.selected", 0);

            parentFrame.initEscapeKeyboardShortcut();

            boolean pushPinState = layout.getBoolean(name + "push.pin.state", true);
            getMMView().getPushPinToggleButton().setSelected(pushPinState);

            String viewID = ((clickTradingViewType != null) ? clickTradingViewType : layout.get(name + "click.trading.view.id",
                    ""));
            removeTicketIcons(true, viewID);
        }

        // The master layout is loaded before the market maker and superclass layouts, and
        // loadOEMasterLayout hands its actual work to InvokeLater.
        loadOEMasterLayout(name, layout, isLayoutClickTrading, selectedTab);

        if (newWay) {
            layoutName = name + MMPARENTVIEW_STRING_LID;
        }
        mmv.loadLayout(layoutName, layout);
        super.loadLayout(name, layout);

        // Any saved value other than "true", compared without case, hides the stock toolbar. A
        // missing key or a missing stock view leaves it as it is.
        String showToolbar = layout.get(name + "show_toolbar");
        if ((showToolbar != null) && (oeMaster.getOEView() != null)) {
            if (showToolbar.compareToIgnoreCase("true") == 0) {
                oeMaster.getOEView().getToolBar().setVisible(true);
            }
            else {
                oeMaster.getOEView().getToolBar().setVisible(false);
            }
        }

        oeMaster.setCycleOutOnlyIfSourceOfUserEdit();

    }

    /**
     * Both branches pack name and layout into a list and unpack them inside the InvokeLater task.
     * If the layout holds name plus ".tab.selected", the master reads from a key with that index
     * appended; index 2 on layout "L1" gives "L1OEMaster.2", and with no index it reads from
     * "L1OEMaster".
     */
    private void loadOEMasterLayout(final String name, final SettingsData layout, final boolean isLayoutClickTrading,
                                    int selectedTab) {
        if (tabbedPanel == null) {
            List<Object> parameters = new ArrayList<>();
            parameters.add(name);
            parameters.add(layout);
            new InvokeLater(parameters) {
                @Override
                public void run() {
                    Object obj = getObject();
                    if (obj instanceof ArrayList) {
                        ArrayList<?> parameters = (ArrayList<?>) obj;
                        String name = (String) parameters.get(0);
                        SettingsData layout = (SettingsData) parameters.get(1);
                        int selectedTabIndex = layout.getInt(name + ".tab.selected", -1);
                        if (selectedTabIndex != -1) {
                            oeMaster.loadLayout(name + OE_MASTER_STRING_LID + "." + selectedTabIndex, layout);
                        }
                        else {
                            oeMaster.loadLayout(name + OE_MASTER_STRING_LID, layout);
                        }

                        // Applies only when a normal window opens a layout saved by click trading.
                        // A one-shot listener on the ticket's symbol field restores the saved
                        // click-trading message and view, then puts the saved symbol into that
                        // field.
                        if (!isLaunchedByClickTrading && isLayoutClickTrading) {
                            oeMaster.getCurrentView().getSymbolTextField().addSymbolTextFieldChangedListener(new SymbolTextFieldChangedListener() {

                                @Override
                                public void symbolChanged(String newSymbol) {
                                    // restore the saved click trading defaults once, on the first symbol change
                                    SymbolTextFieldChangedListener thisSymbolListener = this;
                                    oeMaster.getCurrentView().setClickTradingSymbolCycled(true);

                                    String messageStr = layout.get(name + OE_MASTER_STRING_LID + ".click.trading.message",
                                            "");
                                    // The message is rebuilt from the string that
                                    // saveOEMasterLayout wrote with message.toString(0).
                                    final OEMessage message = ClickTradingUtil.getOEMessageFromString(messageStr);
                                    oeMaster.setClickTradingOEMessage(message);

                                    final String view = layout.get(name + OE_MASTER_STRING_LID + ".click.trading.view.id",
                                            "");

                                    // Waits on the shared timer with a 1 ms delay, then applies
                                    // the click-trading defaults through an InvokeLater task
                                    // instead of from inside the symbol-change callback.
                                    NTimer.getMainTimer().schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            new InvokeLater() {

                                                @Override
                                                public void run() {
                                                    parentFrame.setClickTradingDefaults(message, view);
                                                }
                                            }.invoke();
                                        }
                                    }, 1);

                                    oeMaster.getCurrentView().getSymbolTextField().removeSymbolTextFieldChangedListener(thisSymbolListener);
                                }

                                @Override
                                public void targetChanged(NTarget newTarget) {
                                }
                            });

                            String symbolString = layout.get(name + OE_MASTER_STRING_LID + ".click.trading.symbol.name", "");

                            oeMaster.getCurrentView().getSymbolTextField().setText(symbolString);

                            // A symbol that ends in ",O" is also pushed into the market maker and
                            // synced there, in addition to the ticket field.
                            if (symbolString.endsWith(",O")) {
                                getMMView().setSymbol(symbolString);
                                getMMView().syncSymbol(symbolString);
                            }
                        }
                    }
                }
            }.invoke();
        }
        else {
            // Tabbed mode first makes the selected tab's master the current oeMaster and refreshes
            // its title, so the layout is loaded into the tab the user sees.
            if (tabbedPanel != null) {
                List<Object> parameters = new ArrayList<>();
                parameters.add(name);
                parameters.add(layout);
                new InvokeLater(parameters) {
                    @Override
                    public void run() {
                        Object obj = getObject();
                        if (obj instanceof ArrayList) {
                            ArrayList<?> parameters = (ArrayList<?>) obj;
                            String name = (String) parameters.get(0);
                            SettingsData layout = (SettingsData) parameters.get(1);
                            TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
                            if ((tab != null) && (tab.getContentComponent() instanceof OEMasterView)) {
                                OEMasterView oeMasterView = (OEMasterView) tab.getContentComponent();
                                oeMasterView.getCurrentView().setTitle();
                                oeMaster = oeMasterView;
                            }
                            int selectedTabIndex = layout.getInt(name + ".tab.selected", -1);
                            if (selectedTabIndex != -1) {
                                oeMaster.loadLayout(name + OE_MASTER_STRING_LID + "." + selectedTabIndex, layout);
                            }
                            else {
                                oeMaster.loadLayout(name + OE_MASTER_STRING_LID, layout);
                            }
                        }
                    }
                }.invoke();
            }
        }
    }

    /**
     * Nested invokeLater: the inner task is queued only when the outer one runs, so it goes behind
     * everything queued up to that point, including work queued while the layout was loading.
     */
    private void initLayoutSplitterLocationsLater() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        initLayoutSplitterLocationsNow(true);
                    }
                });
            }
        });
    }

    /**
     * Does nothing without a saved location or a split pane. With doMMView true it also asks the
     * market maker to restore its own dividers later.
     */
    private void initLayoutSplitterLocationsNow(boolean doMMView) {
        if (layoutTicketSplitLocation != -1) {
            if (ticketSplitPane != null) {
                ticketSplitPane.setDividerLocation(layoutTicketSplitLocation);

                if (doMMView) {
                    mmv.initSplitterLocationsLater();
                }
            }
        }
    }

    public void saveDefaultLayout() {
    }

    public void removeDefaultLayout() {
    }

    /**
     * The divider is saved in pixels from getDividerLocation. The market maker is always saved
     * under name plus "MMParentView", which is what loadLayout checks to pick the newer key
     * scheme.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        // save the location of the ticket splitpane divider
        if (ticketSplitPane != null) {
            int location = ticketSplitPane.getDividerLocation();

            layout.put(name + LAST_TICKET_SPLIT_LOCATION_LID, Integer.toString(location));
        }

        this.saveOEMasterLayout(name, layout);
        layout.putBoolean(name + "layout.click.trading", parentFrame.isLaunchedByClickTrading());

        // The push-pin state is written only when the market maker offers a push pin; loadLayout
        // falls back to true when the key is missing.
        if (getMMView().isPushPinAvailable()) {
            layout.putBoolean(name + "push.pin.state", getMMView().isPushPinSelected());
        }

        if (parentFrame.isLaunchedByClickTrading()) {
            String view = parentFrame.getOEMMView().getOeMaster().getCurrentViewID();
            layout.put(name + "click.trading.view.id", view);
        }

        MMParentView mmv = getMMView();
        mmv.saveLayout(name + MMPARENTVIEW_STRING_LID, layout);
        super.saveLayout(name, layout);

        // With no stock ticket, "true" is written so that a later load never hides a toolbar
        // because of this window.
        if (oeMaster.getOEView() != null) {
            if (oeMaster.getOEView().isToolBarVisible()) {
                layout.put(name + "show_toolbar", "true");
            }
            else {
                layout.put(name + "show_toolbar", "false");
            }

        }
        else {
            layout.put(name + "show_toolbar", "true");
        }

    }

    /**
     * In tabbed mode only the selected tab's master is saved, under the same keys a single master
     * would use, so the other tabs are not written to the layout. In click-trading mode the
     * symbol, message and view id are added beside it for loadOEMasterLayout to restore.
     */
    private void saveOEMasterLayout(String name, SettingsData layout) {
        if (tabbedPanel == null) {
            oeMaster.saveLayout(name + OE_MASTER_STRING_LID, layout);

            if (isLaunchedByClickTrading) {
                // store the click trading symbol name
                String symbolString = oeMaster.getClickTradingSymbolString();
                if (symbolString != null) {
                    layout.put(name + OE_MASTER_STRING_LID + ".click.trading.symbol.name", symbolString);
                }

                OEMessage message = oeMaster.getClickTradingOEMessage();
                if (message != null) {
                    // The message is written with toString(0), the form
                    // ClickTradingUtil.getOEMessageFromString reads back when the layout is
                    // loaded.
                    layout.put(name + OE_MASTER_STRING_LID + ".click.trading.message", message.toString(0));
                }

                String viewID = oeMaster.getCurrentViewID();

                layout.put(name + OE_MASTER_STRING_LID + ".click.trading.view.id", viewID);
            }
        }
        else {
            TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();

            if ((tab != null) && (tab.getContentComponent() instanceof OEMasterView)) {
                OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();

                if (oeMaster != null) {
                    oeMaster.saveLayout(name + OE_MASTER_STRING_LID, layout);

                    if (isLaunchedByClickTrading) {
                        // store the click trading symbol name
                        String symbolString = oeMaster.getClickTradingSymbolString();

                        if (symbolString != null) {
                            layout.put(name + OE_MASTER_STRING_LID + ".click.trading.symbol.name", symbolString);
                        }

                        OEMessage message = oeMaster.getClickTradingOEMessage();

                        if (message != null) {
                            layout.put(name + OE_MASTER_STRING_LID + ".click.trading.message", message.toString(0));
                        }

                        String viewID = oeMaster.getCurrentViewID();

                        layout.put(name + OE_MASTER_STRING_LID + ".click.trading.view.id", viewID);
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    // END: Layout implementation
    //------------------------------------------------------------------------------------------------

    @Override
    public void toggleToolBar(Object source) {
        // A request from the stock ticket toggles only the ticket toolbars, and one from the
        // market maker toggles only the market maker. Any other source toggles both through
        // toggleToolBar().
        if (source instanceof OEView) {
            oeMaster.toggleToolBar(false);
        }
        else if (source instanceof MMParentView)
        {
            OEMMParentView mmv = getMMView();
            mmv.toggleToolBar(false);
        }
        else
        {
            toggleToolBar();
        }
    }

    @Override
    public void toggleToolBar() {
        OEMMParentView mmv = getMMView();
        // If both toolbars are in the same state both flip; otherwise only the market maker flips,
        // which brings the two back into the same state. For example, with the ticket toolbar
        // shown and the market maker's hidden, only the market maker's is shown, and both are then
        // visible.
        if (oeMaster.getCurrentView().isToolBarVisible() == mmv.isToolBarVisible()) {
            oeMaster.toggleToolBar(false);
            mmv.toggleToolBar(false);
        }
        else {
            mmv.toggleToolBar(false);
        }
    }

    /**
     * Uses getOEView, the stock ticket, which is null when click trading built only an options or
     * futures ticket.
     */
    public void setToolBarVisible(boolean visible) {
        OEViewBaseline oev = getOEView();
        oev.setToolBarVisible(visible);
        OEMMParentView mmv = getMMView();
        mmv.setToolBarVisible(visible);
    }

    /**
     * Focus handling for the symbol is left to the master view.
     */
    public void requestSymbolFocus() {
        oeMaster.requestSymbolFocus();
    }

    @Override
    public void commitSymbol() {
        mmv.commitSymbol();
    }

    /**
     * This class is used primarily for window locking (Lock/unlock windows from/to MM (MMParentView, QQ,
     * TIME & SALES, MM LIST, MM BOOK
     */
    private class AddOEMMLockedWindowListener extends EREventListener
    {
        public AddOEMMLockedWindowListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof AddLockedWindowEvent) {
                doEvent((AddLockedWindowEvent) event);
            }
        }

        /**
         * Reacts only when the locked frame is this view's own frame, compared by identity. It
         * then locks both the stock ticket (if one exists) and the market maker.
         */
        public void doEvent(AddLockedWindowEvent e) {
            ILFrame lockedFrame = e.getLockedFrame();

            if ((lockedFrame != null) && (lockedFrame instanceof OEMMParentFrame) &&
                (OEMMView.this.parentFrame == lockedFrame)) {
                if (oeMaster.getOEView() != null) {
                    oeMaster.getOEView().setViewWindowLocked(true);
                }
                mmv.setViewWindowLocked(true);
            }
        }
    }

    /**
     * Mirror of the add listener: it unlocks both halves, under the same check that the frame is
     * this view's own.
     */
    private class RemoveOEMMLockedWindowListener extends EREventListener
    {
        public RemoveOEMMLockedWindowListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof RemoveLockedWindowEvent) {
                doEvent((RemoveLockedWindowEvent) event);
            }
        }

        public void doEvent(RemoveLockedWindowEvent e) {
            ILFrame lockedFrame = e.getLockedFrame();

            if ((lockedFrame != null) && (lockedFrame instanceof OEMMParentFrame) &&
                (OEMMView.this.parentFrame == lockedFrame)) {
                if (oeMaster.getOEView() != null) {
                    oeMaster.getOEView().setViewWindowLocked(false);
                }
                mmv.setViewWindowLocked(false);
            }
        }
    }

    public void updateTicketFromClickTrading(MouseEvent mouseEvent, SymbolData symbolData,
                                             OrderEntryDefaults defaults, String columnName) {
        if (symbolData == null || defaults == null || columnName == null) {
            return;
        }

        if (!ClickTradingUtil.isClickTradingMouseEvent(mouseEvent)) {
            return;
        }

        ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, defaults);
        // get the default product type
        wrapper.setProductType(symbolData);
        wrapper.setLeftRightClick(mouseEvent);
        String viewType = wrapper.getTicketType();
        if (viewType == null || viewType.length() == 0) {
            // nothing defined for this product type so do nothing
            return;
        }

        // Options
        if (symbolData.isOption()) {
            // options ticket defined for this columnName?
            if (wrapper.isTicketEnabledForColumn(columnName)) {
                // Column settings are read from the wrapper before the view is switched; they
                // depend only on the column and the left or right click.
                final String customTicketKey = wrapper.getCustomTicketKey();
                final int sideType = wrapper.getSideForColumn(columnName);
                final boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                boolean openPaused = wrapper.isOpenPaused();
                final boolean cursorOverBuySell = wrapper.isCursorOverBuySell();

                // The master is switched to the options ticket before the ticket is fetched, so
                // the ticket fetched is the one now showing.
                getOeMaster().setCurrentView(OEMasterView.OPTION_VIEW, false);

                final OptionsTicket optionsTicket = getOeMaster().getOptionsView();
                String optionsStyle = ClickTradingUtil.getOptionStyle(viewType);
                // update the view style based on what they have defined in settings
                defaults.setProperty(null, "oe.view.optionsLayoutStyle", optionsStyle);
                if (customTicketKey != null && !customTicketKey.isEmpty()) {
                    defaults.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
                }
                optionsTicket.updateDefaults(defaults, false);
                optionsTicket.setClickTradingSymbolCycled(true);
                optionsTicket.setLaunchedByClickTrading(true);

                final OptionsTicket fOptionsTicket = optionsTicket;
                ClickTradingUtil.getOrderEntryTradeDataTarget(defaults,
                        symbolData,
                        sideType,
                        alsoLoad,
                        false,
                        null,
                        (target, ccode) ->
                        {

                            OEMessage message = ClickTradingUtil.getOEMessage(defaults,
                                    symbolData,
                                    columnName,
                                    sideType,
                                    alsoLoad,
                                    false,
                                    false,
                                    -1,
                                    null,
                                    -1.0,
                                    -1,
                                    target,
                                    cursorOverBuySell,
                                    1);
                            fOptionsTicket.setClickTradingDefaults(message);
                        });

                // Applied after the ticket is set up: the open-paused setting and the cursor
                // placement over the buy or sell button.
                ClickTradingUtil.checkOpenPaused(parentFrame, getOeMaster(), openPaused);
                ClickTradingUtil.setCursorOverBuySellSendButton(getOeMaster(), cursorOverBuySell);
            }
        }
        // Futures
        else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
            // futures ticket defined for this columnName?
            if (wrapper.isTicketEnabledForColumn(columnName)) {
                final String customTicketKey = wrapper.getCustomTicketKey();
                final int sideType = wrapper.getSideForColumn(columnName);
                final boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                boolean openPaused = wrapper.isOpenPaused();
                final boolean cursorOverBuySell = wrapper.isCursorOverBuySell();

                // cycle OEView
                getOeMaster().setCurrentView(OEMasterView.FUTURES_VIEW, false);
                final FuturesTicket futuresTicket = getOeMaster().getFuturesView();

                String futuresStyle = ClickTradingUtil.getFuturesStyle(viewType);
                // update the view style based on what they have defined in settings
                defaults.setProperty(null, "oe.view.futures.viewStyle", futuresStyle);
                if (customTicketKey != null && !customTicketKey.isEmpty()) {
                    defaults.setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
                }
                futuresTicket.updateDefaults(defaults, false);
                futuresTicket.setClickTradingSymbolCycled(true);
                futuresTicket.setLaunchedByClickTrading(true);

                final FuturesTicket fFuturesTicket = futuresTicket;
                ClickTradingUtil.getOrderEntryTradeDataTarget(defaults,
                        symbolData,
                        sideType,
                        alsoLoad,
                        false,
                        null,
                        (target, ccode) ->
                        {

                            OEMessage message = ClickTradingUtil.getOEMessage(defaults,
                                    symbolData,
                                    columnName,
                                    sideType,
                                    alsoLoad,
                                    false,
                                    false,
                                    -1,
                                    null,
                                    -1.0,
                                    -1,
                                    target,
                                    cursorOverBuySell,
                                    1);

                            fFuturesTicket.setClickTradingDefaults(message);
                        });

                ClickTradingUtil.checkOpenPaused(parentFrame, getOeMaster(), openPaused);
                ClickTradingUtil.setCursorOverBuySellSendButton(getOeMaster(), cursorOverBuySell);
            }
        }
        else {
            // check for actions
            if (wrapper.isActionEnabledForColumn(columnName)) {
                // An action takes priority over the stock ticket for this column. The data records
                // the click side as "LEFT" or "RIGHT" and marks the product as stock before the
                // action is launched.
                String action = wrapper.getActionForColumn(columnName);
                if (action != null) {
                    boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);

                    ClickTradingData ctData = new ClickTradingData(parentFrame,
                            mouseEvent,
                            symbolData,
                            defaults,
                            columnName);
                    ctData.setAction(action);
                    if (wrapper.isLeftClick()) {
                        ctData.setMouseClickSide("LEFT");
                    }
                    else {
                        ctData.setMouseClickSide("RIGHT");
                    }
                    ctData.setAlsoLoad(alsoLoad);
                    ctData.setIsStock(true);
                    ClickTradingUtil.launchAction(ctData);
                }
            }

            // stock ticket defined for this columnName?
            else if (wrapper.isTicketEnabledForColumn(columnName)) {
                final String customTicketKey = wrapper.getCustomTicketKey();
                final int sideType = wrapper.getSideForColumn(columnName);
                final boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                boolean openPaused = wrapper.isOpenPaused();
                final boolean cursorOverBuySell = wrapper.isCursorOverBuySell();

                // cycle OEView
                getOeMaster().setCurrentView(OEMasterView.STOCK_VIEW, false);
                OEView oeView1 = getOeMaster().getOEView();

                // Every stock click-trade sets "click.trading" to true in the defaults and fills
                // view type, split button and custom ticket key. The saved layout font is then
                // applied before the ticket takes the defaults.
                defaults.setProperty(null, "click.trading", Boolean.TRUE.toString());
                String stockViewType = ClickTradingUtil.getStockViewType(viewType);
                defaults.setProperty(null, "oe.view.viewType", stockViewType);
                defaults.setProperty(null,
                        "oe.view.splitbutton",
                        ClickTradingUtil.useSplitButton(viewType));
                if (customTicketKey != null && !customTicketKey.isEmpty()) {
                    defaults.setProperty(null, "oe.view.customTicketKey", customTicketKey);
                }
                setDefaultFont(defaults);
                oeView1.updateDefaults(defaults, false);

                // need to do this again since when we create an instance of
                // the NummberPrecisionPrinter we call oeView.getDefaults()
                final OEView oeView = getOeMaster().getOEView();
                oeView.getDefaults();

                // Marks the stock ticket as cycled and launched by click trading, the same two
                // flags the options and futures branches set on their tickets.
                oeView.setClickTradingSymbolCycled(true);
                oeView.setLaunchedByClickTrading(true);

                ClickTradingUtil.getOrderEntryTradeDataTarget(defaults,
                        symbolData,
                        sideType,
                        alsoLoad,
                        false,
                        null,
                        (target, ccode) ->
                        {

                            // Only the stock ticket passes true as the sixth argument; options and
                            // futures pass false there.
                            OEMessage message = ClickTradingUtil.getOEMessage(defaults,
                                    symbolData,
                                    columnName,
                                    sideType,
                                    alsoLoad,
                                    true,
                                    false,
                                    -1,
                                    null,
                                    -1.0,
                                    -1,
                                    target,
                                    cursorOverBuySell,
                                    1);
                            oeView.setClickTradingDefaults(message);
                        });

                ClickTradingUtil.checkOpenPaused(parentFrame, getOeMaster(), openPaused);
                ClickTradingUtil.setCursorOverBuySellSendButton(getOeMaster(), cursorOverBuySell);
            }
        }
    }

    /**
     * Level II variant, which also carries the clicked price and size. The column is first mapped
     * by getClickTradingColumnIfPriceColumn, and the null check comes after that, so a null
     * mapping also returns.
     */
    public void updateTicketFromClickTradingLevelII(MouseEvent mouseEvent,
                                                    SymbolData symbolData,
                                                    OrderEntryDefaults defaults,
                                                    String inColumnName,
                                                    double price,
                                                    long size) {
        String columnName = ClickTradingUtil.getClickTradingColumnIfPriceColumn(parentFrame,
                mouseEvent,
                inColumnName);

        if (symbolData == null || defaults == null || columnName == null) {
            return;
        }

        if (!ClickTradingUtil.isClickTradingMouseEvent(mouseEvent)) {
            return;
        }

        ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.II, defaults);
        // get the default product type
        wrapper.setProductType(symbolData);
        wrapper.setLeftRightClick(mouseEvent);
        String viewType = wrapper.getTicketType();
        if (viewType == null || viewType.length() == 0) {
            // nothing defined for this ticket type so do nothing
            return;
        }

        if (symbolData.isOption()) {
            // options ticket defined for this columnName?
            if (wrapper.isTicketEnabledForColumn(columnName)) {
                final String customTicketKey = wrapper.getCustomTicketKey();
                final int sideType = wrapper.getSideForColumn(columnName);
                final boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                boolean openPaused = wrapper.isOpenPaused();
                final boolean cursorOverBuySell = wrapper.isCursorOverBuySell();

                // Unlike Level I, the current options ticket is marked as cycled before the view
                // switch, and the ticket shown after the switch is marked again.
                final OptionsTicket optionsTicket = getOeMaster().getOptionsView();
                optionsTicket.setClickTradingSymbolCycled(true);

                getOeMaster().setCurrentView(OEMasterView.OPTION_VIEW, false);
                final OptionsTicket fOptionsTicket = getOeMaster().getOptionsView();
                String optionsStyle = ClickTradingUtil.getOptionStyle(viewType);
                // update the view style based on what they have defined in settings
                defaults.setProperty(null, "oe.view.optionsLayoutStyle", optionsStyle);
                if (customTicketKey != null && !customTicketKey.isEmpty()) {
                    defaults.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
                }
                fOptionsTicket.updateDefaults(defaults, false);
                fOptionsTicket.setClickTradingSymbolCycled(true);
                fOptionsTicket.setLaunchedByClickTrading(true);

                final OptionsTicket fFOptionsTicket = fOptionsTicket;
                ClickTradingUtil.getOrderEntryTradeDataTarget(defaults,
                        symbolData,
                        sideType,
                        alsoLoad,
                        false,
                        null,
                        (target, ccode) ->
                        {

                            OEMessage message = ClickTradingUtil.getOEMessage(defaults,
                                    symbolData,
                                    columnName,
                                    sideType,
                                    alsoLoad,
                                    false,
                                    false,
                                    -1,
                                    null,
                                    price,
                                    size,
                                    target,
                                    cursorOverBuySell,
                                    2);
                            fFOptionsTicket.setClickTradingDefaults(message);
                        });

                ClickTradingUtil.checkOpenPaused(parentFrame, getOeMaster(), openPaused);
                ClickTradingUtil.setCursorOverBuySellSendButton(getOeMaster(), cursorOverBuySell);
            }
        }
        else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
            // futures ticket defined for this columnName?
            if (wrapper.isTicketEnabledForColumn(columnName)) {
                final String customTicketKey = wrapper.getCustomTicketKey();
                final int sideType = wrapper.getSideForColumn(columnName);
                final boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                boolean openPaused = wrapper.isOpenPaused();
                final boolean cursorOverBuySell = wrapper.isCursorOverBuySell();
                wrapper.isUseAttachedTicket();

                // As with options, the ticket is marked as cycled both before and after switching
                // to the futures view.
                final FuturesTicket futuresTicket = getOeMaster().getFuturesView();
                futuresTicket.setClickTradingSymbolCycled(true);

                getOeMaster().setCurrentView(OEMasterView.FUTURES_VIEW, false);
                final FuturesTicket fFuturesTicket = getOeMaster().getFuturesView();
                String futuresStyle = ClickTradingUtil.getFuturesStyle(viewType);
                // update the view style based on what they have defined in settings
                defaults.setProperty(null, "oe.view.futures.viewStyle", futuresStyle);
                if (customTicketKey != null && !customTicketKey.isEmpty()) {
                    defaults.setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
                }
                fFuturesTicket.updateDefaults(defaults, false);
                fFuturesTicket.setClickTradingSymbolCycled(true);
                fFuturesTicket.setLaunchedByClickTrading(true);

                final FuturesTicket fFFuturesTicket = fFuturesTicket;

                ClickTradingUtil.getOrderEntryTradeDataTarget(defaults,
                        symbolData,
                        sideType,
                        alsoLoad,
                        false,
                        null,
                        (target, ccode) ->
                        {

                            OEMessage message = ClickTradingUtil.getOEMessage(defaults,
                                    symbolData,
                                    columnName,
                                    sideType,
                                    alsoLoad,
                                    false,
                                    false,
                                    -1,
                                    null,
                                    price,
                                    size,
                                    target,
                                    cursorOverBuySell,
                                    2);

                            fFFuturesTicket.setClickTradingDefaults(message);
                        });

                ClickTradingUtil.checkOpenPaused(parentFrame, getOeMaster(), openPaused);

                ClickTradingUtil.setCursorOverBuySellSendButton(getOeMaster(), cursorOverBuySell);
            }
        }
        else {
            // check for actions
            if (wrapper.isActionEnabledForColumn(columnName)) {
                String action = wrapper.getActionForColumn(columnName);
                if (action != null) {
                    boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);

                    ClickTradingData ctData = new ClickTradingData(parentFrame,
                            mouseEvent,
                            symbolData,
                            defaults,
                            columnName,
                            price,
                            size);

                    ctData.setAction(action);
                    if (wrapper.isLeftClick()) {
                        ctData.setMouseClickSide("LEFT");
                    }
                    else {
                        ctData.setMouseClickSide("RIGHT");
                    }
                    ctData.setAlsoLoad(alsoLoad);
                    ctData.setIsStock(true);
                    // Level 2 is stored on the action data, matching the price and size passed
                    // into its constructor.
                    ctData.setClickTradingLevel(2);
                    ClickTradingUtil.launchAction(ctData);
                }
            }

            // stock ticket defined for this columnName?
            else if (wrapper.isTicketEnabledForColumn(columnName)) {
                final String customTicketKey = wrapper.getCustomTicketKey();
                final int sideType = wrapper.getSideForColumn(columnName);
                final boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                boolean openPaused = wrapper.isOpenPaused();
                final boolean cursorOverBuySell = wrapper.isCursorOverBuySell();
                // The attached-ticket choice is stored on the stock ticket that exists before the
                // switch.
                final boolean useAttachedTicket = wrapper.isUseAttachedTicket();

                OEView oeView1 = getOeMaster().getOEView();
                oeView1.setClickTradingSymbolCycled(true);
                oeView1.setUseAttachedTicketLevelIIClickTrade(useAttachedTicket);

                // cycle OEView
                getOeMaster().setCurrentView(OEMasterView.STOCK_VIEW, false);
                oeView1 = getOeMaster().getOEView();
                defaults.setProperty(null, "click.trading", Boolean.TRUE.toString());

                // when the attached ticket is used, carry over its change order mode setting
                if (useAttachedTicket) {
                    if (oeView1 != null) {
                        OrderEntryDefaults currentTicketDefaults = oeView1.getDefaults();

                        if (currentTicketDefaults != null) {
                            boolean supportsChangeOrderMode = currentTicketDefaults.getBooleanProperty(null,
                                    "oe.key.changeOrder.enabled",
                                    false);

                            defaults.setBooleanProperty(null,
                                    "oe.key.changeOrder.enabled",
                                    supportsChangeOrderMode);
                        }
                    }
                }

                String stockViewType = ClickTradingUtil.getStockViewType(viewType);
                defaults.setProperty(null, "oe.view.viewType", stockViewType);
                defaults.setProperty(null,
                        "oe.view.splitbutton",
                        ClickTradingUtil.useSplitButton(viewType));
                if (customTicketKey != null && !customTicketKey.isEmpty()) {
                    defaults.setProperty(null, "oe.view.customTicketKey", customTicketKey);
                }
                setDefaultFont(defaults);
                oeView1.updateDefaults(defaults, false);

                // need to do this again since when we create an instance of
                // the NummberPrecisionPrinter we call oeView.getDefaults()
                final OEView oeView = getOeMaster().getOEView();
                oeView.getDefaults();

                oeView.setClickTradingSymbolCycled(true);
                oeView.setLaunchedByClickTrading(true);

                ClickTradingUtil.getOrderEntryTradeDataTarget(defaults,
                        symbolData,
                        sideType,
                        alsoLoad,
                        false,
                        null,
                        (target, ccode) ->
                        {

                            OEMessage message = ClickTradingUtil.getOEMessage(defaults,
                                    symbolData,
                                    columnName,
                                    sideType,
                                    alsoLoad,
                                    true,
                                    false,
                                    -1,
                                    null,
                                    price,
                                    size,
                                    target,
                                    cursorOverBuySell,
                                    2);
                            oeView.setClickTradingDefaults(message);
                        });

                ClickTradingUtil.checkOpenPaused(parentFrame, getOeMaster(), openPaused);
                ClickTradingUtil.setCursorOverBuySellSendButton(getOeMaster(), cursorOverBuySell);
            }
        }
    }

    /**
     * The settings entry is named by the frame's layout id followed by its default lid, and the
     * font key adds "OEMaster". For ids "A" and "B" the entry is "AB" and the key is "ABOEMaster",
     * with the default font when the key is absent. With no collection or no entry the defaults
     * keep their font.
     */
    private void setDefaultFont(final OrderEntryDefaults defaults) {
        SettingsData settingsData = null;
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null) {
            String name = new StringBuilder(parentFrame.getLayoutID()).append(parentFrame.getDefaultLid()).toString();

            settingsData = setColl.get(name);
            if (settingsData != null) {
                name += "OEMaster";
                final Font font = settingsData.getFont(name, FontList.getDefaultFont());
                defaults.setFont(font);
            }
        }
    }

    /**
     * Trade messages are converted into the portfolio's default symbology; other messages use
     * their full symbol. A null or empty result leaves the ticket's symbol unchanged.
     */
    public void setClickTradingSymbol(OEMessage message, OptionsTicket ticket) {
        String symbol = "";
        if (message instanceof OETradeMessage) {
            String symbologySymbol = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
            // Make sure the option symbol is using the default
            // symbology
            symbol = OEUtil.getSubscribedSymbolString((OETradeMessage) message, symbologySymbol);
        }
        else {
            symbol = OEUtil.getFullSymbol(message);
        }

        if (symbol != null && symbol.length() > 0) {
            ticket.setSymbol(symbol);
        }
    }

    /**
     * Reports only the market maker toolbar; the ticket toolbar may differ until toggleToolBar
     * brings the two back into the same state.
     */
    @Override
    public boolean isToolBarVisible() {
        OEMMParentView mmv = getMMView();
        return mmv.isToolBarVisible();
    }

    /**
     * Does nothing for click-trading windows. Within 30,000 ms of the last cycle, a focused market
     * maker symbol field just gets its text selected. Otherwise the current ticket takes focus,
     * unless its symbol field has no parent, in which case the market maker does; the cycle time
     * is then reset to -1. When cycleSymbolTime is -1 the elapsed time is roughly the whole clock
     * value, far over 30,000, so focus goes to the market maker.
     */
    @Override
    public void setBestFocus() {
        if (getMMView().isLaunchedClickTrading()) {
            return;
        }

        long timePassed = System.currentTimeMillis() - cycleSymbolTime;

        if (timePassed < 30000) {
            SymbolTextField field = getSymbolTextFieldMM();
            if (field != null && field.hasFocus()) {
                field.selectAll();
            }
            else
            {
                OEView oeview = getOeMaster().getCurrentView();
                if (oeview != null) {
                    boolean doOeViewFocus = true;
                    field = oeview.getSymbolTextField();
                    if (field != null) {
                        if (field.getParent() == null) {
                            OEMMParentView mmv = getMMView();
                            if (mmv != null) {
                                doOeViewFocus = false;
                                mmv.setBestFocus();
                            }
                        }
                    }
                    if (doOeViewFocus) {
                        oeview.setBestFocus();
                    }
                    cycleSymbolTime = -1;
                }
            }
        }
        else {
            OEMMParentView mmv = getMMView();
            if (mmv != null) {
                mmv.setBestFocus();
            }
        }
    }

    /**
     * Stamped by orderCycledEvent before it forwards the cycle; read by setBestFocus.
     */
    public void setCycleSymbolTime() {
        cycleSymbolTime = System.currentTimeMillis();
    }

    /**
     * Each swappable setting (change mode, destination, account, symbol) goes to the master and
     * the market maker alike, so both halves stay in step.
     */
    @Override
    public void setSwappableChangeMode(boolean changeMode) {
        getOeMaster().setSwappableChangeMode(changeMode);
        getMMView().setSwappableChangeMode(changeMode);
    }

    @Override
    public void setSwappableDestination(String destDisName) {
        getOeMaster().setSwappableDestination(destDisName);
        getMMView().setSwappableDestination(destDisName);
    }

    @Override
    public void setSwappableAccount(String accountName) {
        getOeMaster().setSwappableAccount(accountName);
        getMMView().setSwappableAccount(accountName);
    }

    @Override
    public void setSwappableSymbol(SymbolData symbolData) {
        getOeMaster().setSwappableSymbol(symbolData);
        getMMView().setSwappableSymbol(symbolData);
    }

    public SymbolTextField getSymbolTextFieldMM() {
        return mmSymbolTextField;
    }

    /**
     * Only replaces the reference; the tab callbacks move the listeners and call setupLinkage
     * around this call.
     */
    public void setOEMasterView(OEMasterView oeMaster) {
        this.oeMaster = oeMaster;
    }

    /**
     * Re-evaluates which close buttons are enabled, and refreshes the frame title without starting
     * a background wait.
     */
    @Override
    public void tabAdded(TabEvent event) {
        enableTabs();
        updateTitleDelayed(computeTitle());
    }

    @Override
    public void tabDehighlighted(TabStateChangedEvent event) {
    }

    @Override
    public void tabDeselected(TabStateChangedEvent event) {
        // The outgoing tab remembers its current symbol, so switching back can restore it. An
        // options ticket uses the current option's subscribed symbol, and other tickets use the
        // subscribed string in Rentazo symbology.
        TitledTab previousTab = (TitledTab) event.getPreviousTab();

        if ((previousTab != null) && (previousTab.getContentComponent() instanceof OEMasterView)) {
            OEMasterView oeMaster = (OEMasterView) previousTab.getContentComponent();

            if (oeMaster.getCurrentView() instanceof OptionsTicket) {
                OptionsTicket optionsTicket = (OptionsTicket) oeMaster.getCurrentView();
                OptionData optionData = optionsTicket.getCurrentOptionData();
                if (optionData != null) {
                    String symbol = optionData.getSubscribedSymbolString();
                    oeMaster.setClickTradingSymbolString(symbol);
                }
            }
            else if (oeMaster.getCurrentView() != null) {
                SymbolData symbolData = oeMaster.getCurrentView().getSubscribedSymbolData();
                if (symbolData != null) {
                    String symbol = symbolData.getRentazoSymbologyInfo().getSubscribedString();
                    oeMaster.setClickTradingSymbolString(symbol);
                }
            }

        }

        // The newly selected tab's master takes over. The previous master's listeners are removed,
        // the new one is wired and relinked, and its title is refreshed on a later event-thread
        // pass. Its remembered symbol is then pushed into the quote, ticker and market maker views
        // and the market maker symbol field.
        TitledTab currentTab = (TitledTab) event.getCurrentTab();

        if (currentTab.getContentComponent() instanceof OEMasterView) {
            OEMasterView oeMaster = (OEMasterView) currentTab.getContentComponent();

            if (previousTab != null) {
                // The previous tab's content is cast without a type check, so every tab is
                // expected to hold an OEMasterView.
                OEMasterView prevOEMaster = (OEMasterView) previousTab.getContentComponent();

                // remove all listeners
                prevOEMaster.removeOEViewListener(mmv);
                OEViewBaseline oev = prevOEMaster.getOEView();
                mmv.removeOEMMListener(oev);
            }

            setOEMasterView(oeMaster);

            // now hook everyone up again
            if (oeMaster.getOEView() != null) {
                mmv.addOEMMListener(oeMaster.getOEView());

                oeMaster.addOEViewListener(mmv);
            }
            setupLinkage();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateTitleDelayed(computeTitle());
                }
            });
            // Asks the new master to pack again later, now that it is the visible tab.
            oeMaster.packAgainLater();

            String mySymbol = oeMaster.getClickTradingSymbolString();
            if (mySymbol != null) {
                parentFrame.getMMParentView().getQqView().setSymbol(mySymbol);
                parentFrame
                        .getMMParentView()
                        .getTicker()
                        .setSymbol(mySymbol);
                parentFrame.getMMParentView().getMmView().setSymbol(mySymbol);
                parentFrame.getMMParentView().getSymbolTextField().setText(mySymbol);
            }

            // Marks the shown ticket as cycled, as the click-trading entry points do after filling
            // a ticket.
            if (oeMaster.getCurrentView() != null) {
                oeMaster.getCurrentView().setClickTradingSymbolCycled(true);
            }
        }
    }

    @Override
    public void tabDragAborted(TabEvent event) {
    }

    @Override
    public void tabDragged(TabDragEvent event) {
    }

    @Override
    public void tabDropped(TabDragEvent event) {
    }

    @Override
    public void tabHighlighted(TabStateChangedEvent event) {
    }

    @Override
    public void tabMoved(TabEvent event) {
    }

    /**
     * Close buttons are re-evaluated first. The removed tab's master is then detached and
     * disposed, and the tab left selected is wired in the same way as in tabDeselected. Unlike
     * tabDeselected, its remembered symbol is also written back into its own ticket field. A tab
     * must still be selected afterwards, because its content is read without a null check.
     */
    @Override
    public void tabRemoved(TabRemovedEvent event) {
        enableTabs();

        TitledTab removedTab = (TitledTab) event.getTab();

        if (removedTab.getContentComponent() instanceof OEMasterView) {
            OEMasterView oeMaster = (OEMasterView) removedTab.getContentComponent();
            oeMaster.removeOEViewListener(mmv);

            if (oeMaster.getOEView() != null) {
                OEViewBaseline oev = oeMaster.getOEView();
                mmv.removeOEMMListener(oev);
            }

            oeMaster.dispose();
        }

        TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();

        if (tab.getContentComponent() instanceof OEMasterView) {
            OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();
            setOEMasterView(oeMaster);

            // now hook everyone up again
            if (oeMaster.getOEView() != null) {
                mmv.addOEMMListener(oeMaster.getOEView());
                oeMaster.addOEViewListener(mmv);
            }

            setupLinkage();
            updateTitleDelayed(computeTitle());
            oeMaster.packAgainLater();

            String mySymbol = oeMaster.getClickTradingSymbolString();

            if (mySymbol != null) {
                oeMaster.getCurrentView().getSymbolTextField().setText(mySymbol);

                parentFrame.getMMParentView().getQqView().setSymbol(mySymbol);
                parentFrame.getMMParentView().getTicker().setSymbol(mySymbol);
                parentFrame.getMMParentView().getMmView().setSymbol(mySymbol);
                parentFrame.getMMParentView().getSymbolTextField().setText(mySymbol);
            }
        }
    }

    @Override
    public void tabSelected(TabStateChangedEvent event) {
    }

    public NTabbedPanel getTabbedPanel() {
        return tabbedPanel;
    }

    /**
     * A single remaining tab has its close button disabled so the last ticket cannot be closed,
     * while two or more tabs all get enabled close buttons. Zero tabs, or tabs whose highlighted
     * title is not a CloseButton, are left alone.
     */
    private void enableTabs() {
        int tabCount = tabbedPanel.getTabCount();

        if (tabCount == 1) {
            TitledTab tTab = (TitledTab) tabbedPanel.getTabAt(0);

            if (tTab.getHighlightedStateTitleComponent() instanceof NTabbedPanel.CloseButton) {
                ((NTabbedPanel.CloseButton) tTab.getHighlightedStateTitleComponent()).setEnabled(false);
            }
        }
        else if (tabCount > 1) {
            for (int index = 0; index < tabCount; index++) {
                TitledTab tTab = (TitledTab) tabbedPanel.getTabAt(index);

                if (tTab.getHighlightedStateTitleComponent() instanceof NTabbedPanel.CloseButton) {
                    ((NTabbedPanel.CloseButton) tTab.getHighlightedStateTitleComponent()).setEnabled(true);
                }
            }
        }
    }

    /**
     * Lock calls go to the ticket container, whose layer listeners from initComponents carry the
     * state on to the market maker; before initComponents has run they do nothing, and isLocked
     * returns false.
     */
    public void setLocked(boolean locked) {
        if (oePanel != null) {
            oePanel.setLocked(locked);
        }
    }

    public void delayLocked() {
        if (oePanel != null) {
            oePanel.delayLock();
        }
    }

    public boolean isLocked() {
        if (oePanel != null) {
            return oePanel.isLocked();
        }
        else {
            return false;
        }
    }

    /**
     * methods for collaborators
     */
    public List<String> getActiveSymbolDataList() {
        // Returns null rather than an empty list when there is no subscribed symbol, and otherwise
        // a one-element list.
        ArrayList<String> retval = null;
        SymbolData sd = getSymbolData();
        String sdStr = (sd == null ? null : sd.getSubscribedSymbolString());
        if (sdStr != null) {
            retval = new ArrayList<>(1);
            retval.add(sdStr);
        }
        return retval;
    }

    /**
     * Only the market maker is set directly; the tickets follow through the symbol-field links
     * made by setupLinkage.
     */
    public void setActiveSymbolData(String subscribeStr) {
        if (mmv != null) {
            mmv.setSymbol(subscribeStr);
        }
    }

    /**
     * The company id is derived from the account and goes only to the market maker symbol field;
     * it does nothing before setupLinkage has set that field.
     */
    public void setSymbolTextFieldCompanyId(OEMessageAccount currentAccount) {
        CustomerFieldCompanyID compField = OEUtil.getCompanyName(currentAccount);
        if (mmSymbolTextField != null) {
            mmSymbolTextField.setCompanyId(compField);
        }
    }
}
