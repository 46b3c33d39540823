/*
 * Shows the destination and broker strategy of an order action and embeds the algo parameter panel
 * built for that pair. setStrategy first checks for a custom destination, which supplies its own
 * parent destination and strategy, then rebuilds the AlgoStrategy and its template-mode view,
 * disposing the previous ones, and loads values from the action's OrderAttributes.
 * updateActionFromPanel writes the view's values back into an action. setLegNumber and
 * setTotalLegs rewrite the outer titled border with leg information.
 */
package com.rentazo.fa.view.action;

import com.google.common.base.Optional;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel for defining an order actions broker strategy 
 */

public class OrderActionCreateBrokerStrategyPanel extends JPanel {
	/**
	 * With this false, isViewable returns false for every custom destination.
	 */
	private static final boolean ALLOW_EDIT_CUSTOM_DEST_PARAMS = false;
	
	private static ResourceBundle resources = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	private static final String TITLE = resources.getString("SASP_BrokerStrategyValues");
	private static final String DESTINATION = resources.getString("SASP_Destination");
	private static final String STRATEGY = resources.getString("SASP_BrokerStrategy");
	private static final String LEG_N_OF_N = resources.getString("SASP_LegNofN_FormatString");
	private static final Font defaultFont = ActionUtil.actionCreateDefaultFont;

	/**
	 * Together with legNumber, this drives the border title; while either is 0 the title stays
	 * empty.
	 */
	private int totalLegs = 0;
	private int legNumber = 0;
	private NTitledBorder titleBorder = null;
	private NeoAction action = null;
	
	private AlgoStrategy currentAlgoStrategy = null;
	private AlgoStrategyView currentAlgoStrategyView = null;

	/**
	 * Custom-destination state set by initCustomDest. When no custom destination is found only
	 * isCustomDest is reset; the other fields keep their earlier values.
	 */
	private boolean isCustomDest = false;
	private boolean isCustomDestParamsViewable = true;
	private String customDestName = "";
	private String customDestStrategy = "";
	private OEFieldDestination customDestParent = null;
	
	private JPanel mainPanel = null;
	
	private JPanel destinationInfoPanel = new JPanel();
	private final NLabel brokerLabel = new NLabel(DESTINATION);
	private final NLabel brokerValueLabel = new NLabel();
	private final NLabel strategyLabel = new NLabel(STRATEGY);
	private final NLabel strategyValueLabel = new NLabel();
	/**
	 * Shared single-cell layout that setStrategy puts back on destinationInfoPanel before any algo
	 * panel is added.
	 */
	private FormLayout emptyLayout = new FormLayout("default", "default");
	
	public OrderActionCreateBrokerStrategyPanel(NeoAction action) {
		this.action = action;
		initComponents();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Caps the preferred width at 640 pixels; the height is left as computed.
		if(dim.width > 640)
			dim.width = 640;
		return dim;
	}
	
