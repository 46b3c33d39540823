/*
 * Runs an OAuth2 authorization-code login with a PKCE S256 challenge inside an embedded off-screen
 * JxBrowser engine. integratedLogin builds the state, code verifier and challenge and resolves the
 * IdP and redirect URLs, falling back to secondaries. It stores them in authCodeAccessDetails,
 * then startEngine creates the engine, network and browser in that order and shows a frame or a
 * modal dialog. ResponseStarted events go through processResponses, which pulls the auth code out
 * of the callback URL or records a failure code in the same authCodeAccessDetails that callers
 * read. StringOut logging is turned off while the browser runs, and dispose turns it back on,
 * closes everything and deletes the per-instance data directory.
 */
package com.rentazo.fa.view.logon.integrated;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserProxyData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderAuthCodeAccessDetails;
import com.rentazo.fa.data.identity.provider.IdentityProviderUtil;
import com.rentazo.fa.data.identity.provider.Scope;
import com.rentazo.fa.util.proxy.ProxyResolver;
import com.rentazo.fa.view.CheckProxyServer;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.fa.view.logon.LogonViewLinkListener;
import com.rentazo.fa.view.logon.LogonViewUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.service.RestService;
import com.rentazo.service.RestServiceUrlGenerator;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.engine.ChromiumProcessStartupFailureException;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.navigation.TimeoutException;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.event.ResponseStarted;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;

/**
 * Keeps one login attempt's engine, browser, window and result; the atomic flags are written both
 * from JxBrowser event and callback handlers and from Swing window and button handlers.
 */
public class IntegratedLoginBrowser
{
  private static final long serialVersionUID = 1L;

  private static final String USER_INFO_TITLE = "Auth Server Password Verify";
  private static final String USER_INFO_LABEL = "Password verification is required to change 'User Information'.";

  private static final String OE_SECURITY_LABEL = "Security settings require authentication.";
  private static final String OE_SECURITY_TITLE = "Order Entry Authentication";

  private static final String FULL_URL_STRING = "Full Returned url = ";
  private static final Color RENTAZO_BLUE = new Color(15, 37, 63);
  private static final Color RENTAZO_BLUE_LIGHTER = new Color(28, 47, 69);
  private static final String UTF_8 = "UTF-8";
  private static final String ERROR_STR = "error=";
  private static final String ERROR_DESCRIPTION_STR = "error_description=";
  private static final String API_GATEWAY_DEV_STR = "api-gateway";
  private static final String API_GATEWAY_STR = "api-gw";
  private static final String RENTAZO_COM_STR = "rentazo.com";
  private static final String CALLBACK_CODE_STR = "/callback?code=";
  /**
   * printDebug prints only when the idpAccessDebug system property is at least PRINT_DEBUG_LEVEL,
   * so with the default of 0 every debug line is dropped; running with -DidpAccessDebug=2 shows
   * them, including the full authorization URL.
   */
  private static final int PRINT_DEBUG_LEVEL = 2;
  private static final Integer DEBUG_LEVEL = Integer.getInteger("idpAccessDebug",0);
  /**
   * Three columns with content in the growing middle column between 1dlu margins, which is why
   * every layout in this class places its parts with cell.xy(2, row).
   */
  private static final String COLUMN_SPEC = "1dlu, fill:default:grow, 1dlu";
  private static final int DEFAULT_WIDTH = 1050;
  private static final int DEFAULT_HEIGHT = 900;

  private Browser browser;
  private BrowserView browserView;

  private IntegratedLoginFrame frame;
  private IntegratedDialog dialog;

  /**
   * Only affects which password reset link createPasswordResetPanel builds.
   */
  private boolean useTestPwdRestUrl;
  private static final String AUTHORIZATION_URL = "/as/authorization.oauth2?";
  private static final String TOKEN_URL =  "/as/token.oauth2";
  private static final String CLIENT_ID = "RentazoClientIntegratedLogin";
  private static final String CLIENT_ID_TEST = "RentazoClientIntegratedLoginTest";

  /**
   * Passed to IdentityProviderUtil for both the IdP and redirect lookups; dispose destroys and
   * nulls it, so a disposed instance cannot resolve URLs again.
   */
  private RestServiceUrlGenerator redirectURLGenerator = new RestServiceUrlGenerator();

  private AtomicBoolean isClosed = new AtomicBoolean( false );

  /**
   * Once true, processResponses ignores every further network response, so a recorded auth code or
   * error cannot be overwritten by later page loads; window and dialog close handlers also read it
   * to decide whether to record a "closed without" result.
   */
  private AtomicBoolean isWaitForResponse = new AtomicBoolean( false );
  /**
   * True while the browser runs with StringOut logging off; printLogMsg and printException briefly
   * turn logging on for their own message and then off again.
   */
  private AtomicBoolean isLoggingStopped = new AtomicBoolean( false );
  /**
   * Set by the first 400 response mentioning redirect_uri; a second such response logs that both
   * the primary and secondary redirect URLs are invalid.
   */
  private AtomicBoolean invalidRedirectURI  = new AtomicBoolean(false);//used to call with a second redirect uri if primary fails
  private AtomicBoolean isUserInfoChange = new AtomicBoolean( false );
  private AtomicBoolean isSecurity = new AtomicBoolean( false );
  /**
   * Counts proxy authentication requests starting at 1; it is reset to 0 when proxy auth is
   * configured, when a request is cancelled and when more than three attempts were made.
   */
  private AtomicInteger proxyAuthFailCount = new AtomicInteger(0);

  /**
   * The single result object shared with the caller: it receives the login parameters, then either
   * the auth code or a numeric code with a message.
   */
  private IdentityProviderAuthCodeAccessDetails authCodeAccessDetails =  new IdentityProviderAuthCodeAccessDetails();
  /**
   * Written only by the engine crash handler, holding the Chromium exit code.
   */
  private int responseCode = 200;
  /**
   * Computed during construction, so building an instance already schedules older login
   * directories for deletion on exit; each instance gets its own timestamped directory passed to
   * the engine as userDataDir.
   */
  private final String dataDir = initTempDirectory();//where the browser stores temp settings
  /**
   * URL substrings for which 403 and 404 responses are logged and loading continues instead of
   * ending the login.
   */
  private final List<String> urlExceptionList = IntegratedLoginProperties.getUrlExceptionList();

  private Container container;

  /**
   * Null until createEngine succeeds and set to null again by dispose.
   */
  Engine integratedLoginEngine;

  /**
   * Must exist before an IntegratedDialog is built, because the dialog constructor registers its
   * response listener on it.
   */
  Network network;
  
  public IdentityProviderAuthCodeAccessDetails getAuthCodeAccessDetails()
  {
    return authCodeAccessDetails;
  }

  /**
   * Frame mode: no user-info or security flags and no parent container, so the login appears in
   * its own IntegratedLoginFrame.
   */
  public void integratedLogin(String company, Font linkFont, Font labelFont, boolean useTestPwdRestUrl )
  {
    integratedLogin(company, linkFont, labelFont,useTestPwdRestUrl,false, false, null);
  }

