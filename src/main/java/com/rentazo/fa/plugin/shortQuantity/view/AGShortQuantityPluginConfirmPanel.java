/*
 * Shows four short-sell figures (starting, traded, pending and remaining) for the symbol selected
 * in an order confirmation panel, with an optional Edit button that opens a separate frame. An
 * account, taken from the account combo box or from a plugin event, gives an aggregation group ID.
 * setSymbolData then subscribes to portfolio updates for the starting-short customer field and for
 * that group's traded and pending fields. Each update is moved onto the Swing event thread, where
 * refreshValues fills the labels and computes the remaining quantity. The open frame is also sent
 * the account, the symbol and the quantities as they change, and every way of closing it goes
 * through handleCfsHtmlClose. The constructor registers only the auto-plugin listener,
 * updatePanelFromAutoPlugin adds the other listeners, and cleanup removes them.
 */
package com.rentazo.fa.plugin.shortQuantity.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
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
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.shortQuantity.resources.AGShortQuantityBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.cfshtml.CfsHtmlLiteViewNew;
import com.rentazo.fa.view.cfshtml.CfsHtmlShortableParentFrameNew;
import com.rentazo.fa.view.cfshtml.ShortQtyObject;
import com.rentazo.fa.view.cfshtml.SymbolCompanyAgGroup;
import com.rentazo.fa.view.common.ui.NBusyLabel;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * 
 * AGShortQuantityPluginConfirmPanel. 
 *
 * The AG Short Quantity Plugin is a confirm panel that provides quantity information 
 * about the currently selected symbol in the Order Entry Window. It provides information
 * about it's short quantity over the different levels of the selected users
 * broker aggregation group, it's starting quantity, it's traded quantity, it's
 * pending quantity, and it's remaining quantity
 */

