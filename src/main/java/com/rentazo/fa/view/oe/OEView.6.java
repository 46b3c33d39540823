package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.fx.FxTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.preferences.OrderEntryPrefs;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public abstract class OEView extends View implements OEViewBaseline,
	OEViewListener, OEToolBarHandler, NSymbolChangedListener,
	OrderTypeFilter, PackVertically {

	protected boolean selfDestruct = false;

	protected NeboParent np;

	private OrderEntryDefaults defaults = null;

	protected AccountListener accountActionListener = null;

	protected RefIDActionListener refIDActionListener = null;

	protected ActionItemListener aItemListener = null;

	protected ActionCommandListener aCommandListener = null;

	private boolean needsDefault = true;

	protected OEMasterView masterView = null;

	protected boolean disablePopupMenus = false;
	
	// log for general order entry ticket related things
	public static Logger log = LoggerFactory.getLogger("oe.ticket.create");
	
	// log for general order entry service related things
	public static Logger svcLog = LoggerFactory.getLogger("oe.ticket.service");

	public boolean didComponentsChange = false;

	public final int myInstance;

	private boolean disposingViewStyleChanged = false;

	protected void updateCMTA(OrderEntryDefaults defaults) {
		String hideCMTAString = defaults.getProperty(null,
				"oe.view.hideCMTA");
		boolean hideCMTA = false;
		// Only the text "true", ignoring case, hides CMTA. A missing or any other value shows it.
		if (Boolean.TRUE.toString().equalsIgnoreCase(hideCMTAString)) {
			hideCMTA = true;
		}

		OEToolBar oeToolBar = getToolBar();
		if (oeToolBar != null) {
			// only do this if its currently different
			boolean currentHideCMTA = !oeToolBar.isVisibleCMTA();
			// The old state is read before it is overwritten, so the frame is packed only when
			// CMTA visibility really changes.
			oeToolBar.setVisibleCMTA(!hideCMTA);

			if (currentHideCMTA != hideCMTA) {
				ILFrame parent = getParentILFrame();
				// is the ticket visible?
				if (parent != null && isVisible()) {
					// don't pack the multimarket under this form
					if (!(parent instanceof OEMMParentFrame)) {
						// don't pack the OC frame
						if (!(parent instanceof OCFrame)) {
							// Packing resizes the frame. The multimarket and OC frames are skipped
							// so their layout is kept.
							parent.pack();
						}
					}
				}
			}
		}

	}

	/**
	 * Recreates the ticket when the view preferences call for a different
	 * stock view and hands the new view to the enclosing view container.
	 * 
	 * @param localDefaults the preferences to check and to apply to the new view
	 */
	public void changeStockViewIfNecessary(OrderEntryDefaults localDefaults) {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Must be called from the Event Dispatch Thread");
		}

		// Only the plain stock tickets can morph. Options, futures and FX tickets are left
		// unchanged.
		boolean isNormalStockTicket = this instanceof OrderEntryView
				|| this instanceof OEViewBasic || this instanceof OEViewMini;
		if (!isNormalStockTicket) {
			return;
		}
		if (disposingViewStyleChanged) {
			log.debug("ignore change view check - view is being disposed #" + myInstance);
			return;
		}

		boolean changeView = false;

		String viewName = localDefaults.getProperty(null, "oe.view.viewType");
		if (viewName == null) {
			// set use standard view as default
			viewName = OEViewMorph.STANDARD.toString();
		}
		
		// An invalid stored view type is replaced by STANDARD and written back to the defaults, so
		// the next check sees the corrected value.
		if (!isValidStockViewType(viewName, localDefaults)) {
			viewName = OEViewMorph.STANDARD.toString();
			localDefaults.setProperty(null, "oe.view.viewType", viewName);
		}
		

		String currentViewType = null;
		OEViewMorph currentViewMorph = getCurrentOEViewMorph();
		if (currentViewMorph != null) {
			currentViewType = currentViewMorph.toString();
		}

		// strict comparison depends on values being uppercase
		// always normalize to uppercase
		if (viewName != null) {
			// Util.notEqual is a strict comparison, so both names are uppercased to stop a
			// case-only difference from rebuilding the ticket.
			viewName = viewName.toUpperCase();
		}

		if (currentViewType != null) {
			currentViewType = currentViewType.toUpperCase();
		}

		// remove one-shot-click-trade property
		boolean clickTradingTriggered = localDefaults.getBooleanProperty(null, "click.trading", false);
		// The click-trading flag is a one-shot value. It is read first and then removed on every
		// path, so it triggers at most once per preferences update.
		localDefaults.remove(null, "click.trading");

		boolean splitButtons = localDefaults.getBooleanProperty(null, "oe.view.splitbutton", false);

		log.debug("view old " + currentViewType + " #" + myInstance);
		log.debug("view new " + viewName);
		if (Util.notEqual(currentViewType, viewName)) {
			changeView = true;
		} // is this an original ticket?
		else if (this instanceof OrderEntryView) {

			// is the "Split button" preference set
			boolean thisSplit = ((OrderEntryView) this).getSplitButtons();
			log.debug("split old " + thisSplit + " #" + myInstance);
			log.debug("split new " + splitButtons);
			// The split-button setting is compared only when the view type is unchanged and this
			// is an OrderEntryView.
			if (thisSplit != splitButtons) {
				changeView = true;
			}

			// is there a custom ticket?
			if (OEViewMorph.STANDARD_CUSTOM.isMatch(viewName)) {
				// A custom ticket wizard skips the key and timestamp checks.
				if (!((OrderEntryView) this).isCustomTicketWizard()) {
					// is the custom ticket different?
					String customTicketKey = localDefaults.getProperty(null, "oe.view.customTicketKey");
					String thisCustomTicketKey = ((OrderEntryView) this).getCustomTicketKey();
					if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
						changeView = true;
					} else {
						OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
						// check of the timestamp is different
						OECustomTicket thisCustomTicket = ((OrderEntryView) this).getCustomTicket();
						// An edited custom ticket keeps its key but gets a new timestamp. The
						// comparison needs both tickets, so a key that no longer resolves to a
						// ticket does not force a rebuild.
						if (thisCustomTicket != null && prefCustomTicket != null && thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp()) {
							changeView = true;
						}
					}

				}
			}
		}

		log.debug("changing view? " + changeView);

		if (!changeView) {
			// click trading was triggered - leave change order mode
			if (clickTradingTriggered) {
				closeChangeOrderMode(true);
			}
			return;
		}

		try {

			// the view has changed - find the OEViewContainer
			OEViewContainer viewContainer = null;
			// lets see if we are in a container (e.g. like the PA Ticket - could be others)
			Container parentView = this;
			// Walk up the component tree to the nearest OEViewContainer. If there is none, fall
			// back to the main frame. If neither is one, no view is created and this ticket stays
			// as it is.
			while (parentView != null) {
				if (parentView instanceof OEViewContainer) {
					viewContainer = (OEViewContainer) parentView;
					break;
				}
				parentView = parentView.getParent();
			}
			// if not then the frame is the viewContainer
			if (viewContainer == null) {
				MainFrame frame = getMainFrame();
				if (frame instanceof OEViewContainer) {
					viewContainer = (OEViewContainer) frame;
				}
			}
			// if we have a container then create the correct view and
			// notify the container that a change has occurred
			if (viewContainer != null) {

				// The link state is captured before the new view replaces this one. The raw value
				// goes to the new link button and the plain value to setLinked.
				int rawLinkValue = 0;
				int linkValue = 0;
				boolean isLinkSelected = false;
				// try and grab some of the state information of the entering
				// view

				if (getToolBar() != null) {
					rawLinkValue = getToolBar().getLinkButton()
							.getRawLinkedValue();
					linkValue = getToolBar().getLinkButton().getLinkedValue();
					isLinkSelected = getToolBar().getLinkButton().isSelected();
				}
				log.debug("oldView: linkvalue= " + linkValue);

				// has the expanded button for the broker area been toggled on?
				boolean prevBrokerFieldsExpanded = isBrokerFieldsExpanded();

				// the prev account been set
				OEMessageAccount prevAccountInfo = getAccountInfo();

				// get the symbol string from the text field if need be
				String subscribeSymbolString = getSymbolTextField().getText();
				// check the OE Symbol
				SymbolData sd = getOrderSymbolData();
				// The subscribed symbol string takes priority over whatever text is typed in the
				// symbol field.
				if (sd != null) {
					subscribeSymbolString = sd.getSubscribedSymbolString();
				}

				// create the new view
				log.debug("creating new view - diposing this view #" + myInstance);
				// Set before the new view is built so that any nested call to this method during
				// creation returns early at the check above. It is cleared again below if no view
				// is created or an exception is thrown.
				disposingViewStyleChanged = true;
				OEViewBaseline view = createOEView(getMainFrame(), isToolBarVisible(), localDefaults);

				if (view != null) {

					// fixup the new view with the old view's state
					// must be broker expanded
					view.setBrokerFieldsExpanded(prevBrokerFieldsExpanded);

					// was the account set?
					if (prevAccountInfo != null) {
						OEView nview = view.getOEView();
						if (nview != null) {
							nview.setAccountInfo(prevAccountInfo);
						}
					}

					// copy state from the toolbar
					if (view.getToolBar() != null) {
						view.getToolBar().getLinkButton().setLinked(rawLinkValue);
						view.getToolBar().getLinkButton().setSelected(isLinkSelected);
						view.getToolBar().updateAccounts();
						view.setLinked(linkValue);
					}

					// notify the view container that we have a new kind of ticket
					viewContainer.viewChanged(view);

					// get the new oe view

					OEView newView = view.getOEView();
					if (newView != null) {
						// font stuff

						Font font = getCurrentFont();
						// The new view gets a clone, so it does not share a defaults object with
						// the view being replaced.
						newView.updateDefaults((OrderEntryDefaults) localDefaults.clone(), false);
						newView.initFont(font);

						// now tell the new view to subscribe to the symbol
						newView.getSymbolTextField().setText(subscribeSymbolString);
					}

					// don't bother usnsubscribing from symbols as its a view destructor method call
					selfDestruct();
					return;
				} else {
					// No view was created, so clear the flag to let later preference changes be
					// checked again.
					disposingViewStyleChanged = false;
				}

			}
		} catch (Exception e1) {
			disposingViewStyleChanged = false;
			e1.printStackTrace();
		}

	}

	public OEViewMorph getCurrentOEViewMorph() {
		OEViewMorph viewType = null;
		// which ticket are we using ?
		if (this instanceof OptionsTicket) {
			// The order of these checks matters when a ticket matches more than one type.
			// OrderEntryView reports its own morph, and any other class gives null.
			viewType = OEViewMorph.OPTIONS;
		} else if (this instanceof FuturesTicket) {
			viewType = OEViewMorph.FUTURES;
		} else if (this instanceof FxTicket) {
			viewType = OEViewMorph.FX;
		} else if (this instanceof OrderEntryView) {
			viewType = ((OrderEntryView) this).getViewMorph();
		} else if (this instanceof OEViewBasic) {
			viewType = OEViewMorph.CONDENSED;
		} else if (this instanceof OEViewMini) {
			viewType = OEViewMorph.MINI;
		} 
		
		return viewType;
	}

	private void selfDestruct() {
		selfDestruct = true;
	}

	public OEView getOEView() {
		return this;
	}
	
	protected void addToolBarListeners(){
		// mutiple accounts
		OEToolBar oetb = getToolBar();
		if (oetb != null) {
			accountActionListener = new AccountListener();
			oetb.addActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountActionListener);
			oetb.addItemListener(OEMenuConstants.MENU_ITEM_LINK, aItemListener);
			RefIDComboBox refIDCombo = oetb.getRefIDComboBox();
			if (refIDCombo != null){
				refIDActionListener = new RefIDActionListener();
				refIDCombo.addActionListener(refIDActionListener);
			}
		}		
	}

	private class RefIDActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {			
			OEToolBar toolbar = OEView.this.getToolBar();
			if (toolbar != null){
				// 19 is the plugin event id for a ref id change
				notifyPlugins(OEView.this, new AutoPluginActionEvent(OEView.this, 19, toolbar.getRefID()));	
			}			
		}
	}



	public boolean isConnected() {
		// Only status 1 counts as connected.
		return (OEServerConnection.authenticationStatus() == 1);
	}

	/**
	 * Removes the toolbar listeners set up in addToolBarListeners.
	 */
	protected void removeToolBarListeners() {
		// multiple accounts
		OEToolBar oetb = getToolBar();
		if (oetb != null) {
			// The toolbar's own listeners are removed first, then the ones added in
			// addToolBarListeners.
			oetb.removeListeners();
			oetb.removeActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountActionListener);
			oetb.removeItemListener(OEMenuConstants.MENU_ITEM_LINK,
					aItemListener);
			if (refIDActionListener != null){
				RefIDComboBox refIDCombo = oetb.getRefIDComboBox();
				if (refIDCombo != null){
					refIDCombo.removeActionListener(refIDActionListener);
				}
			}			
		}
	}

	public void setTitle() {
		if (!isVisible())
			return; // don't even bother calculating

		setTitle(computeTitle());
	}

	/**
	 * A title is set only when this view belongs to a master view and is its current view. A view
	 * without a master view never sets a title.
	 */
	protected void setTitle(String title) {
		// Ensure we're the current view before setting title. This only applies
		// to
		// MasterView components, but if it is not part of a master view, it is
		// the only
		// view and masterView variable should be null
		if (masterView != null) {
			OEView currentView = masterView.getCurrentView();
			if (currentView != null && currentView.equals(this)) {
				setTitleLater(title);
			}
		}
	}

	/**
	 * Sets the title of the parent on the Event Dispatch Thread.
	 * 
	 * @param title the new title
	 */
	protected void setTitleLater(String title) {

		// The parent is captured now, but the title is applied later on the Event Dispatch Thread.
		SwingUtilities.invokeLater(new TitleSetterEDT(np, title));

	}

	private class TitleSetterEDT implements Runnable {

		private final NeboParent parent;

		private final String title;

		public TitleSetterEDT(NeboParent parent, String title) {
			this.parent = parent;
			this.title = title;
		}

		public void run() {
			// The current view may have changed since this task was queued, so the check is
			// repeated here. Otherwise a stale view could overwrite the title.
			if (masterView == null)
				return;

			OEView currentView = masterView.getCurrentView();
			if (currentView != OEView.this) {
				return;
			}

			if (parent instanceof JDialog) {
				((JDialog) parent).setTitle(title);
			} else if (parent instanceof MainFrame) {
				((MainFrame) parent).setTitle(title);
			}
		}
	}

	protected String getTitle() {
		// Returns an empty string when the parent is not an OEParentFrame.
		String title = "";
		if (np instanceof OEParentFrame)
			title = ((OEParentFrame) np).getTitle();

		return title;
	}

	protected SymbolData getSymbolDataForDestList() {
		return getSubscribedSymbolData();
	}
	
	/**
	 * This function will update the destination list drop down
	 * so that whatever destinations change they will be in sync.
	 */
	protected void updateDests() {
		getDestinationCB().setSymbol(getSymbolDataForDestList());
		svcLog.debug("dests updated");
	}

	/**
	 * Updates the destination list and, if resetDefault is set, selects the
	 * default destination.
	 * @param resetDefault whether to select the default destination
	 */
	protected void updateDests(boolean resetDefault) {

		updateDests();
		
		if (resetDefault) {
			getDestinationCB().selectDefault(getSymbolDataForDestList(),
					getDefaults());
		}		

	}
	
	protected void defaultDestination(SymbolData sym, NeoDestinationComboBox destinationCombo) {
		
		destinationCombo.setSymbol(sym);
	}

	class OEViewMouseListener extends java.awt.event.MouseAdapter {
		public void mousePressed(java.awt.event.MouseEvent e) {
			if (e.isPopupTrigger()) {
				if (!disablePopupMenus) {
					showPopup(e);
				}
			}
		}

		public void mouseReleased(java.awt.event.MouseEvent e) {
			if (e.isPopupTrigger()) {
				if (!disablePopupMenus) {
					showPopup(e);
				}
			}
		}

		public void showPopup(java.awt.event.MouseEvent e) {
			if (e.isPopupTrigger()) {
				JPopupMenu pop = getOEPopupMenu();
				pop = getPopupMenu(pop);
				// A subclass may return null or an empty menu from getPopupMenu. In that case
				// nothing is shown.
				if (pop != null && pop.getComponentCount() > 0) {
					changeFontStatic(pop, LAFSettings.getMenuFont());
					pop.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	protected JPopupMenu getOEPopupMenu() {
		// Needs a parent frame. A view with no ILFrame fails here.
		OrderEntryMenu oepop = new OrderEntryMenu(getParentILFrame().getFrame());
		// The menu's link item is checked only when the link value is exactly 1. getIsLinked
		// treats any nonzero value as linked.
		JPopupMenu pop = oepop.OEPopupMenu(1 == getLinked());
		JMenuItem menuItem = oepop
		.getMenuItem(OEMenuConstants.MENU_ITEM_TOOLBAR);
		if (menuItem != null) {
			OEToolBar oetb = getToolBar();
			if (oetb != null) {
				menuItem.setSelected(oetb.isVisible());
			}
		}
		oepop.addLinkItemListener(new ViewItemListenerPopup());
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_PREFS,
				aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT,
				aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_HELP, aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_FONT, aCommandListener);
		oepop.addActionListener(OEMenuConstants.MENU_ITEM_SET_DEFAULT, aCommandListener);		
		oepop.addItemListener(OEMenuConstants.MENU_ITEM_TOOLBAR, aItemListener);
		return pop;
	}

	protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
		return defaultOEPopupMenu;
	}

	class ViewItemListenerPopup implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
				setIsLinked(jc.isSelected());
				OEToolBar oetb = getToolBar();
				Component comp = oetb
				.getComponent(OEMenuConstants.MENU_ITEM_LINK);
				if (comp instanceof AbstractButton) {
					((AbstractButton) comp).setSelected(!jc.isSelected());
				}
			}
		}
	}

	public boolean getIsLinked() {
		return (getLinked() != 0);
	}

	public void setIsLinked(boolean isLinked) {
		if (isLinked) {
			// true maps to link value 1 and false to 0, so other link values are lost after this
			// call.
			setLinked(1);
		} else {
			setLinked(0);
		}
	}

	class ActionItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			// Starts as an empty string so the comparisons below stay valid for sources that are
			// neither buttons nor menu items.
			String command = "";
			boolean selected = false;
			if (obj instanceof JCheckBoxMenuItem) {
				command = ((JCheckBoxMenuItem) obj).getActionCommand();
				selected = ((JCheckBoxMenuItem) obj).isSelected();
			} else if (obj instanceof AbstractButton) {
				command = ((AbstractButton) obj).getActionCommand();
				selected = ((AbstractButton) obj).isSelected();
			}

			if (command.equals(OEMenuConstants.MENU_ITEM_EXPERT)) {
				boolean expertMode = selected;
				OEToolBar oetb = getToolBar();
				if (oetb != null) {
					Component comp = oetb.getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
					if (comp instanceof AbstractButton) {
						((AbstractButton) comp).setSelected(expertMode);
					}
				}
			} 
			else if (command.equals(OEMenuConstants.MENU_ITEM_TOOLBAR)) {
				MainFrame frame = getMainFrame();
				if (frame != null) {
					frame.toggleToolBar(OEView.this);
				}
			} 
			else if (command.equals(OEMenuConstants.MENU_ITEM_LINK)) {
				StringOut.println("test sam");
			}
		}
	}

	class ActionCommandListener implements ActionListener {
		
		// parent oe View
		private OEView oeView;
		
		public ActionCommandListener(OEView oeView) {
			this.oeView = oeView;
		}
		
		public void actionPerformed(ActionEvent e) {
			
			// Each command is checked on its own, not as else-if. A single event can only match
			// one of them.
			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_HELP)){
				ILFrame frame = getParentILFrame();
				if(frame instanceof MainFrame){
					// pass the URL defined in the mainframe
					BrowserFrame.launchURL(((MainFrame)frame).getHelpURL());
				}

			}

			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_SET_ACCOUNT)) {
				OEAccountSearch searchAccounts = new OEAccountSearch(oeView);
				try {
					searchAccounts.initComponents();
					
					// Throws if there is no toolbar. The exception is caught below, and the search
					// window is then not shown.
					int linkedInt = getToolBar().getLinked();
					
					// The account search is told the parent is linked for any nonzero link value.
					searchAccounts.setParentAccountLinked(linkedInt != 0);
					
					ViewUtil.centerFrameOnParent(searchAccounts, getParentILFrame());
					searchAccounts.setVisible(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_FONT)) {
			// font selection is currently disabled
			}

			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_PREFS)) {
				handlePreferencesAction(e);
				
			}
			
			if (e.getActionCommand().equals(OEMenuConstants.MENU_ITEM_SET_DEFAULT)) {
				ILFrame frame = getParentILFrame();
				if (frame instanceof MainFrame) {
					//save this layout as default
					((MainFrame)frame).saveDefaultLayout();
				}
			}			

		}

	}

	protected void handlePreferencesAction(ActionEvent e) {

		OrderEntryPrefs viewPrefsPanel = new OrderEntryPrefs(getParentILFrame().getFrame());

		try {
			// hide the options preferences for the multimarket ticket
			if (getParentILFrame() instanceof OEMMParentFrame) {
				viewPrefsPanel.setShowOptionsPreferences(false);
			} // don't show the actions tab for the OC frame
			if (getParentILFrame() instanceof OCFrame) {
				viewPrefsPanel.setShowActionsTab(false);
			}
			viewPrefsPanel.setILFrame(getParentILFrame());
			viewPrefsPanel.setOEView(this);

			OrderEntryDefaults oeViewDefaults = getDefaults();
			// flushes any pending updates from the current UI
			getViewPreferences(oeViewDefaults, true);
			viewPrefsPanel.initComponents(oeViewDefaults);
			viewPrefsPanel.updateButtonMap(getButtonMap());

			SettingsDialog aDialog = new SettingsDialog(getParentILFrame()
					.getJFrame(),
					getParentILFrame().getContentPane(), viewPrefsPanel);
			aDialog.setVisible(true);
			// The button action is read as soon as setVisible returns.
			int buttonPressed = viewPrefsPanel.getButtonAction();
			// 1 means the dialog was confirmed
			if (buttonPressed == 1) {
				// The defaults are fetched again so the saved values go into the view's current
				// defaults object.
				OrderEntryDefaults defaults = getDefaults();
				viewPrefsPanel.saveDefaults(defaults);
				// is the master view and is it a new button which needs
				// to be added and update all the tickets
				updateViewPreferences(defaults, true, viewPrefsPanel.getButtonMap());

				// didComponentsChange is read after updateViewPreferences has run.
				if (didComponentsChange) {
					ILFrame parent = getParentILFrame();
					// calling pack sets the bounds of all the components
					// and so forth. in this case it is used for 
					// relayout. avoid resizing the MM view.
					if (parent instanceof OEParentFrame) {
						// Only an OEParentFrame is packed. Other parents, such as the multimarket
						// view, are only revalidated so their size is kept.
						parent.pack();
					} else {
						revalidate();
					}
				}

			}
			// The dialog and panel are disposed after both confirm and cancel. If an exception is
			// thrown above, these calls are skipped.
			aDialog.dispose();
			viewPrefsPanel.dispose();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void setNeedsDefaults(boolean needsDefault) {

		this.needsDefault = needsDefault;
	}

	protected boolean isNeedsDefaults() {

		return needsDefault;
	}

	protected boolean destinationAvailable(String inDestination, NeoDestinationComboBox destinationCombo, SymbolData sd) {

		boolean isAvailable = false;
		OEFieldDestination inDest = AlgoStrategyUtil.getDestination(inDestination, sd, false);

		// A destination that cannot be resolved for this symbol is treated as unavailable.
		if (inDest == null) {
			return isAvailable;
		}

		int numItems = destinationCombo.getItemCount();
		// Stops at the first item equal to the resolved destination. Items that are not
		// OEFieldDestination are ignored.
		for (int i = 0; i < numItems && !isAvailable; i++) {
			Object item = destinationCombo.getItemAt(i);
			if (item instanceof OEFieldDestination && inDest.equals(item)) {
				isAvailable = true;
			}
		}

		return isAvailable;
	}

	/**
	 * This function does the same as the isVisible() except that it is
	 * concerned only with the toolbar, so it will tell you if the view agrees
	 * that the toolbar should be visible or now.
	 * 
	 */
	public boolean isToolBarVisible() {

		if (getToolBar() != null) {
			return getToolBar().isVisible();
		}
		// Without a toolbar, the toolbar counts as hidden.
		return false;
	}

	public void setToolBarVisible(boolean visible) {
		log.debug("toolbar visible?: " + visible);
		if (getToolBar() != null) {
			getToolBar().setVisible(visible);
		}
	}

}
