package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.AlgoStrategyViewEmpty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A modified view, for the OrderLegBrokerConfirmPanel in the multileg confirm panel.
 */
public class OrderLegBrokerConfirmPanel extends JPanel implements OrderLegChangeListener, OKButtonNotifier
{
    /**
     * Never read by the shown code.
     */
    public static final String LOAD = null;

    /**
     * One font is shared by every leg's algo panel, so all legs render alike.
     */
    private static final Font defaultFont = FontList.getDefaultFont();

    /**
     * Tallest algo panel built so far. It only grows, so deleting a leg never shrinks the confirm
     * panel.
     */
    private int maxHeight = 0;

    private MultiLegConfirmPanel parent = null;

    /**
     * One container, refilled on each leg change with the selected leg's algo panel.
     */
    private JPanel destinationInfoPanel = new JPanel();
    
    private FormLayout emptyLayout = new FormLayout("default", "default");

    public OrderLegBrokerConfirmPanel(MultiLegConfirmPanel parent)
    {
        super();
        
        this.parent = parent;

        setLayout(new BorderLayout());

        add(destinationInfoPanel, BorderLayout.NORTH);
    }

    /**
     * @see com.rentazo.fa.view.action.OKButtonNotifier#notifyOKButton()
     */
    public void notifyOKButton()
    {
    }

    /**
     * @see com.rentazo.fa.view.action.OrderLegChangeListener#orderLegChanged(com.rentazo.fa.view.action.OrderLegChangedEvent)
     */
    public void orderLegChanged(OrderLegChangedEvent e)
    {
        OrderLegInfo legInfo = e.getOrderLegInfo();
        adjustDestinationPanel(legInfo);
    }

    /**
     * Displays the correct destination panel, based on the passed in legInfo.
     * 
     * @param legInfo The OrderLegInfo to use when creating the destination panel.
     */
    private void adjustDestinationPanel(OrderLegInfo legInfo)
    {
        // remove all components
        destinationInfoPanel.removeAll();
        // Clearing and resetting the layout before the null check means deleting every leg leaves
        // a blank panel instead of a stale one.
        destinationInfoPanel.setLayout(emptyLayout);

        if (legInfo == null) // handle deletion of all legs
            return;
        // Views are built once per leg and kept on the leg, so going back to a leg shows the same
        // view with the user's edits intact.
        if (legInfo.getAlgoStrategyView() == null)
        {
            createDestinationPanel(legInfo);
        }

        AlgoStrategyView view = legInfo.getAlgoStrategyView();
        if ((view != null) && (view.getAlgoPanel() != null))
        {
        	boolean isCustomDest = false;
        	boolean isCustomDestParamsViewable = true;
            CustomDestination customDest = CustomDestinationUtils.findCustomDestination(legInfo.getDestination());
            if (customDest != null)
            {
                isCustomDest = true;
                isCustomDestParamsViewable = customDest.isViewableParams();
            }
        	// Custom destinations whose parameters are not viewable still get a view built, but
        	// the panel stays empty.
        	if (!isCustomDest || isCustomDestParamsViewable)
        	{
	            // Five-pixel margins around a centre cell that the algo panel fills.
	            destinationInfoPanel.setLayout(new FormLayout("5px:grow, fill:default:grow, 5px:grow", "5px, fill:default:grow, 5px"));
	            destinationInfoPanel.add(view.getAlgoPanel(), "2,2");
	            View.changeFontStatic(destinationInfoPanel, defaultFont);
        	}
        }
    }