	private void initComponents() {
		brokerLabel.setFontBold();
		strategyLabel.setFontBold();
		
		CellConstraints cell = new CellConstraints();
		
		JPanel labelPanel = new JPanel(new FormLayout("9px, left:default, 10dlu, left:default, 10px:grow", "default, 2dlu, default"));
		labelPanel.add(brokerLabel, cell.xy(2,1));
		labelPanel.add(brokerValueLabel, cell.xy(4,1));
		labelPanel.add(strategyLabel, cell.xy(2,3));
		labelPanel.add(strategyValueLabel, cell.xy(4,3));
		
		// Recreated with emptyLayout, so the panel starts empty until setStrategy adds an algo
		// panel.
		destinationInfoPanel = new JPanel(emptyLayout);

		//-- Scroll pane around the destination fields
		JScrollPane destinationInfoScrollPane = new JScrollPane(destinationInfoPanel);
		destinationInfoScrollPane.setBorder(BorderFactory.createEmptyBorder());
		destinationInfoScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		
		JPanel fieldsPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		fieldsPanel.add(destinationInfoScrollPane,cell.xy(1,1));
		fieldsPanel.setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(TITLE), BorderFactory.createEmptyBorder(3,5,3,5)));
		
		mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5dlu, default, 5dlu, fill:default:grow, 5px"));
		mainPanel.add(labelPanel, cell.xy(2,2));
		mainPanel.add(fieldsPanel, cell.xy(2,4));

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		
		titleBorder = (NTitledBorder) ViewDefaults.getTitleBorder("");
		// Bold version of the shared action font; the title text itself is set later by
		// redoTitledBorderText.
		titleBorder.setTitleFont(defaultFont.deriveFont(defaultFont.getStyle() | Font.BOLD));

		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(10,10,10,10),
			titleBorder));
	}

	/**
	 * Clears the fields area and looks the destination up. For a custom destination, the parent
	 * destination is used and strategyName is replaced by the custom strategy. If no display name
	 * is found or it is empty, the raw destinationName is shown, and updateAlgoStrategyFieldsView
	 * may replace the strategy label with the strategy's display name.
	 */
	public void setStrategy(String destinationName, String strategyName) {
		destinationInfoPanel.removeAll();
		destinationInfoPanel.setLayout(emptyLayout);
		
		OEFieldDestination destination = null;
		
		// First check for custom destination
		initCustomDest(destinationName);
		
		if (isCustomDest) {
			destination = customDestParent;
			strategyName = customDestStrategy;
		} else {
			destination = AlgoStrategyUtil.getDestination(destinationName, null, true);
		}

		String destDisplayName = null;
		if (isCustomDest)
			destDisplayName = customDestName;		
		else if (destination != null)
			destDisplayName = destination.getDisplayString();
		
		if (destDisplayName == null || destDisplayName.length() == 0)
			destDisplayName = destinationName;
		
		brokerValueLabel.setText(destDisplayName);
		strategyValueLabel.setText(strategyName);

		brokerValueLabel.invalidate();
		strategyValueLabel.invalidate();
				
		updateAlgoStrategyFieldsView(null, null, destination, strategyName);
		if (isCustomDest) {
			loadCustomDestAlgoFields();
		}
		
		// The algo panel is added only when a view exists with a panel, and for a custom
		// destination only when its parameters are viewable.
		if (currentAlgoStrategyView != null &&
			currentAlgoStrategyView.getAlgoPanel() != null &&
			(!isCustomDest || isCustomDestParamsViewable))
		{
			destinationInfoPanel.setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
			destinationInfoPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2,2");
		}
		
		View.changeFontStatic(mainPanel, defaultFont);
		
		destinationInfoPanel.invalidate();
		// Runs last so values stored on the action overwrite those just loaded into the fresh
		// view.
		updatePanelFromAction(action);
	}

	private void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData sd, OEFieldDestination destination, String strategyName) {
		// A destination whose display string matches NONE_NAME, ignoring case, is treated as no
		// destination.
		if (destination != null) {
			String destDisplayName = destination.getDisplayString();
		    if (destDisplayName != null &&
		    	destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
		    {
		    	destination = null;
		    }
		}
		
		// An empty strategy name or one matching NONE_NAME, ignoring case, becomes null.
		if (strategyName != null &&
			(strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)))
		{
			strategyName = null;
		}
			
		// The previous strategy and view are kept and disposed only after the new ones are built;
		// for a custom destination no new strategy or view is created, so both end up null.
		AlgoStrategy	lastAlgoStrategy = currentAlgoStrategy;
		AlgoStrategyView lastAlgoStrategyView = currentAlgoStrategyView;
		currentAlgoStrategy = null;
		currentAlgoStrategyView = null;

		if (!isCustomDest) {
			String destinationName = null;
			
		    if (isCustomDest)
		    	destinationName = customDestName;
		    else if (destination != null)
		    	destinationName = destination.getDestination();
		    
			currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, strategyName);		
			currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);
	    }
	    
	    if (currentAlgoStrategyView != null) {
	    	Map<String, Object> customData = new HashMap<String, Object>();
	    	customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);

	    	// Builds the panel in TEMPLATE mode and asks for the logo graphic through the
	    	// customData map.
	    	currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.TEMPLATE, okButtonNotifier, sd, customData);
	    }
	    
		if (currentAlgoStrategy != null) {
			strategyValueLabel.setText(currentAlgoStrategy.getDisplayName());
		}
		
		if (lastAlgoStrategyView != null) {
			lastAlgoStrategyView.dispose();
		}
		
		if (lastAlgoStrategy != null) {
			lastAlgoStrategy.dispose();
		}	    
	}
	
	public boolean isViewable() {
		// True only when the current view has algo parameters and the destination is not custom.
		boolean hasFields = hasAlgoFields();
		boolean viewable = true;
		
		if (!ALLOW_EDIT_CUSTOM_DEST_PARAMS) {
			if (isCustomDest) {
				viewable = false;
			} else if (isCustomDest && !isCustomDestParamsViewable) {
				viewable = false;
			}
		}
		
		return (hasFields && viewable);
	}
	
	public boolean hasAlgoFields() {
		// False whenever setStrategy has not produced a view, including for custom destinations.
		return (currentAlgoStrategyView != null && currentAlgoStrategyView.hasAlgoParameters());
	}
	
	private void loadCustomDestAlgoFields() {
		// Loads stored settings for the custom destination into the view when getSettingsData
		// finds any.
		Optional<SettingsData> settingsData = getSettingsData();
		if(settingsData.isPresent()) {
			boolean customParametersMatched = currentAlgoStrategyView.loadFrom(settingsData.get());
			if ( !customParametersMatched) {				
				isCustomDestParamsViewable = true; // parameters that don't match the settings stay viewable
			} 
		}
	}
	
	/**
     * Attempts to obtain the {@link SettingsData} from the master user using the currently defined custom destination.
     */
    private Optional<SettingsData> getSettingsData() {
        // Returns absent when there is no view, no master user, or no settings stored under
        // customDestName in collection 26.
        if ((currentAlgoStrategyView != null)) {
            DataSource userData = UserData.getMasterUser();
            if (userData != null) {
                    SettingsData destSettings = userData.getSettingsCollection(26).get(customDestName);
                    return Optional.fromNullable(destSettings);
            }
        }
        return Optional.absent();
    }
	
	
	private void initCustomDest(String destinationString) {
	    // A non-null result marks the destination as custom and copies its parent, strategy and
	    // viewable flag.
	    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
	    isCustomDest = (customDest != null);
	    
	    if (isCustomDest) {
	    	customDestName = destinationString;
	    	customDestParent = customDest.getParentDest();
	    	customDestStrategy = customDest.getStrategy();
	    	isCustomDestParamsViewable = customDest.isViewableParams();
	    }
	}
	
	
	
	
	public void setTotalLegs(int totalLegs) {
		this.totalLegs = totalLegs;
		redoTitledBorderText();
		
	}

	public void setLegNumber(int legNumber) {
		this.legNumber = legNumber;
		redoTitledBorderText();
		
	}

	private void redoTitledBorderText() {
		setTitledBorderText(calcTitledBorderText());
	}
	
	/**
	 * Example: legNumber 2 and totalLegs 3 give two spaces followed by LEG_N_OF_N formatted with
	 * "2" and "3".
	 */
	private String calcTitledBorderText() {
		String titledBorderString = "";
		
		// Leg info only when both the leg number and the total are set
		if (legNumber != 0 && totalLegs != 0)
		{
			String legInfo = MessageFormat.format(LEG_N_OF_N, Integer.toString(legNumber), Integer.toString(totalLegs));			
			titledBorderString += "  ";
			titledBorderString += legInfo;
		}
		
		return titledBorderString;
	}
	
	private void setTitledBorderText(String text) {
		titleBorder.setTitle(text);
	}
	
	private void updatePanelFromAction(NeoAction action) {
		// Loads only when the action's attributes are OrderAttributes and a view exists; otherwise
		// the view keeps its current values.
		if (action != null && currentAlgoStrategyView != null)
	    {
			PluginAttributes attributes = action.getAttributes();
			if (attributes instanceof OrderAttributes) {
				OrderAttributes orderAttributes = (OrderAttributes) attributes;
				currentAlgoStrategyView.loadFrom(orderAttributes);
			}
	    }
	}
	
	public void updateActionFromPanel(NeoAction action) {
		if (action != null && currentAlgoStrategyView != null)
	    {
			// The view saves into a new OrderAttributes, which is merged into the action's
			// attributes with putAll only when those are OrderAttributes; otherwise nothing is
			// written.
			OrderAttributes strategyAttributes = new OrderAttributes();
			currentAlgoStrategyView.saveTo(strategyAttributes);
			
			PluginAttributes attributes = action.getAttributes();
			
			if (attributes instanceof OrderAttributes) {
				attributes.putAll(strategyAttributes);
			}
	    }	
	}
}
