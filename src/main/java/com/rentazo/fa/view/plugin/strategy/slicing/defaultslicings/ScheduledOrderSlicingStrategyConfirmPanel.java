package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.GMTUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Click to Schedule trading panel component used when confirming an order.
 */
@SuppressWarnings("serial")
public class ScheduledOrderSlicingStrategyConfirmPanel extends JPanel implements ItemListener, PluginDisplayTag {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
			.getResourceLocationIdentifier());

	// components
	protected static final String TIME_LABEL = theStringBundle.getString("SOSSCP_TimeLabel");

	protected Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);

	protected AlgoParamTimeButton timeButton;

	protected NeoAction confirmingAction;

	protected ConfirmOrderPanel cop;

	/**
	 * Constructor for a ScheduledOrderSlicingStrategyConfirmPanel.
	 *
	 * @param cop the confirm order panel this panel belongs to
	 */
	public ScheduledOrderSlicingStrategyConfirmPanel(ConfirmOrderPanel cop) {
		// Starts hidden. Components are built before listeners so that listeners have components
		// to attach to.
		this.cop = cop;
		setVisible(false);
		addComponents();
		setupListeners();
	}

	/**
	 * Adding the elements to build the panel.
	 */
	protected void addComponents() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(ViewUtil.getEtchedGapBorder());

		JLabel timeLabel = new JLabel(TIME_LABEL);
		timeButton = new AlgoParamTimeButton();
		// The button starts with no calendar. updatePanelFromSlicing clears it again for each
		// non-null slicing.
		timeButton.setCalendar(null);

		JPanel timePanel = new JPanel();
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
		// Glue on both sides keeps the label and button centred as the panel widens.
		timePanel.add(Box.createHorizontalGlue());
		timePanel.add(timeLabel);
		timePanel.add(timeButton);
		timePanel.add(Box.createHorizontalGlue());

		// This BorderLayout replaces the BoxLayout set above. Only timePanel keeps a horizontal
		// BoxLayout.
		setLayout(new BorderLayout());
		add(timePanel, BorderLayout.CENTER);

		add(Box.createHorizontalGlue(), BorderLayout.EAST);

		// A null background makes each component show its parent's background.
		setComponentsBackground(this, null);
	}

	/**
	 * Recurses into every nested Container and clears its background after its children.
	 */
	private void setComponentsBackground(Container container, Color color) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Container) {
				setComponentsBackground((Container) components[i], color);
			} else {
				this.setBackground(color);
			}
		}
		container.setBackground(color);
	}

	/** Setup listeners to catch events off components. */
	protected void setupListeners() {
	}

	/** Remove all the listeners for this panel. */
	protected void shutdownListeners() {
	}

	/**
	 * Update this panel's components from the given Slicing object.
	 *
	 * @param slicing
	 *            the NeoPlugin that will set the panel's values
	 * @param confirmingAction
	 *            the parent NeoAction the slicing is controlling
	 * @param symbolData
	 *            the symbol data unused in this case.
	 */
	public void updatePanelFromSlicing(NeoPlugin slicing, NeoAction confirmingAction, SymbolData symbolData) {
		if (slicing != null) {
			// Save the action for verification later
			this.confirmingAction = confirmingAction;
			timeButton.setCalendar(null);
		}
	}

	/**
	 * Update the given Slicing from this panel's values.
	 *
	 * @param slicing
	 *            the NeoPlugin to set values on
	 * @param confirmingAction
	 *            the NeoAction whose attributes receive the scheduled time
	 */
	public void updateSlicingFromPanel(NeoPlugin slicing, NeoAction confirmingAction) {
		if (slicing != null) {
			// confirmingAction must not be null, and its attributes must be OrderAttributes or
			// this cast throws. The parameter is used here, not the field saved in
			// updatePanelFromSlicing.
			OrderAttributes actionAttributes = (OrderAttributes) confirmingAction.getAttributes();

			// today's date with the time of day chosen on the time button
			GregorianCalendar gCalToday = new GregorianCalendar();
			GregorianCalendar gCal = timeButton.getCalendar();

			// Only hour and minute come from the button. Date, seconds and milliseconds come from
			// today, so a button time of 14:30 becomes today at 14:30:00.000 local time before GMT
			// formatting, even if 14:30 has already passed.
			int hour = gCal.get(GregorianCalendar.HOUR_OF_DAY);
			int minute = gCal.get(GregorianCalendar.MINUTE);

			gCalToday.set(GregorianCalendar.HOUR_OF_DAY, hour);
			gCalToday.set(GregorianCalendar.MINUTE, minute);
			gCalToday.set(GregorianCalendar.SECOND, 0);
			gCalToday.set(GregorianCalendar.MILLISECOND, 0);
			String dateStr = GMTUtil.getGMTString(gCalToday.getTime());

			// Attribute 285 holds the GMT string of the scheduled time, keyed by its own ID.
			StringAttribute dateForOrder = new StringAttribute(285, dateStr);
			actionAttributes.put(dateForOrder.getID(), dateForOrder);

			// mark the action as scheduled
			actionAttributes.put(321, new StringAttribute(321, "Scheduled"));

			// Runs only after both attributes are written. In this class it does nothing.
			shutdownListeners();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * @return int - the display order of this panel
	 */
	@Override
	public int getPreferredDisplayOrder() {
		// All panels of this kind share display order 0.
		return 0;
	}

}
