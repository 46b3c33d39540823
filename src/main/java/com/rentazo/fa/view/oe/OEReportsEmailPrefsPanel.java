package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEReportsEmailsData;
import com.rentazo.fa.view.oe.preferences.SimpleTextPreferencePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Is a preferences panel for the email addresses to which reports should be sent. The data for this panel comes from
 * {@link OEReportsEmailsData}.
 */
public class OEReportsEmailPrefsPanel extends SimpleTextPreferencePanel
{
	/**
	 * Loaded once, when the class is first initialized.
	 */
	private static final String TITLE_STRING = theStringBundle.getString("OEREPP_Title");
	private static final String BORDER_TITLE_STRING = theStringBundle.getString("OEREPP_BorderTitle");
	private static final String PROMPT_STRING = theStringBundle.getString("OEREPP_NewEmailPrompt");

	/**
	 * Constructs an {@code OEReportsEmailPrefsPanel}.
	 */
	public OEReportsEmailPrefsPanel()
	{
		super(true);
	}

	/**
	 * See {@link SimpleTextPreferencePanel#getTitle}.
	 *
	 * @return a string suitable as an identifier
	 */
	@Override
	protected String getTitle()
	{
		return TITLE_STRING;
	}

	/**
	 * Implements a concrete method declared by  {@link SimpleTextPreferencePanel}. Returns the title of the border
	 * around the user interface of this panel.
	 *
	 * @return a string suitable for displaying as a title or heading
	 */
	@Override
	protected String getBorderTitle()
	{
		return BORDER_TITLE_STRING;
	}

	/**
	 * Returns the string that is used to prompt the user when a new email address is to be added.
	 *
	 * @return a prompt to display when a new address is added
	 */
	@Override
	protected String getPromptString()
	{
		return PROMPT_STRING;
	}

	/**
	 * Returns a list of the strings to initialize the list of the JList display area.
	 *
	 * @return a list of string values suitable for an initial model
	 */
	@Override
	protected List<String> getInitialValues()
	{
		// Whatever list OEReportsEmailsData returns is used as given.
		return OEReportsEmailsData.getEmails();
	}

	/**
	 * Saves the contents of the JList item. This implementation calls the {@link
	 * com.rentazo.fa.data.oe.OEReportsEmailsData#saveEmails} method with the contents of the list model's data.
	 */
	@Override
	public void saveList()
	{
		// Saves the list exactly as shown in the model, so an empty list saves no addresses.
		String[] emailStrings = this.getListModelValues();
		// Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
		ArrayList<String> emailList = new ArrayList<>(Arrays.asList(emailStrings));
		OEReportsEmailsData.saveEmails(emailList);
	}
}