  public void integratedLogin(String company, Font linkFont, Font labelFont, boolean useTestPwdRestUrl, boolean isUserInfoChange, boolean isSecurity,Container container )
  {
    // The flags are stored before anything else because createNetwork, addPrompt, openBrowser and
    // initializePanel all branch on them.
    this.useTestPwdRestUrl = useTestPwdRestUrl;
    
    this.container = container;
    this.isUserInfoChange.set(isUserInfoChange);
    this.isSecurity.set(isSecurity);

    // State and verifier come from the same generator; on failure getVerifierSateId has already
    // recorded code 4 for the state or 2 for the verifier, so returning here leaves that result
    // for the caller.
    final String stateIDStr = getVerifierSateId(true);

    final String codeVerifier = getVerifierSateId(false);

    if (Strings.isNullOrEmpty(stateIDStr) || Strings.isNullOrEmpty(codeVerifier))
    {
      return;
    }

    // The challenge is derived from the verifier, so it must be computed after it; on failure code
    // 3 is already recorded.
    final String chodeChallenger = getCodeChallenger(codeVerifier);//it needs code verifier, call after

    if ( Strings.isNullOrEmpty(chodeChallenger) )
    {
      return;// handled in method called
    }

    // getIdPUrl returns null when its lookup throws; index 0 is the primary app server and 1 the
    // secondary, and when only the primary is empty the secondary IdP URL is used instead.
    String idpUrl = getIdPUrl( 0 );//try primary app.server
    final String idpUrl2 = getIdPUrl( 1 );//get secondary

    if (Strings.isNullOrEmpty(idpUrl) && Strings.isNullOrEmpty(idpUrl2))
    {
      handleNoIdpURL();
      return;
    }
    else if( Strings.isNullOrEmpty(idpUrl) )// set secondary if primary is bad
    {
      idpUrl = idpUrl2;
    }

    // When the primary redirect URL is missing, the secondary is promoted and then cleared so no
    // second query string is built for the same URL; both missing records code 6.
    String redirectUrl = getRedirectUrl( 0 );//redirect/callback URL, try primary
    String secondaryRedirectUrl = getRedirectUrl( 1 );//redirect/callback URL, try secondary

    if (Strings.isNullOrEmpty(redirectUrl) && Strings.isNullOrEmpty(secondaryRedirectUrl))
    {
      handleNoRedirectURL();
      return;
    }
    else if( Strings.isNullOrEmpty(redirectUrl) )// set secondary if primary is bad
    {
      redirectUrl = secondaryRedirectUrl;
      secondaryRedirectUrl = null;
    }

    final String clientId = CLIENT_ID;

    
    // The token endpoint is the chosen IdP URL plus "/as/token.oauth2", while the authorization
    // page below uses the same base plus "/as/authorization.oauth2?".
    this.authCodeAccessDetails.initDetails( stateIDStr, redirectUrl, secondaryRedirectUrl, clientId, codeVerifier, idpUrl + TOKEN_URL, company );
    
   
    // The current proxy settings are attached to the result so they travel with the other login
    // parameters.
    final UserProxyData proxyData = CheckProxyServer.buildUserProxyDataFromCurrentSettings();
    authCodeAccessDetails.setUserProxyData(proxyData);
    

    // createAdditionlUrlDetails returns null only when URL encoding fails; a second query string
    // is built only when a secondary redirect URL still exists.
    StringJoiner sj = createAdditionlUrlDetails( stateIDStr, redirectUrl, company, chodeChallenger, clientId );
    StringJoiner sj2 = null;
    if( secondaryRedirectUrl != null )
    {
      sj2 = createAdditionlUrlDetails( stateIDStr, secondaryRedirectUrl, company, chodeChallenger, clientId );
    }

    // Both null records code 7; a failed primary with a usable secondary switches to the secondary
    // and only logs it.
    if( sj == null && sj2== null )
    {
      handleNoAdditionlUrlDetails();
      return;
    }
    else if( sj==null && sj2!=null && sj2.length()>0 )
    {
      sj = sj2;
      sj2 = null;
      handleSecondaryNoRedirectURL();
    }

    // Reached with a null joiner only when the primary failed and the secondary was absent or
    // empty, which also records code 7.
    if( sj == null )
    {
      handleNoAdditionlUrlDetails();
      return;
    }

    final StringJoiner stringJoiner = sj;
    final String identitiyProviderUrl = idpUrl;

    startEngine( company, identitiyProviderUrl, linkFont, labelFont, stringJoiner );//Starts the SSO browser and sets up the network, engine and other properties

  }
  
  /**
   * Builds everything in a fixed order: engine, then network, then browser with its first load,
   * then the window. If createEngine failed it has already recorded code 8, and nothing else is
   * created.
   */
  private void startEngine(String  company, String  idpURL , Font linkFont, Font labelFont, StringJoiner sj)
  {
    printDebug("SSO Login IntegratedLoginBrowser: Starting Engine", PRINT_DEBUG_LEVEL);
    // Reset here because a previous run's close or crash handlers may have left it set.
    this.isClosed.set( false );

    createEngine();
    if( integratedLoginEngine == null )
    {
      return;
    }
    createNetwork();

    createBrowser(idpURL,sj);//opens the engine with the url and any details

    if( isUserInfoChangeOrSecurity() )//Modal OE/User Change has to be started outside of a thread, frame does not, it is passed threw
    {
      openBrowser(company, idpURL, linkFont, labelFont, sj);
    }
    else
    {
      // In frame mode the window is built later on the Swing event thread, so the page is already
      // loading before the frame exists.
      SwingUtilities.invokeLater( () ->
      {
        openBrowser( company, idpURL, linkFont, labelFont, sj );
      } );
    }
  }
  
  /**
   * Gets the network from the engine, so it must run after createEngine. In frame mode it
   * registers the response listener here with a null dialog; in dialog mode IntegratedDialog
   * registers its own so processResponses can close that dialog. It then turns logging off and
   * clears isWaitForResponse so responses start being processed.
   */
  private void createNetwork()
  {
    //network is optional, but allows us to respond to various responses, like 200 OK responses and create a thread listenting for them
    network = integratedLoginEngine.network();//integratedLoginEngin has to be set first.
    setAllowedList();
    configureProxyAuthentication();
    if(!isUserInfoChangeOrSecurity() )//These require on processResponses be setup in the dialog
    {
      network.on(ResponseStarted.class, event ->
      {
        processResponses(event.responseCode(), event.urlRequest(), event.toString(), null);
      });
    }
    stopLogging();
    isLoggingStopped.set( true );
    isWaitForResponse.set( false );
    printDebug("SSO Login IntegratedLoginBrowser: Network Created", PRINT_DEBUG_LEVEL);
  }

