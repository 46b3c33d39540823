/*
 * Builds the radio button panel where the user picks the kind of account query: symbol, user,
 * time, destination or account. All five buttons are created disabled in one ButtonGroup and
 * indexed by their localized label. The constructor then enables only the labels allowed for the
 * context found in the action's attributes, and preselects the starting query type.
 * getSelectedQuery maps the chosen button back to its numeric query type.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.action.CBAccountActionButtonListPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class AccountFilterSelectTypePanel extends JPanel {

	/**
	 * Labels are resolved once, at class load, from the shared IdeaLink string bundle. Button
	 * texts and the allowed-label arrays below all come from these constants.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final Font textFont = FontList.getDefaultFont();
	protected static final String TITLE_STRING = theStringBundle.getString("AFSTPTitle_Str");
	protected static final String PROMPT_STRING = theStringBundle.getString("AFSTPPrompt_Str");
	protected static final String SYMBOL_STRING = theStringBundle.getString("AFSTPSymbol_Str");
	protected static final String USER_STRING = theStringBundle.getString("AFSTPUser_Str");
	protected static final String TIME_STRING = theStringBundle.getString("AFSTPTime_Str");
	protected static final String DEST_STRING = theStringBundle.getString("AFSTPDestination_Str");
	protected static final String ACCOUNT_STRING = theStringBundle.getString("AFSTPAccount_Str");

	/**
	 * The allowed-label arrays hold the same strings used as button text, so they match
	 * buttonLabelSet keys by string equality.
	 */
	private final String[] tmMainWindowAllowedButtons = { AccountFilterSelectTypePanel.ACCOUNT_STRING };
	private final String[] tmDetailsWindowAllowedButtons = { AccountFilterSelectTypePanel.SYMBOL_STRING,
			AccountFilterSelectTypePanel.USER_STRING, AccountFilterSelectTypePanel.TIME_STRING, AccountFilterSelectTypePanel.DEST_STRING };
	private final String[] defaultAllowedButtons = { AccountFilterSelectTypePanel.SYMBOL_STRING, AccountFilterSelectTypePanel.USER_STRING,
			AccountFilterSelectTypePanel.TIME_STRING, AccountFilterSelectTypePanel.DEST_STRING, AccountFilterSelectTypePanel.ACCOUNT_STRING };

	protected JRadioButton symbolRB;
	protected JRadioButton userRB;
	protected JRadioButton timeRB;
	protected JRadioButton destRB;
	protected JRadioButton accountRB;

	/**
	 * Keyed by each button's text; if two labels resolve to the same text, only one button stays
	 * reachable through that key.
	 */
	protected HashMap<String, AbstractButton> buttonLabelSet;

	AccountQueryAction accountAction;

	public AccountFilterSelectTypePanel(int startQueryType, AccountQueryAction action) {
		accountAction = action;

		// Order matters: enableSelectButtons needs buttonLabelSet and selectQueryType needs the
		// buttons, and addComponents creates both.
		addComponents();
		enableSelectButtons(action);
		selectQueryType(startQueryType);
	}

	protected void addComponents() {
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

		JPanel buttonPanel = new JPanel(new MigLayout("fill"));

		// radio buttons
		symbolRB = new JRadioButton(SYMBOL_STRING);
		symbolRB.setFont(textFont);
		userRB = new JRadioButton(USER_STRING);
		userRB.setFont(textFont);
		timeRB = new JRadioButton(TIME_STRING);
		timeRB.setFont(textFont);
		destRB = new JRadioButton(DEST_STRING);
		destRB.setFont(textFont);
		accountRB = new JRadioButton(ACCOUNT_STRING);
		accountRB.setFont(textFont);

		// group the radio buttons
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(symbolRB);
		buttonGroup.add(userRB);
		buttonGroup.add(timeRB);
		buttonGroup.add(destRB);
		buttonGroup.add(accountRB);
		buttonPanel.add(symbolRB, "wrap");
		buttonPanel.add(userRB, "wrap");
		buttonPanel.add(timeRB, "wrap");
		buttonPanel.add(destRB, "wrap");
		buttonPanel.add(accountRB);

		buttonLabelSet = new HashMap<String, AbstractButton>();
		Enumeration<AbstractButton> buttons = buttonGroup.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton btn = buttons.nextElement();
			if (btn != null) {
				buttonLabelSet.put(btn.getText(), btn);
				// Every button starts disabled, and enableSelectButtons switches on only the
				// allowed ones.
				btn.setEnabled(false);
			}
		}

		mainPanel.add(prompt, "center, wrap");
		mainPanel.add(buttonPanel);
		add(mainPanel, "top, center");

		addComponentNames();
	}

	private void addComponentNames() {
		// name the component
		symbolRB.setName("radio.symbol");
		userRB.setName("radio.user");
		timeRB.setName("radio.time");
		destRB.setName("radio.dest");
		accountRB.setName("radio.account");
	}

	/**
	 * Only ever enables, so calling it again with another action can widen the enabled set but
	 * never narrow it.
	 */
	public void enableSelectButtons(AccountQueryAction action) {
		String[] buttonLabels = getAllowedButtonLabels(action);
		for (String label : buttonLabels) {
			AbstractButton btn = buttonLabelSet.get(label);
			if (btn != null) {
				btn.setEnabled(true);
			}
		}
	}

	/**
	 * The value under key 65128 is checked first, and a CBAccountActionButtonListPanel there
	 * allows only the account button. Otherwise, a TradeManagerMainFrame under key 65334 allows
	 * symbol, user, time and destination. Anything else allows all five.
	 */
	private String[] getAllowedButtonLabels(AccountQueryAction action) {
		String[] allowedButtons = defaultAllowedButtons;
		PluginAttributes actionAttributes = action.getAttributes();

		Object parentContainer = actionAttributes.get(65128);
		Object parentFrame = actionAttributes.get(65334);

		if (parentContainer instanceof CBAccountActionButtonListPanel) {
			allowedButtons = tmMainWindowAllowedButtons;
		} else if (parentFrame instanceof TradeManagerMainFrame) {
			allowedButtons = tmDetailsWindowAllowedButtons;
		}

		return allowedButtons;
	}

	// query types: 1 symbol, 2 user, 3 time, 4 destination, 5 account
	protected void selectQueryType(int startQueryType) {
		// A number outside 1 to 5 leaves every button unselected. Selection ignores the enabled
		// state: a start type of 5 in a context that allows only the first four still selects the
		// disabled account button.
		switch (startQueryType) {
			case 1:
				symbolRB.setSelected(true);
				break;

			case 2:
				userRB.setSelected(true);
				break;

			case 3:
				timeRB.setSelected(true);
				break;

			case 4:
				destRB.setSelected(true);
				break;

			case 5:
				accountRB.setSelected(true);
				break;
		}
	}

	/**
	 * Falls back to 1 when nothing is selected; after selectQueryType(0), for instance, this
	 * returns 1 until the user picks a button.
	 */
	public int getSelectedQuery() {
		int queryType = 1;
		if (symbolRB.isSelected()) {
			queryType = 1;
		} else if (userRB.isSelected()) {
			queryType = 2;
		} else if (timeRB.isSelected()) {
			queryType = 3;
		} else if (destRB.isSelected()) {
			queryType = 4;
		} else if (accountRB.isSelected()) {
			queryType = 5;
		}
		return queryType;
	}
}
