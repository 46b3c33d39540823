/*
 * Turns numeric logon failure codes into user-facing messages, with one mapping for logon service
 * codes and one for OE logon codes. Most messages come from a localized resource bundle loaded
 * once when the class initializes, or, for OE codes, from OrderEntryStrings.resourceHandler; a few
 * are fixed English strings. Each method is a plain switch with no state beyond the bundle, and
 * every code resolves to some message.
 */
package com.rentazo.fa.data.logon;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.lang.LogonBundle;

import java.util.ResourceBundle;

public class LogonErrors {

    /**
     * Loaded once at class initialization with the LogonBundle class name as base name;
     * ResourceBundle.getString throws MissingResourceException for an absent key.
     */
    private static ResourceBundle logonBundle = ResourceBundle.getBundle(LogonBundle.class.getName());

    /**
     * Get the String version of the logon error given the
     * logon error code.
     */
    public static String getLogonError(int error) {
        String errorMessage = null;
        // Several codes share one message: 4096, 4097 and 4099 all yield Expired_User, and 4112
        // and 8203 both give AA_DuplicateUser_Err.
        switch (error) {
            case 4096:
            case 4097:
            case 4099:
                errorMessage = logonBundle.getString("Expired_User");
                break;
            case 4098:
            case 4103:
            case 4105:
                // Fixed English text, not looked up in the bundle, so it is not localized.
                errorMessage = "Authentication failed. Check credentials.";
                break;
            case 4101:
            case 4109:
                errorMessage = logonBundle.getString("Bad_Domain");
                break;
            case 4102:
                errorMessage = logonBundle.getString("Bad_Group");
                break;
            case 4104:
                errorMessage = logonBundle.getString("No_Filter");
                break;
            case 4106:
                errorMessage = logonBundle.getString("User_Custom_Data");
                break;
            case 4107:
                errorMessage = logonBundle.getString("User_Disabled");
                break;
            case 4108:
                errorMessage = logonBundle.getString("User_Correct_Type");
                break;
            case 4110:
                errorMessage = logonBundle.getString("No_Rights");
                break;
            case 4112:
            case 8203:
                errorMessage = logonBundle.getString("AA_DuplicateUser_Err");
                break;
            case 4117:
                errorMessage = logonBundle.getString("AA_NoTrader_Err");
                break;
            case 4121:
                errorMessage = logonBundle.getString("TooManyFailedLogins");
                break;
            case 4122:
                errorMessage = logonBundle.getString("PasswordExpired");
                break;
            case 4123:
                errorMessage = logonBundle.getString("SAML_err");
                break;
            case 4124:
                errorMessage = logonBundle.getString("Token_expired");
                break;
            case 8195:
                errorMessage = logonBundle.getString("Bad_Version");
                break;
            // Any unlisted code, such as 4100, 4111 or 0, falls back to Cannot_Connect, so a
            // message is always chosen.
            default:
                errorMessage = logonBundle.getString("Cannot_Connect");
        }

        return errorMessage;
    }

    /**
     * Get the String version of the logon error given the
     * OELogon error code.
     * @param error is the OE error code.
     * @return the error message
     */
    public static String getOELogonError(int error) {
        String errorMessage = null;

        // Named locals are compile-time constants, so they can serve as case labels for codes 3,
        // 16 and 17.
        final int OE_SERVER_MESSAGE_ERROR = 3;
        // provider bad session
        final int OE_SERVER_PROVIDER_BAD_SESSION = 16;
        // not authorized
        final int OE_SERVER_NOT_AUTHORIZED = 17;

        // Codes 1 through 17 are each mapped; some reuse logon bundle keys, so 9, 11 and 12 give
        // the same text as 4112, 4122 and 4121 in getLogonError.
        switch (error) {
            case 1:
                errorMessage = logonBundle.getString("User_Disabled");
                break;
            case 2:
                // Like 64794 below, a fixed English string rather than a bundle lookup.
                errorMessage = "Authentication failed. Check credentials.";
                break;
            case OE_SERVER_MESSAGE_ERROR:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.server.bad.message");
                break;
            case 4:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.server.system.down");
                break;
            case 5:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.server.system.unavailable");
                break;
            case 6:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.server.general.failure");
                break;
            case 7:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.version.incorrect");
                break;
            case 8:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.bad.read");
                break;
            case 9:
                errorMessage = logonBundle.getString("AA_DuplicateUser_Err");
                break;
            case 10:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.inactive");
                break;
            case 11:
                errorMessage = logonBundle.getString("PasswordExpired");
                break;
            case 12:
                errorMessage = logonBundle.getString("TooManyFailedLogins");
                break;
            case 13:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.select.new.password");
                break;
            case 14:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.lost.connection");
                break;
            case 15:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.timeout");
                break;
            case OE_SERVER_PROVIDER_BAD_SESSION:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.duplicatelogin");
                break;
            case OE_SERVER_NOT_AUTHORIZED:
                errorMessage = OrderEntryStrings.resourceHandler.getString("message.error.notallowed");
                break;
            case 64794:
                errorMessage = "SSO failed Authentication. Check credentials.";
                break;

            default:
                // Unmapped codes are shown with their number, e.g. 42 gives "Server error: 42".
                errorMessage = "Server error: " + error;
        }
        return errorMessage;
    }
}
