/*
 * Builds the setup content for a popup-ticket action: a tab pane of per-security-type sub-panels,
 * each holding a custom-ticket combo, a default-side combo, a defaults-action combo and an
 * embedded OrderTicketActionPanel for overrides. The constructor first builds the sub-panels
 * around the action's stock, futures and options override objects, then loads them from that
 * action. updateActionFromPanel later writes the combos back as attributes, optionally clearing
 * old attributes first. Choosing a custom ticket refills the side combo from the field keys that
 * ticket contains, so the sides offered depend on which buttons and combos the ticket layout has.
 * A blank placeholder leads both the ticket combo and the defaults-action combo, and it is never
 * saved.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OrderTicketActionPanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.SideEnum;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Setup UI panel for the {@link PopupTicketAction}.
 * <pre>
 * +--------------------------------+
 * |  Stock | Futures               |
 * +--------------------------------+
 * |  Custom Ticket    [ ... ]      |
 * | Defaults Action   [ ... ]      |
 * | +----------------------------+ |
 * | | OrderTicketActionPanel     | |
 * | +----------------------------+ |
 * +--------------------------------+
 * </pre>
 * 
 */
public class PopupTicketActionSetupPanel extends JPanel
{
    /**
     * Label texts shown beside the combos; OPTIONAL also ends the title of the overrides border.
     */
    private static final String CUSTOM_TICKET = "Custom Ticket";
    private static final String DEFAULTS_ACTION = "Ticket Defaults Action";
    private static final String OPTIONAL = "(optional)";
    private static final String OVERRIDES = "Ticket Defaults Overrides";
    private static final String DEFAULT_SIDE = "(default ticket side)";
    
    /**
     * One constraints object reused for every add call in this panel and in its sub-panels.
     */
    private final CellConstraints cell = new CellConstraints();
    
    /**
     * Built in initializeComponents before updatePanelFromAction runs, so these are non-null once
     * construction finishes.
     */
    private SetupActionPanel stockTicketPanel = null;
    private SetupActionPanel futuresTicketPanel = null;
    private SetupActionPanel optionTicketPanel = null;
    private NTabbedPane tabPane = new NTabbedPane();
    /**
     * Passed to each sub-panel's OrderTicketActionPanel; it is null when the no-arg constructor is
     * used.
     */
    private Window setupDialogParent;
    /**
     * The sub-panels are built around the override objects this action's getTicketDefaultsOverride
     * methods return during construction.
     */
    private PopupTicketAction popupTicketAction;



    /**
     * Default no-arg constructor, for a new action.
     */
    public PopupTicketActionSetupPanel()
    {
        // A fresh PopupTicketAction supplies override objects for the sub-panels to bind to.
        this(null, new PopupTicketAction());
    }


    /**
     * Constructor.
     * 
     * @param setupDialogParent ancestor Window.
     * @param popupTicketAction container object for the state of this UI panel.
     */
    public PopupTicketActionSetupPanel(Window setupDialogParent, PopupTicketAction popupTicketAction)
    {
        // Both fields must be set before initializeComponents, which reads popupTicketAction and
        // passes setupDialogParent into each sub-panel.
        this.setupDialogParent = setupDialogParent;
        this.popupTicketAction = popupTicketAction;
        initializeComponents();
        updatePanelFromAction(popupTicketAction);
    }


    /**
     * Creates one sub-panel each for stock, futures and options, each around its matching override
     * action, and titles the tabs with each type's display string. The tab pane fills a single
     * growing cell with 5dlu margins.
     */
    private void initializeComponents()
    {
        stockTicketPanel = new SetupActionPanel(SecurityType.STOCK, popupTicketAction.getTicketDefaultsOverrideStock());
        futuresTicketPanel = new SetupActionPanel(SecurityType.FUTURES, popupTicketAction.getTicketDefaultsOverrideFutures());
        optionTicketPanel = new SetupActionPanel(SecurityType.OPTIONS, popupTicketAction.getTicketDefaultsOverrideOptions());
        tabPane.addTab(SecurityType.STOCK.getDisplayString(), stockTicketPanel);
        tabPane.addTab(SecurityType.FUTURES.getDisplayString(), futuresTicketPanel);

        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
        add(tabPane, this.cell.xy(2, 2));
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }


    /**
     * Synchronizes the state of the UI panel to the specified {@link PopupTicketAction} object.
     * 
     * @param action container object for the state of this UI panel.
     */
    public void updateActionFromPanel(PopupTicketAction action)
    {
        // Clears first, so any value not chosen in the panel is dropped from the action.
        updateActionFromPanel(action, true);
    }


    /**
     * Synchronizes the state of the UI panel to the specified {@link PopupTicketAction} object.
     * 
     * @param action container object for the state of this UI panel.
     * @param clearAttributes If true, clears attributes stored in the action object before syncing.
     */
    public void updateActionFromPanel(PopupTicketAction action, boolean clearAttributes)
    {
        // A null action is ignored. With clearAttributes true, the outer action's attributes and
        // each override's attributes are emptied, so only the values selected now remain. With
        // false, new values are put over old ones and keys the panel no longer writes survive.
        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (clearAttributes)
            {
                attributes.clear();
            }

            // Each sub-panel writes into the override taken from this argument, and its embedded
            // override panel also writes through that argument.
            stockTicketPanel.updateActionFromPanel(action.getTicketDefaultsOverrideStock(), clearAttributes);
            futuresTicketPanel.updateActionFromPanel(action.getTicketDefaultsOverrideFutures(), clearAttributes);
            optionTicketPanel.updateActionFromPanel(action.getTicketDefaultsOverrideOptions(), clearAttributes);
        }
    }


    /**
     * Synchronizes the state of the UI panel from the specified {@link PopupTicketAction} object.
     * 
     * @param action container object for the state of this UI panel.
     */
    public void updatePanelFromAction(PopupTicketAction action)
    {
        // Each sub-panel loads from the matching override; a null override leaves that sub-panel
        // as it was.
        stockTicketPanel.updatePanelFromAction(action.getTicketDefaultsOverrideStock());
        futuresTicketPanel.updatePanelFromAction(action.getTicketDefaultsOverrideFutures());
        optionTicketPanel.updatePanelFromAction(action.getTicketDefaultsOverrideOptions());
    }

    /**
     * Panel to setup a {@link PopupTicketAction} for a specific {@link SecurityType}.
     */
    private class SetupActionPanel extends JPanel
    {
        /**
         * Placeholder at index 0 of this panel's ticket combo; saving compares against it by
         * identity, so it must be this exact instance.
         */
        private EmptyCustomTicket emptyCustomTicket = new EmptyCustomTicket();
        private JComboBox<OECustomTicket> customTicketCB = null;
        /**
         * Shown and hidden together with defaultSideCB according to whether the side combo is
         * enabled.
         */
        private JLabel defaultSide = new JLabel(DEFAULT_SIDE);
        /**
         * Raw combo that holds either a blank " " string or SideEnum values;
         * populateDefaultSideItems fills it.
         */
        private JComboBox defaultSideCB = null;
        private JComboBox defaultsActionCB = null;
        private OrderTicketActionPanel overridePanel = null;
        private SecurityType securityType = null;
        private OrderTicketAction orderTicketAction = null;
        /**
         * The ticket-combo listener does nothing while this is true.
         */
        private boolean isLoading = false;


        /**
         * initComponents must run before the listener is attached, because the listener needs
         * customTicketCB to exist. From then on, each ticket selection rebuilds the side items.
         */
        public SetupActionPanel(SecurityType securityType, OrderTicketAction orderTicketAction)
        {
            this.securityType = securityType;
            this.orderTicketAction = orderTicketAction;

            initComponents();
            customTicketCB.addActionListener(e -> {
                if (!isLoading) {
                    handleCustomTicketSelected();
                }
            });
            View.changeFontStatic(this, LAFSettings.getDialogFont());
        }


        /**
         * Reads the selected ticket, rebuilds the side items for this panel's security type, then
         * shows or hides the side controls to match whether the combo ended up enabled.
         */
        private void handleCustomTicketSelected()
        {
            final OECustomTicket ticket = (OECustomTicket) customTicketCB.getSelectedItem();
            populateDefaultSideItems(this.securityType, ticket, defaultSideCB);
            updateState();
        }


        private void updateState()
        {
        	// Visibility follows the enabled state. For example, choosing the blank ticket empties
        	// and disables the side combo, so both the combo and its hint label disappear.
        	defaultSideCB.setVisible(defaultSideCB.isEnabled());
        	defaultSide.setVisible(defaultSideCB.isEnabled());
        }


        /**
         * The top grid holds the ticket label, ticket combo, side combo (at least 60dlu wide) and
         * side hint in one row, and the defaults label, defaults combo and "(optional)" in the
         * next. The override panel sits below in a titled border and takes the growing row.
         */
        private void initComponents()
        {
            final JLabel ticketLabel = new JLabel(CUSTOM_TICKET);
            final JLabel defaultsLabel = new JLabel(DEFAULTS_ACTION);
            final JLabel defaultsOptional = new JLabel(OPTIONAL);
            defaultSideCB = new JComboBox<Object>();
            customTicketCB = initCustomTicketCombo(this.securityType);
            defaultsActionCB = initTicketDefaultsActionCombo();
            overridePanel = new OrderTicketActionPanel(setupDialogParent, this.orderTicketAction);

            JPanel topPanel = new JPanel(new FormLayout("2dlu, default, 5dlu, fill:default, 2dlu, fill:[60dlu, default], 2dlu, default, 2dlu", "2dlu, default, 2dlu, default, 8dlu"));
            topPanel.add(ticketLabel, cell.xy(2,2));
            topPanel.add(customTicketCB, cell.xy(4,2));
            topPanel.add(defaultSideCB, cell.xy(6,2));
            topPanel.add(defaultSide, cell.xy(8,2));
            topPanel.add(defaultsLabel, cell.xy(2,4));
            topPanel.add(defaultsActionCB, cell.xy(4,4));
            topPanel.add(defaultsOptional, cell.xy(6,4));

            JPanel bottomPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
            bottomPanel.add(overridePanel, cell.xy(2,2));
            bottomPanel.setBorder(ViewDefaults.getTitleBorder(OVERRIDES + " " + OPTIONAL, 2));

            setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, 2dlu, fill:default:grow, 5dlu"));
            add(topPanel, cell.xy(2, 2));
            add(bottomPanel, cell.xy(2, 4));

            View.changeFontStatic(this, LAFSettings.getDialogFont());
        }


        private JComboBox<OECustomTicket> initCustomTicketCombo(SecurityType st)
        {
            List<OECustomTicket> list = null;
            // The component name joins a fixed prefix with the type's security key, giving each
            // type's combo its own name.
            String name = "combo.customTicket." + st.getSecurityKey();

            // Each list is fetched with argument false. Any other security type, or a null list,
            // leaves only the placeholder in the combo.
            if (st == SecurityType.STOCK)
            {
                list = OECustomTicketUtil.getCustomStockTicketList(false);
            }
            else if (st == SecurityType.FUTURES)
            {
                list = OECustomTicketUtil.getCustomFuturesTicketList(false);
            }
            else if (st == SecurityType.OPTIONS)
            {
                list = OECustomTicketUtil.getCustomOptionsTicketList(false);
            }

            if (list == null)
            {
                list = new ArrayList<>();
            }

            Vector<OECustomTicket> vector = new Vector<>(list);
            // The placeholder goes first, so index 0 means no custom ticket.
            vector.add(0, emptyCustomTicket);

            NJComboBox<OECustomTicket> combo = new NJComboBox<>(new DefaultComboBoxModel(vector));
            combo.setMaximumRowCount(20);
            combo.setName(name);
            return combo;
        }


        /**
         * Offers the names of order actions registered for the OrderTicketAction class, with ""
         * first meaning none. Only the chosen name is kept; it is not resolved to an action here.
         */
        private JComboBox<String> initTicketDefaultsActionCombo()
        {
            List<NeoPluginDescription> actionList = ActionUtil.getOrderActionsByClass(OrderTicketAction.class);
            List<String> actions = new ArrayList<>();

            for (NeoPluginDescription actionPlugin : actionList)
            {
                actions.add(actionPlugin.getName());
            }

            String name = "combo.ticketDefaultsAction." + this.securityType.getSecurityKey();
            Vector<String> vector = new Vector<>(actions);
            vector.add(0, "");
            NJComboBox<String> combo = new NJComboBox<>(new DefaultComboBoxModel(vector));
            combo.setMaximumRowCount(20);
            combo.setName(name);
            return combo;
        }


        /**
         * Synchronizes the state of the UI panel to the specified {@link OrderTicketAction} object.
         * 
         * @param action container object for the state of this UI panel.
         * @param clearAttributes If true, clears attributes stored in the OrderTicketAction object before syncing.
         */
        public void updateActionFromPanel(OrderTicketAction action, boolean clearAttributes)
        {
            // Skips silently when action or its attributes are null. Otherwise it saves the ticket
            // key and side, then the defaults-action name, then lets the override panel write its
            // own fields.
            if (action != null)
            {
                OrderAttributes attributes = (OrderAttributes) action.getAttributes();
                if (attributes != null)
                {
                    if (clearAttributes)
                    {
                        attributes.clear();
                    }

                    saveCustomTicket(attributes);
                    saveDefaultsAction(attributes);
                    this.overridePanel.updateActionFromPanel(action);
                }
            }
        }


        /**
         * Synchronizes the UI panel state from the specified {@link OrderTicketAction} object.
         * 
         * @param action container object for the state of this UI panel.  May be null,
         * in which case nothing changes.
         */
        public void updatePanelFromAction(OrderTicketAction action)
        {
            // Skips when action or its attributes are null. The ticket and side load together,
            // then the defaults action, then the override panel.
            if (action != null)
            {
                OrderAttributes attributes = (OrderAttributes) action.getAttributes();
                if (attributes != null)
                {
                    loadCustomTicket(attributes);
                    loadDefaultsAction(attributes);
                    this.overridePanel.updatePanelFromAction(action);
                }
            }
        }


        /**
         * Writes the ticket key under attribute 65265 only for a real ticket. The side goes under
         * attribute 26 only when a SideEnum is selected. The blank " " item, which appears when
         * two or more sides are offered, writes nothing, and neither does an empty combo.
         */
        private void saveCustomTicket(OrderAttributes attributes)
        {
            OECustomTicket ticket = (OECustomTicket) customTicketCB.getSelectedItem();
            if ((ticket != null) && (ticket != this.emptyCustomTicket))
            {
                String ticketName = ticket.getTicketKey();
                attributes.put(new StringAttribute(65265, ticketName));
            }

            Object value = defaultSideCB.getSelectedItem();
            if (value instanceof LAFOrderColors.SideEnum) {
                LAFOrderColors.SideEnum sideEnum = (LAFOrderColors.SideEnum) value;
				attributes.put(new IntegerAttribute(26,sideEnum.getID()));
			}
        }

        /**
         * Writes the chosen name under attribute 65266; null or the blank first entry writes
         * nothing.
         */
        private void saveDefaultsAction(OrderAttributes attributes)
        {
            String defaultsAction = (String) defaultsActionCB.getSelectedItem();
            if ((defaultsAction != null) && (!defaultsAction.isEmpty()))
            {
                attributes.put(new StringAttribute(65266, defaultsAction));
            }
        }


        /**
         * Starts from a reset state: placeholder ticket selected and the side combo emptied and
         * disabled. If attribute 65265 names a ticket that OECustomTicketUtil can find, that
         * ticket is selected and its sides rebuilt, and a stored attribute 26 that maps to a
         * SideEnum is then selected. An unknown key is logged and the reset state stays.
         */
        private void loadCustomTicket(OrderAttributes attributes)
        {
            customTicketCB.setSelectedItem(this.emptyCustomTicket);
            populateDefaultSideItems(this.securityType, null, defaultSideCB);
            defaultSideCB.setSelectedItem(null);

            StringAttribute attr = (StringAttribute) attributes.get(65265);
            if (attr != null)
            {
                String key = attr.getString();
                if ((key != null) && (key.length() > 0))
                {
                    OECustomTicket ticket = OECustomTicketUtil.getCustomTicketFromKey(key);
                    if (ticket != null)
                    {
                        customTicketCB.setSelectedItem(ticket);
                        // Called directly so the side items exist before the stored side is
                        // selected.
                        handleCustomTicketSelected();
                        IntegerAttribute sideAttr = (IntegerAttribute) attributes.get(26);

                        if (sideAttr != null) {
                            int side = sideAttr.getInteger();
                            LAFOrderColors.SideEnum sideEnum = LAFOrderColors.SideEnum.lookup(side);
                            if (sideEnum != null) {
                            	// On a non-editable JComboBox, selecting an item that is not in
                            	// the list leaves the current selection, here index 0 from the
                            	// rebuild.
                            	defaultSideCB.setSelectedItem(sideEnum);
                            }
                        }
                    }
                    else
                    {
                        println("Could not find the Custom Ticket with system key: " + key);
                    }
                }
            }

            // Ensures there is a selection whenever the combo has items, for example when a ticket
            // was found but no side was stored.
            if ((defaultSideCB.getItemCount() > 0) && (defaultSideCB.getSelectedItem() == null)) {
            	defaultSideCB.setSelectedIndex(0);
            }
        }


        /**
         * Resets to the blank entry, then selects the stored name. A name absent from the list
         * leaves the blank selected, so it loads as no defaults action.
         */
        private void loadDefaultsAction(OrderAttributes attributes)
        {
            defaultsActionCB.setSelectedIndex(0);

            StringAttribute attr = (StringAttribute) attributes.get(65266);
            if (attr != null)
            {
                String actionName = attr.getString();
                if ((actionName != null) && (actionName.length() > 0))
                {
                    defaultsActionCB.setSelectedItem(actionName);
                }
                else
                {
                    println("Could not find the Ticket Defaults Action named: " + actionName);
                }
            }
        }

    }
    
    
    /**
     * Side items depend on both the security type and the ticket. A null type, a null ticket, the
     * placeholder ticket, or any type other than stock, futures or options leaves the combo empty
     * and disabled.
     */
    private static void populateDefaultSideItems(SecurityType securityType, OECustomTicket customTicket, JComboBox<Object> combo)
    {
        if ((securityType == null) || (customTicket == null) || (customTicket instanceof EmptyCustomTicket)) {
        	combo.removeAllItems();
        	combo.setEnabled(false);
        	return;
        }
        
        if (securityType == SecurityType.STOCK) {
        	initStockCustomTicketSides(customTicket, combo);
        
        } else if (securityType == SecurityType.FUTURES) {
        	initFuturesCustomTicketSides(customTicket, combo);

        } else if (securityType == SecurityType.OPTIONS) {
        	initOptionCustomTicketSides(customTicket, combo);
        
        } else {        	
        	combo.removeAllItems();        	
        	combo.setEnabled(false);
        }
        
    }
    
    /**
     * Sides are offered only when the ticket has "button.send". A trade-type combo enables all
     * four sides; otherwise each side needs its own toggle key or the grouped buySides/sellSides
     * key. Example: a send button plus "toggle.button.buySides" alone gives BUY and BUYCOVER, a
     * count of 2, so the items are " ", BUY, BUYCOVER with the blank selected.
     */
    private static void initStockCustomTicketSides(OECustomTicket customTicket, JComboBox comboBox)
    {		    
		boolean addBuy = false;
		boolean addSell = false;
		boolean addBuyCover = false;
		boolean addSellShort = false;
		
		boolean sendButton = customTicket.containsFieldKey("button.send");
		if (sendButton) {
			boolean tradeTypeCB = customTicket.containsFieldKey("field.tradeType.combo");
				    			
			if (tradeTypeCB) {
				addBuy = addSell = addBuyCover = addSellShort = true;
				
			} else {    			
				addBuy = customTicket.containsFieldKey("toggle.button.buy") || customTicket.containsFieldKey("toggle.button.buySides");
				addBuyCover = customTicket.containsFieldKey("toggle.button.buycover") || customTicket.containsFieldKey("toggle.button.buySides");
				addSell = customTicket.containsFieldKey("toggle.button.sell") || customTicket.containsFieldKey("toggle.button.sellSides");
				addSellShort = customTicket.containsFieldKey("toggle.button.sellshort") || customTicket.containsFieldKey("toggle.button.sellSides");
		    }
			
		}
    	
		int addCount = 0;
		if (addBuy) {
			addCount++;
		}
		
		if (addBuyCover) {
			addCount++;
		}
		
		if (addSell) {
			addCount++;
		}
		
		if (addSellShort) {
			addCount++;
		}
		
		comboBox.removeAllItems();
		// A blank first item appears only when there are at least two sides to choose from, so a
		// single side is preselected and will be saved.
		if (addCount > 1) {
			comboBox.addItem(" ");
		}
		
		if (addBuy) {
			comboBox.addItem(SideEnum.BUY);
		}
		
		if (addBuyCover) {
			comboBox.addItem(SideEnum.BUYCOVER);
		}
		
		if (addSell) {
			comboBox.addItem(SideEnum.SELL);
		}
		
		if (addSellShort) {
			comboBox.addItem(SideEnum.SELLSHORT);
		}
		
		// With no sides, the combo stays empty and disabled, which updateState then hides.
		if (addCount > 0) {
			comboBox.setEnabled(true);
			comboBox.setSelectedIndex(0);
		} else {			
			comboBox.setEnabled(false);
		}
	}

    /**
     * "button.buy.sell" alone offers both sides. Otherwise, with "button.send", each toggle key
     * adds its own side. Example: send plus only "toggle.button.sell" gives the single item SELL,
     * enabled and selected.
     */
    private static void initFuturesCustomTicketSides(OECustomTicket customTicket, JComboBox comboBox)
    {		    
		boolean addBuy = false;
		boolean addSell = false;
			
		boolean buySellButton = customTicket.containsFieldKey("button.buy.sell");
		if (buySellButton) {
			addBuy = addSell = true;
		}
		else {
    		boolean sendButton = customTicket.containsFieldKey("button.send");    	
    		if (sendButton) {    			
    			addBuy =  customTicket.containsFieldKey("toggle.button.buy");
    			addSell = customTicket.containsFieldKey("toggle.button.sell");	        				
    		}
		}
		
		int addCount = 0;
		if (addBuy) {
			addCount++;
		}
		if (addSell) {
			addCount++;
		}
		
		comboBox.removeAllItems();
		if (addCount > 1) {
			comboBox.addItem(" ");
		}
		
		if (addBuy) {
			comboBox.addItem(SideEnum.BUY);
		}
		if (addSell) {
			comboBox.addItem(SideEnum.SELL);
		}
		
		if (addCount > 0) {
			comboBox.setEnabled(true);
			comboBox.setSelectedIndex(0);
		} else {			
			comboBox.setEnabled(false);
		}
	}

    /**
     * Follows the futures rule, except that with a send button a "field.side.position.combo" key
     * also offers both sides, and the toggle keys can only add sides. A ticket with neither button
     * key gets an empty, disabled combo.
     */
    private static void  initOptionCustomTicketSides(OECustomTicket customTicket, JComboBox comboBox)
    {		    
		boolean addBuy = false;
		boolean addSell = false;
		
		boolean buySellButton = customTicket.containsFieldKey("button.buy.sell");
		if (buySellButton) {
			addBuy = addSell = true;
		}
		else {
    		boolean sendButton = customTicket.containsFieldKey("button.send");    	
    		if (sendButton) {    
    			boolean position = customTicket.containsFieldKey("field.side.position.combo");
    			if (position) {
    				addBuy = addSell = true;				 
    			}
    			
    			if (customTicket.containsFieldKey("toggle.button.buy")) {
    				addBuy = true;
    			}
    			if (customTicket.containsFieldKey("toggle.button.sell")) { 
    				addSell = true;
    			}       			    			
    		}
		}
		
		int addCount = 0;
		if (addBuy) {
			addCount++;
		}
		if (addSell) {
			addCount++;
		}
		
		comboBox.removeAllItems();
		if (addCount > 1) {
			comboBox.addItem(" ");
		}
		
		if (addBuy) {
			comboBox.addItem(SideEnum.BUY);
		}
		if (addSell) {
			comboBox.addItem(SideEnum.SELL);
		}
		
		if (addCount > 0) {
			comboBox.setEnabled(true);
			comboBox.setSelectedIndex(0);
		} else {			
			comboBox.setEnabled(false);
		}
	}   
    
	/**
	 * Every log line gets the "PopupTicketAction - " prefix before going to StringOut.
	 */
	private static void println(String text)
    {
        StringOut.println("PopupTicketAction - " + text);
    }


    /**
     * OECustomTicket implementation that represents an empty ticket.
     */
    private class EmptyCustomTicket extends CustomRowTicket
    {
        /**
         * The empty name makes the placeholder show as a blank combo row, since toString returns
         * it.
         */
        @Override
        public String getTicketName()
        {
            return ("");
        }


        @Override
        public String toString()
        {
            return getTicketName();
        }
    }
}
