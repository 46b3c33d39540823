/*
 * Supplies the English strings for a contact-information setup dialog as a list resource bundle.
 * Callers fetch titles, field labels, button text, validation messages and cancel-confirmation
 * messages by key through the standard ResourceBundle lookup.
 */
package com.rentazo.fa.view.launchbar;

import java.util.ListResourceBundle;

public class UserInformationBundle extends ListResourceBundle {

	/**
	 * ListResourceBundle reads this array when a key is first looked up, which is after
	 * construction, so the instance field below is already set. The base class builds its own
	 * lookup table from the rows.
	 */
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row is a key and its text, and keys must be unique. The 3 and 63 character limits
	 * appear only as message text here; this class does not check them. UISD_EnterRequiredField
	 * ends with a colon and a space, leaving room for a field name after it.
	 */
	private final Object[][] contents = {{"UISD_Title", "User Information Setup"},
			{"UISD_Notes", "Please provide your contact information. This information is required for security " +
					"purposes to validate, reset, and recover passwords, and for other support services. " +
					"Fields marked with an * are required. Rentazo uses this information solely to fulfill " +
					"regulatory, security, and support purposes. Rentazo privacy practices can be viewed at"},
			{"UISD_URL_STRING", "Privacy Policy"},
			{"UISD_Save", "Save"}, {"UISD_Name", "Name"}, {"UISD_First", "First"},
			{"UISD_Last", "Last"},
			{"UISD_EmailAddress", "E-mail Address"}, {"UISD_ReEnterEmailAddress", "Re-enter E-mail Address"},
			{"UISD_OfficePhoneNumber", "Office Phone Number"},
			{"UISD_MobileNumber", "Mobile Number"},
			{"UISD_Company", "Company"}, {"UISD_StreetAddress1", "Company Street Address 1"},
			{"UISD_StreetAddress2", "Company Street Address 2"}, {"UISD_City", "Company City"},
			{"UISD_StateProvince", "Company State / Province"}, {"UISD_ZipCodePostalCode", "Company Zip Code / Postal Code"},
			{"UISD_Country", "Company Country"},
			{"UISD_SecurityQuestion", "Security Question"},
			{"UISD_SecurityQuestionAnswer", "Security Question Answer"},
			{"UISD_SecurityQuestionMustBeDifferent", "Cannot choose the same secure questions more than once."},
			{"UISD_SecurityAnswerTooShort", "Answers to the security questions must be at least 3 characters."},
			{"UISD_SecurityAnswerTooLong", "Answers to the security questions must be no more than 63 characters."},
			{"UISD_ShowSecurityAnswerText", "Show security answer text."},
			{"UISD_CancelMessage", "Selecting 'Exit Rentazo' will close the application. Continue?"},
			{"UISD_CancelTitle", "Cancel Selected"}, {"UISD_EmailMessage", "The e-mail addresses don't match."},
			{"UISD_EmailTitle", "E-mail Address"},
			{"UISD_OK", "OK"}, {"UISD_EXIT_RENTAZO", "Exit Rentazo"}, {"UISD_CANCEL", "Cancel"},
			{"UISD_EnterRequiredField", "Please enter the required field: "},
	};
}
