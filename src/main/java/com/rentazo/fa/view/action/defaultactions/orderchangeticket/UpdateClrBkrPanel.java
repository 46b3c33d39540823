/*
 * Shows a single text field that edits the ClrBkr value stored under key 826 of an order action's
 * attributes. The constructor builds the layout and then copies the stored value into the field;
 * updateActionFromPanel writes the trimmed text back.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UpdateClrBkrPanel extends JPanel
{
	private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	private static final String CLRBKR_LABEL = theStringBundle.getString("UAP_ClrBkr");
	private static final String UPDATE_CLRBKR_LABEL_LABEL = theStringBundle.getString("UAP_Update_ClrBkr");

	private final JTextField clrBkrTextBox = new JTextField();

	public UpdateClrBkrPanel(NeoPlugin neoPlugin)
	{
		super();

		init();

		updatePanelFromAction(neoPlugin);
	}

	private void init()
	{
		initLayout();
		setComponentNames();

		View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
	}

	private void initLayout() {
		setLayout(new BorderLayout());

		CellConstraints cell = new CellConstraints();
		// The text field sits in column 4, whose width stays between 225px and 250px; the outer
		// growing columns split spare width 30 to 70.
		JPanel gridPane = new JPanel(new FormLayout(
				"10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
				"50px, default, 10px"));

		gridPane.add(new JLabel(CLRBKR_LABEL), cell.xy(2, 2));	
	    gridPane.add(clrBkrTextBox, cell.xy(4, 2));	

		NLabel headerLabel = new NLabel(UPDATE_CLRBKR_LABEL_LABEL);
        headerLabel.setFontBold();

        add(headerLabel, BorderLayout.NORTH);
        add(gridPane, BorderLayout.CENTER);
	}

	private void setComponentNames()
	{
		clrBkrTextBox.setName("tb.clrBkr");
	}

	/**
	 * Shows the stored value's toString, or an empty field when key 826 is absent; a null action
	 * or null attributes leave the field as constructed.
	 */
	private void updatePanelFromAction(NeoPlugin action)
	{
		if (action == null)
		{
			return;
		}

		OrderAttributes attrs = (OrderAttributes) action.getAttributes();
		if (attrs == null)
		{
			return ;
		}
		
		Object clrBkrAttrVal = attrs.get(826);
		
		if (clrBkrAttrVal != null)
		{			
			String defaultClrBkr = clrBkrAttrVal.toString();			
			clrBkrTextBox.setText(defaultClrBkr);
		}
		else
		{
			clrBkrTextBox.setText("");
		}
	}

	/**
	 * Stores the trimmed field text under key 826, replacing any earlier value; an empty or
	 * whitespace-only field stores an empty string rather than removing the key. For example, "
	 * AB1 " is stored as "AB1".
	 */
	public void updateActionFromPanel(NeoPlugin action)
	{
		if (action == null)
		{
			return;
		}
		
		try
		{
			OrderAttributes attrs = (OrderAttributes) action.getAttributes();
			if (attrs == null)
			{
				return ;
			}
			
			String clrBkr = clrBkrTextBox.getText();			
			
			if (clrBkr != null)
			{
				clrBkr = clrBkr.trim();
				StringAttribute defaultClrBkrAttribute = new StringAttribute(826, clrBkr);
				// Keyed by the attribute's own ID, which is 826 here, so it replaces the same
				// entry that updatePanelFromAction reads.
				attrs.put(Integer.valueOf(defaultClrBkrAttribute.getID()), defaultClrBkrAttribute);
			}		
		}
		catch (Exception ex)
		{
			// Failures are printed and swallowed, so the caller returns normally.
			StringOut.printException(ex);
		}
	}
}
