/*
 * Shows the signed position and the pending net quantity of the current symbol for the aggregation
 * group tied to the order's account, inside a titled strip of an order-confirmation panel. The
 * constructor builds the strip hidden and subscribes to the parent's auto-plugin events.
 * updatePanelFromAutoPlugin then resolves a group ID from the order or the account combo box and
 * calls setSymbolData. setSymbolData points a portfolio listener at that symbol with
 * group-specific field IDs. Change notifications are replayed on the Swing event thread into
 * refreshValues, which reads the shared symbolData and currentAggregationGroupID. cleanup undoes
 * every registration.
 */
package com.rentazo.fa.plugin.aggregationGroupPosition.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.fa.data.oe.OEColorDefaults;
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
import com.rentazo.fa.resources.oe.OEViewBasicBundle;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NBusyLabel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.wonderly.awt.Packer;

/**
 * Acts as a plugin display tag in the parent panel and as the action listener for the toggle
 * button, the account combo box and auto-plugin events.
 */
public class AggregationGroupPositionPluginConfirmPanel 
	extends JPanel implements ActionListener, PluginDisplayTag {
	private final static ResourceHandler colorBundle = ResourceManager.getResourceHandler(OEViewBasicBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private final static ResourceHandler stringBundle = ResourceManager.getResourceHandler(AggregationGroupPositionBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Label texts are read once per class load from the plugin's string bundle; POSITION_UNKNOWN
     * is also compared against attribute text in refreshValues.
     */
    private static final String POSITION_LABEL = stringBundle.getResourceString("POSITION_LABEL");
    private static final String PENDING_QUANTITY_LABEL = stringBundle.getResourceString("PENDING_QUANTITY_LABEL");
    private static final String STATUS_PENDING_TEXT = stringBundle.getResourceString("STATUS_PENDING_TEXT");
    private static final String STATUS_FEED_DOWN_TEXT = stringBundle.getResourceString("STATUS_FEED_DOWN_TEXT");
    private static final String POSITION_SIDE_SHORT = stringBundle.getResourceString("POSITION_SIDE_SHORT");
    private static final String POSITION_SIDE_LONG = stringBundle.getResourceString("POSITION_SIDE_LONG");
    private static final String BORDER_TITLE = stringBundle.getResourceString("AGP_LABEL");
    private static final String POSITION_UNKNOWN = stringBundle.getResourceString("POSITION_UNKNOWN");

    private AccountComboBox cop_accountComboBox;
    /**
     * Also serves as the identity key in refreshValues: notifications for any other SymbolData
     * object are ignored, and a null value disables refreshing.
     */
    private SymbolData symbolData;//store off the current symbol data.
    /**
     * Only updated on the non-futures path of setSymbolData, so a futures symbol leaves the
     * previous group ID in place.
     */
    private int currentAggregationGroupID;
    private final PluginParentPanelInterface cop;
    private final OrderEntryDefaults defaults;
    private final SymbolChangedListener symbolChangedListener  = new SymbolChangedListener();
    private JPanel positionPanel;
    private final JLabel warningLabel = new JLabel();
    private final JLabel positionValueLabel = new JLabel(STATUS_PENDING_TEXT);
    private final JLabel pendingQuantityValueLabel = new JLabel();
    private final JLabel positionLabel   = new JLabel(POSITION_LABEL);
    private final JLabel pendingQuantityLabel = new JLabel(PENDING_QUANTITY_LABEL);
    /**
     * Each value cell holds a spinner and a value label; the spinners show until the first
     * open-quantity attribute arrives.
     */
    private final NBusyLabel pendingQuantityBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel positionBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));

    public AggregationGroupPositionPluginConfirmPanel(PluginParentPanelInterface cop,
                                         NeoPlugin owner) {
        this.cop = cop;
        // Starts hidden, so the parent must make it visible.
        setVisible(false);
        defaults = OESettingsData.getDefaults();
        addComponents(this.cop, defaults);
        setupListeners();
    }

    private void addComponents(PluginParentPanelInterface cop, OrderEntryDefaults defaults) {
        positionPanel = initPositionPanel(cop, defaults);
        Packer packer = new Packer(this);
        // The packer places the titled position strip in row 1 and stretches it horizontally with
        // the panel.
        packer.pack(positionPanel).gridx(0).gridy(1).fillx();
        // A null background makes each component inherit its parent's color, so a feedback color
        // later set on this panel shows through. Every Swing component is a Container, so the
        // recursion reaches all of them.
        setComponentsBackground(this, null);
    }

    /**
     * Source checks come before the event-type check, so an AutoPluginActionEvent whose source is
     * a toggle button or combo box takes the source branch instead.
     */
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        if(obj instanceof NeboToggleButton) {
            NeboToggleButton button = (NeboToggleButton)obj;
            // Hiding the strip changes the parent's preferred height, hence the resize request on
            // a ConfirmOrderPanel parent.
            positionPanel.setVisible(button.isSelected());
            if(cop instanceof ConfirmOrderPanel) {
                ((ConfirmOrderPanel)cop).resizePanel();
            }
        } else if (obj instanceof AccountComboBox) {
            OEMessageAccount account = ((AccountComboBox) obj).getSelectedAccount();
            if (account != null) {
                int aggregationGroupID = getAggregationInfo(account);
                // Keeps the current symbol and only swaps the group, so the listener is
                // re-registered with fields for the new account's group.
                setSymbolData(symbolData, aggregationGroupID);
            }
        } else if (event instanceof AutoPluginActionEvent) {
        	AutoPluginActionEvent pluginEvent = (AutoPluginActionEvent) event;
        	// Event types other than the two handled here are ignored.
        	switch (pluginEvent.getEventType()) {
        	
        	case 2 : // account changed
        		doAccountChanged((AutoPluginActionEvent)event);
        		break;
        		
        	case 11 : // symbol changed
        		doSymbolDataChanged((AutoPluginActionEvent) event);
        		break;
        	}
        }
    }

    private void doSymbolDataChanged(AutoPluginActionEvent pluginEvent) {
    	SymbolData newSymbolData = (SymbolData)pluginEvent.getEventObject();
        // Reuses the last resolved group ID, so a symbol change alone never re-reads the account.
        setSymbolData(newSymbolData, currentAggregationGroupID);
    }

    private void doAccountChanged(AutoPluginActionEvent pluginEvent) {
        if (pluginEvent.getEventObject() != null) {
            OEMessageAccount accountMessage = (OEMessageAccount) pluginEvent.getEventObject();

            if (accountMessage != null) {
                int aggregationGroupID = getAggregationInfo(accountMessage);
                // Like the combo box branch, this recomputes the group for the existing symbol; an
                // account without a group gives -1.
                setSymbolData(symbolData, aggregationGroupID);
            }
        }
    }

    private JPanel initPositionPanel(PluginParentPanelInterface cop, OrderEntryDefaults defaults) {

        // The preferred size is fixed at 375 by 20 pixels, unscaled.
        warningLabel.setPreferredSize(new Dimension(375, 20));

        // Spinners run from construction until refreshValues hides them, or until cleanup stops
        // them.
        pendingQuantityBusyLabel.setBusy(true);
        positionBusyLabel.setBusy(true);

        pendingQuantityBusyLabel.setToolTipText(STATUS_PENDING_TEXT);
        positionBusyLabel.setToolTipText(STATUS_PENDING_TEXT);

        // Component names give the value labels stable identifiers for lookup by name.
        positionValueLabel.setName("label.position.value");
        pendingQuantityValueLabel.setName("label.quantity");

        pendingQuantityValueLabel.setVisible(false);
        positionValueLabel.setVisible(false);

        CellConstraints cell = new CellConstraints();
        // Seventeen columns in three rows: labels sit in default columns 2, 6, 10 and 14, values
        // in the fill columns 4, 8, 12 and 16 (at least 20px, growing), and a final slack column
        // absorbs most extra width. Only columns 2, 4, 10 and 12 are filled here.
        FormLayout layout = new FormLayout("5px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10), 5px:grow(60)", "3px, default, 4px");
        // Grouping columns 4, 8, 12 and 16 keeps the value cells equal in width, so the two values
        // line up even when their texts differ in length.
        layout.addGroupedColumn(4);
        layout.addGroupedColumn(8);
        layout.addGroupedColumn(12);
        layout.addGroupedColumn(16);

        JPanel mainPanel = new JPanel(layout);

        mainPanel.add(positionLabel, cell.xy(2, 2));
        // Spinner and value label share cell (4,2); only one is visible at a time, with visibility
        // switched in refreshValues.
        mainPanel.add(positionBusyLabel, cell.xy(4, 2));
        mainPanel.add(positionValueLabel, cell.xy(4, 2));
        mainPanel.add(pendingQuantityLabel, cell.xy(10, 2));
        mainPanel.add(pendingQuantityBusyLabel, cell.xy(12, 2));
        mainPanel.add(pendingQuantityValueLabel, cell.xy(12, 2));

        // The title border arguments 0 and 3 are passed through to ViewDefaults as given.
        mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE, 0, 3));
        return mainPanel;
    }

    private void setComponentsBackground(Container container,  Color color) {
        for(Component  component : container.getComponents()) {
            if(component instanceof Container) {
                setComponentsBackground((Container)component, color);
            }
            else {
                setBackground(color);
            }
        }

        container.setBackground(color);
    }

    private void setupListeners() {
        // Registered once from the constructor and removed only by cleanup through
        // removeListeners.
        cop.addAutoPluginActionEventListener(this);
    }

    private void shutdownListeners() {
        cop.removeAutoPluginActionEventListener(this);
    }

    private void addListeners() {
        // The combo box is fetched when listening starts, not at construction, so whatever box the
        // parent holds then is the one observed and later detached.
        cop_accountComboBox = cop.getAccountComboBox();
        if (cop_accountComboBox != null) {
        	cop_accountComboBox.addActionListener(this);
        }
    }

    private void removeListeners() {
        if (symbolData != null) {
            // Clearing symbolData after detaching makes any refresh already queued on the event
            // thread fail its identity check and do nothing.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolChangedListener);
            this.symbolData = null;
        }
        if (cop_accountComboBox != null) {
        	cop_accountComboBox.removeActionListener(this);
        }
        shutdownListeners();
    }

    public void updatePanelFromAutoPlugin(NeoPlugin autoPlugin, NeoAction confirmingAction, SymbolData symbolData) {
        if (autoPlugin != null) {
            // -1 stands for "no group resolved" and is passed on unchanged to the field clones.
            int aggregationGroupID = -1;
            OrderAttributes attributes = (OrderAttributes)autoPlugin.getAttributes();
            OrderAttributes actionAttributes = null;
            if (confirmingAction != null) {
                actionAttributes = (OrderAttributes)confirmingAction.getAttributes();
                // account attribute of the order
                StringAttribute accountAttr = (StringAttribute)actionAttributes.get(24);

                // The order's own account wins; the combo box is consulted only when the
                // confirming action carries no account attribute. An account name unknown to the
                // collection leaves the group at -1.
                if (accountAttr != null)	 {
                	String accountName = accountAttr.getString();
                    OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    
                    OEMessageAccount account = accountCollection.getAccountByName(accountName);
                    if (account != null) {
                        aggregationGroupID = getAggregationInfo(account);
                     }
                 } else {//Fall back to the account selected in the combo box
                    AccountComboBox accountComboBox = cop.getAccountComboBox();
                    Object acctObj = accountComboBox != null ? accountComboBox.getSelectedItem() : null;
                    if (acctObj instanceof OEMessageAccount) {
                        aggregationGroupID = getAggregationInfo((OEMessageAccount)acctObj);
                    }
                }
                // Only reached when a confirming action exists; without one, the symbol argument
                // is ignored and nothing is subscribed here.
                setSymbolData(symbolData, aggregationGroupID);
            }

            if (attributes != null) {
				// feedback color attribute
				IntegerAttribute feedbackColorAttr = (IntegerAttribute)attributes.get(65343);
				if (feedbackColorAttr != null) {
					// The integer is read as packed RGB with alpha forced opaque by the Color(int)
					// constructor; e.g. 0xFF0000 gives red.
					Color feedbackColor = new Color(feedbackColorAttr.getInteger());
					setBackground(feedbackColor);
				}
			}
		}

		// Runs even when autoPlugin is null, so the combo box is always hooked after an update.
		addListeners();
    }

    private int getAggregationInfo(OEMessageAccount account) {
        int aggregationGroupID = -1;
        // Any exception while reading the account is swallowed and yields -1, the same result as a
        // null account.
        try {
            if (account != null) {
                //Get the account aggregation group ID
                OEFieldLong field = account.getLong(610);
                if(field != null) {
                    // The long field is narrowed to int through getInteger.
                    aggregationGroupID  = field.getInteger();
                }
                else { //No group on the account; the default group is looked up but not used
                    OEAggregationGroups aggregationGroup = OEServerConnection.getAggregationGroups();
                    aggregationGroup.getAggregationGroup(-1);
                }
            }
        }
        catch(Exception e) {
        }
        return aggregationGroupID;
    }

    public void updateOrderFromPanel(NeoPlugin autoPlugin, NeoAction confirmingAction, NeoAction orderAction) {
        boolean canceled = false;
    }


    /**
     * Returns 0 for every plugin, so this panel does not ask for any particular position among
     * other display tags.
     */
    public int getPreferredDisplayOrder() {
        return 0;
    }

    private void abortAllActions(NeoAction orderAction) {
        if(orderAction instanceof MultiOrderAction) {
            Iterator<NeoAction> iterator = ((MultiOrderAction)orderAction).actionIterator();
            while(iterator.hasNext()) {
                Object singleOrderAction = iterator.next();
                if(singleOrderAction instanceof SingleOrderAction) {
                    ((SingleOrderAction)singleOrderAction).abort();
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Synchronized because it is reached both from event handlers and from
     * updatePanelFromAutoPlugin, and it swaps the shared symbolData and group ID together.
     */
    private synchronized void setSymbolData(SymbolData symbolData, int aggregationGroupID) {
        boolean isFuture = false;
        if (symbolData != null) {
            isFuture = SymbolDataUtil.isFuturesRelated(symbolData);
        }
        
        // Field IDs are cloned per group, so the same column yields different attribute IDs for
        // groups 3 and 7. They are built before the futures check even though the futures path
        // does not use them.
        OELogViewItem pendingNetQuantityField = getPendingQtyField(aggregationGroupID);
        OELogViewItem openQuantityField = getOpenQtyField(aggregationGroupID);

        if (this.symbolData != null) {
            // The old subscription is dropped before any new one is added, so at most one symbol
            // is watched at a time.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.symbolData, symbolChangedListener);
        }

        if (isFuture) {
            // Futures-related symbols are not watched: with symbolData null, refreshValues does
            // nothing and the spinners stay as they were.
            this.symbolData = null;
        }
        else {
            ArrayList<FieldID> positionFields = new ArrayList<FieldID>();
            positionFields.add(pendingNetQuantityField);
            positionFields.add(openQuantityField);
            this.currentAggregationGroupID = aggregationGroupID;
            this.symbolData = symbolData;
            if ( null != symbolData ) {
                // The subscription is keyed by symbology info and limited to the two
                // group-specific fields, and notifications come back through
                // symbolChangedListener.
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolData.getSymbologyInfo(), positionFields, symbolChangedListener);
            }
        }
    }

    private OELogViewItem getOpenQtyField(int aggregationGroupID) {
        return (OELogViewItem)OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
    }

    private OELogViewItem getPendingQtyField(int aggregationGroupID) {
        return (OELogViewItem)OEColumnFields.pendingNetQty.cloneWithGroupID(aggregationGroupID);
    }

    /**
     * Runs on the event thread. It updates only when the notification's SymbolData is the exact
     * object currently held, compared with ==, not with equals.
     */
    private void refreshValues(SymbolData changedSymbolData) {
        if (symbolData != null) {
            if (changedSymbolData == symbolData) {
                // When unauthenticated, only the position label text changes, to the feed-down
                // message, and the spinners are left as they are.
                boolean isAuthenticated = OEServerConnection.isAuthenticated();
                
                if (isAuthenticated) {
                    SymbolAttributeData attribute = symbolData.getAttribute(getOpenQtyField(this.currentAggregationGroupID).getID());
                    int value = 0;
                    // The first open-quantity attribute switches both cells from spinners to value
                    // labels, even though the pending quantity may not have arrived yet.
                    if (attribute != null) {
                        pendingQuantityBusyLabel.setVisible(false);
                        positionBusyLabel.setVisible(false);
                        pendingQuantityValueLabel.setVisible(true);
                        positionValueLabel.setVisible(true);

                        boolean sideShort = false;
                        if(attribute instanceof IntegerAD) {
                            // Only an IntegerAD sets the sign. Any other attribute type leaves
                            // value at 0, which later blanks the side and drops the color.
                            value = ((IntegerAD)attribute).getIntValue();
                            if(value < 0) {
                                sideShort = true;
                            }
                        }
                        String side = POSITION_SIDE_LONG;
                        // Long positions use the executed-buy color and short ones the
                        // executed-sell color; the color shows only while the label is opaque.
                        Color valueColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY);
                        if (sideShort) {
                            side = POSITION_SIDE_SHORT;
                            valueColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL);
                        }

                        positionValueLabel.setBackground(valueColor);
                        positionValueLabel.setOpaque(true);
                        if (attribute.getHasValueReturned()) {
                            // The side prefix and color are dropped for an unknown text, for "n/a"
                            // or for zero. For example, -5 shows the short label, a space and "-5"
                            // on the sell color, while 0 shows a leading space and the attribute
                            // text on no background.
                            if (attribute.toString().equals(POSITION_UNKNOWN) || attribute.toString().equals("n/a") || value == 0) {
                                side = "";
                                positionValueLabel.setOpaque(false);
                            }
                            positionValueLabel.setText(side + " " + attribute.toString());
                        }
                        else {
                            side = "";
                            positionValueLabel.setOpaque(false);
                            positionValueLabel.setText(POSITION_UNKNOWN);
                        }
                    }

                    // Same lookup for the pending field of the same group; when the attribute is
                    // absent, the previous text stays.
                    attribute = symbolData.getAttribute(getPendingQtyField(this.currentAggregationGroupID).getID());
                    if (attribute != null) {
                        if (attribute.getHasValueReturned()) {
                            pendingQuantityValueLabel.setText(attribute.toString());
                        }
                        else {
                             pendingQuantityValueLabel.setText(POSITION_UNKNOWN);
                        }
                    }
                }
                else {
                    positionValueLabel.setOpaque(false);
                    positionValueLabel.setText(STATUS_FEED_DOWN_TEXT);
                }
            }
        }
    }

    private class SymbolChangedListener implements NSymbolChangedListener {
        public SymbolChangedListener() {
        }

        /**
         * Hands the refresh to the Swing event thread with invokeLater, because refreshValues
         * changes label state.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshValues(event.getSymbolData());
                }
            });
        }

        public int getChangeTypeMask() {
            return 2;
        }
    }
    
    /**
     * Detaches the portfolio, combo box and parent listeners, then stops both spinners; call it
     * when the panel is discarded.
     */
    public void cleanup() {
    	removeListeners();
    	
    	pendingQuantityBusyLabel.setBusy(false);
        positionBusyLabel.setBusy(false);
    }
}
