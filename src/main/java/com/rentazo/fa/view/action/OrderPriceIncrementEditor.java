/*
 * Price editor that accepts the market keyword and restores a numeric price when the step buttons
 * are clicked while its text is not a number. setPrice keeps the last price in savePrice, which is
 * one fallback. addIncDecListeners puts a click listener on every JButton child. On a click that
 * finds unparsable text, the listener walks up the parents to the first broker confirm panel and
 * takes that panel's price for the order's price type. If no panel or price type is found, it uses
 * savePrice. commitEdit skips committing when the text is the market keyword.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.PriceIncrementEditor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JTextField;

public class OrderPriceIncrementEditor extends PriceIncrementEditor
{
	/**
	 * Last value passed to setPrice, and 0.0 until then. It is the text restored when no confirm
	 * panel supplies a price.
	 */
	private double savePrice = 0.0;

	public OrderPriceIncrementEditor()
	{
		super();
	}

	public OrderPriceIncrementEditor(boolean setToMarket)
	{
		super(setToMarket);
	}

	public OrderPriceIncrementEditor(boolean setToMarket, int textFieldWidth)
	{
		super(setToMarket, textFieldWidth);
	}

	public OrderPriceIncrementEditor(double defaultPrice, boolean allowMarket, double defaultIncrement, boolean allowNegative)
	{
		super(defaultPrice, allowMarket, defaultIncrement, allowNegative);
	}

	@SuppressWarnings( {"ConstantConditions"})
	@Override
	public void parseAndSetInput(char c)
	{
		// Only 'M' or 'm' has an effect here, setting the market text, and super is not called, so
		// every other character is ignored by this override.
		if ((c == 'M') || (c == 'm'))
			setValue(MARKET_TEXT);
	}

	public boolean addIncDecListeners()
	{
		Component[] components = super.getComponents();
		// Each call adds fresh listeners, so calling it twice gives each button two listeners. It
		// should run after the buttons have been added.
		int numItems = super.getComponentCount();
		boolean res = false;
		for (int x = 0; x < numItems; x++)
		{
			Component temp = components[x];
			if (temp == null)
				continue;
			if (temp instanceof JButton)
			{
				temp.addMouseListener(new MouseListener()
				{
					public void mouseClicked(MouseEvent e)
					{
						final JTextField textField = OrderPriceIncrementEditor.this.getTextField();

						if (textField != null)
						{
							String currValueString = textField.getText();
							try
							{
								// The parse result is thrown away, since this is only a check.
								// NumberFormat.parse accepts a leading number, so "12abc" passes,
								// while text with no leading digits, such as an empty field,
								// throws and leads to the restore below.
								NumberFormat.getInstance().parse(currValueString);
							}
							catch (ParseException eNum)
							{
								BrokerConfirmOrderPanel brokerConfirmOrderPanel = null;
								CustomBrokerConfirmOrderPanel customBrokerConfirmOrderPanel = null;

								// The walk stops at the first ancestor of either panel type. A
								// nearer BrokerConfirmOrderPanel wins over an outer
								// CustomBrokerConfirmOrderPanel.
								for (Component comp = OrderPriceIncrementEditor.this.getParent();
								     comp != null;
								     comp = comp.getParent())
								{
									// convert to the correct component
									if (comp instanceof BrokerConfirmOrderPanel)
									{
										brokerConfirmOrderPanel = (BrokerConfirmOrderPanel) comp;
										break;
									}
									else if (comp instanceof CustomBrokerConfirmOrderPanel)
									{
										customBrokerConfirmOrderPanel = (CustomBrokerConfirmOrderPanel) comp;
										break;
									}
								}

								// cover both cases
								if (brokerConfirmOrderPanel != null)
								{
									OrderAttributes attributes = (OrderAttributes) brokerConfirmOrderPanel.getOrderAction()
									          .getAttributes();
									IntegerAttribute priceType = (IntegerAttribute) attributes
									          .get(65328);

									if (priceType != null)
									{
										// The panel maps the integer price type read from
										// attribute key 65328 to a price. Its Double.toString
										// text, e.g. "101.25", replaces the field.
										Double price = brokerConfirmOrderPanel.getPrice(priceType.getInteger());
										OrderPriceIncrementEditor.this
										          .setText(Double.toString(price.doubleValue()));
									}
									else
									{
										OrderPriceIncrementEditor.this
										          .setText(Double.toString(OrderPriceIncrementEditor.this.savePrice));
									}
								}
								else if (customBrokerConfirmOrderPanel != null)
								{
									OrderAttributes attributes = (OrderAttributes) customBrokerConfirmOrderPanel
									          .getOrderAction().getAttributes();
									IntegerAttribute priceType = (IntegerAttribute) attributes
									          .get(65328);

									if (priceType != null)
									{
										Double price = customBrokerConfirmOrderPanel.getPrice(priceType.getInteger());
										OrderPriceIncrementEditor.this
										          .setText(Double.toString(price.doubleValue()));
									}
									else
									{
										OrderPriceIncrementEditor.this
										          .setText(Double.toString(OrderPriceIncrementEditor.this.savePrice));
									}
								}
								else
								{
									// There is no confirm panel above this editor, so the last
									// saved price is shown, e.g. "0.0" if setPrice was never
									// called.
									OrderPriceIncrementEditor.this
									          .setText(Double.toString(OrderPriceIncrementEditor.this.savePrice));
								}
							}
						}
					}

					public void mousePressed(MouseEvent e)
					{
					}

					public void mouseReleased(MouseEvent e)
					{
					}

					public void mouseEntered(MouseEvent e)
					{
					}

					public void mouseExited(MouseEvent e)
					{
					}
				});
				res = true;
			}
		}

		return res;
	}

	public void setPrice(double price)
	{
		// Stored before delegating, so the click fallback always matches the latest programmatic
		// price.
		this.savePrice = price;
		super.setPrice(price);
	}

	public void commitEdit() throws ParseException
	{
		JTextField textField = getTextField();
		String tempText = textField.getText();
		// The comparison ignores case, so "market" in any casing leaves the text uncommitted
		// rather than letting the numeric commit reject it.
		if (!tempText.equalsIgnoreCase(MARKET_TEXT))
			super.commitEdit();
	}
}
