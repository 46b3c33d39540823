package com.rentazo.fa.view.oe;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.renderers.BarGraphCellRenderer;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Processor;
import com.rentazo.util.ScaleUtil;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.ViewMap;
import net.miginfocom.swing.MigLayout;

/**
 * This frame allows the user to view the data for a single account using
 * various built-in, configurable views (spreadsheet views) and filters
 */
@SuppressWarnings("serial")
public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor, OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable, HasActiveSymbol

{
	private OESummaryNGridTable gridTable;
	private OESummaryView summaryView;
	private SplitWindow splitPane;
	private SplitWindow splitPane2;
	private OEAccountToolBar toolBar;
	private TabWindow tabWindow;
	private RootWindow rootWindow;
	private AutoLoadLayoutData autoLoadLayout = null;
	private String linkedSymbolName = null;
	private ToolBarFilterData oeFilterData;
	private List<OEAccountView> tabViews = new ArrayList<>();
	private OrderEntryDefaults defaults = null;
	private ViewMap accountViews = new ViewMap();
	private AccountsLayerUI accountsLayerUI;
	private boolean colorWholeRow = true;
	private Color rowFGColor;
	private Color rowBGColor;


	/**
	 * Builds "index:settings" pairs for every bar-graph column of the tab view at the given
	 * position, joined with ':', e.g. bar graphs in columns 2 and 5 give "2:<s2>:5:<s5>". Returns
	 * an empty string when no column uses a bar graph. The index must be within tabViews.
	 */
	public String getAccountWindowRendererSettings(int index) {
        StringBuilder settingsStringBuffer = new StringBuilder();
        Object comp = tabViews.get(index);
        if(comp != null){
            OEAccountView oeAccountView = (OEAccountView)comp;
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if(columnModel != null){
                for(int i = 0; i < columnModel.getColumnCount(); i++){
                    if(columnModel.getColumn(i).getCellRenderer() instanceof BarGraphCellRenderer){
                       BarGraphCellRenderer renderer =  (BarGraphCellRenderer)columnModel.getColumn(i).getCellRenderer();
                       // The separator goes before every pair but the first, so there is no
                       // leading or trailing ':'.
                       if(settingsStringBuffer.length() > 0){
                           settingsStringBuffer.append(":");
                       }
                       settingsStringBuffer.append(i).append(":").append(renderer.getSettingsAsString());
                    }
                }
            }
        }
        return settingsStringBuffer.toString();
    }

	protected List<AutoExportSettings> getAutoExportSettingsList()
	{
		ArrayList<AutoExportSettings> arrayList = new ArrayList<>();
		for(OEAccountView view : tabViews)
		{
			AutoExportSettings exportSettings = view.getAutoExportSettings();
			if(exportSettings != null)
			{
				arrayList.add(exportSettings);
			}
		}
		return arrayList;
	}

	public AutoLoadLayoutData getAutoLoadLayoutData()
	{
		return this.autoLoadLayout;
	}

	@Override
	public boolean getColorWholeRow() {
		return colorWholeRow;
	}

	public Component getComponentAt(TabWindow tabWindow, int currentIndex)
	{
		Component rValue = null;
		DockingWindow dWindow = tabWindow.getChildWindow(currentIndex);
		if (dWindow instanceof net.infonode.docking.View)
		{
			rValue = ((net.infonode.docking.View) dWindow).getComponent();
		}

		return rValue;
	}

	/**
	 * Returns the position in accountViews of the view selected in tabWindow. Falls back to 0 when
	 * nothing is selected or no match is found, so that case looks the same as the first view
	 * being selected.
	 */
	private int getCurrentAccountTab()
	{
		int retValue = 0;
		int selectedIndex  = - 1;
	   if ( tabWindow != null )
	   {
		   DockingWindow window = tabWindow.getSelectedWindow();
		   if ( window instanceof net.infonode.docking.View )
		   {
			  for ( int i = 0 ; i < accountViews.getViewCount() ; i++ )
			  {
			  	net.infonode.docking.View view = accountViews.getView(i);
				if (view.equals(window))
				{
					selectedIndex = i;
					break;
				}
			  }
		   }
	   }
		if(selectedIndex > -1)
		{
			retValue =   selectedIndex ;
		}
		return retValue;
	}

	/**
	 * Stores each tab view's column order and widths under "<viewID>.order" and "<viewID>.widths",
	 * then the summary grid layout. The selected tab is also written into defaults, not only into
	 * props.
	 */
	protected Properties getCurrentColumnLayout(Properties props)
	{
		for (OEAccountView tabView : tabViews)
		{
			Object comp = tabView;
			if (comp != null)
			{
				OEAccountView view = (OEAccountView) comp;
				List<OELogViewItem> columnHeader = view.getColumnObjects();
				String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
				List<Integer> columnWidths = view.getColumnWidths();
				String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());
				props.setProperty(view.getViewID() + ".order", colString);
				props.setProperty(view.getViewID() + ".widths", widthString);
			}
		}
		int currentIndex = getSelectedIndex(tabWindow);
		if (currentIndex >= 0)
		{
			Component comp = getComponentAt(tabWindow, currentIndex);
			if (comp instanceof OEAccountView)
			{
				String viewID = ((OEAccountView) comp).getViewID();
				props.setProperty("default.tab", viewID);
				defaults.setProperty(null, "default.tab", viewID);
			}
		}
		props.setProperty("account.view.summary.grid.order", gridTable.getColumnOrderAsString());
		props.setProperty("account.view.summary.grid.widths", gridTable.getColumnWidthAsString());
		return props;
	}

	/**
	 * Stored width and height are scaled before use. The divider values are stored in pixels and
	 * converted to fractions of the window size.
	 */
	protected void getDefaultSizeAndDividers(OrderEntryDefaults defaults)
	{
		String strValue = defaults.getProperty(null, "account.view.width");
		int width = USNumberFormatUtil.parseInt(strValue);
		strValue = defaults.getProperty(null, "account.view.height");
		int height = USNumberFormatUtil.parseInt(strValue);
		setSize(ScaleUtil.deriveSize(width), ScaleUtil.deriveSize(height));

		strValue = defaults.getProperty(null, "account.view.divider.tree");
		int value = USNumberFormatUtil.parseInt(strValue);
		// Read after setSize so the fractions are taken against the new size, e.g. a tree divider
		// of 300 in a 1200-wide window gives 0.25.
		Dimension windowSize = getSize();
		float dividerPercent = (float) value / (float) windowSize.getWidth();
		splitPane2.setDividerLocation(dividerPercent);

		strValue = defaults.getProperty(null, "account.view.divider.summary");
		value = USNumberFormatUtil.parseInt(strValue);
		dividerPercent = (float) value / (float) windowSize.getHeight();
		splitPane.setDividerLocation(dividerPercent);
	}

	@Override
    public OrderEntryDefaults getDefaults() {
		return defaults ;
	}

	/**
	 * Returns the docked window whose component is the view, after copying the view's bounds onto
	 * it. If it is not docked in tabWindow, the floating window holding it is returned instead, or
	 * null.
	 */
	public DockingWindow getDockingWindowForAccountView(TabWindow tabWindow, OEAccountView view)
	{
		DockingWindow dWindow = null;
		for (int i = 0 ; i < tabWindow.getChildWindowCount() ; i++ )
		{
		    dWindow = tabWindow.getChildWindow(i);
		    if ( dWindow instanceof net.infonode.docking.View )
		    {
				Component comp = ((net.infonode.docking.View) dWindow).getComponent();
				if (comp.equals(view))
				{
					dWindow.setBounds(view.getBounds());
					break;
				}
		    }
		    // Cleared on every non-matching pass, so after the loop dWindow is non-null only when
		    // the break was taken.
		    dWindow = null;
		}
		if (dWindow == null)
		{
			dWindow = getFloatingWindowForAccountView(tabWindow, view);
		}
		return dWindow;
	}

	/**
	 * Builds the execution-tracking request from the account and the toolbar filter. The account
	 * count is added before the account fields. Each account number is followed by the matching
	 * field from the server's account collection when that account is known there.
	 */
	private OEMessage getExecutionTrackingFilterCriteria()
	{
		OEMessage message = OEMessageFactory.createOEMessage();
		ToolBarFilterData toolbarFilterData = getFilter();
		OESearchCriteria searchCriteria = toolbarFilterData.getSearchCriteria();
		OEMessageAccount messageAccount = getAccount();
		Collection<OEField> accountNumbers = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
		message.addField(new OEFieldLong(248, accountNumbers.size()));
		OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
		for (OEField field : accountNumbers)
		{
			message.addField(field);
			OEMessageAccount anotherMessageAccount = accountCollection.getAccount(field.getDataAsInt());
			if (anotherMessageAccount != null)
			{
				OEField accountField = anotherMessageAccount.findField(24);
				message.addField(accountField);
			}
		}
		// A single default destination replaces the destination list. Only one of them is ever
		// sent.
		String dest = searchCriteria.getDefaultDest();
		if ((dest != null) && (dest.trim().length() > 0))
		{
			message.addField(new OEFieldString(42, dest));
		}
		else
		{
			// no single destination given: add all listed destinations to be filtered on the server
			Map<String, Collection<String>> destsMap = searchCriteria.getDestinationList();
			for (Collection<String> destsCollection : destsMap.values())
			{
				for (String destString : destsCollection)
				{
					message.addField(new OEFieldString(42, destString));
				}
			}
		}
		String refID = searchCriteria.getDefaultUserData();
		if ((refID != null) && (refID.trim().length() > 0))
		{
			message.addField(new OEFieldString(104, refID));
		}
		String orderID = searchCriteria.getDefaultMainOrderID();
		if ((orderID != null) && (orderID.trim().length() > 0))
		{
			message.addField(new OEFieldString(253, orderID));
		}
		int exchangeInt = searchCriteria.getDefaultExchangeInt();
		if (exchangeInt != 0)
		{
			message.addField(new OEFieldLong(29, exchangeInt));
		}
		String issuerStr = searchCriteria.getDefaultIssuer();
		if ((issuerStr != null) && (issuerStr.trim().length() > 0))
		{
			message.addField(new OEFieldString(882, issuerStr));
		}
		// As with destinations, a single user name replaces the list. Names that appear in several
		// groups are sent once, in no fixed order.
		String userName = searchCriteria.getDefaultUserName();
		if ((userName != null) && (userName.trim().length() > 0))
		{
			message.addField(new OEFieldString(9, userName));
		}
		else
		{
			Map<String, Collection<String>> usersMap = searchCriteria.getUserList();
			HashSet<String> distinctNames = new HashSet<>();
			for (Collection<String> usersCollection : usersMap.values())
			{
				List<String> addedUsers = usersCollection.stream().collect(Collectors.toList());
				distinctNames.addAll(addedUsers);
			}
			for (String distinctName : distinctNames)
			{
				message.addField(new OEFieldString(9, distinctName));
			}
		}
		return message;
	}

	@Override
    public OEFieldsView[] getFieldViewList() {
		return getTabFieldViews(0);
	}

	/**
	 * Created lazily, so callers always get a non-null filter.
	 */
	@Override
    public ToolBarFilterData getFilter() {
		if (oeFilterData == null)
		{
			oeFilterData = new ToolBarFilterData();
		}
		return oeFilterData;
	}

	/**
	 * Returns the FloatingWindow itself, not the view. Only the direct children of each floating
	 * window's top window are searched.
	 */
	public DockingWindow getFloatingWindowForAccountView(TabWindow tabWindow, OEAccountView view)
	{
		RootWindow rootWindow = tabWindow.getRootWindow();
		if ( rootWindow == null )
			return null;

		for (int i = 0 ; i < rootWindow.getChildWindowCount() ; i++ )
		{
			DockingWindow dWindow = rootWindow.getChildWindow(i);
			if(dWindow instanceof FloatingWindow){
				DockingWindow dWindowChild = ((FloatingWindow)dWindow).getWindow();
				for (int j = 0 ; j < dWindowChild.getChildWindowCount() ; j++ )
				{
					DockingWindow dWindowChildChild = dWindowChild.getChildWindow(j);
					if ( dWindowChildChild instanceof net.infonode.docking.View ){
						Component comp = ( (net.infonode.docking.View) dWindowChildChild).getComponent();
						if(comp.equals(view)){
							return dWindow;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Follows the last-focused-child chain down until it reaches a View. Returns null if the chain
	 * ends first or dockingWindow is null.
	 */
	public net.infonode.docking.View getLastFocusedView(DockingWindow dockingWindow)
	{
		net.infonode.docking.View rValue = null;
		DockingWindow window =  dockingWindow == null? null:dockingWindow.getLastFocusedChildWindow();
		if ( window instanceof net.infonode.docking.View )
		{
			rValue = (net.infonode.docking.View) window;
		}
		else if ( window != null )
		{
			rValue = getLastFocusedView(window);
		}
		return rValue;
	}

	/**
	 * returns the layout ID of this frame
	 */
	@Override
    public String getLayoutID()
	{
		return "OEAccountF+";
	}

	public String getLinkedSymbolName() {
		return linkedSymbolName;
	}

	@Override
    public boolean getPinned()
	{
		return accountsLayerUI.isPinned();
	}

	/**
	 * Returns null when the history start is today, meaning no history date is sent. Otherwise the
	 * date is rebuilt to whole seconds.
	 */
	private OEFieldDateTime getQueryHistoryDate()
	{
		OEFieldDateTime historyDate = null;
		ToolBarFilterData filterData = getFilter();
		if (filterData != null)
		{
			OEFieldDateTime dateTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryStart());
			historyDate = dateTime.isTodayActual() ? null : dateTime;
			if (historyDate != null)
			{
				GregorianCalendar gcNow = new GregorianCalendar();
				gcNow.setTime(historyDate.getDate());
				int year = gcNow.get(GregorianCalendar.YEAR);
				int month = gcNow.get(GregorianCalendar.MONTH);
				int day = gcNow.get(GregorianCalendar.DAY_OF_MONTH);
				int hour = gcNow.get(GregorianCalendar.HOUR_OF_DAY);
				int min = gcNow.get(GregorianCalendar.MINUTE);
				int sec = gcNow.get(GregorianCalendar.SECOND);
				// Calendar months are zero-based, while this constructor takes 1-12, e.g. MONTH 0
				// becomes 1 for January.
				historyDate = new OEFieldDateTime(year, month+1, day, hour, min, sec);
			}
		}
		return historyDate;
	}

	/**
	 * Null when the filter is disabled. When linked, the result is the linked symbol, which may
	 * itself be null.
	 */
	protected String getRequestBySymbol()
	{
		String symbol = null;
		ToolBarFilterData filter = getFilter();
		if (!filter.isFilterDisabled())
		{
			if (filter.isLinkedSymbol())
			{
				symbol = getLinkedSymbolName();
			}
			else
			{
				symbol = filter.getSymbol();
			}
		}
		return symbol;
	}

	@Override
    public Color getRowBGColor() {
		return rowBGColor;
	}

	@Override
    public Color getRowFGColor() {
		return rowFGColor;
	}

	public OESearchCriteria getSearchCriteria()
	{
		return getFilter().getSearchCriteria();
	}

	public Component getSelectedComponent()
	{
		Component comp = null;
		net.infonode.docking.View view = getLastFocusedView(rootWindow);
		if (view != null)
			comp = view.getComponent();
		return comp;
	}

	public int getSelectedIndex(TabWindow tabWindow)
	{
		int selectedIndex = -1;
		DockingWindow dWindow = tabWindow.getSelectedWindow();
		if (dWindow != null)
		{
			selectedIndex  = tabWindow.getChildWindowIndex(dWindow);
		}

		return selectedIndex;
	}

	private <E extends NPopup> Optional<SettingsData> getSettingsData(E trackingFrame) {

		Optional<String> name = getSettingsDataName(trackingFrame);
		if(!name.isPresent()) return Optional.absent();

		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

		if(setColl == null)return Optional.absent();
		return Optional.fromNullable(setColl.get(name.get()));
	}

	/**
	 * The name is the frame's layout ID with "Default" appended, e.g. "X" gives "XDefault". It is
	 * absent for a null frame or an empty ID.
	 */
	private <E extends NPopup> Optional<String> getSettingsDataName(E trackingFrame) {
		if(trackingFrame == null) return Optional.absent();

		String windowID = trackingFrame.getLayoutID();
		if(Strings.isNullOrEmpty(windowID)) return Optional.absent();

		return Optional.of( Joiner.on("").join(windowID,"Default"));
	}

	@Override
	public Properties getSettingsProperties() {
		Properties properties = new Properties() ;
		return getCurrentColumnLayout(properties);
	}

	public OESummaryView getSummaryView() {
		return summaryView;
	}

	public OEAccountView[] getTabAccountViews() {
		return getTabAccountViews(0);
	}

	/**
	 * preserveViewOrder runs first so the array follows the current tab order. addSize adds
	 * trailing slots that are left null, e.g. 3 views with addSize 2 give length 5 with indexes 3
	 * and 4 null.
	 */
	private OEAccountView[] getTabAccountViews(int addSize) {
  	preserveViewOrder();
		return tabViews.toArray(new OEAccountView[tabViews.size() + addSize]);
	}

	public OEFieldsView[] getTabFieldViews(int addSize) {
  	preserveViewOrder();
		return tabViews.toArray(new OEFieldsView[tabViews.size() + addSize]);
	}

	/**
	 * Returns the first tab view with the given ID, or null.
	 */
	private OEAccountView getTabView(String viewID)
	{
		OEAccountView view = null;
		for (OEAccountView tabView : tabViews)
		{
			Object obj = tabView;
			if ((obj != null) && (((OEAccountView) obj).getViewID().equals(viewID)))
			{
				view = (OEAccountView) obj;
				break;
			}
		}
		return view;
	}

	/**
	 * Only direct children of root are checked. A TabWindow nested inside a split is not found,
	 * and null is returned.
	 */
	private TabWindow getTabWindow(RootWindow root)
	{
		TabWindow tWindow = null;
		for (int i = 0 ; i < root.getChildWindowCount() ; i++ )
		{
			DockingWindow child = root.getChildWindow(i);
			if ( child instanceof TabWindow ){
				tWindow = (TabWindow)child;
				break;
			}
		}

		return tWindow;
	}

	public OEAccountToolBar getToolBar()
	{
		return toolBar;
	}

	@Override
    public OEAccountTreeView getTreeView() {
		return null;
	}

	/**
	 * Shows a modal choice of views, preselecting the one whose name matches the hint. Returns
	 * null on cancel, on close, or when no button is selected.
	 */
	private OEAccountView getUserSelectedView(String taskLabel, OEAccountView[] accountViews, OEAccountView selectedViewHint)
	{
		OEAccountView selectedView = null;
		int returnOption;
		JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0"));
		panel.add(new JLabel("Select which View to " + taskLabel), "wrap, gapafter 20");
		ButtonGroup buttonGroup = new ButtonGroup();
		for (OEAccountView accountView : accountViews)
		{
			JRadioButton button = new JRadioButton(accountView.getViewName());
			buttonGroup.add(button);
			if ((selectedViewHint != null) && (selectedViewHint.getViewName().equals(accountView.getViewName())))
			{
				button.setSelected(true);
			}
			panel.add(button, "wrap, gapbefore 10");
		}
		JOptionPane jp = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dlg = jp.createDialog(getFrame(), taskLabel + " View");
		dlg.setIconImages(getIconImages());
		dlg.setVisible(true);
		// getValue is null when the dialog is closed without a button, which is treated as cancel.
		returnOption = jp.getValue() != null ? ((Integer) jp.getValue()).intValue() : JOptionPane.CANCEL_OPTION;
		// YES_OPTION has the same value as OK_OPTION.
		if (returnOption == JOptionPane.YES_OPTION)
		{
			String selectedButtonString = "";
			Enumeration<AbstractButton> e = buttonGroup.getElements();
			while (e.hasMoreElements())
			{
				AbstractButton button = e.nextElement();
				if (button.isSelected())
				{
					selectedButtonString = button.getText();
					break;
				}
			}
			// Views are matched by display name, so with duplicate names the first one in the
			// array wins.
			for (OEAccountView accountView : accountViews)
			{
				if (selectedButtonString.equals(accountView.getViewName()))
				{
					selectedView = accountView;
					return selectedView;
				}
			}
		}
		return selectedView;
	}

	/**
	 * Builds a label from at most one mode flag, with overnight taking priority, then done-away,
	 * then group-by. The target currency name follows in angle brackets unless currency adjustment
	 * is turned off. It falls back to the "usd_key" name when no global currency is set.
	 */
	protected String getViewClue()
	{
		boolean isShowOvernight;
		boolean isShowDoneAway;
		boolean isGroupBy;
		StringBuilder viewClue = new StringBuilder(OrderEntryStrings.EMPTY_STRING);
		OrderEntryDefaults defaults = getDefaults();
		if (defaults != null)
		{
		  isShowOvernight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
		  isShowDoneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
		  isGroupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
		  if (isShowOvernight)
		  {
			  viewClue.append(OrderEntryStrings.resourceHandler.getString("label.overnight"));
		  }
		  else if(isShowDoneAway)
		  {
			  viewClue.append(OrderEntryStrings.resourceHandler.getString("label.done.away"));
		  }
		  else if(isGroupBy)
		  {
			  viewClue.append(OrderEntryStrings.resourceHandler.getString("label.group.by"));
		  }
		  boolean bAdjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
		  if (bAdjustCurrency)
		  {
			  String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");
			  String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
			  if (currencyKey != null)
			  {
				  strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
			  }
			  viewClue.append('<');
			  viewClue.append(strCurrencyTo);
			  viewClue.append('>');
        }
		}

		return viewClue.toString();
	}

	/**
	 * Collects views depth-first in docking order. The views titled exactly "Summary" and
	 * "Accounts" are skipped, so renaming either title would add it to the tab order.
	 */
	private void getViewOrder(DockingWindow dockingWindow, List<net.infonode.docking.View> viewOrder)
	{
      if ( null != dockingWindow ){
        for ( int i = 0 ; i < dockingWindow.getChildWindowCount() ; i++ )
        {
          DockingWindow window = dockingWindow.getChildWindow(i);
          if ( window instanceof net.infonode.docking.View ){
             //this window is one that contains tab views. Skip others
            if (!window.getTitle().equals("Summary") && !window.getTitle().equals("Accounts")) {
                viewOrder.add((net.infonode.docking.View)window);
            }
          } else {
            getViewOrder(window, viewOrder);
          }
        }
      }
	}

}
