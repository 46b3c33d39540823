package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.GMTUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Click to Schedule trading slicing component.
 */
public class ScheduledOrderSlicingStrategyPanel extends JPanel implements KeyListener, ItemListener {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
			.getResourceLocationIdentifier());

	// components

	protected static final String OR_LABEL = theStringBundle.getString("LOSSP_OrLabel");

	protected static final String PERCENT_LABEL = theStringBundle.getString("LOSSP_PercentLabel");

	protected static final String SHARES_LABEL = theStringBundle.getString("LOSSP_SharesLabel");

	protected static final String PRICE_LABEL = theStringBundle.getString("BCOP_PriceLabel");

	protected static final String MINIMUM_SHARES_LABEL = theStringBundle.getString("LOSSP_MinimumSharesLabel");

	protected static final String MAXIMUM_SHARES_LABEL = theStringBundle.getString("LOSSP_MaximumSharesLabel");

	protected static final String MINIMUM_PRICE_LABEL = theStringBundle.getString("LOSSP_MinimumPriceLabel");

	protected static final String MAXIMUM_PRICE_LABEL = theStringBundle.getString("LOSSP_MaximumPriceLabel");

	protected static final String OFFSET_LABEL = theStringBundle.getString("BAP_PriceOffset");

	protected static final String LOWER_PHRASE = theStringBundle.getString("LOSSP_LowerPhrase");

	protected static final String MAX_DELAY_PHRASE = theStringBundle.getString("LOSSP_MaxDelayPhrase");

	protected static final String SECONDS_LABEL = theStringBundle.getString("LOSSP_SecondsPeriod");

	protected static final String FEEDBACK_LABEL = theStringBundle.getString("LOSSP_Feedback");

	protected static final String FEEDBACK_COLOR_LABEL = theStringBundle.getString("LOSSP_FeedbackColor");

	protected static final String COMBO_BOX_SIZE_PROTO = "XXXX";

	protected static Font defaultFont = FontList.getMasterList().getFont("Button");

	protected Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);

	protected SizeIncrementEditor minShareSizeSpinner;
	protected SizeIncrementEditor maxShareSizeSpinner;

	protected SizeIncrementEditor minSharePercentSpinner;
	protected SizeIncrementEditor maxSharePercentSpinner;

	protected PriceTypes minPriceTypeComboBox;
	protected PriceTypes maxPriceTypeComboBox;

	protected PriceIncrementEditor minPriceOffsetSpinner;
	protected PriceIncrementEditor maxPriceOffsetSpinner;

	protected SizeIncrementEditor maxDelaySpinner;

	protected JCheckBox minPriceCheckBox;
	protected JCheckBox maxPriceCheckBox;

	protected JCheckBox feedbackColorCheckBox;
	protected NColorChooserButton feedbackColorButton;

	protected JButton adjustButton = null;

	/**
	 * Default Constructor for an ScheduledOrderSlicingStrategyPanel.
	 */
	public ScheduledOrderSlicingStrategyPanel() {
		// Leaves adjustButton null. keyReleased checks for this, but adjustButton() does not, so
		// it must not be called on a panel built this way.
		this(null, null);
	}

	/**
	 * Constructor for an ScheduledOrderSlicingStrategyPanel.
	 *
	 * @param adjustButton
	 *            the ok button to disable if
	 *            errors are detected.
	 * @param slicing
	 *            The NeoPlugin on which this
	 *            panel is associated
	 */
	public ScheduledOrderSlicingStrategyPanel(JButton adjustButton, OrderSlicingStrategy slicing) {
		setLayout(new BorderLayout());
		setBorder(ViewUtil.getEtchedGapBorder());
		addComponents();
		setupListeners();
		setDefaultState();

		// Runs before adjustButton is assigned, so nothing reached from here may use that field.
		updatePanelFromSlicing(slicing);

		this.adjustButton = adjustButton;
	}

	/**
	 * Adding the elements to build the panel.
	 */
	protected void addComponents() {
		// Fixed text, not read from the resource bundle like the other labels.
		JLabel nothingToDo = new JLabel("Nothing to configure.");
		setLayout(new BorderLayout());
		add(nothingToDo, BorderLayout.CENTER);
	}

	/** Setup listeners to catch events off components. */
	protected void setupListeners() {
	}

	/** Set the default state for the components of this panel. */
	protected void setDefaultState() {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		boolean isChecked = (e.getStateChange() == ItemEvent.SELECTED);
	}

	/**
	 * Sets the enabled state of the adjust button.
	 */
	public void adjustButton() {
		boolean enabled = false;

		// defaultSize is fixed at 1, so the check always passes and the button is always enabled.
		int defaultSize = 1;
		if (defaultSize >= 0) {
			enabled = true;
		}
		// Requires a non-null adjust button, as passed by the create dialog.
		this.adjustButton.setEnabled(enabled);
	}


	/**
	 * Needed by keyListerner.
	 *
	 * @param e
	 *            KeyEvent
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		//do nothing
	}

	/**
	 * Needed by keyListerner.
	 *
	 * @param e
	 *            KeyEvent
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		//do nothing
	}

	/**
	 * Handles Key released events.
	 *
	 * @param e
	 *            KeyEvent
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Null for panels built with the no-argument constructor.
		if (this.adjustButton != null) {
			this.adjustButton();
		}
	}

	/**
	 * Update the given Slicing from this panel's values.
	 *
	 * @param slicing
	 *            the NeoPlugin to set values on
	 */
	public void updateSlicingFromPanel(OrderSlicingStrategy slicing) {
		if (slicing != null) {
			// The slicing's attributes must be OrderAttributes or this cast throws.
			OrderAttributes attributes = (OrderAttributes) slicing.getAttributes();
			// Clearing first means attribute 285 is the only one left on the slicing after this
			// call.
			attributes.clear();

			// Uses the moment of this call, not a chosen time. A call made at some instant stores
			// that same instant as a GMT string.
			GregorianCalendar gc = new GregorianCalendar();
			String dateString = GMTUtil.getGMTString(gc.getTime());

			StringAttribute dateForOrder = new StringAttribute(285, dateString);
			attributes.put(dateForOrder.getID(), dateForOrder);
		}
	}

	/**
	 * Update this panel's components from the given Slicing object; this panel has nothing to update.
	 *
	 * @param slicing
	 *            the NeoPlugin that will set the panel's values
	 */
	public void updatePanelFromSlicing(OrderSlicingStrategy slicing) {
	}


}