  /**
   * The same non-empty list is given as both the server and the delegate list of the engine's HTTP
   * authentication preferences; an empty or null list leaves those preferences untouched.
   */
  private void setAllowedList()//for authentication
  {
    printLogMsg("SSO Login IntegratedLoginBrowser: Checking allowed list");
    final String allowedList = LogonViewUtil.getAllowedList();

    if( !Strings.isNullOrEmpty(allowedList) )
    {
      network.httpAuthPreferences().serverWhitelist(allowedList);
      network.httpAuthPreferences().delegateWhitelist(allowedList);
      printLogMsg("JXBrowswer has values for allowedList: " + allowedList );
    }
  }

  /**
   * Returns the master user only when it is a UserData, otherwise null, so callers must handle a
   * missing user.
   */
  private static UserData getMasterUserAsUserData()
  {
    final DataSource masterUser = UserData.getMasterUser();
    return masterUser instanceof UserData ? (UserData) masterUser : null;
  }

  /**
   * Answers proxy authentication challenges and cancels all others. Attempt 1 uses saved
   * credentials, from the master user or else the remembered ones, when both parts are present.
   * Later attempts show a dialog, and attempt 4 cancels. Example with rejected saved credentials:
   * attempt 1 saved, 2 and 3 dialog with the retry flag, 4 cancel and reset. With none saved,
   * attempt 1 already shows the dialog without the retry flag.
   */
  private void configureProxyAuthentication()
  {
    proxyAuthFailCount.set(0);
    network.set(AuthenticateCallback.class, (params, tell) ->
    {
      if (!params.isProxy())
      {
        tell.cancel();
        return;
      }
      // incrementAndGet makes the count 1-based, so the first challenge is attempt 1.
      final int attempt = proxyAuthFailCount.incrementAndGet();
      printLogMsg("SSO Login IntegratedLoginBrowser: Proxy auth requested attempt #" + attempt
          + ", scheme=" + params.scheme() + ", url=" + params.url());

      final UserData ud = getMasterUserAsUserData();
      CryptStore storedUser = ud != null ? ud.getProxyUserIDStore() : null;
      CryptStore storedPass = ud != null ? ud.getProxyPasswordStore() : null;
      // Falls back to the remembered credentials when the master user has none or they are empty.
      if (storedUser == null || storedPass == null || storedUser.isNullOrEmpty() || storedPass.isNullOrEmpty())
      {
        final CheckProxyServer.User remembered = CheckProxyServer.getRememberedProxyCredentials();
        storedUser = remembered != null ? remembered.getUser() : null;
        storedPass = remembered != null ? remembered.getPass() : null;
      }

      if (attempt == 1
          && storedUser != null && storedPass != null
          && !storedUser.isNullOrEmpty() && !storedPass.isNullOrEmpty())
      {
        printLogMsg("SSO Login IntegratedLoginBrowser: using saved proxy credentials for first attempt"
            + " (user='" + storedUser.getString() + "')");
        // Re-remembers the saved pair so later lookups find it even when it came from the master
        // user.
        CheckProxyServer.rememberProxyCredentials(storedUser.getString(), storedPass.getString());
        tell.authenticate(storedUser.getString(), storedPass.getString());
        return;
      }

      if (attempt > 3)
      {
        printLogMsg("SSO Login IntegratedLoginBrowser: proxy auth failed after 3 attempts");
        tell.cancel();
        proxyAuthFailCount.set(0);
        return;
      }

      // The flag is true from attempt 2 on, telling the dialog this is a retry.
      final CheckProxyServer.User user = CheckProxyServer.credentialsDialog(attempt > 1);
      if (user != null && user.getUser() != null && user.getPass() != null
          && !user.getUser().isNullOrEmpty() && !user.getPass().isNullOrEmpty())
      {
        final String userStr = user.getUser().getString();
        final String passStr = user.getPass().getString();
        printLogMsg("SSO Login IntegratedLoginBrowser: using dialog proxy credentials"
            + " (user='" + userStr + "')");
        CheckProxyServer.rememberProxyCredentials(userStr, passStr);
        // Only credentials typed into the dialog are also pushed to ProxyResolver.
        ProxyResolver.updateCredentials(userStr, passStr);
        tell.authenticate(userStr, passStr);
        return;
      }

      // A cancelled or empty dialog resets the counter, so the next challenge starts again at
      // attempt 1.
      printLogMsg("SSO Login IntegratedLoginBrowser: proxy credentials dialog canceled/empty");
      tell.cancel();
      proxyAuthFailCount.set(0);
    });
  }

  /**
   * Builds an off-screen Chromium engine using the shared license key, the system language and
   * this instance's data directory. On a startup failure it records code 8 and leaves the engine
   * null, which startEngine checks. The proxy config is applied before the network and browser
   * exist so the first page load uses it.
   */
  private void createEngine()
  {
    try
    {
      integratedLoginEngine = Engine.newInstance( EngineOptions.newBuilder( RenderingMode.OFF_SCREEN ).licenseKey( JxBrowserSharedEngine.getLicenseKey() )
        .language( getDefaultSystemLanguage() ).userDataDir( Paths.get( dataDir ) ).disableChromiumTraffic().disableTouchMenu().build() );
    }
    catch (ChromiumProcessStartupFailureException e) //Failed to start Chromium process.
    {
      printException( e );
      authCodeAccessDetails.setResponse( 8, "ChromiumProcessStartupFailureException: " + e.toString() );
      printLogMsg("SSO Login IntegratedLoginBrowser: Engine ChromiumProcessStartupFailureException");
      return;
    }
    if( integratedLoginEngine != null )
    {
      CheckProxyServer.setProxyConfig( integratedLoginEngine );
      printLogMsg("SSO Login IntegratedLoginBrowser: Applied proxy config from startup properties");
    }
    setEngineActions();
    printDebug("SSO Login IntegratedLoginBrowser: Engine Created", PRINT_DEBUG_LEVEL);
  }
  
  private boolean isUserInfoChangeOrSecurity()
  {
    return this.isUserInfoChange.get() || this.isSecurity.get();
  }
  
  /**
   * In user-info and security modes it appends prompt=login to the same joiner, so the IdP asks
   * for credentials again even when a session exists; in frame mode the joiner is returned
   * unchanged.
   */
  private StringJoiner addPrompt(StringJoiner sj)
  {
    if( isUserInfoChangeOrSecurity() )
    {
      try
      {
        sj.add( URLEncoder.encode("prompt", UTF_8 ) + "=" +  URLEncoder.encode( "login", UTF_8 ) );
      }
      catch( UnsupportedEncodingException e )
      {
        printException( e );
      }
    }
    return sj;
  }
  
  /**
   * Creates the browser and starts loading the authorization page, for example idpURL followed by
   * "/as/authorization.oauth2?client_id=RentazoClientIntegratedLogin&...&code_challenge_method=S256",
   * with "&prompt=login" last in the modal modes.
   */
  private void createBrowser(String idpURL, StringJoiner sj)
  {
    sj = addPrompt(sj);
   
    final String fullURL = idpURL + AUTHORIZATION_URL + sj.toString();
    printDebug( fullURL, PRINT_DEBUG_LEVEL );
   
    browser = integratedLoginEngine.newBrowser();
    
    //get rid of pop ups asking if you want to save the uid/password
    browser.set( SavePasswordCallback.class, ( params, tell ) -> tell.neverSave() );

    //START JXBROWSER
    browser.navigation().loadUrl( fullURL );

    printDebug("SSO Login IntegratedLoginBrowser: Created Browser", PRINT_DEBUG_LEVEL);
  }

