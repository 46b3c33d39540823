/*
 * Static helpers for the logon screens: they build styled Swing labels and JGoodies FormLayout
 * panels, restyle a panel's titled border for a simulated or production environment, and re-verify
 * the logged-in user before a user-info change or an order send. For integrated logins,
 * verification opens a browser login and polls through waitForReady until the auth-code details
 * report completion. It then exchanges the code for an access token and compares the MD user name
 * in it with the one in the master user's stored token. Startup settings are read from and written
 * to the shared Properties object returned by UserData.getStartupProperties.
 */
package com.rentazo.fa.view.logon;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderAuthCodeAccessDetails;
import com.rentazo.fa.data.identity.provider.IdentityProviderController;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.identity.provider.IdentityProviderUtil;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.LogonBundle;
import com.rentazo.fa.view.AuthServerPasswordVerificationDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.logon.integrated.IntegratedLoginBrowser;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class LogonViewUtil {
	protected static ResourceBundle theStringBundle
			= ResourceBundle.getBundle(IdeaLinkBundle.class.getName());

	private static final String PASSWD_RESET_URL = "https://my.tradelane.example/profile/help/domain";
	private static ResourceBundle logonBundle
			= ResourceBundle.getBundle(LogonBundle.class.getName());

	public static final Color LABEL_LINK_COLOR = new Color(5, 231, 255);
	private static final Color RENTAZO_BLUE_LIGHTER = new Color(28, 47, 69);

	/**
	 * Lock used only by waitForReady as a timed pause; nothing in this class calls notify on it,
	 * so each wait runs its full timeout unless another thread notifies it or an interrupt
	 * arrives.
	 */
	private static Object semaphore = new Object();

	/**
	 * Throwing here means the class cannot be instantiated, not even by reflection.
	 */
	private LogonViewUtil(){
		throw new IllegalStateException("Utility class");
	}


	public static JLabel createPrivacyLabel(Font linkFont) {
		JLabel privacyLabel = new JLabel(logonBundle.getString("Privacy_Policy"));
		privacyLabel.setFont(linkFont);
		privacyLabel.setForeground(LABEL_LINK_COLOR);

		return privacyLabel;
	}

	public static JLabel createMarketDataDisclaimerLabel(Font labelFont) {
		JLabel marketDataDisclaimer = new JLabel(logonBundle.getString("ICE Disclaimer"));
		marketDataDisclaimer.setFont(labelFont);
		marketDataDisclaimer.setForeground(LABEL_LINK_COLOR);

		return marketDataDisclaimer;
	}

	public static JPanel createDiscliamerPanel(JLabel privacyLabel, JLabel marketDataDisclaimer) {
		return createDiscliamerPanel(privacyLabel, marketDataDisclaimer, false);
	}

	/**
	 * The integrated layout adds 2dlu padding columns at both ends, so the disclaimer goes in
	 * column 2 and the privacy label in column 4; otherwise they go in columns 1 and 3, with the
	 * 2dlu gap in column 2 between them.
	 */
	public static JPanel createDiscliamerPanel(JLabel privacyLabel, JLabel marketDataDisclaimer, boolean isIntegrated) {

		CellConstraints cell = new CellConstraints();
		JPanel disclaimerPanel = new JPanel(getDsiclaimerLayout(isIntegrated));

		int columns = 1;
		if(isIntegrated){
			columns = 2;
		}

		disclaimerPanel.add(marketDataDisclaimer, cell.xy(columns,1));
		// "R,F" right-aligns the label horizontally and fills the row vertically, pushing it to
		// the far edge of the growing column.
		disclaimerPanel.add(privacyLabel, cell.xy(columns + 2,1,"R,F"));
		disclaimerPanel.setOpaque(false);
		return disclaimerPanel;
	}

	private static FormLayout getDsiclaimerLayout(boolean isIntegrated) {
		if(isIntegrated){
			return new FormLayout(
					"2dlu, left:default, 2dlu, right:default:grow, 2dlu",
					"default");
		}
		return new FormLayout(
				"left:default, 2dlu, right:default:grow",
				"default");
	}



	public static JLabel createWarningLabel(){

		JLabel warningLabel = new JLabel("Orders will be sent to Tradelane's simulator and will not reach the market.");
		warningLabel.setForeground(Color.red);
		warningLabel.setBackground(Color.black);
		warningLabel.setVisible(false);
		return  warningLabel;

	}


	/**
	 * Restyles only when the border is an NTitledBorder; for any other border the panel is left as
	 * is and only the repack happens.
	 */
	public static void setEnvironmentLabel(JPanel contentAreaPanel,JLabel warningLabel){

		Border border = contentAreaPanel.getBorder();
		if(border instanceof NTitledBorder){
			NTitledBorder nBorder = (NTitledBorder) border;
			// get config information
			if(isSimulatedTrading()){
				nBorder.setTitle("Simulated Trading Environment");
				nBorder.setTitleLabelColor(Color.red);
				contentAreaPanel.setBackground(RENTAZO_BLUE_LIGHTER);
				warningLabel.setVisible(true);
			} else {
				nBorder.setTitle("");
				nBorder.setTitleLabelColor(Color.white);
				contentAreaPanel.setBackground(RENTAZO_BLUE_LIGHTER);
				warningLabel.setVisible(false);
			}
		}

		// Repacking is needed because showing or hiding the warning label and changing the title
		// alter the preferred size.
		Frame parentFrame = View.getParentFrame(contentAreaPanel);
		if(parentFrame != null) {
			parentFrame.pack();
		}
	}

	/**
	 * Reads OEServerEnvironment and falls back to the production label when it is absent, which
	 * yields false; the SAC brand is forced to production whatever the property says; true only
	 * when the resolved environment's label equals the TEST label.
	 */
	public static boolean isSimulatedTrading(){
		String environmentLabel =
				UserData.getStartupProperties().getProperty(
						"OEServerEnvironment",
						OEEnvironment.PRODUCTION.getLabel());
		OEEnvironment defaultOEEnv = OEEnvironment.getOEEnvironment(environmentLabel);
		if (CompanyBrand.isSAC()) {
			defaultOEEnv = OEEnvironment.PRODUCTION;
		}
		return defaultOEEnv.getLabel().equals(OEEnvironment.TEST.getLabel());
	}



	public static JLabel createPasswordResetLabel(Font linkFont, boolean useBlue){
		String labelText = logonBundle.getString("Password_Reset");
		JLabel retval = new JLabel(labelText);
		retval.setFont(linkFont);
		if(useBlue) {
			retval.setForeground(Color.BLUE);
		} else {
			retval.setForeground(LABEL_LINK_COLOR);
		}

		return retval;
	}

	/**
	 * Returns the production reset address unless the flag asks for the test one.
	 */
	public static String getPassswordResetUrl(boolean useTestPwdRestUrl) {
		String passwd_reset_url = PASSWD_RESET_URL;
		if(useTestPwdRestUrl) {
			passwd_reset_url = "https://my-test.tradelane.example/profile/help/domain";
		}
		return passwd_reset_url;
	}

	public static JPanel getPasswordResetPanel(JLabel pwdResetLbl) {

		CellConstraints cell = new CellConstraints();
		JPanel panel = new JPanel(
				new FormLayout("right:default:grow", "default"));
		panel.add(pwdResetLbl, cell.xy(1, 1, "C,F"));
		panel.setOpaque(false);
		return panel;
	}


	public static JPanel createButtonPanel(boolean isCitrixUser, boolean isOpaque) {
		String columns = getButtonPanelColumns(isCitrixUser);
		// The first row is a 1dlu top gap and the second holds the buttons; Citrix users get two
		// button columns instead of three, each surrounded by 1dlu gaps.
		JPanel buttonPanel = new JPanel(new FormLayout(columns,	"1dlu, default"));
		buttonPanel.setOpaque(isOpaque);
		buttonPanel.setName("buttonPanel");
		return buttonPanel;
	}

	private static String getButtonPanelColumns(boolean isCitrixUser) {
		return isCitrixUser ? "1dlu, default, 1dlu, default, 1dlu" : "1dlu, default, 1dlu, default, 1dlu, default, 1dlu";
	}

	public static JPanel createSSOLegacyButtonPanel(boolean isOpaque) {
		JPanel buttonPanel = new JPanel(new FormLayout("default",	"default"));
		buttonPanel.setOpaque(isOpaque);
		buttonPanel.setName("buttonPanel");
		return buttonPanel;
	}

	public static IdentityProviderUserAccessToken getUserAccessToken(IdentityProviderAuthCodeAccessDetails authCodeAccessDetails){
		return IdentityProviderController.requestUserAccessToken(GrantType.AUTHORIZATION_CODE, authCodeAccessDetails);
	}

	/**
	 * Each check must pass in turn: a valid auth code, a non-empty access token, and both MD and
	 * OE user names present in the token. Only then is the MD user name from the master user's
	 * stored token matched against the new one. The new token is destroyed right after that
	 * comparison.
	 */
	private static boolean continueValidationProcess(Container container, DataSource userData, IdentityProviderAuthCodeAccessDetails authCodeAccessDetails, boolean isUserInfoChange){
		boolean retval = false;

		if(authCodeAccessDetails != null && authCodeAccessDetails.hasValidAuthCode()){
			IdentityProviderUserAccessToken userAccessToken = getUserAccessToken(authCodeAccessDetails);
			if(userAccessToken != null && !userAccessToken.isAccessTokenNullOrEmpty()){
				CryptStore accessToken = userAccessToken.getAccessToken();
				if(IdentityProviderUtil.containsMDUserName(accessToken)){
					if(IdentityProviderUtil.containsOEUserName(accessToken)){
						retval = IdentityProviderUtil.getMDUserName(userData.getIdPUserToken().getAccessToken())
								.isMatch(IdentityProviderUtil.getMDUserName(accessToken));
						userAccessToken.destroy();
					}
				}
			}
		}

		// With a valid auth code, the log line shows the response string when the response code is
		// 0 and a user mismatch otherwise, and the error dialog is shown in both cases; without a
		// valid code the failure counts as a cancellation and is only logged.
		if(!retval){
			String msg = isUserInfoChange ? "Change User Info" : "Order Entry Security Authentication";
			String errorMsg = "Save/Send not completed. Verify your user name and password.";

			if(authCodeAccessDetails != null && authCodeAccessDetails.hasValidAuthCode()){
				if(authCodeAccessDetails.getResponseCode() == 0) {
					StringOut.println(msg + ": " + authCodeAccessDetails.getResponseStr());
				}
				else{
					StringOut.println(msg + ": Users don't match.");
				}
				JOptionPane.showMessageDialog(container, errorMsg, "Alert! " +  msg, JOptionPane.ERROR_MESSAGE);
			}
			else {
				StringOut.println(msg + ": User Cancelled verify.");
			}
		}
		return retval;
	}


	/**
	 *
	 *  isUserInfoChange if the call is to change user info (true) else to send orders (false)
	 *  if isUserInfoChange=true then isSecurity MUST be false, vice versa
	 *
	 */
	public static boolean verifyPassword(Container container, boolean isUserInfoChange, boolean isSecurity) {
		// Processing continues after this message; the user-info-change path wins because
		// isUserInfoChange is the flag tested for the message text and for the final dialog
		// branch.
		if(isUserInfoChange && isSecurity){
			StringOut.println("Bad call, both isUerInfoChange and isSecurity are both true; will default to 'User Info Change dialogs'.");
		}

		// With no master user, neither integrated branch runs, and the method falls through to the
		// password-dialog path below.
		DataSource userData = UserData.getMasterUser();
		if(userData != null){
			if(userData.isIntegratedLogin()){
				IntegratedLoginBrowser integratedLoginBrowser = new IntegratedLoginBrowser();

				integratedLoginBrowser.integratedLogin(userData.getIntegratedLoginCompany(), null, null, false, isUserInfoChange, isSecurity, container);

				IdentityProviderAuthCodeAccessDetails authCodeAccessDetails = integratedLoginBrowser.getAuthCodeAccessDetails();

				// wait until the browser login has finished
				while(!authCodeAccessDetails.isCompleted()){
					waitForReady();
				}

				// Disposal of the browser is queued on the Swing event thread, while validation
				// continues on the current thread.
				SwingUtilities.invokeLater(integratedLoginBrowser::dispose);
				return continueValidationProcess(container, userData, authCodeAccessDetails, isUserInfoChange);
			} else if (userData.isPmsIntegratedLogin()){

				String msg = isUserInfoChange ? "Change User Info" : "Order Entry Security Authentication";
				String errorMsg = "Can not proceed with the existing access token, will need to re logon.";

				StringOut.println(msg + ": " + errorMsg);
				StringOut.println("User logged in using IPC with PMS Token, which is not supported to " + msg + ".");
				StringOut.println("Need to log off and logon to the Tradelane app w/out IPC.");

				JOptionPane.showMessageDialog(container, errorMsg, "Alert! " +  msg, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// For non-integrated users, only a user-info change shows the password dialog; the
		// order-security case returns false without asking.
		if (isUserInfoChange) {
			AuthServerPasswordVerificationDialog verifyPassword =
          new AuthServerPasswordVerificationDialog(container);
			return verifyPassword.isOkClicked(); //if Cancel was clicked, return false
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the startup properties have no idpAllowedList entry.
	 */
	public static String getAllowedList(){
		Properties prop = UserData.getStartupProperties();
		return prop.getProperty("idpAllowedList");
	}

	public static void waitForReady() {
		waitForReady(500);
	}

	/**
	 * The interrupt flag is restored so that callers can still detect the interrupt; the method
	 * then returns early instead of waiting out the full time.
	 */
	public static void waitForReady(int waitTime){
		synchronized (semaphore) {
			try {
				/* release locks and wait until notified.*/
				semaphore.wait(waitTime);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Writes into the same Properties object that isSimulatedTrading and getAllowedList read from;
	 * Properties rejects null values, so a null company id throws NullPointerException.
	 */
	public static void saveLogonProperties(boolean isUsingIntegratedLoginView, boolean isUsingIpc, String integratedLoginCompany){
		Properties props = UserData.getStartupProperties();
		props.setProperty("isUsingIntegratedLoginView", String.valueOf(isUsingIntegratedLoginView));
		props.setProperty("CompanyId", integratedLoginCompany);
		props.setProperty("isUsingIpc", String.valueOf(isUsingIpc));
	}
}
