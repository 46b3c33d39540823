/*
 * Lets the user pick an order destination and a broker strategy for an order-change plugin and
 * shows that strategy's parameter editor. The destination combo is filled from the server's
 * destinations plus configured custom destinations. Choosing a destination rebuilds the strategy
 * list, and choosing either rebuilds the parameter panel through createParametersPanel, which also
 * sets currentAlgoStrategy and currentAlgoStrategyView. updatePanelFromAction selects the stored
 * destination and strategy and loads parameters into the current view. updateActionFromPanel
 * writes the selections back into the plugin's OrderAttributes, adding the view's parameters for
 * non-custom destinations.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class UpdateDestinationAndStrategyPanel extends JPanel {
	
	protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	
	private final String DESTINATION_LABEL = theStringBundle.getString("UDASP_Destination");

	private final String BROKER_STRATEGY_LABEL = theStringBundle.getString("UDASP_Broker_Strategy");
	
	private final String PARAMETERS_LABEL = theStringBundle.getString("UDASP_Parameters");
	
	private final String UPDATE_DEST_STRATEGY_LABEL = theStringBundle.getString("UDASP_Update_Dest_Strategy");
	
	private final String NO_PARAMETERS_STRING = theStringBundle.getString("UDASP_No_Parameters");
	
	private final String CUSTOM_DEST = theStringBundle.getString("UDASP_CustomDest");

	private DestinationComboBox destinationCB = null;
	
	private AlgoStrategyComboBox brokerStrategyCB = null;

	private JPanel brokerMainPanel;
	
	/**
	 * Non-null only while a custom destination is selected; updateStrategyList resets it on each
	 * call, and updateActionFromPanel uses it to skip writing the strategy.
	 */
	private AlgoDestination currentAlgoDestination = null;
	
	private boolean isCustomDestination = false;
	
	private AlgoStrategy currentAlgoStrategy = null;

	/**
	 * Rebuilt by each createParametersPanel call and null when the selection has no strategy view;
	 * updatePanelFromAction and updateActionFromPanel load and save parameters through it.
	 */
	private AlgoStrategyView currentAlgoStrategyView = null;

	CellConstraints cell = new CellConstraints();

	public UpdateDestinationAndStrategyPanel(NeoPlugin neoPlugin) {
		init();
		updatePanelFromAction(neoPlugin);
	}
	
	/**
	 * initLayout creates brokerMainPanel and fills it from the initial selections; later listener
	 * calls to updateParametersPanel depend on that panel already existing.
	 */
	private void init() {

		this.initControls();
		this.initListeners();
		this.initLayout();
		this.setComponentNames();
		View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
	}

	private void initControls() {
		destinationCB = new DestinationComboBox(null);
		updateDestinationList();

		brokerStrategyCB = new AlgoStrategyComboBox();
		// The strategy list is built after the destination list because updateStrategyList reads
		// the destination combo's current selection.
		updateStrategyList();
	}

	private void initListeners() {
		destinationCB.addActionListener(new DestinationActionListener());
		brokerStrategyCB.addActionListener(new BrokerStrategyActionListener());
	}

	private void initLayout() {
		this.setLayout(new FormLayout(
				"5dlu, default, 5dlu",                                     // 3 columns
				"5dlu, 10dlu, 3dlu, fill:default, 3dlu, fill:default, 5dlu"));   // 7 rows

		// Labels go in column 2 and combos in column 4, which is kept between 80dlu and 120dlu
		// wide; the grow(30) and grow(70) spacers split spare width 30:70, which places the form
		// left of centre.
		JPanel gridPane = new JPanel(new FormLayout("10px:grow(30), right:default, 3dlu, fill:[80dlu, default, 120dlu], 10px:grow(70)", "1dlu, default, 3dlu, default, 1dlu"));

		gridPane.add(new JLabel(DESTINATION_LABEL), cell.xy(2, 2));
		gridPane.add(destinationCB, cell.xy(4, 2));
		gridPane.add(new JLabel(BROKER_STRATEGY_LABEL), cell.xy(2, 4));
		gridPane.add(brokerStrategyCB, cell.xy(4, 4));

		NLabel headerLabel = new NLabel(UPDATE_DEST_STRATEGY_LABEL);	
		headerLabel.setFontBold();
		this.add(headerLabel, cell.xy(2, 2));
		this.add(gridPane, cell.xy(2, 4));

		brokerMainPanel = new JPanel(new FormLayout(
				"2px:grow(70), fill:[200dlu, default, 240dlu], 2px:grow(70)",      // 3 columns
				"0px, fill:[100dlu, default, 240dlu], 0px"));                     // 3 rows
		
		brokerMainPanel.setBorder(ViewUtil.getTitleBorder(PARAMETERS_LABEL));

		// The first parameter panel is built from the initial selections; here a missing panel
		// always shows the plain no-parameters text, never the custom destination text.
		JScrollPane paramPanel = createParametersPanel();
		if (paramPanel != null)
			brokerMainPanel.add(paramPanel, cell.xy(2, 2));
		else
			brokerMainPanel.add(new JLabel(NO_PARAMETERS_STRING), "2,2,C,C");

		this.add(brokerMainPanel, cell.xy(2, 6));

	}

	private void setComponentNames() {
		destinationCB.setName("combobox.destination");
		brokerStrategyCB.setName("combobox.broker.strategy");
	}

	/**
	 * Collects each distinct destination name from the server, drops the "JPMS-FLEX" entry, adds
	 * custom destinations from the defaults and sorts with OEFieldComparator. The result becomes
	 * both the colour list and the combo model; with no server destinations it holds only the
	 * custom destinations.
	 */
	private void updateDestinationList() {

		Vector<Object> comboList = new java.util.Vector<Object>();

		OEDestinations destinations = OEServerConnection.getDestinations();

		String destStr;

		if (destinations != null) {
			Enumeration<OEField> destinationsEnum = destinations.findDestinations();
			while (destinationsEnum.hasMoreElements()) {
				OEFieldDestination dest = (OEFieldDestination) destinationsEnum.nextElement();
				destStr = dest.getDestination();
				if (dest != null && !comboList.contains(destStr))
					comboList.add(destStr);
			}

			comboList.remove("JPMS-FLEX");

		}

		comboList = CustomDestinationUtils.addCustomDests(comboList, OESettingsData.getDefaults(), 0);
				
		Collections.sort(comboList, new OEFieldComparator());
		
		destinationCB.setDestinationColorList(comboList);
		destinationCB.setModel(new DefaultComboBoxModel<Object>(comboList.toArray(new Object[comboList.size()])));
		
	}

	/**
	 * For a custom destination the list holds only its configured strategy and the combo is
	 * disabled; if that strategy is not found, the list stays empty and the combo stays enabled.
	 * For any other destination its strategies are shown, with an AlgoStrategyNone entry placed
	 * first.
	 */
	private void updateStrategyList() {
		
		// State is reset on every call so that a previous custom destination does not leave the
		// combo disabled or currentAlgoDestination set.
		isCustomDestination = false;
		brokerStrategyCB.setEnabled(true);
		currentAlgoDestination = null;
		
		AlgoStrategyList list = null;
		Object selection = destinationCB.getSelectedItem();
		if (selection != null) {
			String destStr = selection.toString();
	
			AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(destStr, null, false);
				
			if (algoDest != null && algoDest.isCustomDestination()) {
				
				currentAlgoDestination = algoDest;
				isCustomDestination = true;
			
				String strategyName = algoDest.getCustomDestination().getStrategy();

				AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(algoDest.getDestinationField(), strategyName);

				if (strategy != null) {
					list = new AlgoStrategyList();
					list.add(strategy);
					brokerStrategyCB.setEnabled(false);
				}
				
			}
			else {
				list = AlgoStrategyUtil.getStrategyList(destStr, null, false, false);
			}

		}

		if (list == null)
			list = new AlgoStrategyList();
		
		if (!isCustomDestination)
			list.add(0, new AlgoStrategyNone());
		
		brokerStrategyCB.setAlgoStrategyList(list);
		
		// A custom destination's single strategy is selected explicitly; other lists keep whatever
		// selection setAlgoStrategyList leaves.
		if (isCustomDestination && brokerStrategyCB.getItemCount() > 0)
			brokerStrategyCB.setSelectedIndex(0);
		
	}

	class DestinationActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			// The strategy list must be rebuilt before the parameter panel, because
			// createParametersPanel reads the strategy selection.
			if (obj instanceof DestinationComboBox) {
				updateStrategyList();
				updateParametersPanel();
			}
		}
	}

	class BrokerStrategyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComboBox) {
				updateParametersPanel();
			}
		}
	}

	private void updateParametersPanel() {
		// Old content is removed and rebuilt each time; the invalidate and validate at the end
		// re-lay out the panel around its new child.
		brokerMainPanel.removeAll();
		this.repaint();
		
		JScrollPane paramPanel = createParametersPanel();
		if (paramPanel != null)
			brokerMainPanel.add(paramPanel , cell.xy(2, 2));
		else {
			
			String display = NO_PARAMETERS_STRING;
			
			// createParametersPanel returns null for custom destinations, so this branch shows
			// their fixed text instead. The strategy's parameter string is split at ", " into
			// lines, e.g. "A=1, B=2" gives "<html><u>" + CUSTOM_DEST + "</u><br><br>A=1 <br>B=2".
			if (this.isCustomDestination) {
				
				display = CUSTOM_DEST;
				
				if (currentAlgoStrategy != null) {
					
					String parameters = currentAlgoStrategy.getParametersFieldString();
					
					if (parameters != null && parameters.length() > 0) {
						display = "<html><u>" + CUSTOM_DEST + "</u><br><br>" + parameters.replace(", ", " <br>");
					}
					
				}
			}
				
			brokerMainPanel.add(new JLabel(display), "2,2,C,C");
		}

		brokerMainPanel.invalidate();
		brokerMainPanel.validate();
	}

	/**
	 * Builds the view for currentAlgoStrategy as a template panel with the logo graphic flag set;
	 * currentAlgoStrategyView stays null when no view is found.
	 */
	private void initAlgoStrategysView(AlgoDestination destination, String strategyDisplayName) {
		
		currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);
		
		if (currentAlgoStrategyView != null) {
			Map<String, Object> customData = new HashMap<String, Object>();
			customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
			currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.TEMPLATE, null, null, customData);
		}
		
	}

	/**
	 * Resolves a combo name to an AlgoDestination: first as an algo destination, then as a plain
	 * destination field. If neither exists and a strategy is given, the name is mapped to its real
	 * destination names, and the first one whose destination contains that strategy is used. The
	 * field found is wrapped in a new AlgoDestination; null is returned when nothing resolves.
	 */
	private AlgoDestination getAlgoDestination(String parentDestinationName,
			String strategyName) {
		
		String destName = parentDestinationName;

		AlgoDestination algoDestination = AlgoStrategyUtil.getAlgoDestination(destName, null, false);

		if (algoDestination == null) {
			
			OEFieldDestination destField = AlgoStrategyUtil.getDestination(destName, null, false);			

			if (destField == null && strategyName != null) {
				List<String> realDestinationNames = null;
				realDestinationNames = OEDestinationNameMap.getRealName(parentDestinationName);

				if (realDestinationNames != null) {

					OEDestinations destinations = OEServerConnection.getDestinations();
					if (destinations != null) {
						boolean strategyFound = false;

						for (String realName : realDestinationNames) {							

							destField = AlgoStrategyUtil.getDestination(realName, null, false);			

							if (destField != null && AlgoStrategyUtil.containsAlgoStrategy(destField, strategyName)) {
								destName = realName;
								strategyFound = true;
								break;
							}
							else if (strategyFound)
								break;

						}		

						// Looks up again with destName, which is the matched real name or, when
						// none matched, the original name.
						destField = AlgoStrategyUtil.getDestination(destName, null, false);	
					}
				}	
			}

			if (destField != null)
				algoDestination = new AlgoDestination(destField);
		}
		return algoDestination;
	}

	/**
	 * Returns a borderless, scrollable strategy parameter panel, or null when there is no
	 * destination, a custom destination, no strategy view, or a strategy without parameters. Every
	 * call also refreshes currentAlgoStrategy and currentAlgoStrategyView, which the load and save
	 * paths use.
	 */
	private JScrollPane createParametersPanel() {

		JPanel algoFieldPanel = null;
		JScrollPane scrollPane = null;

		AlgoDestination algoDest = null;

		String destName = null;
		String strategy = null;
		
		if (destinationCB.getSelectedItem() != null)
			destName = destinationCB.getSelectedItem().toString();
		
		if (brokerStrategyCB.getSelectedItem() != null)
			strategy = brokerStrategyCB.getSelectedStrategyName();
		
		if (destName != null)
			algoDest = getAlgoDestination(destName, strategy);

		// Set even when destName or strategy is null, so it always follows the current selection.
		currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destName, strategy);

		currentAlgoStrategyView = null;

		if (algoDest != null && !algoDest.isCustomDestination()) {

			initAlgoStrategysView(algoDest, strategy);

			if (currentAlgoStrategyView != null) {
				algoFieldPanel = currentAlgoStrategyView.getAlgoPanel();
			}

			// A panel without parameters is dropped, so the caller shows the no-parameters text
			// instead.
			if (algoFieldPanel != null && !currentAlgoStrategyView.hasAlgoParameters()) {
				algoFieldPanel = null;
			}

			if (algoFieldPanel != null) {
				scrollPane = new JScrollPane(algoFieldPanel);
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setBorder(BorderFactory.createEmptyBorder());
				scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
			}

		}
		return scrollPane;
	}

	/**
	 * The stored destination and strategy are selected through the combo boxes, relying on their
	 * action listeners to rebuild the strategy list and parameter view; loadFrom then fills the
	 * view for the restored strategy.
	 */
	private void updatePanelFromAction(NeoPlugin action) {
		
		if (action != null) {
			
			OrderAttributes attribs = (OrderAttributes) action.getAttributes();
			
			if (attribs != null) {
				
				StringAttribute destAttribute = (StringAttribute) attribs.get(42);
				
				if (destAttribute != null) {
					destinationCB.setSelectedItem(destAttribute.getString());
				}
			
				StringAttribute exDestAttribute = (StringAttribute) attribs.get(106);
				
				if (exDestAttribute != null) {
					brokerStrategyCB.setSelectedItem(exDestAttribute.getString());		
				}

				if (currentAlgoStrategyView != null && currentAlgoStrategyView.hasAlgoParameters())
					currentAlgoStrategyView.loadFrom(attribs);
				
			}
			
		}

	}
	
	public void updateActionFromPanel(NeoPlugin action) {
		
		if (action != null) {

			OrderAttributes attribs = (OrderAttributes) action.getAttributes();
			
			Object destSelection = destinationCB.getSelectedItem();
			String destName = destSelection != null ? destSelection.toString() : null;
			
			if (destName != null)
				attribs.put(new StringAttribute(42, destName));
				
			// Custom destinations store only the destination. For the others the strategy name and
			// the view's parameters are written as well, and if there is no strategy name neither
			// is written.
			if (currentAlgoDestination == null || !currentAlgoDestination.isCustomDestination()) {
				
				String strategy = brokerStrategyCB.getSelectedStrategyName();
				
				if (strategy != null) {

					StringAttribute exDestAttribute = new StringAttribute(106, strategy);

					attribs.put(exDestAttribute.getID(), exDestAttribute);

					if (currentAlgoStrategyView != null) {
						currentAlgoStrategyView.saveTo(attribs);
					}
				}
			}			
		}			
	}


}
