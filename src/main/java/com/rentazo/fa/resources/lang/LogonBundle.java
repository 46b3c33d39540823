/*
 * Supplies the English logon-screen labels and error messages as a ListResourceBundle, keyed by
 * strings such as User_Name or Bad_Domain. Two values come from a separate Brand bundle, which is
 * read once when the class initializes: the build date under its own key, and the program name
 * inside Bad_Version. Locale subclasses such as LogonBundle_en_US sit in front of this bundle in
 * the getBundle parent chain, so any key they lack resolves here.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class LogonBundle extends ListResourceBundle
{
    /**
     * Static fields initialize in textual order, so this lookup must stay above PROGRAM_NAME and
     * BUILD_DATE, which read from it. If the Brand bundle is not found, getBundle throws
     * MissingResourceException and class initialization fails.
     */
    protected static ResourceBundle brandBundle
	    = ResourceBundle.getBundle("com.rentazo.fa.resources.Brand");

    /**
     * A missing ProgramName key throws MissingResourceException during static initialization.
     * Because the value comes from a method call, it is not a compile-time constant.
     */
    public static final String PROGRAM_NAME = brandBundle.getString("ProgramName");

    /**
     * Published in the table under the lowercase key builddate, and keys are case-sensitive, so
     * lookups must use that spelling.
     */
    public static final String BUILD_DATE = brandBundle.getString("buildDate");

    /**
     * ListResourceBundle calls this on first lookup and loads each pair into a map, where a null
     * key or value throws and a repeated key keeps its later value.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Built by the constructor after the statics are set, so for a program name P, Bad_Version
     * reads "This version of P is not compatible with the server.  Please update P.".
     */
    private Object[][] contents = {
		{ "builddate", BUILD_DATE },

	{ "Log_On", "Logon" },

	{ "User_Name", "User Name" },

	{ "Domain", "Domain" },

	{ "Password", "Password" },

	{ "Password_Reset", "Reset Password?" },

	{ "Privacy_Policy", "Privacy Policy" },

	{ "Setup", "Setup..." },

	{ "Cancel_Str", "Cancel" },

	{ "Expired_User",
	  "Sorry, your account has expired.\nTo enable your account please contact support at \n" +
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: " +"support@vendor.example" },

	{ "tow", "Tip of Week" },

	{ "CapsLockOnAlert", "Alert: Caps Lock is ON" },

	{ "Bad_Domain", "That domain does not exist.\nPlease try again." },

	{ "Bad_Group", "That group does not exist." },

	{ "User_Disabled",
	  "Sorry, your account has been disabled.\nTo enable your account please" +
	  " contact support at \n" +
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: " +"support@vendor.example" },

	{ "No_Rights", "Sorry, your account does not have sufficient rights." },

	{ "User_Correct_Type", "Sorry, your account does not allow you to use this product." },

	{ "User_Custom_Data", "Error, your account does not have any custom data.\nPlease contact us." },

	{ "No_Filter", "The filter you requested does not exist." },

	{ "TooManyFailedLogins",
	  "Your account has been disabled from too many consecutive failed logins." +
	  "\nTo enable your account please contact support at \n" + 
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: " +"support@vendor.example" },

	{ "PasswordExpired",
	  "Your password has expired.\nTo enable your account please contact support" +
	  " at \n" +
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: " +"support@vendor.example" },

	{ "Bad_Version", "This version of " + PROGRAM_NAME +
	  " is not compatible with the server.  Please update " + PROGRAM_NAME +
	  "." },

	{ "Cannot_Connect",
	  "Sorry, could not connect to the authentication server. \n" +
	  "Please check your settings and try again."},

	{ "Cannot_Connect_Proxy",
	  "Sorry, could not connect to the proxy server. \n" +
	  "Please check your settings and try again."},

	{ "AA_DuplicateUser_Err",
	  "Another user is logged in with this user ID."},

	{ "SAML_err", 
	  "There was a problem with the authentication token.\n" +
	  "To enable your account please contact support at \n" + 
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: " +"support@vendor.example" },

	{ "Token_expired",
	  "The authentication token is expired.\nTo enable your account please contact support at \n" +
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: " +"support@vendor.example" },

	{ "RSA_Enter_Passcode", "Please enter your RSA Passcode:" },

	{ "RSA_PIN_Not_match", "PIN and Confirmation PIN do not match." },

	{ "ICE Disclaimer", "Select market data provided by ICE Data Services." },

    };

    /**
     * Same support block that several messages above spell out inline, so contact changes must be
     * made here and in each of them. As a compile-time constant it is inlined into callers, which
     * must be recompiled after a change.
     */
    public static final String SUPPORT_INFO =
	  "\nTo enable your account please contact support at \n" +
	  "     Americas: +1 555.010.0100\n" +
	  "     EMEA:     +44 555.010.0101\n" +
	  "     APAC:     +852 555.010.0102\n" +
	  "     Email: support@vendor.example";
}