public class AGShortQuantityPluginConfirmPanel extends JPanel implements ActionListener, PluginDisplayTag {
    /**
     * All display strings and tooltips below are looked up once, when the class loads, from this
     * bundle.
     */
    private final static ResourceHandler stringBundle = ResourceManager.getResourceHandler(AGShortQuantityBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String STATUS_PENDING_TEXT = stringBundle.getResourceString("STATUS_PENDING_TEXT");
    private static final String STATUS_FEED_DOWN_TEXT = stringBundle.getResourceString("STATUS_FEED_DOWN_TEXT");

    private static final String BORDER_TITLE = stringBundle.getResourceString("AGSQ_LABEL");
    private static final String QTY_UNKNOWN = stringBundle.getResourceString("QTY_UNKNOWN");

    private static final String STATUS_PENDING_TTIP = stringBundle.getResourceString("PENDING_TTIP");
    private static final String STATUS_FEED_DOWN_TTIP = stringBundle.getResourceString("FEED_DOWN_TTIP");

    private static final String STARTING_SHORT_QTY = stringBundle.getResourceString("STARTING_SHORT_QTY");
    private static final String TRADED_SHORT_QTY = stringBundle.getResourceString("TRADED_SHORT_QTY");
    private static final String PENDING_SHORT_QTY = stringBundle.getResourceString("PENDING_SHORT_QTY");
    private static final String REMAINING_SHORT_QTY = stringBundle.getResourceString("REMAINING_SHORT_QTY");
    
    /**
     * Held so that removeListeners can detach from the same combo box that addListeners attached
     * to.
     */
    private AccountComboBox cop_accountComboBox;
    /**
     * The symbol currently subscribed for updates. refreshValues ignores change events for any
     * other instance, and the Edit button does nothing while this is null.
     */
    private SymbolData symbolData;
    /**
     * Group ID used by the last subscription. refreshValues rebuilds the traded and pending field
     * IDs from it, so it has to match the subscribed fields.
     */
    private int currentAggregationGroupID;
    /**
     * Built from the last account given to getAggregationInfo. setValue uses it to read
     * customer-field values, and getCustomerFieldCompanyID copies from it.
     */
    private CustomerFieldCompanyID customerFieldCompanyID;

    private final PluginParentPanelInterface cop;
    private final OrderEntryDefaults defaults;
    /**
     * One listener instance, so the same object can be removed from the portfolio when the symbol
     * changes.
     */
    private final SymbolChangedListener symbolChangedListener = new SymbolChangedListener();

    private JPanel positionPanel;
        
    private final JLabel startingShortQtyLabel = new JLabel(STARTING_SHORT_QTY);
    private final JLabel tradedShortQtyLabel = new JLabel(TRADED_SHORT_QTY);
    private final JLabel pendingShortQtyLabel = new JLabel(PENDING_SHORT_QTY);
    private final JLabel remainingShortQtyLabel = new JLabel(REMAINING_SHORT_QTY);

    /**
     * Each value label shares a grid cell with its busy label, and only one of the two is visible
     * at a time.
     */
    private final NLabel startingShortQtyValueLabel = new NLabel(STATUS_PENDING_TEXT);
    private final NLabel tradedShortQtyValueLabel = new NLabel(STATUS_PENDING_TEXT);
    private final NLabel pendingShortQtyValueLabel = new NLabel(STATUS_PENDING_TEXT);
    private final NLabel remainingShortQtyValueLabel = new NLabel(STATUS_PENDING_TEXT);

    /**
     * Spinner size is 18 pixels, scaled for the display by ScaleUtil.
     */
    private final NBusyLabel startingShortQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel tradedShortQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel pendingShortQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel remainingShortQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    
    /**
     * Disabled until a starting-short value arrives (see setValue), and disabled again while the
     * frame is open.
     */
    private final NColoredTextButton agShortQtyButton = new NColoredTextButton("Edit");

    private CfsHtmlShortableParentFrameNew cfsHtmlFrame = null; //the cfs html view that is created  
    private OEMessageAccount oeMessageAccount = null;	//the oe account that is passed to the cfs html view
    private ComponentListener componentListener = null; //closes the cfs html view when the AG Short Quantity panel is hidden

    /**
     * Starts hidden, with a disabled Edit button that is shown only when the edit feature check
     * passes. Only the auto-plugin listener is registered here; the other listeners wait for
     * updatePanelFromAutoPlugin.
     */
    public AGShortQuantityPluginConfirmPanel(PluginParentPanelInterface cop, @SuppressWarnings("unused") NeoPlugin owner) {
        this.cop = cop;
        setVisible(false);
        this.defaults = OESettingsData.getDefaults();
        initComponents();
        agShortQtyButton.setEnabled(false);
        agShortQtyButton.setVisible(isEditFeatureEnabled());
        setupListeners();
    }

    /**
     * Builds one row of four caption/value pairs plus an optional button, all inside a titled
     * border. Every value starts as a spinning busy label with the pending tooltip, and the value
     * label stays hidden until setValue or refreshValues swaps them.
     */
    private void initComponents() {
        startingShortQtyBusyLabel.setBusy(true);
        tradedShortQtyBusyLabel.setBusy(true);
        pendingShortQtyBusyLabel.setBusy(true);
        remainingShortQtyBusyLabel.setBusy(true);

        startingShortQtyValueLabel.setName("label.short.qty.starting.value");
        tradedShortQtyValueLabel.setName("label.short.qty.traded.value");
        pendingShortQtyValueLabel.setName("label.short.qty.pending.value");
        remainingShortQtyValueLabel.setName("label.short.qty.remaining.value");

        startingShortQtyValueLabel.setFontBold();
        tradedShortQtyValueLabel.setFontBold();
        pendingShortQtyValueLabel.setFontBold();
        remainingShortQtyValueLabel.setFontBold();

        startingShortQtyValueLabel.setVisible(false);
        tradedShortQtyValueLabel.setVisible(false);
        pendingShortQtyValueLabel.setVisible(false);
        remainingShortQtyValueLabel.setVisible(false);
        
        startingShortQtyBusyLabel.setToolTipText(STATUS_PENDING_TTIP);
        tradedShortQtyBusyLabel.setToolTipText(STATUS_PENDING_TTIP);
        pendingShortQtyBusyLabel.setToolTipText(STATUS_PENDING_TTIP);
        remainingShortQtyBusyLabel.setToolTipText(STATUS_PENDING_TTIP);

        CellConstraints cell = new CellConstraints();
        // Columns 2, 6, 10 and 14 hold captions, columns 4, 8, 12 and 16 hold values, and column
        // 20 holds the button. The last column, with grow(160), takes nearly all extra width, so
        // the value cells grow only slightly.
        FormLayout layout = new FormLayout(
            "5px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10), 10px, default, 5px, fill:[20px,default]:grow(10),5px:grow(160)",
            "3px, default, 4px");
        // Grouping gives columns 4, 8, 12, 16 and 20 one shared width, which keeps the value cells
        // and the button the same size.
        layout.addGroupedColumn(4);
        layout.addGroupedColumn(8);
        layout.addGroupedColumn(12);
        layout.addGroupedColumn(16);
        layout.addGroupedColumn(20);

        JPanel mainPanel = new JPanel(layout);
        mainPanel.add(startingShortQtyLabel, cell.xy(2, 2));
        // The busy label and the value label go into the same cell, (4,2), and toggling their
        // visibility decides which one shows. The same is done for the other three pairs.
        mainPanel.add(startingShortQtyBusyLabel, cell.xy(4, 2));
        mainPanel.add(startingShortQtyValueLabel, cell.xy(4, 2));

        mainPanel.add(tradedShortQtyLabel, cell.xy(6, 2));
        mainPanel.add(tradedShortQtyBusyLabel, cell.xy(8, 2));
        mainPanel.add(tradedShortQtyValueLabel, cell.xy(8, 2));

        mainPanel.add(pendingShortQtyLabel, cell.xy(10, 2));
        mainPanel.add(pendingShortQtyBusyLabel, cell.xy(12, 2));
        mainPanel.add(pendingShortQtyValueLabel, cell.xy(12, 2));

        mainPanel.add(remainingShortQtyLabel, cell.xy(14, 2));
        mainPanel.add(remainingShortQtyBusyLabel, cell.xy(16, 2));
        mainPanel.add(remainingShortQtyValueLabel, cell.xy(16, 2));
        // The button is placed in the layout only when the feature check passes at build time. A
        // later change to the feature flags does not add or remove it.
        if (isEditFeatureEnabled()) mainPanel.add(agShortQtyButton, cell.xy(20, 2));
        mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP));