  /**
   * Shows the browser either in a modal IntegratedDialog titled for user info or security, or in
   * an IntegratedLoginFrame. A TimeoutException closes the engine and records code 8.
   */
  private void openBrowser(String company, String idpURL , Font linkFont, Font labelFont, StringJoiner sj)
  {
    
    try
    {//Show the Integrated Login as a new frame that gets  popped onto the screen
      if( isUserInfoChangeOrSecurity() )
      {
        JButton cancelButton =  new JButton( "Cancel" );
        JPanel panel = initializePanel( company, linkFont, labelFont, cancelButton );//sets up the browser view and content including the escape button

        if( isUserInfoChange.get() )
        {
          dialog = new IntegratedDialog( container, panel, USER_INFO_TITLE, cancelButton );
        }
        else
        {
          dialog = new IntegratedDialog( container, panel, OE_SECURITY_TITLE, cancelButton );
        }
        // If the dialog is modal, setVisible(true) in its constructor returns only after the
        // dialog is hidden, so close() runs afterwards and records code 0 only when nothing was
        // recorded yet.
        dialog.close();
      }
      else
      {
        JPanel panel = initializePanel( company, linkFont, labelFont, null );
        frame = new IntegratedLoginFrame();
        frame.add( panel, BorderLayout.CENTER );
        // This only reads the visibility; the frame is shown later by setFrameVisible(true) on a
        // non-callback 200 or by a 400 that does not mention redirect_uri.
        frame.isVisible();
      }
    }
    catch(TimeoutException tex ) //The TimeoutException is checked exception and you need to handle it.
    {
      if( ! integratedLoginEngine.isClosed() )//probably not needed any more
      {
        integratedLoginEngine.close();//IMPORTANT : You do need to close it before throwing an exception
        printException( tex );
      }
      authCodeAccessDetails.setResponse( 8, "Timeout Exception while creating browser: " + tex.toString() );
    }
  }
  
  /**
   * Creates the BrowserView over the browser built in createBrowser, so it must run after it. It
   * then picks the user-info panel, the security panel or the full login panel, in that order of
   * priority.
   */
  private JPanel initializePanel(String company, Font linkFont, Font labelFont, JButton cancelButton)
  {
    browserView = BrowserView.newInstance( browser );
    browserView.setAutoscrolls( false );
    
    
    if( isUserInfoChange.get() )
    {
      return createSecurityUserInfoContentPanel( USER_INFO_LABEL, cancelButton );
    }
    else if( isSecurity.get() )
    {
      return createSecurityUserInfoContentPanel( OE_SECURITY_LABEL, cancelButton );
    }
    else
    {
      return createContentPanel( linkFont, labelFont, company );
    }
  }
    


  /**
   * The browser fills the growing row 2. For company "neovestinc", rows is 2: the password reset
   * link goes in row 4, the disclaimer in 6 and the warning in 8, matching the 9-row layout.
   * Otherwise the disclaimer is in row 4 and the warning in row 6 of the 7-row layout.
   */
  private JPanel createContentPanel( Font linkFont, Font labelFont,String company )
  {
    final CellConstraints cell = new CellConstraints();
    final JPanel disclaimerPanel = createDisclaimerPanel( linkFont,labelFont );
    final JLabel warningLabel = LogonViewUtil.createWarningLabel();
    final JPanel pwdResetPanel = createPasswordResetPanel(labelFont);
    final FormLayout formLayout = getFormLayout(company);
    int rows = 0;
    
    if( getIsIntegrated(company) )//Only allowed with integrated accounts
    {
      rows = 2;
    }

    final JPanel contentPanel = new JPanel( formLayout );

    contentPanel.setBackground( RENTAZO_BLUE );
    contentPanel.setName( "contentPanel" );

    contentPanel.add( browserView, cell.xy( 2, 2 ) );
    
    if( getIsIntegrated(company) )
    {
      contentPanel.add( pwdResetPanel, cell.xy( 2, 4,CellConstraints.CENTER, CellConstraints.FILL ) );
    }
    
    contentPanel.add( disclaimerPanel, cell.xy( 2, 4 + rows ));//column, row
    
    contentPanel.add( warningLabel, cell.xy( 2, 6 + rows, CellConstraints.CENTER, CellConstraints.FILL ) );//column, row

    contentPanel.setBorder( ViewDefaults.getTitleBorder() );
    LogonViewUtil.setEnvironmentLabel( contentPanel, warningLabel );

    return contentPanel;
  }

  /**
   * Rows 2, 4 and 6 hold the title label, the growing browser view and the cancel button, with
   * 10dlu gaps between them.
   */
  private JPanel createSecurityUserInfoContentPanel( String title, JButton cancelButton )
  {
    //Used for user info, password change and for security modal dialog
    final CellConstraints cell = new CellConstraints();
    final FormLayout formLayout = new FormLayout( COLUMN_SPEC, "10dlu, default, 10dlu, fill:default:grow, 10dlu, default, 10dlu" );

    final JLabel userInfoLabel = new JLabel(title);
    userInfoLabel.setForeground( Color.WHITE );
    final JPanel contentPanel = new JPanel( formLayout );

    contentPanel.setBackground( RENTAZO_BLUE );
    contentPanel.setName( "contentPanel" );

    contentPanel.add( userInfoLabel, cell.xy( 2, 2, CellConstraints.CENTER, CellConstraints.FILL ) );
    contentPanel.add( browserView, cell.xy( 2, 4 ) );
    contentPanel.add( cancelButton, cell.xy( 2, 6   , CellConstraints.CENTER, CellConstraints.FILL ));

    contentPanel.setBorder( ViewDefaults.getTitleBorder() );

    return contentPanel;
  }
  
  /**
   * Chooses the layout with the extra link row only for integrated companies, matching the row
   * numbers used in createContentPanel.
   */
  private FormLayout getFormLayout(String company)
  {
    if( getIsIntegrated(company) )
    {
      return new FormLayout( COLUMN_SPEC, "1dlu, fill:default:grow, 1dlu, default, 10dlu, default, 1dlu, default, 18dlu" );//pwd link layout
    }
    return new FormLayout( COLUMN_SPEC, "1dlu, fill:default:grow, 1dlu, default, 1dlu, default, 18dlu" );//no pwd link layout
  }
  
  /**
   * Case-insensitive comparison on the given company, which therefore must not be null.
   */
  private boolean getIsIntegrated(String company)
  {
    return company.equalsIgnoreCase( "neovestinc" );
  }
  
