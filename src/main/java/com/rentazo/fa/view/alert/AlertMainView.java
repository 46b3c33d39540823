/*
 * Hosts the alert tabs (basic, trendline, order and log) inside a bannered tabbed pane under a
 * toolbar, and passes layout, font, colour-scheme, print and export requests to whichever child
 * views exist. When the master user has market data disabled, the basic and trendline views are
 * never created, so every method that touches them checks marketDataAlertsAllowed first. The
 * constructor sets up the popup dialog singletons, loads the group layout and registers for alert
 * and template changes before init builds the components and subscribes to log and message events
 * from the event registry. Incoming message events pass through the static doMessages switch
 * before any popup is shown.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertCustomDataItem;
import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.data.alert.AlertListener;
import com.rentazo.fa.data.alert.AlertOptions;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.alert.template.TemplateListener;
import com.rentazo.fa.event.alert.AlertLogEvent;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SoundOptionsTabKeyProvider;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.log.AlertLogView;
import com.rentazo.fa.view.alert.orders.OrderAlertView;
import com.rentazo.fa.view.alert.popup.FadeAlertPanelMarket;
import com.rentazo.fa.view.alert.popup.FadeAlertPopupDialog;
import com.rentazo.fa.view.alert.popup.QueueAlertPanelMarket;
import com.rentazo.fa.view.alert.popup.QueueAlertPopupDialog;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.EventObject;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabStateChangedEvent;

public class AlertMainView extends View implements NPrintable, AlertServerStateListener, ExportableComponent,
        ColorSchemePreviewListener, SoundOptionsTabKeyProvider, TemplateListener, AlertListener {

    /**
     * Bundle that supplies the toolbar's tool definitions, loaded under the "alertToolBar" key in
     * init.
     */
    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.view.resources.AlertBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Bundle for the tab titles below. The titles are resolved once, when the class loads, and are
     * also used as titles when printing.
     */
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String BASIC_TAG = theStringBundle.getString("AMV_BasicTab");
	private static final String CUSTOM_TAG = theStringBundle.getString("AMV_CustomTab");
	private static final String TRENDLINE_TAG = theStringBundle.getString("AMV_TrendlineTab");
	private static final String LOG_TAG = theStringBundle.getString("AMV_LogTab");

    private static final String SETTING_TOOLBAR_VISIBLE = "TBVisible";
    private static final String SETTING_SELECTED_TAB = "SelectedTab";

    /**
     * Static, so turning popups off in one instance affects every AlertMainView. It is checked at
     * the start of each AlertMessageEvent.
     */
    private static boolean doMessages = true;

    private BanneredPanel banner;
    private AlertBasicView basicAlertView;
    private AlertTrendlineView trendlineAlertView;
    private OrderAlertView orderAlertView;
    private AlertLogView logView;
    private NTabbedPane alertTabbedPane;
    private JPanel menuPanel;

    private MainFrame parentFrame;
    private AlertPopup popupMenu;
    private Font tableFont;
	/**
	 * Fixed when the instance is constructed, from the master user. When false, basicAlertView and
	 * trendlineAlertView stay null and their tabs are never added.
	 */
	private final boolean marketDataAlertsAllowed = !UserData.getMasterUser().isMarketDataDisabled();

	/**
	 * The popup dialog singletons and the group layout are set up, and the alert and template
	 * listeners registered, before init builds the tabs.
	 */
	public AlertMainView(MainFrame parentFrame) {
        this.parentFrame = parentFrame;
        FadeAlertPopupDialog.initSingleton();
        QueueAlertPopupDialog.initSingletons();
        AlertGroupCollection.instance().loadLayout();
        AlertCollection.instance().addAlertListener(this);
        AlertTemplateCollection.instance().addTemplateListener(this);

        init();
    }

    /**
     * Reloads theme settings from AlertOptions and reapplies the font and colour scheme to all
     * child views. It runs at the end of loadLayout so a restored layout picks up the current
     * theme options.
     */
    private void initThemeSettings() {
        AlertOptions.instance().reloadThemeSettings();
        tableFont = AlertOptions.instance().getAlertViewFont();
        setTableFont(tableFont);


        String colorSchemeName = AlertOptions.instance().getColorSchemeName();
        setCurrentColorScheme(colorSchemeName);
    }

    /**
     * Builds the components in a fixed order: child views, then the tabbed pane wrapped in the
     * banner, then tabs and toolbar, then font and scheme. The font and scheme must come after the
     * child views exist because setTableFont and setCurrentColorScheme forward to them. With
     * market data disabled the pane holds only the custom and log tabs, so tab indexes shift:
     * index 0 is then the custom tab rather than basic.
     */
    public void init() {
        setLayout(new BorderLayout());

        menuPanel = new JPanel(new BorderLayout());

        if (marketDataAlertsAllowed) {
            basicAlertView = new AlertBasicView();
            trendlineAlertView = new AlertTrendlineView();
        }
        orderAlertView = new OrderAlertView();
        logView = new AlertLogView();
        alertTabbedPane = new NTabbedPane();
        banner = new BanneredPanel(alertTabbedPane, null, null);
        if ( marketDataAlertsAllowed ) {
            alertTabbedPane.addTab(BASIC_TAG, basicAlertView);
            alertTabbedPane.addTab(TRENDLINE_TAG, trendlineAlertView);
        }
        alertTabbedPane.addTab(CUSTOM_TAG, orderAlertView);
        alertTabbedPane.addTab(LOG_TAG, logView);

        alertTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
        alertTabbedPane.addTabListener(new AlertTabbedPanelListener());
        // The tool components that the tab listener enables by key ("Add", "clear", "Save",
        // "Delete", "Edit", "Import") come from the resource tools loaded here.
        toolBar = new ToolBar(this);
        toolBar.addResourceTools(resourceHandler, "alertToolBar");
        toolBar.setFloatable(false);

        menuPanel.add(toolBar, BorderLayout.NORTH);
        add(menuPanel, BorderLayout.NORTH);
        add(banner, BorderLayout.CENTER);

        tableFont = AlertOptions.instance().getAlertViewFont();
        setTableFont(tableFont);         

        String colorSchemeName = AlertOptions.instance().getColorSchemeName();
        setCurrentColorScheme(colorSchemeName);

        // One popup menu instance is shared by all tabs.
        popupMenu = new AlertPopup(this);
        if ( marketDataAlertsAllowed ) {
            basicAlertView.setPopupMenu(popupMenu);
            trendlineAlertView.setPopupMenu(popupMenu);
        }
        orderAlertView.setPopupMenu(popupMenu);
        logView.setPopupMenu(popupMenu);
        
        // Registers this view for alert server state callbacks such as serverError.
        AlertServerMessageService.instance().addServiceConnectionListener(this);

		// Both listeners wrap this view as their target. Log events go to the log table model, and
		// message events go to the popup handling below.
		EventRegistry.addListener("AlertLogEvent", new AlertLogEventListener(this));
		EventRegistry.addListener("AlertMessageEvent", new AlertMessageEventListener(this));
    }







    /**
     * Clears only when the log tab is selected (view type 3); on any other tab it does nothing.
     * The false argument is passed straight through to logView.clear.
     */
    public void clearAlertLog() {
        int viewType = getViewType();

        if (viewType == 3) {
			logView.clear(false);
        }
    }

    public void toggleToolBar() {
        toolBar.setVisible(!toolBar.isVisible());
    }

    public boolean isToolBarVisible() {
        return toolBar.isVisible();
    }

    /**
     * Only the trendline view takes part. When market data is disabled the call is ignored.
     */
    public void subscribeAlerts(boolean doSubscribe) {
        if ( marketDataAlertsAllowed ) {
            trendlineAlertView.subscribeAlerts(doSubscribe);
        }
    }

	/**
	 * Gives the alert log its default columns, as a layout without saved log columns does.
	 */
	public void loadDefaultLogColumns(String name) {
		// Builds fresh settings with createSettings(0, name, true) and loads only the log view
		// from them, leaving the other tabs untouched.
		logView.loadLayout(name, SettingsData.createSettings(0, name, true));
	}

	/**
	 * Child views load first. Toolbar visibility and the selected tab are then read under keys
	 * prefixed by name. For example, name "Alerts1" reads "Alerts1TBVisible" (default true) and
	 * "Alerts1SelectedTab" (default 0). The stored index is positional, so it refers to a
	 * different tab when the set of tabs differs from when it was saved.
	 */
	@Override
	public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
		if ( marketDataAlertsAllowed ) {
            basicAlertView.loadLayout(name, layout);
            trendlineAlertView.loadLayout(name, layout);
        }
        orderAlertView.loadLayout(name, layout);
        logView.loadLayout(name, layout);

        boolean show = layout.getBoolean(name + SETTING_TOOLBAR_VISIBLE, true);
        toolBar.setVisible(show);

        int tabIndex = layout.getInt(name + SETTING_SELECTED_TAB, 0);
		alertTabbedPane.setSelectedIndex(tabIndex);
        // Runs last, so the AlertOptions font and scheme are what remain applied after the child
        // layouts load.
        initThemeSettings();
	}

	/**
	 * Uses the same keys as loadLayout, so the same name restores toolbar visibility and the
	 * selected tab index.
	 */
	@Override
	public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        if ( marketDataAlertsAllowed ) {
            basicAlertView.saveLayout(name, layout);
            trendlineAlertView.saveLayout(name, layout);
        }
        orderAlertView.saveLayout(name, layout);
        logView.saveLayout(name, layout);
        layout.putBoolean(name + SETTING_TOOLBAR_VISIBLE, toolBar.isVisible());
        layout.putInt(name + SETTING_SELECTED_TAB, alertTabbedPane.getSelectedIndex());
	}

    /**
     * Toolbar visibility follows the parent frame here, unlike loadLayout, which reads it from the
     * layout.
     */
    public void loadAlertSettings() {
        toolBar.setVisible(parentFrame.isToolBarVisible());
        if ( marketDataAlertsAllowed ) {
            trendlineAlertView.loadAlertSettings();
        }
        repaint();
    }

    public void saveAlertSettings() {
        if ( marketDataAlertsAllowed ) {
            trendlineAlertView.saveAlertSettings();
        }
        ColorScheme colorScheme = getCurrentColorScheme();
    }

	/**
	 * Saves trendline settings first, then detaches listeners and cleans up each existing child
	 * view.
	 */
	@Override
	public void cleanup() {
        saveAlertSettings();
        AlertCollection.instance().removeAlertListener(this);
        AlertTemplateCollection.instance().removeTemplateListener(this);
        AlertServerMessageService.instance().removeServiceConnectionListener(this);
		EventRegistry.removeListener("AlertLogEvent", this);
		EventRegistry.removeListener("AlertMessageEvent", this);
        if ( marketDataAlertsAllowed ) {
            basicAlertView.cleanup();
            trendlineAlertView.cleanup();
        }
        orderAlertView.cleanup();
        logView.cleanup();
	}

	// View types: 0 = basic, 3 = log, 4 = trendline, 5 = order
	public Object getView(int viewType) {
		// Returns null for any other code. It also returns null for 0 or 4 when market data is
		// disabled, since those fields are then null.
		Object view = null;

		switch(viewType) {
			case 0:
                view = basicAlertView;
                break;

			case 3:
                view = logView;
                break;

			case 4:
                view = trendlineAlertView;
                break;

			case 5:
                view = orderAlertView;
                break;

			default:
                break;
		}

		return view;
	}

	/**
	 * With market data disabled only codes 3 and 5 are handled. Codes 0 and 4 then fall to the
	 * default and leave the selection unchanged, as any unknown code does.
	 */
	public void setSelectedView(int viewType) {
        if ( marketDataAlertsAllowed ) {
            switch(viewType) {
                case 0:
                    alertTabbedPane.setSelectedComponent(basicAlertView);
                    break;

                case 3:
                    alertTabbedPane.setSelectedComponent(logView);
                    break;

                case 4:
                    alertTabbedPane.setSelectedComponent(trendlineAlertView);
                    break;

                case 5:
                    alertTabbedPane.setSelectedComponent(orderAlertView);
                    break;

                default:
                    break;
            }
        } else {
             switch(viewType) {
                case 3:
                    alertTabbedPane.setSelectedComponent(logView);
                    break;

                case 5:
                    alertTabbedPane.setSelectedComponent(orderAlertView);
                    break;

                default:
                    break;
            }
        }
	}


	/**
	   * @return an int signifying the type of the
	   *         currently selected view, or -1 if none matches
	*/
	public int getViewType() {
		// Maps the selected component by class, using the same codes as setSelectedView. An empty
		// pane gives null, which matches no instanceof check and yields -1.
		Object view = alertTabbedPane.getSelectedComponent();
		int viewType = -1;

		if ( view instanceof AlertBasicView)
            viewType = 0;
		else if ( view instanceof AlertTrendlineView)
            viewType = 4;
		else if ( view instanceof OrderAlertView)
            viewType = 5;
		else if ( view instanceof AlertLogView)
            viewType = 3;

		return viewType;
	}

	/**
	 * Prints the selected tab's table in landscape, titled with that tab's label. If the selection
	 * is none of the four view types, nothing is printed.
	 */
	public void print(boolean showPreview) {
		Component comp = alertTabbedPane.getSelectedComponent();
		if ( comp instanceof AlertBasicView) {
			PDFPrint.instance().printTable(basicAlertView.getTable(), BASIC_TAG, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
        } else if ( comp instanceof AlertTrendlineView) {
			PDFPrint.instance().printTable(trendlineAlertView.getTable(), TRENDLINE_TAG, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
        } else if ( comp instanceof OrderAlertView) {
            PDFPrint.instance().printTable(orderAlertView.getTable(), CUSTOM_TAG, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
        } else if ( comp instanceof AlertLogView) {
            JTable table = logView.getTable();
            PDFPrint.instance().printTable(table, LOG_TAG, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
        }
	}

	  /**
	   * @return the TableModel of the currently selected view,
	   *         or null if it has none
	   */
	public TableModel getExportableTableModel() {
		// A selected AlertView gives its table's model, while the log view supplies its own model
		// directly. Any other selection leaves null.
		TableModel tm = null;
		Component comp = alertTabbedPane.getSelectedComponent();

		if ( comp instanceof AlertView )
			tm = ((AlertView)comp).getTable().getModel();
		else if ( comp instanceof AlertLogView )
			tm = ((AlertLogView)comp).getTableModel();

		return tm;
	}


	public JTable getExportableTable() {
        return null;
    }

	/**
	 * Stores the font, applies it to this view through the parent class, then forwards it to each
	 * existing child view.
	 */
	public void setTableFont(Font newFont) {
        tableFont = newFont;
		super.changeFont(newFont);
        if ( marketDataAlertsAllowed ) {
            basicAlertView.setTableFont(newFont);
            trendlineAlertView.setTableFont(newFont);
        }
        orderAlertView.setTableFont(newFont);
		logView.setTableFont(newFont);
	}

	public Font getTableFont() {
        return tableFont;
    }

	/**
	 * A null scheme is not set on this view but is still forwarded to the child views, and a
	 * repaint follows either way.
	 */
	public void setCurrentColorScheme(ColorScheme newCS) {
		if (newCS != null) {
			super.setCurrentColorScheme(newCS);
        }

        if ( marketDataAlertsAllowed ) {
            basicAlertView.setCurrentColorScheme(newCS);
            trendlineAlertView.setCurrentColorScheme(newCS);
        }
        orderAlertView.setCurrentColorScheme(newCS);
        logView.setCurrentColorScheme(newCS);

		repaint();
	}

	public ToolBar getToolBar() {
		return toolBar;
    }

    public AlertBasicView getAlertBasicView() {
        return basicAlertView;
    }

    /**
     * Resolves the name through the parent class, then pushes the resulting ColorScheme object to
     * the children.
     */
    public void setCurrentColorScheme(String colorSchemeName) {
        super.setCurrentColorScheme(colorSchemeName);
        ColorScheme colorScheme = getCurrentColorScheme();
        if ( marketDataAlertsAllowed ) {
            basicAlertView.setCurrentColorScheme(colorScheme);
            trendlineAlertView.setCurrentColorScheme(colorScheme);
        }
        orderAlertView.setCurrentColorScheme(colorScheme);
        logView.setCurrentColorScheme(colorScheme);
        repaint();
    }

    /**
     * Recomputes toolbar enablement on each tab change. With the log tab, Add, Save, Delete, Edit
     * and Import are off and clear is on. With basic, everything except clear is on. With
     * trendline, Add, Import and clear are off while Save, Delete and Edit are on. With order,
     * Add, Save, Delete and Edit are on, and clear and Import are off.
     */
    private class AlertTabbedPanelListener extends TabAdapter {

		@Override
		public void tabSelected(TabStateChangedEvent event) {
			boolean isLog = false;
			boolean isEnabled = true;

			Component selectedTab = alertTabbedPane.getSelectedComponent();

			if ( selectedTab instanceof AlertLogView )
			{
				isEnabled = false;
				isLog = true;
                ((AlertLogView)selectedTab).tabSelected();
            }

			Component comp = toolBar.getToolBarComponent("Add");

			if ( selectedTab instanceof  AlertTrendlineView) {
                comp.setEnabled(false);
            } else {
                comp.setEnabled(!isLog);
            }

            comp = toolBar.getToolBarComponent("clear");
			comp.setEnabled(isLog);

			comp = toolBar.getToolBarComponent("Save");
			comp.setEnabled(isEnabled);

			comp = toolBar.getToolBarComponent("Delete");
			comp.setEnabled(isEnabled);

			comp = toolBar.getToolBarComponent("Edit");
			comp.setEnabled(isEnabled);

            comp = toolBar.getToolBarComponent("Import");
            if ( selectedTab instanceof  AlertBasicView) {
                comp.setEnabled(true);
            } else {
                comp.setEnabled(false);
            }
		}
	}

	/**
	 * The generic doEvent casts the event to AlertLogEvent and delegates to the typed overload,
	 * which posts it to the log table model.
	 */
	private class AlertLogEventListener extends EREventListener {
		public AlertLogEventListener(Object target) {
			super(target);
		}
		public void doEvent(EventObject e) {
			doEvent((AlertLogEvent)e);
		}

		public void doEvent(AlertLogEvent e) {
			logView.getTableModel().postLogEvent(e);
		}
	}

	/**
	 * Turns an alert message into a popup, after matching the popup panels' colour scheme to this
	 * view's.
	 */
	private class AlertMessageEventListener extends EREventListener {
		public AlertMessageEventListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject e) {
			doEvent((AlertMessageEvent)e);
		}

		public void doEvent(AlertMessageEvent e) {
            if (doMessages){

                ColorScheme colorScheme = getCurrentColorScheme();
                QueueAlertPanelMarket.setColorScheme(colorScheme);
                FadeAlertPanelMarket.setColorScheme(colorScheme);

                // A custom-data item marks a legacy alert, and its own popup flag decides whether
                // it pops up.
                Object obj = e.getAlert();
                boolean isLegacyAlert = false;
                boolean legacyPopup = false;
                AlertCustomDataItem customAlert = null;

                if (obj instanceof AlertCustomDataItem) {
                    isLegacyAlert = true;
                    customAlert = (AlertCustomDataItem) obj;
                    AlertDataModel data = customAlert.getAlertData();
                    legacyPopup = data.isPopupEnabled();
                }

                // if a legacy alert has no scheme we will make a basic one now.
                AlertScheme prefScheme = e.getAlertScheme();
                // Without a scheme, a default one is built from NONE system defaults. With the
                // legacy popup flag set, it also gets the MEDIUM default popup duration and
                // requires acknowledgement with a confirmation popup. The new scheme's key is
                // stored back on the custom item.
                if (prefScheme == null){
                    AlertScheme tmpScheme = new AlertScheme();
                    tmpScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
                    tmpScheme.setShowSummaryPopup(legacyPopup);
                    if (legacyPopup){
                        tmpScheme.setSummaryPopupMsecs(AlertScheme.AlertLevel.MEDIUM.getDefaultPopupMsecs());
                        tmpScheme.setMustAcknowledegAlert(true);
                        tmpScheme.setShowConfirmationPopup(true);
                    }
                    if (customAlert != null){
                        customAlert.setAlertScheme(tmpScheme.getKey());
                    }
                    prefScheme = tmpScheme;
                }



                // Non-legacy alerts always reach the popup handler, and legacy ones only when
                // their popup flag is set. For example, a legacy item with popups off is skipped,
                // but the frame still repaints.
                if (!isLegacyAlert || (isLegacyAlert && legacyPopup)){
                    FadeAlertPopupDialog.handleAlertPopup(e);

                }
                parentFrame.repaint();
            }
		}
	}

    /**
     * The argument becomes the static doMessages flag. True lets message events produce popups;
     * false suppresses them for every instance.
     */
    public void setDoPopups(boolean doBlock) {
        doMessages = doBlock;
    }

    public boolean isDoPopups() {
        return doMessages;
    }

    public Container getParentContainer() {
        return this;
    }

    public String getSoundOptionsTabKey() {
        return "ALERTTypeName";
    }


    public void colorSchemeChanged(ColorScheme scheme) {
        setCurrentColorScheme(scheme);
    }

    /**
     * Focus goes to the toolbar when it is shown, otherwise to this panel if it accepts focus. If
     * neither applies, no focus request is made.
     */
    public void setBestFocus() {
		if ( toolBar.isVisible() ) {
            toolBar.requestFocusInWindow();
        } else if ( isFocusable() ) {
            requestFocusInWindow();
        }
	}


    public TableModel getExportableTableModelSelected() {
        return null;
    }




    /**
     * Invoked when some alerts have been added to the list.
     *
     * @param alerts The added alerts
     */
    public void alertsAdded(List<Alert> alerts) {
    }

    /**
     * Invoked when an alert has been removed from the list
     *
     * @param alert The removed alert
     */
    public void alertRemoved(Alert alert) {
    }

    /**
     * Invoked when an alert has been updated
     *
     * @param alert The modified alert
     */
    public void alertModified(Alert alert) {
    }

    /**
     * Invoked when an alert has been fired
     *
     * @param alert The alert which has been fired
     */
    public void alertFired(Alert alert) {
    }

    /**
     * Invoked when the list of alerts has been cleared
     */
    public void alertsCleared() {
    }

    /**
     * Invoked when an alert template has been added to the list
     *
     * @param template The added alert template
     */
    public void templateAdded(AlertTemplate template) {
    }

    /**
     * Invoked when an alert template has been removed from the list
     *
     * @param template The removed alert template
     */
    public void templateRemoved(AlertTemplate template) {
    }

    /**
     * Invoked when an alert template has been modified
     *
     * @param template The modified alert template
     */
    public void templateModified(AlertTemplate template) {
    }

    /**
     * Invoked when the list of alert templates has been cleared
     */
    public void templatesCleared() {
    }

    /**
     * An error occurred on the alert server
     *
     * @param message The error message
     */
    public void serverError(String message) {
        // Wraps the message in a ServerMessageEvent with fixed numeric arguments and this view as
        // source, then posts it under "ServerMessage".
        ServerMessageEvent event = new ServerMessageEvent(this,
                                                                        8,
                                                                        1028,
                                                                        20,
                                                                        message);
            EventRegistry.postEvent("ServerMessage", event);
    }

    /**
     * Indicates the service is now available or unavailable
     *
     * @param isAvailable The new status
     */
    public void serviceAvailable(boolean isAvailable) {
    }

    /**
     * To change this object state to that of being away from the desk
     */
    public void setIsAwayFromDesk(boolean isAwayFromDesk) {
        // The banner's misc text shows "Away" while away and is cleared otherwise.
        if (isAwayFromDesk){
            banner.setMiscString("Away");
        } else {
            banner.setMiscString("");
        }

    }
}
