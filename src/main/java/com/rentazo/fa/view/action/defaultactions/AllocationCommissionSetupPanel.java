/*
 * Edits rounding increments for stocks, options and futures, plus an odd-lot rounding mode, and
 * copies them to and from the attributes of a MultiAllocationAction. The constructor creates the
 * three increment editors and the radio group. addComponents lays them out with defaults of 100,
 * 10 and 10 and preselects percentage rounding. updatePanelFromAction then replaces those defaults
 * with any values already stored on the action. updateActionFromPanel writes the panel back, using
 * attribute IDs 3, 2 and 1 for stocks, options and futures and 65173 for the odd-lot mode; both
 * directions must use the same IDs.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolsSelectView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class AllocationCommissionSetupPanel extends JPanel
{
	protected static final Font textFont = FontList.getDefaultFont();
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resources.AllocationBunchingBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String ROUNDING_STR = theStringBundle.getString("ACSP_Rounding");
	protected static final String STOCKS_STR = theStringBundle.getString("ACSP_RoundStocksLabel");
	protected static final String OPTIONS_STR = theStringBundle.getString("ACSP_RoundOptionsLabel");
	protected static final String FUTURES_STR = theStringBundle.getString("ACSP_RoundFuturesLabel");
	protected static final String PERCENTAGE_BTN_STR = theStringBundle.getString("ACSP_oddLotRoundingPercentageLabel");
	protected static final String FRACTIONAL_BTN_STR = theStringBundle.getString("ACSP_oddLotRoundingFractionalLabel");
	/**
	 * Shown until a stored value is loaded; options and futures share CONTRACTS_DEFAULT_VALUE.
	 */
	protected static final String STOCKS_DEFAULT_VALUE = "100";
	protected static final String CONTRACTS_DEFAULT_VALUE = "10";
	protected static final Dimension TITLED_PANEL_DIM = new Dimension(80, 20);
	protected SymbolsSelectView symbolsSelectView;

	private final SizeIncrementEditor stocks;
	private final SizeIncrementEditor options;
	private final SizeIncrementEditor futures;
	private final ButtonGroup oddLotRoundingGroup;
	/**
	 * Action commands that identify the two odd-lot radio buttons; both update methods match on
	 * these strings.
	 */
	private final String ODD_LOT_ROUNDING_PERCENTAGE = "odd.lot.rounding.percentage";
	private final String ODD_LOT_ROUNDING_FRACTIONAL = "odd.lot.rounding.fractional";

	protected MultiAllocationAction multiAllocationAction;

	public AllocationCommissionSetupPanel(MultiAllocationAction action)
	{
		multiAllocationAction = action;

		stocks = new SizeIncrementEditor(10);
		stocks.setIncrement(1);
		options = new SizeIncrementEditor(10);
		options.setIncrement(1);
		futures = new SizeIncrementEditor(10);
		futures.setIncrement(1);
		oddLotRoundingGroup = new ButtonGroup();

		// Order matters: addComponents sets the defaults, and updatePanelFromAction runs afterward
		// so stored attributes win.
		addComponents();
		updatePanelFromAction();
	}

	public SymbolStringList getSymbolList()
	{
		return symbolsSelectView.getSymbolList();
	}

	protected void addComponents()
	{
		JPanel roundingPanel = new JPanel();
		BoxLayout thisBoxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(thisBoxLayout);

		BoxLayout mainBoxLayout = new BoxLayout(roundingPanel, BoxLayout.Y_AXIS);
		roundingPanel.setLayout(mainBoxLayout);
		roundingPanel.setBorder(ViewDefaults.getTitleBorder(ROUNDING_STR));

		stocks.setValue(STOCKS_DEFAULT_VALUE);
		options.setValue(CONTRACTS_DEFAULT_VALUE);
		futures.setValue(CONTRACTS_DEFAULT_VALUE);

		// Rounding Info
		roundingPanel.add(getEntryPanel(stocks, STOCKS_STR));
		roundingPanel.add(Box.createVerticalStrut(5));
		roundingPanel.add(getEntryPanel(options, OPTIONS_STR));
		roundingPanel.add(Box.createVerticalStrut(5));
		roundingPanel.add(getEntryPanel(futures, FUTURES_STR));
		roundingPanel.add(Box.createVerticalStrut(2));

		JPanel oddLotRoundingPanel = new JPanel(new MigLayout());
		JRadioButton percentageButton = new JRadioButton(PERCENTAGE_BTN_STR);
		percentageButton.setActionCommand(ODD_LOT_ROUNDING_PERCENTAGE);
		JRadioButton fractionalButton = new JRadioButton(FRACTIONAL_BTN_STR);
		fractionalButton.setActionCommand(ODD_LOT_ROUNDING_FRACTIONAL);

		oddLotRoundingGroup.add(percentageButton);
		oddLotRoundingGroup.add(fractionalButton);
		// Preselecting percentage gives the group a selection from the start, which
		// updateActionFromPanel relies on when it reads getSelection.
		oddLotRoundingGroup.setSelected(percentageButton.getModel(), true);
		oddLotRoundingPanel.add(percentageButton, "wrap");
		oddLotRoundingPanel.add(fractionalButton);

		JPanel mainPanel = new JPanel(new MigLayout());
		// The rounding box spans both columns on the first row, with the odd-lot buttons centered
		// below it.
		mainPanel.add(roundingPanel, "center, span 2, wrap");
		mainPanel.add(oddLotRoundingPanel, "center");

		NPanel.addCentered(mainPanel, this);
	}

	public JPanel getEntryPanel(JComponent editor, String text)
	{
		// Turning opacity off lets the surrounding panel's background show through; the label sits
		// west and the editor east.
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		panel.setOpaque(false);
		JLabel label = new JLabel(text);
		label.setFont(textFont);
		panel.add(label, BorderLayout.WEST);
		panel.add(editor, BorderLayout.EAST);
		return panel;
	}

	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}

	/**
	 * Empty hook that setVisible calls each time the panel is shown; a subclass can override it to
	 * place focus.
	 */
	public void setDefaultFocus()
	{
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if(visible)
		{
			setDefaultFocus();
		}
	}

	public void updateActionFromPanel()
	{
		PluginAttributes attributes = multiAllocationAction.getAttributes();

		int stocksValue = 1;
		try
		{
			// An unparsable entry throws NumberFormatException and leaves the default of 1. Any
			// value below 1, such as 0 or -5, is also stored as 1. Options and futures follow the
			// same pattern.
			stocksValue = stocks.getInteger();
		}
		catch(NumberFormatException e)
		{
			//If null do nothing. Default shares is 1
		}
		if(stocksValue < 1)
			stocksValue = 1;

		// ID 3 holds stocks, matching the lookup in updatePanelFromAction.
		IntegerAttribute stocksAttribute = new IntegerAttribute(3, stocksValue);
		attributes.put(stocksAttribute.getID(), stocksAttribute);

		int optionsValue = 1;
		try
		{
			optionsValue = options.getInteger();
		}
		catch(NumberFormatException e)
		{
			//If null do nothing Default is 1.
		}
		if(optionsValue < 1)
			optionsValue = 1;

		IntegerAttribute optionsAttribute = new IntegerAttribute(2, optionsValue);
		attributes.put(optionsAttribute.getID(), optionsAttribute);


		int futuresValue = 1;
		try
		{
			futuresValue = futures.getInteger();
		}
		catch(NumberFormatException e)
		{
			//If null do nothing. Default is 1.
		}
		if(futuresValue < 1)
			futuresValue = 1;

		IntegerAttribute futuresAttribute = new IntegerAttribute(1, futuresValue);
		attributes.put(futuresAttribute.getID(), futuresAttribute);

		ButtonModel bm = oddLotRoundingGroup.getSelection();
		// Fractional stores 1 and anything else stores 0, so this attribute is written on every
		// save.
		if(bm.getActionCommand().equals(ODD_LOT_ROUNDING_FRACTIONAL))
		{
			IntegerAttribute oddLotRoundingAttribute = new IntegerAttribute(65173, 1);
			attributes.put(oddLotRoundingAttribute.getID(), oddLotRoundingAttribute);
		}
		else
		{ // default it to always have a value
			IntegerAttribute oddLotRoundingAttribute = new IntegerAttribute(65173, 0);
			attributes.put(oddLotRoundingAttribute.getID(), oddLotRoundingAttribute);
		}

	}

	public void updatePanelFromAction()
	{
		PluginAttributes attributes = multiAllocationAction.getAttributes();

		// Each increment is loaded only when its attribute exists; a missing one keeps the default
		// set in addComponents.
		IntegerAttribute stocksAttribute = (IntegerAttribute) attributes.get(3);
		if(stocksAttribute != null)
		{
			int val = stocksAttribute.getInteger();
			stocks.setDouble(val);
		}

		IntegerAttribute optionsAttribute = (IntegerAttribute) attributes.get(2);
		if(optionsAttribute != null)
		{
			int val = optionsAttribute.getInteger();
			options.setDouble(val);
		}

		IntegerAttribute futuresAttribute = (IntegerAttribute) attributes.get(1);
		if(futuresAttribute != null)
		{
			int val = futuresAttribute.getInteger();
			futures.setDouble(val);
		}

		// A stored 1 selects fractional; 0, any other value or a missing attribute leaves
		// percentage selected.
		String actionCommand = ODD_LOT_ROUNDING_PERCENTAGE;
		IntegerAttribute oddLotRoundingAttribute = (IntegerAttribute) attributes.get(65173);
		if(oddLotRoundingAttribute != null)
		{
			if(oddLotRoundingAttribute.getInteger() == 1)
			{
				actionCommand = ODD_LOT_ROUNDING_FRACTIONAL;
			}
			else if(oddLotRoundingAttribute.getInteger() == 0)
			{
				actionCommand = ODD_LOT_ROUNDING_PERCENTAGE;
			}
		}

		// Selects the button whose action command matches, stopping at the first match.
		Enumeration<AbstractButton> buttonModelEnumeration = oddLotRoundingGroup.getElements();
		while(buttonModelEnumeration.hasMoreElements())
		{
			AbstractButton button = buttonModelEnumeration.nextElement();
			if(button.getActionCommand().equals(actionCommand))
			{
				oddLotRoundingGroup.setSelected(button.getModel(), true);
				break;
			}
		}
	}

}