  private JPanel createDisclaimerPanel( Font linkFont, Font labelFont)
  {
    final JLabel privacyLabel = LogonViewUtil.createPrivacyLabel(linkFont);
    final JLabel marketDataDisclaimer = LogonViewUtil.createMarketDataDisclaimerLabel(labelFont);
    privacyLabel.addMouseListener( new LogonViewLinkListener() );
    return LogonViewUtil.createDiscliamerPanel( privacyLabel, marketDataDisclaimer, true );
  }
  
  /**
   * The link opens the test password reset URL when useTestPwdRestUrl is set.
   */
  private JPanel createPasswordResetPanel( Font linkFont)
  {
    final JLabel pwdResetLbl = LogonViewUtil.createPasswordResetLabel(linkFont, false);
    pwdResetLbl.addMouseListener( new LogonViewLinkListener( LogonViewUtil.getPassswordResetUrl(useTestPwdRestUrl) ) );
    return LogonViewUtil.getPasswordResetPanel(pwdResetLbl);
  }

  /**
   * Builds the authorization query: each name and value is URL-encoded and the pairs are joined
   * with "&". The scope is the OPENID and ROUTER strings separated by a space, which URLEncoder
   * turns into "+", and the company is lower-cased. It returns null when encoding throws.
   */
  protected  StringJoiner createAdditionlUrlDetails( final String stateIDStr, final String redirectUrl, final String company, final String chodeChallenger, final String clientId )
  {
    StringJoiner sj = new StringJoiner( "&" );
    try
    {
      sj.add( URLEncoder.encode( "client_id", UTF_8 ) +"=" +URLEncoder.encode( clientId, UTF_8 ) );
      sj.add( URLEncoder.encode( "grant_type", UTF_8 ) +"=" +URLEncoder.encode( GrantType.AUTHORIZATION_CODE.getGrantTypeString(), UTF_8 ) );
      sj.add( URLEncoder.encode( "response_type", UTF_8 ) +"=" +URLEncoder.encode( "code", UTF_8) );
      sj.add( URLEncoder.encode( "scope", UTF_8) +"=" +URLEncoder.encode( Scope.OPENID.getScopeString() +" "+ Scope.ROUTER.getScopeString(), UTF_8) );
      sj.add( URLEncoder.encode( "state", UTF_8)+"=" +URLEncoder.encode( stateIDStr, UTF_8 ) );
      sj.add( URLEncoder.encode( "redirect_uri", UTF_8 ) +"=" +URLEncoder.encode( redirectUrl, UTF_8 ) );
      sj.add( URLEncoder.encode( "company", UTF_8)+ "=" +URLEncoder.encode( company.toLowerCase(), UTF_8) );
      sj.add( URLEncoder.encode( "code_challenge", UTF_8 ) +"=" +URLEncoder.encode( chodeChallenger, UTF_8 ) );
      sj.add( URLEncoder.encode( "code_challenge_method", UTF_8 ) +"=" +URLEncoder.encode( "S256", UTF_8 ) );
    }
    catch( UnsupportedEncodingException e )
    {
      printException( e );
      sj=null;
    }
    return sj;
  }
  
  /**
   * Failure codes recorded by this class: 0 no IdP URL or dialog closed, 1 frame closed, 2
   * verifier, 3 challenge, 4 state, 5 IdP error in the callback, 6 no redirect URL, 7 no query
   * string, and 8 for engine, browser and HTTP failures.
   */
  private void handleNoVerifier()
  {
    authCodeAccessDetails.setResponse( 2, "No code verifier created" );
  }

  private void handleNoChallenger()
  {
    authCodeAccessDetails.setResponse( 3, "No code challenger created" );
  }

  private void handleNoStateId()
  {
    authCodeAccessDetails.setResponse( 4, "No stateId created" );
  }
  
  private void handleNoIdpURL()
  {
    authCodeAccessDetails.setResponse( 0 , "No idp URL created, verify app server setup.");
  }
  
  private void handleNoRedirectURL()
  {
    authCodeAccessDetails.setResponse( 6, "No redirect URL created, verify app server setup.");
  }
  
  /**
   * Only logs; the login continues with the secondary query string.
   */
  private void handleSecondaryNoRedirectURL()
  {
    printLogMsg("No secondary redirect URL created." );
  }
  
  private void handleNoAdditionlUrlDetails()
  {
    authCodeAccessDetails.setResponse( 7, "No company/redirectURL/code verifier/etc. added to the URL" );
  }
  
  /**
   * Routes each response by status while no result is pending: 200 may carry the callback, 204 and
   * 304 are ignored, and 400 is checked for redirect_uri. Listed error codes end the login, while
   * 403 and 404 end it only for URLs outside the exception list. The dialog argument is null in
   * frame mode.
   */
  private void processResponses( int responseCode, UrlRequest inUrl, String eventStr, IntegratedDialog dialog )
  {
    final String inUrlStr = inUrl.url();
    printDebug( FULL_URL_STRING + inUrlStr, PRINT_DEBUG_LEVEL );

    if( !isWaitForResponse.get() )
    {
      switch( responseCode )
      {
        case 200:  printLogMsg( "200 : " + eventStr );
                   process200Message( inUrlStr, dialog );
                   break;
        case 204:  printDebug( "204 : " + eventStr, PRINT_DEBUG_LEVEL  ); //204 generally should not be logged
                   break;
        case 304:  // 304 generally does not need to be logged, as this is a request for a cached item, no new data is send.
                   break;
        case 400:  printLogMsg( "400 : " + eventStr );
                   // Passes the request object's text rather than just its URL; process400Message
                   // searches that text for "redirect_uri".
                   process400Message(inUrl.toString());
                   break;
        case 401: 
        case 407: 
        case 495: 
        case 526: processErrorMessage(responseCode, eventStr);
                  break;
        case 403: if( isUrlException( inUrlStr ) )
                  {
                    // Continue processing, do not stop
                    printLogMsg( "403 : The url returned is forbidden (" + inUrlStr + "), this is in the exception list allowing to pass to finish loading." );
                  }
                  else
                  {
                    processErrorMessage(responseCode, eventStr);
                  }
                  break;
        case 404: if( isUrlException( inUrlStr ) )
                  {
                    // Continue processing, do not stop
                    printLogMsg("404 : The url returned was not found, skipping to allow IdP to load completely." );
                  }
                  else
                  {
                    processErrorMessage(responseCode, eventStr);
                  }
                  break;
        // Other statuses are recorded only while no valid auth code exists and do not set
        // isWaitForResponse, so the login keeps processing responses.
        default:  if( !authCodeAccessDetails.hasValidAuthCode() )
                  {
                    authCodeAccessDetails.setResponse( responseCode, eventStr );//only sset first bad one need to track proxy failures or others the first bad response
                  }
                  printDebug( "other responses : " + responseCode, PRINT_DEBUG_LEVEL  );
                  printDebug( eventStr, PRINT_DEBUG_LEVEL  );
                  break;//should be very rare and might need to be added explicitly as needed when it happens.
      }
    }
  }
  
