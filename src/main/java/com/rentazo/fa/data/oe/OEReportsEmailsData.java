package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses the user sends reports to, kept in the user's settings (ReportEmails:
 * NumEmails, then Email0 to Email(NumEmails-1)) in the order given.
 */
public final class OEReportsEmailsData {

    private static final String EMAILS_PREF_LID = "ReportEmails";
    private static final String NUM_EMAILS_LID = "NumEmails";
    private static final String EMAIL_LID = "Email";

    private OEReportsEmailsData() {
    }

    /** @return the addresses saved, blank entries left out */
    public static List<String> getEmails() {
        List<String> emails = new ArrayList<String>();
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection settingsCollection = userData.getSettingsCollection(0);
            SettingsData settingsData = settingsCollection == null ? null : settingsCollection.get(EMAILS_PREF_LID);
            if (settingsData != null) {
                int numEmails = settingsData.getInt(NUM_EMAILS_LID, 0);
                for (int i = 0; i < numEmails; i++) {
                    String email = settingsData.get(EMAIL_LID + i);
                    if (email != null && !email.trim().isEmpty()) {
                        emails.add(email.trim());
                    }
                }
            }
        }
        return emails;
    }

    /** @return the addresses saved, after a blank first choice */
    public static List<String> getEmailsWithBlank() {
        List<String> emails = getEmails();
        emails.add(0, "");
        return emails;
    }

    /** replaces the addresses saved with these */
    public static void saveEmails(List<String> emails) {
        SettingsData settingsData = new SettingsData(0, EMAILS_PREF_LID, true);
        settingsData.putInt(NUM_EMAILS_LID, emails.size());
        for (int i = 0; i < emails.size(); i++) {
            settingsData.put(EMAIL_LID + i, emails.get(i));
        }
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            userData.saveSetting(settingsData);
        }
    }

    /** adds an address (or comma separated addresses) to those saved, unless it is there */
    public static void addEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return;
        }
        List<String> emails = getEmails();
        if (!emails.contains(email.trim())) {
            emails.add(email.trim());
            saveEmails(emails);
        }
    }
}
