/*
 * A Swing panel that splits one parent order into two legs, one per account, in proportion to each
 * account's asset value, and turns the parent's confirmed order into a set of per-leg orders. The
 * parent panel sends symbol, account, size and destination events to actionPerformed, which hands
 * them to the two SplitRowData rows. The first row follows the parent's account and destination,
 * while the second row takes its account and destination from saved defaults. Picking an account
 * recomputes each row's AUM percentage, then reallocates the parent's size by those percentages.
 * On confirmation, updateOrderFromPanel sends qualifying orders to updateOrders, which builds one
 * action per row. Each row also subscribes to portfolio changes for its symbol to show its open
 * position, and cleanup unregisters the panel from the parent's event feed.
 */
package com.rentazo.fa.plugin.bluejay;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.aggregationGroupPosition.resources.AggregationGroupPositionBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.DisabledLayerUI;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NBusyLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.LayerUI;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AUMSplitOrderView extends JPanel implements ActionListener
{

	/**
	 * Fallback item that setDestination(String) selects when the server has no destination list or
	 * the name matches none.
	 */
	private final static OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");
	
	private static final Logger log = LoggerFactory.getLogger(AUMSplitOrderView.class);

	private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(AggregationGroupPositionBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	private static final String STATUS_FEED_DOWN_TEXT = stringBundle.getResourceString("STATUS_FEED_DOWN_TEXT");
	private static final String STATUS_PENDING_TEXT = stringBundle.getResourceString("STATUS_PENDING_TEXT");
	
	private static final String POSITION_SIDE_SHORT = stringBundle.getResourceString("POSITION_SIDE_SHORT");
	private static final String POSITION_SIDE_LONG = stringBundle.getResourceString("POSITION_SIDE_LONG");
	private static final String POSITION_UNKNOWN = stringBundle.getResourceString("POSITION_UNKNOWN");

	private static final String TITLE = "AUM Split Order";
	
	private final PluginParentPanelInterface parentInterface;
	/**
	 * Filled once in initComponents with NUM_LEGS rows. Index 0 is the row with header labels that
	 * follows the parent's account and destination, and every handler indexes it from 0 to
	 * NUM_LEGS-1.
	 */
	private final List<SplitRowData> rowData = Collections.synchronizedList(new ArrayList<SplitRowData>());
	private final int NUM_LEGS = 2;
	/**
	 * When selected, updateOrders adds 8 to the action flag. Its initial state comes from the
	 * saved defaults.
	 */
	private JCheckBox manageOrdersTogether;
	private JButton updateSize;
	/**
	 * Starts at -1 and holds the last total pushed by the Update button or received as a size
	 * event.
	 */
	private AtomicInteger currentTotalSize = new AtomicInteger(-1);
	/**
	 * Wraps all the controls so that handleSymbolData can lock them through its DisabledLayerUI.
	 */
	JLayer jlayer;
	/**
	 * Loaded in initComponents and read by each row when a symbol arrives, for the default
	 * destination and account.
	 */
	OrderEntryDefaults defaults;


// *************************************************************************************************
// CONSTRUCTORS
// *************************************************************************************************

	public AUMSplitOrderView(PluginParentPanelInterface param)
	{
		// The rows are built before initListeners registers the panel, so the handlers, which
		// index rowData directly, never see an empty list.
		this.parentInterface = param;
		initColorScheme();
		initComponents();
		initListeners();
		setBorder(ViewDefaults.getTitleBorder(TITLE, 0, 3));
	}

	private void initColorScheme()
	{
		ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getColorScheme("White");
		if (colorScheme == null)
		{
			colorScheme = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
		}		
		if (colorScheme == null)
		{
			colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
		}
		
	}

// *************************************************************************************************
// INITIALIZATION
// *************************************************************************************************

	private void initComponents()
	{
		defaults = OESettingsData.getDefaults();
		this.setLayout(new BorderLayout());
		
		JPanel components = new JPanel(new MigLayout());
		LayerUI<JComponent> layerUI = new DisabledLayerUI();
		jlayer = new JLayer<>(components, layerUI);
		
	    manageOrdersTogether = new JCheckBox("Manage Orders Together");
	    // Falls back to false when no saved value exists.
	    boolean managed = defaults.getBooleanProperty(null, "aum.split.manage.orders", false);
	    manageOrdersTogether.setSelected(managed);
	    components.add(manageOrdersTogether, "wrap");
		
		for (int i=0; i<NUM_LEGS; i++)
		{
			// Row 0 gets the header labels and is built with its account controls disabled. Row 1
			// is the editable leg.
			SplitRowData srd = new SplitRowData(i==0 ? true : false);
	    	rowData.add(srd);
	    	components.add(srd, "span 4, wrap");
		}
		
	    updateSize = new JButton("Update");
	    updateSize.addActionListener(new ActionListener()
	    {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The parent's size control is only updated when it is a SizeIncrementEditor; any
				// other component is left alone.
				JComponent comp = parentInterface.getOrderSizeComponent();
	    		if (comp instanceof SizeIncrementEditor) 
	    		{
	    			SizeIncrementEditor spinner = (SizeIncrementEditor) comp;
	    			// The rows' quantities are summed so the parent's size matches what the legs
	    			// will actually send, for example after the user edits one leg.
	    			int totalQty = getQtyTotal();
	    			currentTotalSize.set(totalQty);
	    			spinner.setValue(totalQty);
	    		}
			}
	    });
	    
	    components.add(updateSize, "right, span 2, wrap");
	    
	    View.changeFontStatic(components, LAFSettings.getDialogFont());
		this.add(jlayer, BorderLayout.CENTER);
		
	}

	private void initListeners()
	{
		parentInterface.addAutoPluginActionEventListener(this);
	}

// *************************************************************************************************
// EVENT LISTENING METHODS
// *************************************************************************************************

	public void updateOrderFromPanel(NeoPlugin autoPlugin, SingleOrderAction confirmingAction, MultiOrderAction orderAction)
	{
		// A hidden panel leaves the confirmed order exactly as the parent built it.
		if (this.isVisible())
		{
            OrderAttributes oeAttributes = (OrderAttributes)confirmingAction.getAttributes();
	        IntegerAttribute attribute = (IntegerAttribute)oeAttributes.getAttribute(26);
	        // Splitting happens only when attribute 26 is 99 or 3 and attribute 245 is 3. Any
	        // other order passes through unchanged.
	        if (attribute != null && (attribute.getInteger() == 99 || attribute.getInteger() == 3))
	        {
		        IntegerAttribute securityType = (IntegerAttribute)oeAttributes.getAttribute(245);
		        if (securityType.getInteger() == 3)
		        {
		        	updateOrders(confirmingAction, orderAction);
		        }
	        }
		}
	}

	public void cleanup()
	{
		parentInterface.removeAutoPluginActionEventListener(this);
	}

	/**
	 * Implements ActionListener interface for plugin event notifications.
	 */
    @Override
	public void actionPerformed(ActionEvent ev)
    {
        // Only AutoPluginActionEvent carries plugin data. Any other event is just logged.
        if (ev instanceof AutoPluginActionEvent)
        {
            AutoPluginActionEvent autoPluginEvent = (AutoPluginActionEvent)ev;
            Object eventObj = autoPluginEvent.getEventObject();
            // An event without a payload is logged at debug level and ignored.
            if (eventObj == null)
            {
            	log.debug("  *** eventObj=null ***");
                return;
            }
            System.out.println("autoPluginEvent.getEventType(): " + autoPluginEvent.getEventType());
            // Type 1 carries a SymbolData, 2 an OEMessageAccount, 4 the size as a String, and 6 an
            // OEFieldDestination. Other types are ignored.
            switch (autoPluginEvent.getEventType())
            {
				case 1:
					handleSymbolData((SymbolData) eventObj);
					break;
				
				case 2:
					handleAccount((OEMessageAccount) eventObj);
					break;
				
				case 4:
					handleSize(eventObj);
					break;
					
				case 6:
					handleDestination((OEFieldDestination) eventObj);
					break;
					
				default:
					break;
            }
        }
        else
        {
            log.warn("Unknown ActionEvent Type: " + ev.getActionCommand());
        }
    }

	private void handleSymbolData(SymbolData symbol)
	{
		// Every row gets the new symbol so that each one re-subscribes for its own position.
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			row.setSymbol(symbol);
		}
		LayerUI ui = jlayer.getUI();
		// The controls are locked whenever the symbol is not a stock.
		if (ui instanceof DisabledLayerUI)
		{
			((DisabledLayerUI)ui).setLocked(!symbol.isStock());
		}

		repaint();
	}
	
	private void handleSize(Object eventObj)
	{
		int totalAllocated = 0;
		// The size arrives as formatted text, so it is parsed and then truncated to whole shares.
		Double size = USNumberFormatUtil.parseDouble((String) eventObj);
		int totalQty = size.intValue();
		currentTotalSize.set(totalQty);
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			double percentAUM = new Double(row.getPercentAUM());
			// Each row's share is truncated. For example, 1001 shares at 67% and 33% give 670 and
			// 330.
			int qty = new Double((percentAUM / 100.0d) * totalQty).intValue();
			totalAllocated += qty;
			row.setQuantity(qty);
		}
		// Truncation can only leave shares over when the percentages sum to 100, and the first row
		// takes them: 1001 - 1000 = 1, so row 0 gets 671.
		int remainder = totalQty - totalAllocated;
		if (remainder > 0)
		{
			SplitRowData row = rowData.get(0);
			int qty = row.getQuantity();
			qty += remainder;
			row.setQuantity(qty);
		}
	}
	
	/**
	 * Returns the plain sum of the rows' quantities. It is null only when NUM_LEGS is 0.
	 */
	private Integer getQtyTotal()
	{
		Integer total = null;
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			int qty = row.getQuantity();
			if (total == null) 
			{
				total = qty;
			}
			else
			{
				total = total + qty;
			}
		}
		return total;
	}
	
	/**
	 * Returns null as soon as any row has no asset value, so a partial sum is never used as the
	 * total.
	 */
	private Double getAUMTotal()
	{
		Double total = null;
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			Double aum = row.getAUM();
			if (aum != null)
			{
				if (total == null) 
				{
					total = aum;
				}
				else
				{
					total = total + aum;
				}
			}
			else if (aum == null)
			{
				return null;
			}
		}
		return total;
	}
	
	/**
	 * Converts each row's asset value into a whole percentage of the total. Because it divides by
	 * getAUMTotal, a row without an account throws NullPointerException, which the account
	 * listener catches.
	 */
	private Double setAUMs()
	{
		Double total = getAUMTotal();
		int totalAUMPercentAllocated = 0;
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			Double aum = row.getAUM();
			// Assets of 1 and 2 give 33.33 and 66.66, which truncate to 33 and 66.
			int percentAUM = new Double((aum / total) * 100.0d).intValue();
			totalAUMPercentAllocated += percentAUM;
			row.setPercentAUM(percentAUM);
		}
		// The missing point goes to the first row, so 99 becomes 34 and 66, which sum to 100.
		int remainder = 100 - totalAUMPercentAllocated;
		if (remainder > 0)
		{
			SplitRowData row = rowData.get(0);
			int percentAUM = row.getPercentAUM();
			percentAUM += remainder;
			row.setPercentAUM(percentAUM);
			
		}
		return total;
	}

	private void handleDestination(OEFieldDestination destination)
	{
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			// Only the first row follows the parent's destination. Passing null leaves the second
			// row's selection untouched, because setDestination ignores null.
			row.setDestination((i == 0 ? destination : null));
		}
	}
	
	private void handleAccount(OEMessageAccount accountMessage)
	{
		for (int i=0; i<NUM_LEGS; i++)
		{
			SplitRowData row = rowData.get(i);
			// Only the first row follows the parent's account. The null given to the second row
			// only refreshes its account list.
			row.setAccount((i == 0 ? accountMessage : null));
		}
	}
	
	public void updateOrders(SingleOrderAction confirmingAction, MultiOrderAction orderAction)
	{
		try
		{
			// NUM_LEGS actions are created, one per row, and a row of no shares loses its own. An
			// exception after this point leaves the set partly filled, and it is only logged.
			orderAction.createSingleActionList(NUM_LEGS);
			
			// The base flag is 2, which becomes 10 once 8 is added for grouped orders.
			int actionFlag = 2;
			
			// grouped orders get the aggregate flag
			if (getIsGrouped())
			{
				actionFlag |= 8;
			}
			
			orderAction.setActionFlag(actionFlag);
	        
			// Iterating a copy lets removeAction drop zero-size legs without shifting the indexes.
			// Each index matches the row at the same position.
			List<NeoAction> actionList = orderAction.getActionsClone();
			for (int index = 0; index < actionList.size(); index++)
			{
	            SingleOrderAction singleAction = (SingleOrderAction)actionList.get(index);
	            OrderAttributes attributes = (OrderAttributes)confirmingAction.getAttributes();
	            // Each leg gets its own clone, so the per-leg values written next never reach the
	            // confirming action or the other leg.
	            singleAction.setAttributes((OrderAttributes)attributes.clone());
	            
	            updateSingleAction(index, singleAction);
	            // A leg of no shares sends no order.
	            if (getSplitRowData(index).getQuantity() == 0)
	            {
	            	orderAction.removeAction(singleAction);
	            }
			}
		}
		catch (Exception ex)
		{
			log.error("Error creating order set, results unreliable", ex);
		}
	}
    
    private void updateSingleAction(int rowIndex, SingleOrderAction singleAction)
    {
    	SplitRowData splitData = getSplitRowData(rowIndex);

        if (splitData != null)
        {
        	int orderSize = splitData.getQuantity();
        	// A zero-size leg keeps the cloned confirming attributes unchanged; updateOrders takes
        	// it out of the order set.
        	if (orderSize == 0)
        	{
        		return;
        	}
        	
        	OrderAttributes attributes = (OrderAttributes)singleAction.getAttributes();
	        // The same destination text is written under 42, 885 and 888. The account is -1 when
	        // the row has none selected.
	        attributes.put(22, new IntegerAttribute(22, orderSize));
	        attributes.put(60, new IntegerAttribute(60, splitData.getAccountNumber()));
	        attributes.put(42, new StringAttribute(42, splitData.getDestination()));
	        attributes.put(885, new StringAttribute(885, splitData.getDestination()));
	        attributes.put(888, new StringAttribute(888, splitData.getDestination()));
        }
    }
    
    private SplitRowData getSplitRowData(int rowIndex)
    {
    	SplitRowData data = null;
        // Returns null only for an empty list. Otherwise rowIndex must lie within 0 to NUM_LEGS-1.
        if (rowData != null && !rowData.isEmpty())
        {
        	data = rowData.get(rowIndex);
        }
        return data;
    }
    
    private boolean getIsGrouped()
    {
    	return manageOrdersTogether.isSelected();
    }

    /**
	 * Returns aggregation group related info
	 *
	 * @param account - OEMessageAccount from the account selection combo
	 * @return aggregation group ID
	 */
	private int getAggregationInfo(OEMessageAccount account)
	{
		// Returns -1 when the account is null, has no field 610, or any lookup throws. Otherwise
		// it returns the integer value of field 610.
		int aggregationGroupID = -1;
		try
		{
	        if (account != null)
	        {
	            OEFieldLong field = account.getLong(610);
	            if (field != null)
	            {
	            	aggregationGroupID = field.getInteger();
	            }
	            else
	            {
	            	OEAggregationGroups aggregationGroup = OEServerConnection.getAggregationGroups();
	            	aggregationGroup.getAggregationGroup(-1);
	            }
	        }
		} 
		catch (Exception e)
		{
			
		}

		return aggregationGroupID;
	}

	class SplitRowData extends JPanel implements ChangeListener
	{

    	/**
    	 * Shows percentages with two to four decimals, so 75 is displayed as 75.00.
    	 */
    	private DecimalFormat format = new DecimalFormat();
    	/**
    	 * Tracks whether the account list was loaded after the account collection was complete.
    	 * setAccount reloads the list once when it becomes complete later.
    	 */
    	private boolean accountInfoComplete = false;
    	private AccountComboBox accountCB;
    	private NumberField aum;
    	private SizeIncrementEditor size;
    	private NeoDestinationComboBox destCB;
		private JLabel positionLabel;
        /**
         * False for row 0 and true for row 1, the inverse of showLabels. It decides whether the
         * destination and account follow the defaults and whether the account box is editable.
         */
        private boolean enabled = true;
        /**
         * The instrument currently subscribed for position updates. It is null for futures or
         * before any symbol arrives.
         */
        private SymbolData symbolData;
        
    	private final SymbolChangedListener symbolChangedListener;
    	private final NBusyLabel positionBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));

    	
    	public SplitRowData(boolean showLabels)
    	{
    		symbolChangedListener = new SymbolChangedListener(this);
    		initComponents(showLabels);
    	}
    	
    	public void setSymbol(SymbolData symbol)
    	{
    		// The symbol is stored before requestOpenPositions, which subscribes using this field.
    		this.symbolData = symbol;
    		destCB.setSymbol(symbol, defaults);
    		destCB.setEnabled(enabled);
    		if (enabled)
    		{
	    		// When no destination is saved, the default is "None" and the user may pick one. A
	    		// saved destination is selected and the box is locked.
	    		String destDefault = defaults.getProperty(null, "aum.split.dest.name", "None");
	    	    destCB.setEnabled(destDefault.compareTo("None") == 0);
	    		setDestination(destDefault);
	 
	    		Object itemSelected = destCB.getSelectedItem();
	    		// A String item means that the selection is not one of the server's destinations.
	    		// The box is unlocked only when that text is "None".
	    		if (itemSelected instanceof String)
	    		{
	    			destCB.setEnabled(itemSelected.toString().compareTo("None") == 0);
	    		}
	    		
	    		// -1 stands for no saved account.
	    		int accountNumber = defaults.getIntProperty(null, "aum.split.account.number", -1);
	    		setAccount(accountNumber);
    		}
			// Both rows refresh their position for the new symbol, whether or not they follow the
			// defaults.
			requestOpenPositions();
    	}
    	
		private void initComponents(boolean showLabels)
		{
			// Row 0, which shows labels, becomes the row that follows the parent and is not
			// editable.
			enabled = !showLabels;
			format.setMinimumFractionDigits(2);
			format.setMaximumFractionDigits(4);
			accountCB = new AccountComboBox(false);
			accountCB.setName("BlueJayPlugin.field.account.list");
			accountCB.setEditable(true);
			// The read-only accounts are excluded, and a blank entry lets a row start with no
			// account.
			accountInfoComplete = OEServerConnection.getAccountCollection().getAccountInfoComplete();
	        List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
	    	accountCB.setData(accountList, false);
	    	accountCB.insertBlankAccount();
			accountCB.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e)
				{
					try
					{
						// An account change recomputes the percentages across both rows,
						// redistributes the parent's current size by them and refreshes this row's
						// position. A NullPointerException, for example when one row has no
						// account, ends the update silently.
						setAUMs();
						JComponent comp = parentInterface.getOrderSizeComponent();
						if (comp instanceof SizeIncrementEditor) 
						{
							SizeIncrementEditor spinner = (SizeIncrementEditor) comp;
							handleSize(spinner.getText());
						}
						requestOpenPositions();
					}
					catch (NullPointerException npe) {} // do nothing if error
				}
			});	    	
			aum = new NumberField(10);
			// The percentage is only computed in setAUMs, so the field is read-only.
			aum.setEnabled(false);
			size = new SizeIncrementEditor(10);
			size.addChangeListener(this);
			destCB = new NeoDestinationComboBox(null);
	        // The spinner shows until setSymbolData swaps it for the position label.
	        positionBusyLabel.setBusy(true);
	        positionBusyLabel.setToolTipText(STATUS_PENDING_TEXT);

			positionLabel = new JLabel();

			// hidemode 3 makes an invisible component take no space, so the busy label and the
			// position label can swap in place.
			this.setLayout(new MigLayout("insets 0 0 0 0, hidemode 3"));
			// Only row 0 prints the header labels, which puts a single header above both legs.
			if (!enabled)
			{
				this.add(new JLabel("Account"), "width max(150, 10%)");
				this.add(new JLabel("%AUM"), "width max(100, 10%)");
				this.add(new JLabel("Size"), "width max(100, 10%)");
				this.add(new JLabel("Destination"), "width max(100, 10%)");
				this.add(new JLabel("Position"), "width max(100, 10%), wrap");
			}

			this.add(accountCB, "width max(150, 10%)");
			this.add(aum, "width max(100, 10%)");
			this.add(size, "width max(100, 10%)");
			this.add(destCB, "width max(100, 10%)");
			this.add(positionBusyLabel, "width max(100, 10%)");
			this.add(positionLabel, "width max(100, 10%), wrap");
		}
		
    	public Integer getQuantity()
    	{
    		return size.getInteger();
    	}
		    	
    	public void setQuantity(int qty)
    	{
    		size.setValue(qty);
    	}

    	public String getDestination()
    	{
    		return destCB.getSelectedItem().toString();
    	}
    	
    	/**
    	 * Returns -1 when no account is selected or the lookup throws.
    	 */
    	public Integer getAccountNumber()
    	{
    		try
    		{
    			if (accountCB != null && accountCB.getSelectedAccount() != null)
    			{
    				return accountCB.getSelectedAccount().getAccountNumber();
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		return -1;
    	}
    	
    	public void setPercentAUM(int percentAUM)
    	{
    		aum.setText(format.format(percentAUM));
    	}
    	
    	public int getPercentAUM()
    	{
    		return aum.getInt();
    	}
    	
    	/**
    	 * Returns null when no account is selected, because the NullPointerException is swallowed.
    	 * getAUMTotal and setAUMs rely on that null.
    	 */
    	public Double getAUM()
    	{
    		Double assetValue = null;
    		try 
    		{
    			assetValue = accountCB.getSelectedAccount().getAssetValue();
    		}
    		catch (NullPointerException npe)
    		{
    			//do nothing...
    		}
    		return assetValue;
    	}
	
		@Override
		public void stateChanged(ChangeEvent e)
		{
		}
		
	    public void setAccount(OEMessageAccount accountMessage)
	    {
	    	// Reloads the account list once if the account collection has completed since
	    	// construction, so a newly arrived account can be found.
	    	if (!accountInfoComplete && OEServerConnection.getAccountCollection().getAccountInfoComplete())
	        {
	            accountInfoComplete = true;
	            List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
		    	accountCB.setData(accountList, false);	
		    	accountCB.insertBlankAccount();
	        }
	    	if (accountMessage != null)
	    	{
		    	try 
		    	{
		    		//Account Combo Box - Account
		    		int accountNumber = accountMessage.getAccountNumber();
		    		setAccount(accountNumber);
		    		// Row 0 becomes read-only, since it follows the parent's account.
		    		accountCB.setEditable(enabled);
		    		accountCB.setEnabled(enabled);
		    	}
		    	catch (Exception e)
		    	{
		    		e.printStackTrace();
		    	}
	    	}
	    }
	    
	    public void setAccount(int accountNumber)
	    {
	    	// The selection is set only when the number differs from the current account.
	    	if (getAccountNumber() != accountNumber)
	    	{
	    		accountCB.setSelectedAccount(accountNumber);
	    	}
	    }
	    
	    public void setDestination(OEFieldDestination destination)
	    {
	    	// A null destination leaves the current selection in place.
	    	if (destination != null)
	    	{
	    		destCB.setSelectedItem(destination.getDestination());
	    	}
	    }
	    
	    private void setDestination(String destinationString)
	    {
			// Falls back to the "None" item when destinations are unavailable or no destination
			// has that name.
			Object itemToSelect = NONE_DESTINATION;

	        OEDestinations destinations = OEServerConnection.getDestinations();
	        if (null != destinations)
	        {
	        	OEFieldDestination destination = destinations.findDestination(destinationString);
	        	if (destination != null)
	        	{
	        		itemToSelect = destination;
	        	}
	        }
	    	destCB.setSelectedItem(itemToSelect);
	    }
	    
		private int getAggregationGroupID()
		{
			// Returns -1 when no account is selected. Otherwise it returns the group from
			// getAggregationInfo.
			int groupID = -1;
			OEMessageAccount account = accountCB.getSelectedAccount();
			if (account != null)
			{
				groupID = getAggregationInfo(account);
			}

			return groupID;
		}

		private void requestOpenPositions()
		{
			// Clears the old position text before re-subscribing with the current symbol and
			// aggregation group.
			positionLabel.setText("");
			setSymbolData(symbolData, getAggregationGroupID());

		}
		
		/**
		 * Requires two steps to be taken if previously listening to an instrument
		 * if desired instrument is now null or not properly configured, just do the first one.
		 * (1) removeSymbolChangedListener() for each currently subscribed instrument
		 * AND (2) add listener for each new instrument
		 *
		 * @param symbolData
		 * @param aggregationGroupID
		 */
		private synchronized void setSymbolData(SymbolData symbolData, int aggregationGroupID)
		{
        	// The busy spinner hides as soon as a subscription is attempted, even before any value
        	// arrives.
        	positionBusyLabel.setVisible(false);
        	positionLabel.setVisible(true);
			boolean isFuture = false;
			
			if (symbolData != null)
			{
				isFuture = SymbolDataUtil.isFuturesRelated(symbolData);
			}
			
	    	OELogViewItem openQuantityField = getOpenQtyField(aggregationGroupID);
	    	
	        if (this.symbolData != null)
	        {
	        	// remove listeners from previously subscribed instrument
	        	UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.symbolData, symbolChangedListener);
	        }
	        
	        // For futures the field is cleared and nothing is subscribed, so refreshValues never
	        // updates this row.
	        if (isFuture)
	        {
	        	this.symbolData = null;
	    		// Not providing position information on futures.
	    		
	    		return;
	        }
	    	
	    	ArrayList<FieldID> positionFields = new ArrayList<FieldID>();
			positionFields.add(openQuantityField);
	
	        this.symbolData = symbolData;
	        
	        if (null != symbolData)
	        {
				// Listens only for the open-quantity field of this row's aggregation group.
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolData.getSymbologyInfo(), positionFields, symbolChangedListener);
	        }
    	}
    	
		private OELogViewItem getOpenQtyField(int aggregationGroupID)
		{
			// The open-quantity column is tagged with the group ID, so rows with different
			// accounts watch different position values.
			return (OELogViewItem)OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
		}
    
    	public String getSymbolName()
    	{
    		if (symbolData != null)
    		{
    			return symbolData.getRentazoSymbol();
    		}
    		return "";
    	}

    	public void setPosition(String displayName, int positionQty)
        {
    	    String posStr = displayName + " " + String.valueOf(positionQty);
    	    positionLabel.setText(posStr);
        }
		
	    /**
		 * If input param is equal to the symBolData we have been
		 * listening to refresh the value in the label.
		 *
		 * @param changedSymbolData SymbolData that has fired an event
		 */
		private void refreshValues(SymbolData changedSymbolData)
		{
			// Updates run only for the exact subscribed instance, compared by identity. Events
			// from any other symbol are ignored.
			if (symbolData != null && changedSymbolData == symbolData)
			{
				// While the server is not authenticated, the row shows the feed-down text instead
				// of a position.
				boolean isAuthenticated = OEServerConnection.isAuthenticated();
				if (isAuthenticated)
				{
					// The field is rebuilt from the account's current group. It matches the
					// subscription only if the account has not changed since setSymbolData.
					SymbolAttributeData attribute = symbolData.getAttribute(getOpenQtyField(getAggregationGroupID()).getID());
		    		int value = 0;
			    	
		    		// A missing attribute leaves the label exactly as it was.
		    		if (attribute != null)
			    	{
                    	positionBusyLabel.setVisible(false);
                    	positionLabel.setVisible(true);

			    		boolean sideShort = false;

			    		// Only an IntegerAD yields a number. Any other attribute keeps value at 0
			    		// and so is shown without a side.
			    		if (attribute instanceof IntegerAD)
			    		{
			    			value = ((IntegerAD)attribute).getIntValue();
			    			// A negative quantity is shown as short with the sell color. Zero or
			    			// more is shown as long with the buy color.
			    			if (value < 0)
			    			{
			    				sideShort = true;
			    			}
			    		}
		    			String side = POSITION_SIDE_LONG;
		    			Color valueColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY);

		    			if (sideShort)
		    			{
		    				side = POSITION_SIDE_SHORT;
			    			valueColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL);
		    			}
		    			positionLabel.setBackground(valueColor);
		    			positionLabel.setOpaque(true);

		    			if (attribute.getHasValueReturned())
			    		{
			    			// An unknown, "n/a" or zero position is shown without a side label or
			    			// a colored background.
			    			if (attribute.toString().equals(POSITION_UNKNOWN) || attribute.toString().equals("n/a") || value == 0)
			    			{
			    				side = "";
		    					positionLabel.setOpaque(false);
			    			}
                        	positionLabel.setText(side + " " + attribute.toString());
			    		}
			    		else
			    		{
			    			// No value has come back yet, so the row shows the unknown text.
			    			side = "";
                        	positionLabel.setOpaque(false);
			    			positionLabel.setText(POSITION_UNKNOWN);
			    		}
			    	}
				}
				else
				{
                	positionLabel.setOpaque(false);
                	positionLabel.setText(STATUS_FEED_DOWN_TEXT);
			    }
			}
		}
	}
	
    private class SymbolChangedListener implements NSymbolChangedListener
    {
    	/**
    	 * The row whose position label this listener refreshes.
    	 */
    	SplitRowData rowData;
    	
    	public SymbolChangedListener(SplitRowData rowData)
    	{
    		this.rowData = rowData;
    	}
    	
        @Override
		public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {
            // Portfolio notifications may arrive off the Swing thread, so the refresh is queued
            // onto the event dispatch thread before it touches the labels.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
				public void run()
                {
                    rowData.refreshValues(event.getSymbolData());
                }
            });
        }

        @Override
		public int getChangeTypeMask()
        {
            // Asks the portfolio only for changes of type 2.
            return 2;
        }
    }

}