  /**
   * Sets isWaitForResponse first so no later response is handled, hides the windows and records a
   * user-facing HTML message under code 8. 401 and 403 share the "Unauthorized" text; unlisted
   * codes keep their own number unless a valid auth code already exists.
   */
  protected void processErrorMessage( int errorCode, String event)
  {
    isWaitForResponse.set( true );
    closeBrowsers();
    printLogMsg( errorCode+" : " + event );
    switch( errorCode )
    {
    case 401:
    case 403: authCodeAccessDetails.setResponse( 8, "<html>Unauthorized user.<br>Please contact your account representative.</html>" );
              break;
    case 404: authCodeAccessDetails.setResponse( 8, "<html>A missing item needed to display the IdP logon screen is not found.<br>Please contact your account representative.</html>" );
              printLogMsg( "The customer IdP returned a 404, an item needed to display is missing. Cust's IdP needs to return missing item for the logon screen to work." );
              break;
    case 407: authCodeAccessDetails.setResponse( 8, "<html>Proxy Authentication required.<br>Please contact your account representative.</html>" );
              printLogMsg( "The customer IdP returned a 407, Proxy Authentication required." );
              break;
    case 495: authCodeAccessDetails.setResponse( 8, "<html>Invalid SSL certificate.<br>Please contact your account representative.</html>" );
              printLogMsg( "The customer IdP or Rentazo's returned a 495, invalid SSL certificate." );
              break;
    case 526: authCodeAccessDetails.setResponse( 8, "<html>Cannot establish secure connection.<br>Please contact your account representative.</html>" );
              printLogMsg( "The customer IdP and Rentazo's returned a 526, cannont establish secure connection between them." );
              break;
    default:
      if( !authCodeAccessDetails.hasValidAuthCode() )
      {
        authCodeAccessDetails.setResponse( errorCode, event );//only sset first bad one need to track proxy failures or others the first bad response
      }
      printLogMsg( "other : " + responseCode );
              break;//should be very rare and might need to be added explicitly as needed when it happens.
    }
  }
  
  /**
   * Only hides the frame and dialog; they are disposed later by dispose.
   */
  private void closeBrowsers()
  {
    if (frame != null)
    {
      frame.setVisible(false);//NOTE: You do need to close is before throwing an exception
    }
    if (dialog != null)
    {
      dialog.setVisible(false);
    }
  }
  
  /**
   * Runs on the Swing event thread and does nothing while the frame has not been created yet.
   */
  private void setFrameVisible( boolean value )
  {
    SwingUtilities.invokeLater( () ->
    {
      if( frame != null )
      {
        frame.setVisible( value );
      }
    } );
  }
  
  private void setDialogVisible( boolean value, IntegratedDialog dialog )
  {
    if( dialog != null )
    {
      dialog.setVisible( value );
    }
  }
 
  /**
   * close() records code 0 only when no response is awaited, so callers set isWaitForResponse
   * first to keep their own result.
   */
  private void setDialogClose(IntegratedDialog dialog)
  {
    if( dialog != null )
    {
      dialog.close();
    }
  }
  
  protected void process200Message( String inUrlStr, IntegratedDialog dialog )
  {
    // Treated as the callback only when the URL has both a gateway marker ("api-gw" or
    // "api-gateway") and "rentazo.com/callback?code=".
    if( verifyUrlStrHasAuthCode( inUrlStr ) )
    {
      // The flag is set before closing the dialog so close() does not replace the auth code result
      // with code 0.
      isWaitForResponse.set( true );
      setFrameVisible( false );
      setDialogClose(dialog);
      authCodeAccessDetails.setAuthCode( extractAuthCode( inUrlStr ) );
    }
    else if( inUrlStr.contains(ERROR_STR) || inUrlStr.contains(ERROR_DESCRIPTION_STR) )
    {
      isWaitForResponse.set( true );
      setFrameVisible( false );
      setDialogClose(dialog);
      authCodeAccessDetails.setResponse( 5, extractErrorDescription( inUrlStr ) );
    }
    else//there might be only randon 200 message and others like 407 proxy needed downstream that we need to see
    {
      setFrameVisible( true ); //show the frame (user wants to do something)
    }
  }

  /**
   * Only a 400 mentioning redirect_uri ends the login with code 8; any other 400 shows the frame
   * so the user can see the page.
   */
  private void process400Message( String errorString )
  {
    if( errorString.contains( "redirect_uri" ) )
    {
        authCodeAccessDetails.setResponse( 8, "Invalid redirect_uri, please review app servers in setup." );
        isWaitForResponse.set( true );
        
        if( invalidRedirectURI.get() )//a secondary URL is allowed, if this fails on secondary, issue with setup
        {
          printLogMsg( "Invalid redirect_uri, both primary and secondary are invalid, verify the app server setup." );
        }
        else
        {
          invalidRedirectURI.set(true);
          printLogMsg( "Invalid redirect_uri, trying secondaryURL (app.server)" );
        }
    }
    else
    {
      SwingUtilities.invokeLater( () ->
      {
        if( frame != null )
        {
          frame.setVisible( true );
        }
      } );
    }
  }
  
  /**
   * Registers engine listeners. A close sets isClosed; a crash stores the exit code, sets isClosed
   * only for a non-zero code and records code 8 with that exit code.
   */
  private void setEngineActions()
  {
    integratedLoginEngine.on(EngineClosed.class, event ->
    {
      isClosed.set( true );
      printLogMsg( "Browser engine closed" );
    });
    
    integratedLoginEngine.on(EngineCrashed.class, event ->
    {
      responseCode = event.exitCode();
      isClosed.set( responseCode != 0 );
      printLogMsg( "Browser engine crash with exit code :" + responseCode );//Should be rare
      printLogMsg( event.toString() );
      authCodeAccessDetails.setResponse( 8, "Browser engine crash with exit code :" + responseCode );
    });
  }
  
  /**
   * Closes the engine only once; it expects integratedLoginEngine to be non-null.
   */
  private void closeLoginEngine()
  {
    if( !integratedLoginEngine.isClosed() )
    {
      integratedLoginEngine.close();
      isClosed.set( true );
    }
  }
  
  private boolean verifyUrlHasApiGate( final String inUrlStr )
  {
    return inUrlStr.contains( API_GATEWAY_STR ) || inUrlStr.contains( API_GATEWAY_DEV_STR );
  }
  
  private boolean verifyUrlHasRentazo( final String inUrlStr )
  {
    return inUrlStr.contains( RENTAZO_COM_STR );
  }
  