    /**
     * Creates the destination panel for the leg's destination and stores it in the leg.
     * 
     * @param legInfo The data structure containing the information about the order leg.
     */
    public void createDestinationPanel(OrderLegInfo legInfo)
    {
        // Does nothing if the leg already has a view, so calling it again never replaces that view
        // or reloads its fields.
        if (legInfo == null)
            return;
        if (legInfo.getAlgoStrategyView() != null)
            return;
        
        SymbolData sd = null;
        if (parent != null)
        {
        	sd = parent.getSymbolData();
        }
    	
        OEFieldDestination destination = null;
        String destName = legInfo.getDestination();
        String strategyName = legInfo.getBrokerStrategy();
        boolean isCustomDest = false;
        
        // retrieve the OEFieldDestination instance from the display name
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destName);
        // A custom destination supplies its own parent destination and strategy. The leg's broker
        // strategy is ignored.
        if(customDest != null)
        {
    		isCustomDest = true;
			
            destination = customDest.getParentDest();
            strategyName = customDest.getStrategy();
        }
        else
        {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
            	OEFieldDestination dest = destinations.findDestination(destName);
            	// The leg may hold a display name. With symbol data, it is mapped to the real name
            	// for the symbol's exchange and looked up again.
            	if (dest == null && sd != null)  // display destination was not found, get the real destination
            	{
            		String realDestName = OEServerConnection.getRealDestinationName(destName, sd.getExchangeInt());
                	dest = destinations.findDestination(realDestName);
            	}            	
            	if (dest != null)
            		destination = dest;
            }
        }

        // The destination may still be null here. That produces a view with no destination.
        AlgoStrategyView algoStrategyView = updateAlgoStrategyFieldsView(this, sd, destination, strategyName);
        // Stored before loading fields, because both loaders read the view back from the leg.
        legInfo.setAlgoStrategyView(algoStrategyView);

        if ((algoStrategyView != null) && (algoStrategyView.getAlgoPanel() != null))
        {
            JPanel panel = algoStrategyView.getAlgoPanel();
            View.changeFontStatic(panel, defaultFont);

            Dimension pref = panel.getPreferredSize();

            // Feeds getPreferredSize, which sizes every leg to the tallest panel.
            if (pref.getHeight() > maxHeight)
                maxHeight = (int)pref.getHeight();
        }

        // Custom destinations take field values from saved settings. Other legs take them from the
        // order action's attributes.
        if (isCustomDest)
        {
        	loadCustomDestAlgoFields(legInfo);
        }
        else
        {
        	updateStrategyFieldsFromAction(legInfo);
        }
    }

    /**
     * Return the order attributes for this SingleOrderAction.
     * 
     * @param legInfo object.
     * @return order attributes from action.
     */
    private OrderAttributes getOrderAttributes(OrderLegInfo legInfo)
    {
        // Null when the leg has no action or its attributes are not OrderAttributes.
        OrderAttributes orderAttributes = null;

        NeoAction action = legInfo.getAction();
        if (action != null)
        {
            PluginAttributes attributes = action.getAttributes();
            if (attributes instanceof OrderAttributes)
            {
                orderAttributes = (OrderAttributes)attributes;
            }
        }
        return orderAttributes;
    }
    
    /** Overridden to adjust the height of the destination panels to all be equal to the largest one.
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        Dimension pref = super.getPreferredSize();
        
        // figure out our min dimension
        Dimension min = getMinimumSize();
            
        // Width is pinned to the minimum width, so only the height follows the content.
        pref.width = min.width;
        // Eight pixels of padding over the tallest panel. For example, maxHeight 120 gives a
        // preferred height of at least 128.
        if (pref.height < (maxHeight + 8))
            pref.height = maxHeight + 8;
            
        return pref;
    }
    
    /** Updates the strategy fields view, given the passed in destination and strategy, if any.
     * 
     * @param okButtonNotifier object to be notified when the user hits the OK button in the
     * algo view.
     * @param sd the symbol data.
     * @param destination the broker.
     * @param strategyDisplayName the display name of the strategy, 
     * (not necessarily the strategy name)
     * 
     */
    private AlgoStrategyView updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData sd, OEFieldDestination destination, String strategyDisplayName)
    {
    	if (destination != null)
    	{
    		// a destination whose display string is "None" is treated as no destination
    		String destDisplayName = destination.getDisplayString();
    		if (destDisplayName != null && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
    		{
    			destination = null;
    		}
    	}
    	
        // An empty or "None" strategy name means no strategy.
        if (strategyDisplayName != null && (strategyDisplayName.length() == 0 || strategyDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)))
        {
            strategyDisplayName = null;
        }
        
        AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destination, strategyDisplayName);

        AlgoStrategyView algoStrategyView = AlgoStrategyView.getAlgoStrategyView(algoStrategy);
        // A view is always returned. Strategies without a dedicated view get an empty one.
        if (algoStrategyView == null)
        {
            algoStrategyView = new AlgoStrategyViewEmpty(algoStrategy);
        }
        
        Map<String, Object> customData = new HashMap<String, Object>();
        customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
        // The panel is built as a new-order view and reports the OK button to okButtonNotifier.
        algoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, okButtonNotifier, sd, customData);
        algoStrategyView.setFullValidation(true);
        
        return algoStrategyView;
    }

    /**
     * Load the algo fields from the OrderLegInfo action.
     * 
     * @param legInfo object.
     */
    private void updateStrategyFieldsFromAction(OrderLegInfo legInfo)
    {
        if (legInfo == null)
        {
            return;
        }
        AlgoStrategyView view = legInfo.getAlgoStrategyView();
        if (view == null)
        {
            return;
        }
        
        OrderAttributes attributes = getOrderAttributes(legInfo);
        if (attributes == null)
        {
            return;
        }
        view.loadFrom(attributes);
    }
    
    /**
     * Load the algo fields from the custom destination settings
     */
    private void loadCustomDestAlgoFields(OrderLegInfo legInfo )
    {
    	// Returns quietly unless the leg has a view and its destination is a known custom
    	// destination with a non-empty name.
    	if( legInfo == null )
    		return;
    	
    	AlgoStrategyView view = legInfo.getAlgoStrategyView();
    	if(view == null)
    		return;
    	
    	String customDestName = null;
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination( legInfo.getDestination() );
        if(customDest != null)
        {
        	customDestName = legInfo.getDestination();
        }
    	
        if( (customDestName != null) && (customDestName.length() > 0) )
        {
            // The saved settings entry is keyed by the custom destination name. Nothing loads
            // without a master user or without an entry.
            DataSource userData = UserData.getMasterUser();
            if( userData != null )
            {
            	SettingsData settings = userData.getSettingsCollection(26).get(customDestName);
            	if( settings != null )
            	{
            		view.loadFrom(settings);
            	}
            }
        }
    }
}
