/*
 * Shows a titled panel with a prompt and one row made of a from label, an editable day count and a
 * days label, prefilled with the given from offset. getFromDays reads the count back as an int
 * from the number field.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class AccountFilterTimeSelectionPanel extends JPanel {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final Font textFont = FontList.getDefaultFont();
	protected static final String TITLE_STRING = theStringBundle.getString("AFTSPTitle_Str");
	protected static final String PROMPT_STRING = theStringBundle.getString("AFTSPPrompt_Str");
	protected static final String FROM_STRING = theStringBundle.getString("AFTSPFrom_Str");
	protected static final String DAYS_STRING = theStringBundle.getString("AFTSPDays_Str");

	protected NumberField fromDays;

	public AccountFilterTimeSelectionPanel(int fromOffset, int toOffset) {
		addComponents(fromOffset, toOffset);
	}

	protected void addComponents(int fromOffset, int toOffset) {
		JPanel mainPanel = new JPanel();

		setLayout(new MigLayout("fill"));
		mainPanel.setLayout(new MigLayout("fill"));
		mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));

		// prompt
		JTextArea prompt = new JTextArea();
		prompt.setEditable(false);
		prompt.setWrapStyleWord(true);
		prompt.setBackground(mainPanel.getBackground());
		prompt.setFont(textFont);
		prompt.setText(PROMPT_STRING);

		JPanel contentPanel = new JPanel(new MigLayout("fill"));
		JPanel fromPanel = new JPanel();
		fromPanel.setLayout(new MigLayout("fill"));

		fromDays = new NumberField();
		// The field starts with the decimal text of fromOffset, so an offset of 5 shows as "5".
		fromDays.setText(Integer.toString(fromOffset));
		fromDays.setFont(textFont);
		fromDays.setName("field.days.number");

		// Keeps the field's natural preferred height but forces its width to 60 pixels, so the
		// field stays narrow whatever its content.
		Dimension dim = fromDays.getPreferredSize();
		dim.width = 60;
		fromDays.setPreferredSize(dim);
		JLabel fromLabel = new JLabel(FROM_STRING);
		fromLabel.setFont(textFont);

		JLabel daysLabel = new JLabel(DAYS_STRING);
		daysLabel.setFont(textFont);

		// Added in this order so the row reads from label, number field, then days label in the
		// MigLayout flow.
		fromPanel.add(fromLabel);
		fromPanel.add(fromDays);
		fromPanel.add(daysLabel);

		contentPanel.add(fromPanel, "top, center");

		mainPanel.add(prompt, "wrap");
		mainPanel.add(contentPanel);
		add(mainPanel, "top, center");
	}

	/**
	 * Reads the field's current contents rather than the constructor's offset, so the user's edits
	 * are what is returned.
	 */
	public int getFromDays() {
		return fromDays.getInt();
	}
}