  /**
   * Both parts must be present: a gateway marker anywhere and "rentazo.com/callback?code="
   * together.
   */
  private boolean verifyUrlStrHasAuthCode( final String inUrlStr )
  {
    return verifyUrlHasApiGate( inUrlStr ) && inUrlStr.contains( RENTAZO_COM_STR + CALLBACK_CODE_STR );
  }
  
  
  /**
   * Returns the text between "?code=" and the next "&state=". For a callback URL ending in
   * "callback?code=ab12&state=S9" this yields "ab12". A "&state=" must follow the code or
   * substring throws.
   */
  private String extractAuthCode( final String inUrlStr )
  {
    if( verifyUrlHasApiGate( inUrlStr ) && inUrlStr.contains( RENTAZO_COM_STR + CALLBACK_CODE_STR ) )
    {   
      final int startIndex = inUrlStr.indexOf( "?code=" ) + "?code=".length();
      final int endIndex = inUrlStr.indexOf( "&state=", startIndex );
      return inUrlStr.substring( startIndex, endIndex );
    }
    return null;
  }
  
  /**
   * Returns everything after "error=" with all dots removed, so "error=bad.request" gives
   * "badrequest"; parameters that follow stay in the result.
   */
  private String extractError(final String inUrlStr)
  {
    if( inUrlStr.contains( ERROR_STR ) )
    {
      final int startIndex = inUrlStr.indexOf( ERROR_STR ) + ERROR_STR.length();
      return inUrlStr.substring( startIndex ).replace( ".","" );
    }
    return null;
  }
  
  /**
   * Prefers the URL-decoded error_description; with no description, or when decoding throws, it
   * falls back to extractError, which may return null.
   */
  private String extractErrorDescription(final String inUrlStr)
  {
    if( inUrlStr.contains( ERROR_DESCRIPTION_STR ) )
    {
      final int startIndex = inUrlStr.indexOf( ERROR_DESCRIPTION_STR ) + ERROR_DESCRIPTION_STR.length();
      // This searches from the description onwards. If no "&state" follows it, the description
      // runs to the end of the URL. Example:
      // "error_description=Bad%20user&state=S9" decodes to "Bad user".
      int endIndex = inUrlStr.indexOf( "&state", startIndex );
      if( endIndex < 0 )
      {
        endIndex = inUrlStr.length();
      }
      
      try
      {
        return URLDecoder.decode( inUrlStr.substring( startIndex, endIndex ), UTF_8 );
      }
      catch( UnsupportedEncodingException e )
      {
        printException( e );
      }
    }
    return extractError(inUrlStr);
  }
  
  private static Language getDefaultSystemLanguage()
  {
    return JxBrowserSharedEngine.getDefaultSystemLanguage();
  }  
  
  /**
   * Turns logging back on, hides the frame, disposes the dialog, closes the engine and then the
   * browser, and destroys the URL generator. It then drops every reference and deletes this
   * instance's data directory. Any exception is only logged, and the steps after it are skipped.
   */
  public void dispose()
  {
    startLogging();
    
    isLoggingStopped.set( false );
    
    try
    {
      if( frame != null  )
      {
        frame.setVisible(false);
      }
      
      if( dialog != null )
      {
        dialog.dispose();
      }
      
      closeLoginEngine();
      integratedLoginEngine = null;
      
      if( browser != null )
      {
        browser.close();
      }
      if( redirectURLGenerator != null  )
      {
        redirectURLGenerator.destroy();
      }
      
      browser = null;
      browserView = null;
      redirectURLGenerator = null;
      frame = null;
      dialog = null;
      deleteTempDirectory();
    }
    catch( Exception ex )
    {
      printException( "Failed to dispose browser:  ", ex );
    }
  }

  /**
   * Names the directory "login-" plus the "yyyyMMddhhmmss-" stamp and the epoch milliseconds under
   * the startup directory's temp/integrated folder. The hh pattern is a 12-hour clock, so the
   * appended milliseconds keep names unique; 1:05:09 PM formats its time part as "010509-". Older
   * folders are only scheduled for deletion, not removed now.
   */
  protected final String initTempDirectory()
  {
    final Date date = new Date();
    final String dateTimeString = new SimpleDateFormat( "yyyyMMddhhmmss-" ).format( date ) + date.getTime();
    final String path = HomeDirectoryUtil.findStartupDirectory().getAbsolutePath() + "/temp/integrated/";
    deleteOldTempDirectories( path );
    return path + "/login-" + dateTimeString;
  }
  
  /**
   * Every entry in the folder, file or directory, is scheduled for deletion when the JVM exits; a
   * failure for one entry is logged and the rest are still scheduled.
   */
  protected void deleteOldTempDirectories( final String path )
  {
    File tempDir = new File( path );
    if( tempDir.exists() && tempDir.isDirectory() )
    {
      File[] files = tempDir.listFiles();
      
      if( files != null )
      {
        for( File file : files  )
        {
          try
          {
            printLogMsg( "Scheduling old temp directory for deletion: " + file.getAbsolutePath() );
            FileUtils.forceDeleteOnExit( file );//Does this directory have locks from jxbrowser or some other setting in use?
          }
          catch( IOException e )
          {
            printException( "Falied to dispose old temp directories", e );
          }
        }
      }
    }
  }
  
  /**
   * Deletes the data directory at once; if that throws, for example while files are still held
   * open, it is scheduled for deletion at JVM exit instead, and any failure there is only logged.
   */
  protected void deleteTempDirectory()
  {
    File file = new File( dataDir );

    if( file.exists() && file.isDirectory() )
    {
      try(Stream<Path> pathStream = Files.walk( file.toPath() ) )
      {
        FileUtils.deleteDirectory(file);
      }
      catch( Exception e )//we do not care if it could not be removed directly, a clean up will and should occur on exit
      {
        printLogMsg( "unable to remove cache directory " + file.getAbsolutePath() );
      
        try
        {
          FileUtils.forceDeleteOnExit(file); //Does this directory have locks from jxbrowser or some other setting in use?
        }
        catch( Exception deleteException )// do not throw an exception here. This file would be on a clean up for a cache, we should not force an error from non recoverable error here
        {
          printException( "scheduled remove failed to remove directory " + file.getAbsolutePath(), deleteException );//just log
        }
      }
    }
  }
  
  /**
   * Returns null when the lookup throws, otherwise whatever IdentityProviderUtil gives; 0 asks for
   * the primary and 1 for the secondary app server.
   */
  private String getIdPUrl( int backupNum )
  {
    String value = "";
    
    try
    {
      value = IdentityProviderUtil.getIdpUrl(redirectURLGenerator, backupNum);
    }
    catch( Exception e )
    {
      printException( "No valid app server " + backupNum, e);
      value = null;
    }
    return value;
  }
  
  private String getRedirectUrl( int backupNum )
  {
    String value = "";
    
    try
    {
      value = IdentityProviderUtil.getRedirectURL(redirectURLGenerator, backupNum);
    }
    catch( Exception e )
    {
      printException( "No valid app server " + backupNum, e);
      value = null;
    }
    return value;
  }
  
  /**
   * A null or empty challenge records code 3 but is still returned, and integratedLogin stops on
   * it.
   */
  protected String getCodeChallenger(String verifier)
  {
    String value =  "";
    
    try
    {
      value = IdentityProviderUtil.createStringChallenger( verifier );
    }
    catch( NoSuchAlgorithmException e )
    {
      printException( "No code challenger created:  ", e);
      value = null;
    }
    
    if( Strings.isNullOrEmpty( value ))
    {
      handleNoChallenger();
    }
    return value;
  }
  