        positionPanel = mainPanel;
        this.setLayout(new BorderLayout());
        add(positionPanel);
    }

    /**
     * Events are routed by their source first. A toggle button shows or hides the row, an account
     * combo box re-subscribes with the new account's group, and any other AutoPluginActionEvent is
     * routed by its type code. Because the source checks come first, a plugin event whose source
     * is a toggle or combo box never reaches the switch.
     */
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        if (obj instanceof NeboToggleButton) {
            NeboToggleButton button = (NeboToggleButton) obj;
            // Hiding only the inner panel keeps this component present. Asking a ConfirmOrderPanel
            // to resize lets it reclaim the space.
            positionPanel.setVisible(button.isSelected());
            if (cop instanceof ConfirmOrderPanel) {
                ((ConfirmOrderPanel) cop).resizePanel();
            }
            return;
        } else if (obj instanceof AccountComboBox) {
            OEMessageAccount account = ((AccountComboBox) obj).getSelectedAccount();
            // A null selection leaves the current subscription and group as they were.
            if (account != null) {
                int aggregationGroupID = getAggregationInfo(account);
                setSymbolData(symbolData,aggregationGroupID);
            }
            return;
        } else if (event instanceof AutoPluginActionEvent) {
        	AutoPluginActionEvent pluginEvent =  (AutoPluginActionEvent)event;
            // Type 2 carries an account, type 11 carries new symbol data, and type 20 closes the
            // frame. Any other type is ignored.
            switch (pluginEvent.getEventType()) {
            case 2:
            	doAccountChanged((AutoPluginActionEvent)event);
                break;
            case 11:
            	doSymbolDataChanged((AutoPluginActionEvent)event);
                break;
            case 20:
                handleCfsHtmlClose();
                break;
            }
        }
    }
    
    /**
     * Keeps the current aggregation group and re-subscribes for the new symbol only.
     */
    private void doSymbolDataChanged(final AutoPluginActionEvent pluginEvent) {
    	SymbolData newSymbolData = (SymbolData)pluginEvent.getEventObject();
    	setSymbolData(newSymbolData,currentAggregationGroupID);
    }    

    
    /**
     * Keeps the current symbol and re-subscribes it under the group read from the event's account.
     * A null event object changes nothing.
     */
    private void doAccountChanged(AutoPluginActionEvent pluginEvent) {
    	if (pluginEvent.getEventObject() != null) {
	        OEMessageAccount accountMessage = (OEMessageAccount)pluginEvent.getEventObject();
	        if (accountMessage != null) {
		         int aggregationGroupID = getAggregationInfo(accountMessage);
		         setSymbolData(symbolData,aggregationGroupID);
	        }
        }
    }

    /**
     * Proxy utility method for setting the background color of child components
     */
    private void setComponentsBackground(Container container, Color color) {
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                setComponentsBackground((Container) component, color);
            } else {
            	setBackground(color);
            }
        }

        container.setBackground(color);
    }

    /**
     * Only the auto-plugin listener is attached at construction. The rest are added by
     * addListeners.
     */
    private void setupListeners() {
        cop.addAutoPluginActionEventListener(this);
    }

    private void shutdownListeners() {
    }

    /**
     * Attaches to the parent's account combo box when one exists, adds a click handler to the Edit
     * button when the feature is enabled, and closes the frame whenever this panel is hidden. Each
     * call registers another set of these listeners, and removeListeners removes one of each.
     */
    private void addListeners() {
        cop_accountComboBox = cop.getAccountComboBox();
        if (cop_accountComboBox != null)
            cop_accountComboBox.addActionListener(this);
        
        if (isEditFeatureEnabled()) {
        	agShortQtyButton.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent event) {
        			// A click before any symbol is subscribed does nothing, and the button stays
        			// enabled.
        			if (symbolData != null) {
        				createCfsHtmlView();
        				agShortQtyButton.setEnabled(false);	// Do not allow multiple presses. disable after clicked.
        			}
        		}
        	});
        }
        
       // Kept in a field so removeListeners can remove this exact instance.
       componentListener = new ComponentListener() {
			public void componentResized(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			
			public void componentHidden(ComponentEvent e) {
				handleCfsHtmlClose();
			}
       };
       
       addComponentListener(componentListener);
    }

    /**
     * Unsubscribes the current symbol and clears it first, so any change event still queued for it
     * fails the identity check in refreshValues.
     */
    private void removeListeners() {
        if (symbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolChangedListener);
            symbolData = null;
        }

        if (cop_accountComboBox != null)
            cop_accountComboBox.removeActionListener(this);
        
        cop.removeAutoPluginActionEventListener(this);
        
        // Takes the first listener on the button, which is the click handler added in addListeners
        // when no others have been added.
        if (isEditFeatureEnabled()) agShortQtyButton.removeActionListener(agShortQtyButton.getActionListeners()[0]);
        removeComponentListener(componentListener);
    }
    
    /**
     * Opens the frame always on top, with its left edge at the horizontal middle of this panel and
     * its top level with the panel's top. getLocationOnScreen requires the panel to be showing on
     * screen. The account and symbol are pushed to the frame after it exists, because both send
     * methods do nothing while the frame is null.
     */
    private void createCfsHtmlView() {
    		cfsHtmlFrame = new CfsHtmlShortableParentFrameNew(this, symbolData);
        cfsHtmlFrame.setVisible(true);
        cfsHtmlFrame.setAlwaysOnTop(true);
        Point currentlocation = getLocationOnScreen();
        cfsHtmlFrame.setLocation(currentlocation.x + getWidth()/2, currentlocation.y);
        cfsHtmlFrame.setIconImages(ImageUtil.getProgramIcons());
        cfsHtmlFrame.addWindowListener(new WindowListener() {
			
			public void windowOpened(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowDeactivated(WindowEvent e) {}
			public void windowClosing(WindowEvent e) {}
			
			// A user closing the frame goes through the same cleanup path as the other close
			// triggers, which re-enables the Edit button.
			public void windowClosed(WindowEvent e) {
				 handleCfsHtmlClose();
			}
			
			public void windowActivated(WindowEvent e) {}
		});
        sendOEAccountToCFSHTML();
        sendSymbolToCFSHTML();
	}

    /**
     * The edit feature is on only when feature 150 is enabled and feature 190 is not. The result
     * is re-evaluated on every call rather than cached.
     */
    private Boolean isEditFeatureEnabled() {
    	return (UserData.getMasterUser().isFeatureEnabled(150) &&
    			!UserData.getMasterUser().isFeatureEnabled(190));
	}

	/*
     * This method closes the cfs html frame and enables the ag short quantity button once it is closed
     */
    public void handleCfsHtmlClose() {
        // The frame can be closed by this panel being hidden, by the window closing, by plugin
        // event type 20 or by cleanup, and each of these may queue a runnable. The field is
        // cleared only inside the runnable, so later runnables find null and return. That includes
        // the one queued when dispose fires windowClosed.
        if (cfsHtmlFrame != null) {
            SwingUtilities.invokeLater(() -> {
                    if (cfsHtmlFrame == null) return;
                    cfsHtmlFrame.dispose();
                    agShortQtyButton.setEnabled(isEditFeatureEnabled());
                    cfsHtmlFrame = null;
            });
        }
    }

    //returns the current symbol data being used
    public SymbolData getSymbolData() {
        return symbolData;
    }
    
    /*
     * This method fills in the various quantity fields of the Ag Short quantity panel.
     * A field is set to 0 if its value is "?"
     */
    public ShortQtyObject getShortQty(ShortQtyObject shortQtyObject) {
    	// Fills the caller's object from the label texts. Only an exact "?" becomes "0"; other
    	// texts, such as the pending or feed-down placeholders, are copied unchanged. For example,
    	// starting text "?" with traded text "120" gives starting "0" and traded "120".
    	shortQtyObject.startingShortQty = (startingShortQtyValueLabel.getText().equals("?") ? "0" : startingShortQtyValueLabel.getText());
        shortQtyObject.tradedShortQty = (tradedShortQtyValueLabel.getText().equals("?") ? "0" : tradedShortQtyValueLabel.getText());
        shortQtyObject.pendingShortQty = (pendingShortQtyValueLabel.getText().equals("?") ? "0" : pendingShortQtyValueLabel.getText());	
        shortQtyObject.remainingShortQty = (remainingShortQtyValueLabel.getText().equals("?") ? "0" : remainingShortQtyValueLabel.getText());
        return shortQtyObject;
    }
    
    /*
     * this method sends the current short quantities and the account to the cfs html view
     */
    private void sendShortQty() {
        // Called after each refresh while the frame is open. The account is re-sent together with
        // the quantities, so the frame's copy stays paired with the figures.
        if (cfsHtmlFrame != null) {
        	ShortQtyObject sq = new ShortQtyObject();	//this is the object sent to the cfs html view
            sq = getShortQty(sq);
        	((CfsHtmlLiteViewNew)cfsHtmlFrame.getHtmlView()).setParentShortQty(sq);
            ((CfsHtmlLiteViewNew)cfsHtmlFrame.getHtmlView()).setParentAccount(oeMessageAccount);
        }
    }

    //This method fills in the company info of the current account
    public SymbolCompanyAgGroup getCustomerFieldCompanyID(SymbolCompanyAgGroup companyAgGroup) {
    	// Requires getAggregationInfo to have run at least once; before that,
    	// customerFieldCompanyID is null.
    	companyAgGroup.agGroup = customerFieldCompanyID.getAggregationGroup();
    	companyAgGroup.company = customerFieldCompanyID.getCompanyName();
    	companyAgGroup.key = customerFieldCompanyID.getKey();
    	companyAgGroup.agGroupID = customerFieldCompanyID.getAggregationGroupID();
    	companyAgGroup.broker = customerFieldCompanyID.getBroker();
        return companyAgGroup;
    }

    /*
     * This method sends the OEMessageAccount to the cfs html view.
     */
    private void sendOEAccountToCFSHTML() {
        if (cfsHtmlFrame != null) {
            ((CfsHtmlLiteViewNew)cfsHtmlFrame.getHtmlView()).setParentAccount(oeMessageAccount);
        }
    }
    
    //this method sends the current symbol data to the cfs html view
    private void sendSymbolToCFSHTML() {
        if (cfsHtmlFrame != null) {  
            ((CfsHtmlLiteViewNew)cfsHtmlFrame.getHtmlView()).setParentSymbolData(symbolData);
        }
    }
    
    /**
     * AutoPlugin specific Methods
     */

    public void updatePanelFromAutoPlugin(NeoPlugin autoPlugin, NeoAction confirmingAction, SymbolData symbolData) {
        // With a null plugin, nothing is subscribed and no colour is set, but the listeners are
        // still added below.
        if (autoPlugin != null) {
        	
        	// -1 remains the group when no account can be resolved.
        	int aggregationGroupID = -1;

            OrderAttributes attributes = (OrderAttributes) autoPlugin.getAttributes();
            OrderAttributes actionAttributes = null;
            
            if (confirmingAction != null) {
	            actionAttributes = ((OrderAttributes) confirmingAction.getAttributes());
	            // Attribute 24 holds an account name, which is looked up in the server's account
	            // collection. A name with no match leaves the group at -1.
	            StringAttribute accountAttr = (StringAttribute) actionAttributes.get(24);
	            if (accountAttr != null) {
	            	String accountName = accountAttr.getString();
	            	OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
	            	OEMessageAccount account = accountCollection.getAccountByName(accountName);
	            	if (account != null) {
	            		aggregationGroupID = getAggregationInfo(account);
	            	}
	            } else {
	            	// Without that attribute, the account selected in the parent's combo box is
	            	// used, and it may be null.
	            	AccountComboBox accountComboBox = cop.getAccountComboBox();
	            	if (accountComboBox != null) {
	            		OEMessageAccount account = accountComboBox.getSelectedAccount();
	            		aggregationGroupID = getAggregationInfo(account);
	            	}
	            }
 
            // Subscription happens only when there is a confirming action. Without one, the panel
            // keeps its previous symbol.
            setSymbolData(symbolData,aggregationGroupID);
            
            }

            // Set the confirm order panel's background color to the plugin's feedback color.
            if (attributes != null) {
                // Attribute 65343 holds an integer colour. Color(int) reads its low 24 bits as RGB
                // and makes the colour opaque.
                IntegerAttribute feedbackColorAttr = (IntegerAttribute) attributes.get(65343);
                if (feedbackColorAttr != null) {
                    Color feedbackColor = new Color(feedbackColorAttr.getInteger());
                    setBackground(feedbackColor);
                }
            }
        }

        // Runs on every call, so repeated calls stack extra listeners.
        addListeners();
    }

	/*
	 * This method will return the broker agg group ID of the input account, and it also sends the account to the cfs html view.
	 * The agg group ID is used to set the fields for the symbol
	 */
	private int getAggregationInfo(OEMessageAccount account) {
		// The company ID and the stored account are replaced even for a null account, and the
		// account is pushed to an open frame before the group is read.
		customerFieldCompanyID = new CustomerFieldCompanyID(account);
		oeMessageAccount = account;
		sendOEAccountToCFSHTML();
		int aggregationGroupID = -1;
		if (account != null) {
            // Field 610 supplies the group ID. A null account or a missing field returns -1.
            OEFieldLong field = account.getLong(610);
            if (field != null) {
            	aggregationGroupID = field.getInteger();
            } else {
            	OEAggregationGroups aggregationGroup = OEServerConnection.getAggregationGroups();
            	aggregationGroup.getAggregationGroup(-1);
            }
		}
		return aggregationGroupID;
	}

    /**
     * Shuts down the listeners when an auto plugin is given
     */
    public void updateOrderFromPanel(NeoPlugin autoPlugin, NeoAction confirmingAction, NeoAction orderAction) {
        // Has an effect only for a non-null plugin, and then only through shutdownListeners.
        if (autoPlugin != null) {
            shutdownListeners();
        }
    }

    /**
     * PluginDisplayTag Methods
     */

    public int getPreferredDisplayOrder() {
        // Always 0 for this panel.
        return 0;
    }

    /**
     *  This Method will set the symbolData to the symbolData passed in, and then add listener for 
     *  the correct Short Quantity values
     */
    private synchronized void setSymbolData(SymbolData symbolData, int aggregationGroupID) {
        // Synchronized because it replaces both the subscribed symbol and the listener
        // registration as one step. The old symbol's listener is always removed before the futures
        // check, so a futures symbol ends with no subscription at all.
        boolean isFuture = false;
        
        if(symbolData != null)
        {	
        	isFuture = SymbolDataUtil.isFuturesRelated(symbolData);
        }
        
        boolean wasSubscribed  = false;
        OELogViewItem pendingShortQuantityField = getPendingShortQtyField(aggregationGroupID);
        OELogViewItem shortQuantityField = getTradedShortQtyField(aggregationGroupID);
        if (this.symbolData != null) {
        	UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.symbolData, symbolChangedListener); 
        }
        
        // futures are not tracked
        if (isFuture) { 
        	 // The futures path returns before the group is stored, so currentAggregationGroupID
        	 // keeps its previous value.
        	 this.symbolData = null;
        	 return;
        }	
        
        // The subscription asks for the starting-short customer field (when the field list has it)
        // and the pending and traded fields for this group.
        ArrayList<FieldID> shortQtyFields = new ArrayList<>();
        
        CustomerFieldID startingShort = getStartingShortFieldID();
        if (startingShort != null) shortQtyFields.add(startingShort);
        shortQtyFields.add(pendingShortQuantityField);
        shortQtyFields.add(shortQuantityField);
        // The group is stored before the subscription, so a refresh triggered by the new listener
        // reads field IDs that match it.
        currentAggregationGroupID = aggregationGroupID;
        this.symbolData = symbolData;
    	if (null != symbolData) {
            // Subscription is keyed by the symbol's symbology info, and a null symbol only clears
            // the previous one.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolData.getSymbologyInfo(), shortQtyFields, symbolChangedListener);
        }      
    	sendSymbolToCFSHTML();
    }
    /*
     * these methods return the fields needed for short quantity information
     */
    private CustomerFieldID getStartingShortFieldID() {
    	// Looks up field 30090 with argument 4. It may be null, and then setSymbolData leaves the
    	// starting field out.
    	return (CustomerFieldID) FieldIDList.get(30090, 4);
    }
    
    private OELogViewItem getTradedShortQtyField(int aggregationGroupID) {
    	// Each group gets its own clone of the shared column field, so the field ID depends on
    	// aggregationGroupID.
    	return (OELogViewItem) OEColumnFields.mmShortPositionDay.cloneWithGroupID(aggregationGroupID);
    }
    
    private OELogViewItem getPendingShortQtyField(int aggregationGroupID) {
    	return (OELogViewItem) OEColumnFields.pendingShortQty.cloneWithGroupID(aggregationGroupID);
    }
    
    /**
     * Runs on the Swing event thread through SymbolChangedListener. Events for any object other
     * than the current symbol are dropped.
     */
    void refreshValues(SymbolData changedSymbolData) {
    	if ((symbolData !=null) && (changedSymbolData  == symbolData)) {
        	boolean isAuthenticated = OEServerConnection.isAuthenticated();
        	if (isAuthenticated) {
        		// Only the starting value enables the Edit button. Traded and pending pass false,
        		// so they can neither enable nor disable it.
        		long startingShort = setValue(startingShortQtyBusyLabel, startingShortQtyValueLabel,  30090, true);
        		long tradedShort = setValue(tradedShortQtyBusyLabel, tradedShortQtyValueLabel,  getTradedShortQtyField(currentAggregationGroupID).getID(),false);
            	long pendingShort = setValue(pendingShortQtyBusyLabel, pendingShortQtyValueLabel,  getPendingShortQtyField(currentAggregationGroupID).getID(),false);
            	// A quantity with no returned value counts as 0. For example, starting 1000,
            	// traded 300 and pending 200 give 500, and if starting is unknown the result is 0
            	// - 300 - 200 = -500.
            	long remainingShort = startingShort - tradedShort - pendingShort; 
            	// The number is formatted with IntegerAD so remaining uses the same text style as
            	// the other values.
            	IntegerAD tempRemainingShort = new IntegerAD(-1);
            	tempRemainingShort.setValue(remainingShort);
            	remainingShortQtyBusyLabel.setVisible(false);
            	remainingShortQtyValueLabel.setVisible(true);
            	remainingShortQtyValueLabel.setText(tempRemainingShort.toString());
            	sendShortQty();
        	} else {
        		// When not authenticated, only the traded and pending labels show the feed-down
        		// text. Starting and remaining keep their last text, and nothing is sent to the
        		// frame.
        		tradedShortQtyValueLabel.setText(STATUS_FEED_DOWN_TEXT);
        		tradedShortQtyValueLabel.setToolTipText(STATUS_FEED_DOWN_TTIP);
        		pendingShortQtyValueLabel.setText(STATUS_FEED_DOWN_TEXT);
        		pendingShortQtyValueLabel.setToolTipText(STATUS_FEED_DOWN_TTIP);
        	}
        	
    	}
    }
    
    /**
     * Returns 0 when the symbol has no attribute with this ID or it has no value yet; in the
     * no-attribute case the busy label stays visible. The return type is Long but callers unbox
     * it, so it is never null.
     */
    private Long setValue(NBusyLabel busyLabel, JLabel valueLabel, int attributeID, Boolean showAgShortQtyButton) {
    	Long attributeValue = 0L;
        SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
        if (attribute != null) {
        	busyLabel.setVisible(false);
        	valueLabel.setVisible(true);
            if (attribute.getHasValueReturned()) {
                // The button is re-enabled only while no frame is open, which keeps a second frame
                // from being opened through the button.
                if (showAgShortQtyButton && cfsHtmlFrame == null) {
                agShortQtyButton.setEnabled(isEditFeatureEnabled());
                }
	        	// This text is shown first and is replaced below for customer-field values, whose
	        	// display depends on the company.
	        	valueLabel.setText(attribute.toString());

	            if (attribute instanceof IntegerAD) {
	            	attributeValue = ((IntegerAD) attribute).getLongValue();
	            } else if (attribute instanceof CustomerFieldAD) {
	            	 CustomerFieldAD customerFieldAD = (CustomerFieldAD)  attribute;
	            	 // Customer fields are resolved per company through the stored company ID. A
	            	 // non-Long result falls back to the attribute's double value, truncated
	            	 // toward zero, so 42.9 becomes 42.
	            	 Object returnObj = customerFieldAD.getValue(customerFieldCompanyID);
	            	 if (returnObj instanceof Long) {
	            		 attributeValue = (Long) returnObj;
            		 } else {
            			 Double customerFieldDouble =  ((CustomerFieldAD) attribute).getDoubleValue();
            			 attributeValue = customerFieldDouble.longValue();
            		 }
            	 	 IntegerAD tempAttributeValue = new IntegerAD(-1);
                 	 tempAttributeValue.setValue(attributeValue);
                 	 valueLabel.setText(tempAttributeValue.toString());
	            }
            } else {
            	// An attribute that exists but has no value shows the unknown text, and the Edit
            	// button is disabled for the starting field.
            	valueLabel.setText(QTY_UNKNOWN);
            	valueLabel.setToolTipText("Quantity Unknown");
            	if (showAgShortQtyButton) {
            	agShortQtyButton.setEnabled(false);
            	}
            	
            } 
        }
        return attributeValue; 
    }
    
    /**
     * Portfolio callbacks may arrive off the event thread, so each one is re-posted with
     * invokeLater before labels are touched.
     */
    private class SymbolChangedListener implements NSymbolChangedListener {
    	public SymbolChangedListener() {
    	}
    	
        public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshValues( event.getSymbolData());
				}
			});
        }

        /**
         * Change mask 2 selects which symbol changes this listener receives.
         */
        public int getChangeTypeMask() {
            return 2;
        }
    }
    
    /**
     * Unsubscribes and detaches the listeners first, then closes any open frame and stops the four
     * busy animations.
     */
    public void cleanup() {
        removeListeners();
        if (cfsHtmlFrame != null) {
        	handleCfsHtmlClose();
        }
        startingShortQtyBusyLabel.setBusy(false);
        tradedShortQtyBusyLabel.setBusy(false);
        pendingShortQtyBusyLabel.setBusy(false);
        remainingShortQtyBusyLabel.setBusy(false);
    }
}
