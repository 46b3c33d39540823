/*
 * Shows a titled, bordered panel with a wrapped prompt above a SymbolsSelectView seeded with the
 * given symbol list, and hands the list back through getSymbolList. Showing the panel moves
 * keyboard focus into the symbol view.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.SymbolsSelectView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AccountFilterSymbolSelectionPanel extends JPanel {

	protected static final Font textFont = FontList.getDefaultFont();
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String TITLE_STRING = theStringBundle.getString("AFSSPTitle_Str");
	protected static final String PROMPT_STRING = theStringBundle.getString("AFSSPPrompt_Str");

	protected SymbolsSelectView symbolsSelectView;

	public AccountFilterSymbolSelectionPanel(SymbolStringList symbolList) {
		addComponents(symbolList);
	}

	/**
	 * Delegates to the SymbolsSelectView that addComponents creates during construction, so the
	 * view is set by the time this can be called.
	 */
	public SymbolStringList getSymbolList() {
		return symbolsSelectView.getSymbolList();
	}

	protected void addComponents(SymbolStringList symbolList) {
		JPanel mainPanel = new JPanel();

		BoxLayout thisBoxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(thisBoxLayout);

		BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
		mainPanel.setLayout(mainBoxLayout);
		mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));

		// prompt
		JTextArea prompt = new JTextArea();
		prompt.setEditable(false);
		prompt.setWrapStyleWord(true);
		// Unlike the other filter panels' prompts, this one also wraps by line and has a fixed 200
		// by 30 preferred size, so long prompt text wraps within that box.
		prompt.setLineWrap(true);
		prompt.setBackground(mainPanel.getBackground());
		prompt.setFont(textFont);
		prompt.setText(PROMPT_STRING);
		prompt.setPreferredSize(new Dimension(200, 30));

		symbolsSelectView = new SymbolsSelectView(symbolList);

		mainPanel.add(prompt);
		// A fixed 20 pixel gap separates the prompt from the symbol view, and a 10 pixel gap
		// follows the view.
		mainPanel.add(Box.createVerticalStrut(20));
		mainPanel.add(symbolsSelectView);
		mainPanel.add(Box.createVerticalStrut(10));
		NPanel.addCentered(mainPanel, this);
	}

	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	public void setDefaultFocus() {
		symbolsSelectView.setDefaultFocus();
	}

	/**
	 * Focus is pushed into the symbol view each time the panel is shown, not when it is hidden.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setDefaultFocus();
		}
	}
}