  /**
   * Each call generates a fresh value; the flag only selects the failure code, 4 for a state and 2
   * for a verifier.
   */
  protected String getVerifierSateId( boolean isStateId)
  {
    String value = "";
    try
    {
      value = IdentityProviderUtil.createStringVerifierStateId();
    }
    catch( Exception e )
    {
      printException( "No verifier or state created:  ", e);
      value = null;
    }
    
    if( Strings.isNullOrEmpty( value ) )
    {
      if( isStateId )
      {
        handleNoStateId();
      }
      else
      {
        handleNoVerifier();
      }
    }

    return value;
  }
  
  /**
   * Messages carry the RestService simple name as prefix and are written even while logging is
   * stopped, which is restored afterwards.
   */
  private void printLogMsg( String str )
  {
    if( isLoggingStopped.get() )
    {
      startLogging();
    }
    
    StringOut.println( RestService.class.getSimpleName() + " - " , str );
    
    if( isLoggingStopped.get() )
    {
      stopLogging();
    }
  }
  
  private void printDebug( String str, int printLevel)
  {
    if( DEBUG_LEVEL >= printLevel )
    {
      printLogMsg( str );
    }
  }
  
  private void printException( Exception e )
  {
    printException( RestService.class.getSimpleName(), e );
  }
  
  /**
   * Same temporary logging switch as printLogMsg, so exceptions are logged while the browser runs.
   */
  private void printException( String msg, Exception e )
  {
    if( isLoggingStopped.get() )
    {
      startLogging();
    }
    
    StringOut.printException( msg+ ": ", e );
    
    if( isLoggingStopped.get() )
    {
      stopLogging();
    }
  }
  
  private void startLogging()
  {
    StringOut.setLogging( true );
  }
  
  private void stopLogging()
  {
    StringOut.setLogging( false );
  }

  /**
   * False before the frame exists and after dispose.
   */
  public boolean isBrowserFrameVisible()
  {
    return frame == null ? false : frame.isVisible();
  }
  
  /**
   * The URL is lower-cased but entries are compared as they are, so only lower-case entries can
   * match.
   */
  protected boolean isUrlException( String url )
  {
    for( String urlException : urlExceptionList )
    {
      if( url.toLowerCase().contains( urlException ) )
      {
        return true;
      }
    }
      return false;
  }

  /**
   * Standalone login window sized from the scaled default size. Clicking X marks it closed and
   * records code 1 unless a result is already awaited; DISPOSE_ON_CLOSE releases the window
   * itself.
   */
  class IntegratedLoginFrame extends JFrame implements WindowListener
  {
    private static final long serialVersionUID = 1L;
    
    public IntegratedLoginFrame()
    {
      super( "Rentazo Federated SSO" );
      setSize( ScaleUtil.deriveSize( DEFAULT_WIDTH ), ScaleUtil.deriveSize( DEFAULT_HEIGHT ) );
      placeOnScreen();
      setResizable( true );
      setIconImages( ImageUtil.getProgramIcons() );
      addWindowListener( this );
      setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
    }

    @Override
    public void windowOpened( WindowEvent e )
    {
      //intended to be blank
    }

    @Override
    public void windowClosing( WindowEvent e )// called when X is clicked to close
    {
      isClosed.set( true );
      if( !isWaitForResponse.get() )
      {
        authCodeAccessDetails.setResponse( 1, "Browser Closed Without Logging In" );
      }
    }

    @Override
    public void windowClosed( WindowEvent e )
    {
      //intended to be blank
    }

    @Override
    public void windowIconified( WindowEvent e )
    {
      //intended to be blank
    }

    @Override
    public void windowDeiconified( WindowEvent e )
    {
      //intended to be blank
    }

    @Override
    public void windowActivated( WindowEvent e )
    {
      //intended to be blank
    }

    @Override
    public void windowDeactivated( WindowEvent e )
    {
      //intended to be blank
    }
    
    /**
     * Centers horizontally and places the top edge a third of the free height down: a 1050x900
     * frame on a 1920x1080 screen lands at x 435, y 60.
     */
    private void placeOnScreen()
    {
      final Dimension screenSize = ILFrame.getScreenSize();
      final Rectangle rect = getBounds();
      setBounds((screenSize.width - rect.width) / 2, (screenSize.height - rect.height) / 3, rect.width, rect.height);
    }
  }

  /**
   * Dialog used for user-info and security checks. Its own ResponseStarted listener passes the
   * dialog to processResponses so a callback or error can close it. The cancel button is wired to
   * actionPerformed.
   */
  class IntegratedDialog extends NDialog implements ActionListener
  {
    private static final long serialVersionUID=1L;

    public IntegratedDialog(Container container,  JPanel panel, final String title, JButton cancelButton)
    {
      super(container,title, true);
      // Registered here rather than in createNetwork because processResponses needs this dialog
      // instance.
      network.on(ResponseStarted.class, event -> processResponses(event.responseCode(), event.urlRequest(), event.toString(), this));
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setSize(ScaleUtil.deriveSize(DEFAULT_WIDTH), ScaleUtil.deriveSize(DEFAULT_HEIGHT));
      nCancelButton = cancelButton;
      nCancelButton.addActionListener(this);
      init(panel);
      
      setResizable(true);
      if(parent!=null)
      {
        setDefaultLocation(parent);
      }
      
      setVisible(true);
    }

    private void init(JPanel panel)
    {
      this.setIconImages(ImageUtil.getProgramIcons());
      setLayout(new BorderLayout());
      add(panel, BorderLayout.CENTER);
    }

    /**
     * Records code 0 only when no response is awaited and the result is not already completed, so
     * an auth code or error set earlier is kept.
     */
    public void close()
    {
      isClosed.set( true );
      setVisible(false);
      if( !isWaitForResponse.get() && !authCodeAccessDetails.isCompleted() )
      {
        authCodeAccessDetails.setResponse( 0, "Browser Closed Without trying to verify" );
      }
    }

    /**
     * A JButton's action command defaults to its text, so the "Cancel" button reaches the second
     * branch; both branches hide the dialog and record code 0 unless a response is already
     * awaited.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
      if(e.getActionCommand().equals("Close"))
      {
        isClosed.set( true );
        setVisible(false);
        if( !isWaitForResponse.get() )
        {
          authCodeAccessDetails.setResponse( 0, "Browser Closed Without trying to verify" );
        }
      }
      if(e.getActionCommand().equals("Cancel"))
      {
        isClosed.set( true );
        setVisible(false);
        if( !isWaitForResponse.get() )
        {
          authCodeAccessDetails.setResponse( 0, "User canceled operation" );
        }
      }
    }
  }
  
  protected Browser getBrowser()
  {
    return browser;
  }
  
  protected BrowserView getBrowserView()
  {
    return browserView;
  }
}
