package com.rentazo.fa.view.html.integrated;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.view.ReadCSSFile;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManager7;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlUtil;
import com.rentazo.fa.view.html.JxBrowserEngineListener;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.HomeDirectoryUtil;
import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.spellcheck.SpellChecker;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Manages the lifecycle of:
 * Browser component: The part that actually renders the webpage.
 * Browser view: The Swing component that displays the browser.
 * Configurations and communication with the HTML content inside it (such as a JS message bus adapter).
 */
public class IntegratedHtmlBrowserManager extends HtmlBrowserManager7 implements JxBrowserEngineListener
{

   private IntegratedHtmlEntitlement integratedHtmlEntitlement;

   private AccessTokenSubscriber integratedAccessTokenEventHandler;

   String [] trustedLocations;
   String [] sendTokenLocations;

   /**
    * This constructor is to be used for integrated html frames.
    */
   public IntegratedHtmlBrowserManager(HtmlBaseFrame htmlParent, HtmlBaseView parentView, HtmlBrowserManagerConfig config)
   {
      // The entitlement must be set before the two populate calls, which read it without a null
      // check.
      super(htmlParent, parentView, config);
      integratedHtmlEntitlement = htmlParent.getIntegratedHtmlEntitlement();
      populateTrustedLocations();
      populateSendTokenLocations();
   }

   @Override
   public void dispose()
   {
      // Unregister before super.dispose so token events stop reaching this manager. Nulling the
      // handler makes a second dispose skip this step.
      if (integratedAccessTokenEventHandler != null)
      {
         ServerEventBus.getInstance().unregister(integratedAccessTokenEventHandler);
         integratedAccessTokenEventHandler = null;
      }
      super.dispose();
   }

   /**
    * Returns the pop-up child browser when the parent frame is a child frame
    * (after adding the engine listeners to it), otherwise a new browser instance.
    * @return Browser instance, or null if the pop-up child browser is missing
    * @throws Exception
    */
   private Browser createBrowser() throws Exception
   {
      // A pop-up child frame reuses the browser JxBrowser created for the pop-up instead of a new
      // one. The engine listeners are attached explicitly only on this route.
      if (parentFrame instanceof IntegratedHtmlChildFrame)
      {
         // this route is for all pop up windows.
         Browser childBrowser = ((IntegratedHtmlChildFrame) parentFrame).getBrowser();
         if (childBrowser == null)
         {
            debugPrint("The pop up child browser is null.");
            return null;
         }
         JxBrowserSharedEngine.addEngineEventListeners(childBrowser, this);
         debugPrintTpp("Child Browser being returned, created from OpenPopupCallback", 2);
         return childBrowser;
      }

      // this is the normal route for all views.
      return JxBrowserSharedEngine.newBrowser(this);
   }


   /**
    * Create a browser view panel to hold the JxBrowser view instance
    * and load the given URL
    * @param url
    * @return JPanel with browser view instance
    */
   @Override
   public JPanel createBrowserPanel(String url)
   {
      debugPrintTpp("About to create browserView instance.", 2);
      String html = null;
      String dataUrl = null;

      // possible for browser to be null by this point, might have already been closed
      // if it is, create a new one with error message
      if (browser == null)
      {
         debugPrint("Browser is null, cannot create browser view.");
         html = HtmlUtil.getErrorMessageHtml("Warning!",
               "Failed to create browser instance.<br>The content cannot be displayed.");
         dataUrl = HtmlUtil.encodeHtml(html);
         if (!dataUrl.isEmpty())
         {
            try
            {
               browser = JxBrowserSharedEngine.newBrowser(this);
               JxBrowserSharedEngine.addEngineEventListeners(browser, this);
               browser.navigation().loadUrl(dataUrl);
            }
            catch (Exception ex)
            {
               // don't rethrow since we're creating an error page
            }
         }
      }

      // remember the browser view for later if needed
      if (browser != null && !browser.isClosed())
      {
         browserView = BrowserView.newInstance(browser);

         browserView.dragAndDrop().disable();
         JPanel panel = new JPanel(new BorderLayout());
         panel.add(browserView, BorderLayout.CENTER);
         // load the view if we haven't done so already
         if (dataUrl == null)
         {
            loadURLWithCheckReachable(url, true);
         }
         return panel;
      }

      debugPrint("Browser is null or closed, cannot create browser view panel.");
      // return empty panel as fallback
      return new JPanel(new BorderLayout());
   }

   /**
    * Initialize the Browser instance with Listeners,
    * AuthenticationConfig, and Cache Config etc.
    *
    * @throws Exception
    */
   @Override
   public void initBrowser() throws Exception
   {
      Engine engine = JxBrowserSharedEngine.getSharedEngine();


      debugPrint("cache data dir: " + engine.options().userDataDir());

      // createBrowser returns null only for a pop-up child frame without a browser. Initialization
      // then stops, and createBrowserPanel falls back to the error page.
      browser = createBrowser();
      if (browser == null)
         return;

      browser.zoom().reset();
      setZoomLevels(engine.zoomLevels());

      debugPrint("using JxBrowser version: " + VersionInfo.version() + " Chromium version: " +
            VersionInfo.chromiumVersion());

      SpellChecker spellChecker = engine.spellChecker();
      // The spell checker belongs to the shared engine, so disabling it affects every browser on
      // that engine.
      if (spellChecker != null)
      {
         spellChecker.disable();
      }

      // Integrated html app views always get clipboard access. Rentazo app views get it only when
      // the config allows it.
      if (HtmlUtil.isIntegratedHtmlAppView(getParentView()) || (
          HtmlUtil.isRentazoAppView(getParentView()) && config.isAllowJavaScriptAccessClipboard()))
      {
         browser.settings().allowJavaScriptAccessClipboard();
      }

      // The standard API is given the connection it belongs to, so the connection is created
      // first.
      messageBusConnection = createMessageBusConnection();
      messageBusConnection.setStandardMessageBusAPI(new IntegratedHtmlMessageBusStandardAPI(getIntegratedParentView(),
            messageBusConnection));

      if (config.isUseDefaultBrowserLoadListener())
      {
         initBrowserLoadListener();
      }

      if (config.isUseDefaultNetworkDelegate())
      {
         initNetworkDelegateListener();
      }

      if (config.isEnableBrowserContextMenu())
      {
         initBrowserContextMenu();
      }

      //integrated html apps may be given the ability to launch pop-ups (new windows) from within the html app
      if (!config.isAllowPopUps())
      {
         disablePopUps();
      }
      else if (HtmlUtil.isIntegratedHtmlAppView(getParentView()))
      {
         debugPrint("Pop-ups are enabled for this integrated html app");
         interruptPopUps();
      }
      else
      {
         debugPrint("Pop-ups are enabled for this Rentazo html app");
      }

      initBrowserListeners();
   }

   /**
    * This method intercepts the pop-up creation process so that the pop-up's
    * features can be captured and used to set up the child window.
    */
   protected void interruptPopUps()
   {
      if (browser == null)
      {
         debugPrint("Cannot disable pop-ups, browser is null");
         return;
      }

      //PopupFeaturesCapture is designed to work in conjunction with the InjectJsCallback.
      // It captures the features of the pop-up so they can be handled in the OpenPopupCallback.
      final PopupFeaturesCapture featuresCapture = new PopupFeaturesCapture();
      browser.set(InjectJsCallback.class, params ->
      {
         Frame frame = params.frame();
         // Get the window object
         JsObject window = (JsObject) frame.executeJavaScript("window");
         if (window != null)
         {
            HtmlUtil.featuresCapture(featuresCapture, frame, window);
         }
         // Proceed with the callback flow
         return InjectJsCallback.Response.proceed();
      });
      // set CreatePopupCallback to take a look at all the params and check if they are valid, we don't do much here except for take url and others params for later use.
      browser.set(CreatePopupCallback.class, (CreatePopupCallback) params ->
      {
         // A pop-up from a frame without an entitlement is suppressed.
         IntegratedHtmlEntitlement parentEntitlement = getParentFrame().getIntegratedHtmlEntitlement();
         if (parentEntitlement == null)
         {
            debugPrint("CreatePopupCallback: Pop-up requested but entitlement is null");
            return CreatePopupCallback.Response.suppress();
         }
         // the url the pop-up targets
         String targetUrl = params.targetUrl();

         // param of the window.open call
         String targetName = params.targetName();
         //use the PopupFeaturesCapture object to get the features
         String features = featuresCapture.getFeatures();
         debugPrintTpp("CreatePopupCallback: features="+features,2);
         if (Strings.isNullOrEmpty(targetUrl))
         {
         }

         // A pop-up opened without a target name gets the child entitlement name "New Windows".
         if (Strings.isNullOrEmpty(targetName))
         {
            targetName = "New Windows";
         }
         debugPrintTpp("CreatePopupCallback: Pop-up requested for URL: " + targetUrl+" targetName="+targetName, 2);
         IntegratedHtmlEntitlement childEntitlement = new IntegratedHtmlEntitlement(parentEntitlement, targetName, targetUrl);
         // set the child entitlement to the parent frame so that the child features can be accessed later
         ((IntegratedHtmlFrame)parentFrame).setChildIntegratedHtmlEntitlement(childEntitlement);
         // set the child features to the parent frame so that the child features can be accessed later
         ((IntegratedHtmlFrame)parentFrame).setChildFeatures(features);

         return CreatePopupCallback.Response.create();
      });
      // set to run when the pop-up is opened
      browser.set(OpenPopupCallback.class, (OpenPopupCallback) params ->
      {
         //use the child entitlement that was cached in the CreatePopupCallback to allow the pop-up to be created
         IntegratedHtmlEntitlement childEntitlement = ((IntegratedHtmlFrame)parentFrame).getChildIntegratedHtmlEntitlement();
         // Without a cached entitlement the pop-up still opens, but with none of the child frame
         // setup below.
         if (childEntitlement == null)
         {
            debugPrint("OpenPopupCallback: Pop-up requested but child entitlement is null");
            return OpenPopupCallback.Response.proceed();
         }
         Browser childBrowser = params.popupBrowser();
         String features = ((IntegratedHtmlFrame) parentFrame).getChildFeatures();
         debugPrintTpp("OpenPopupCallback features: " + features, 2);
         //use features to define the configuration of the new browser, view and frame
         processChildWindowOpenOptions(childBrowser, features, childEntitlement);
         // clear the cached entitlement
         ((IntegratedHtmlFrame)parentFrame).setChildIntegratedHtmlEntitlement(null);
         ((IntegratedHtmlFrame)parentFrame).setChildFeatures(null);
         featuresCapture.clearFeatures();
         return OpenPopupCallback.Response.proceed(); // Allow the popup
      });
   }

    protected void processChildWindowOpenOptions(Browser childBrowser, String features, IntegratedHtmlEntitlement childEntitlement)
    {
        Map<String, String> map = new HashMap<>();

        // With no features string the map stays empty, so every option below uses its default.
        if (Strings.isNullOrEmpty(features))
        {
            debugPrint("No features string provided for popup, using defaults.");
        }
        else
        {
            map = HtmlUtil.getWindowOpenParams(features);
            debugPrintTpp("Parsed features for popup: " + map.toString(), 2);

        }
        String menuBar = map.get("menubar");
        String toolBar = map.get("toolbar");
        String widthStr = map.get("width");
        String heightStr = map.get("height");
        String modal = map.get("modal");

       // The toolbar shows unless the value is "no" in any case. For example, "toolbar=no" hides
       // it, while a missing value or "toolbar=0" shows it.
       boolean isToolBarVisible = Strings.isNullOrEmpty(toolBar) ? true : !toolBar.equalsIgnoreCase("no");

       // Only "yes" in any case opens a modal dialog, which receives the width and height strings
       // unparsed.
       if (!Strings.isNullOrEmpty(modal) && modal.equalsIgnoreCase("yes"))
       {
           SwingUtilities.invokeLater(() -> {
              IntegratedHtmlDialog.modalDialogSetupAction((IntegratedHtmlView) getParentView(),childEntitlement, childBrowser, widthStr, heightStr);
           });

       }
       else
       {
          // The child frame is built and shown on the Swing event thread.
          SwingUtilities.invokeLater(() -> {
           // A size is used only when HtmlUtil.isInteger accepts it, otherwise the frame default
           // applies. For example, "width=640" gives 640.
           int width = HtmlUtil.isInteger(widthStr) ? Integer.parseInt(widthStr) : ((IntegratedHtmlFrame) parentFrame).getDefaultFrameWidth();
           int height = HtmlUtil.isInteger(heightStr) ? Integer.parseInt(heightStr) : ((IntegratedHtmlFrame) parentFrame).getDefaultFrameHeight();
           // Set the child entitlement to false to prevent further child windows

           childEntitlement.setAllowChild(false);
              IntegratedHtmlChildFrame childFrame = new IntegratedHtmlChildFrame(childEntitlement ,childBrowser);
              childFrame.setFeatures(features);
              childFrame.setIconImages(parentFrame.getIconImages());
              childFrame.setToolBarVisible(isToolBarVisible);
              childFrame.setSize(width, height);
              childFrame.setParentWindow((IntegratedHtmlFrame) parentFrame);
              HtmlUtil.setLocationRelativeTo(childFrame, HtmlUtil.getMousePos(parentFrame), parentFrame.getBounds(), true);
           if (!isToolBarVisible) {
              childFrame.getIntegratedHtmlView().hideToolBar();
           }
           childFrame.setVisible(true);
           childFrame.toFront();
           childFrame.requestFocus();
        });
       }
    }

   protected void populateTrustedLocations()
   { // Retrieve the trusted locations from the entitlement data
      trustedLocations = integratedHtmlEntitlement.getAllowedUrlStringList();

      // A null or empty list falls back to DEFAULT_ALLOWED_LIST.
      if (trustedLocations == null || trustedLocations.length == 0)
      {
         // If no trusted locations are provided, use the default list
         debugPrint("No trusted locations found, using default locations.");
         trustedLocations = DEFAULT_ALLOWED_LIST;
      }
      else
      {
         // If trusted locations are provided, print them for debugging
         debugPrintTpp("Trusted locations found: " + String.join(", ", trustedLocations), 2);
      }
   }
   protected void populateSendTokenLocations()
   { // Retrieve the send token locations from the entitlement data
      sendTokenLocations = integratedHtmlEntitlement.getTokenedUrlsStringList();

      // Same fallback as trusted locations, using the same DEFAULT_ALLOWED_LIST.
      if (sendTokenLocations == null || sendTokenLocations.length == 0)
      {
         // If no send token locations are provided, use the default list
         debugPrint("No Send Token locations found, using default locations.");
         sendTokenLocations = DEFAULT_ALLOWED_LIST;
      }
      else
      {
         // If send token locations are provided, print them for debugging
         debugPrintTpp("Send Token locations found: " + String.join(", ", sendTokenLocations), 2);
      }
   }

   /**
    * Register for access token event on the eventbus
    */
   @Override
   protected void initTokenHandling()
   {
      // The subscriber is registered only for views that use token handling, and dispose
      // unregisters it only if it was registered.
      if (getIntegratedParentView().isTokenHandlingUsed())
      {
         debugPrintTpp("register for access token events",2);
         integratedAccessTokenEventHandler = new AccessTokenSubscriber();
         ServerEventBus.getInstance().register(integratedAccessTokenEventHandler);
      }
      else
      {
         debugPrintTpp("initTokenHandling - no token handling used, register for access token events skipped",2);
      }
   }

   @Override
   public HtmlMessageBusConnection createMessageBusConnection()
   {
      // This is a full implemented message bus connection with the webpage loaded:
      return new HtmlMessageBusConnection(this, getViewTitle());
   }

   @Override
   public String[] getTrustedLocations()
   {
      // While the list is empty, every call reads the entitlement again.
      if (trustedLocations == null || trustedLocations.length == 0)
      {
         populateTrustedLocations();
      }
      return trustedLocations;
   }

   @Override
   public String[] getSendTokenLocations()
   {
      if(sendTokenLocations == null || sendTokenLocations.length == 0)
      {
         populateSendTokenLocations();
      }
      return sendTokenLocations;
   }


   @Override
   protected void setRentazoTheme(WebStorage webStorage)
   {
      if (webStorage == null)
      {
         debugPrint("setRentazoTheme - webStorage is null, cannot set theme");
         return;
      }

      if (integratedHtmlEntitlement == null)
      {
         debugPrint("setRentazoTheme - integratedHtmlEntitlement is null, cannot set theme");
         return;
      }

      if (integratedHtmlEntitlement.isRentazoThemeAllowed() == false)
      {
         debugPrint("setRentazoTheme - in integratedHtmlEntitlement is false, will not set theme");
         return;
      }

      final ReadCSSFile fileObject = new ReadCSSFile(HomeDirectoryUtil.findRentazoAppDataDirectory().toString() + "/css", "html_theme_template.json",
            StandardCharsets.UTF_8);
      // If the template file is missing, nothing is stored and any earlier "neovesttheme" value
      // stays.
      if (fileObject.fileExists())
      {
         webStorage.putItem("neovesttheme", fileObject.readFile());
         debugPrint(("The css: " + webStorage.item("neovesttheme")), 3);
      }
   }

   @Override
   protected void setOpenInDesktop(final WebStorage webStorage)
   {
      if (webStorage == null)
      {
         debugPrint("setOpenInDesktop - webStorage is null, cannot set openindesktop");
         return;
      }

      if (integratedHtmlEntitlement == null)
      {
         debugPrint("setOpenInDesktop - integratedHtmlEntitlement is null, cannot set openindesktop");
         return;
      }

      webStorage.putItem("openedindesktop", "true");
      debugPrintTpp("is opened in desktop: " + webStorage.item("openedindesktop"),2);
   }

   /**
    * Sets local service port override in local storage if applicable.
    */
   @Override
   protected void setLocalOverridePort(WebStorage webStorage)
   {
      if (webStorage == null)
      {
         debugPrint("setOpenInDesktop - webStorage is null, cannot set openindesktop");
         return;
      }

      if (integratedHtmlEntitlement == null)
      {
         debugPrint("setOpenInDesktop - integratedHtmlEntitlement is null, cannot set openindesktop");
         return;
      }

      // The port is written only for Rentazo services or entitlements that override it, and only
      // when an override port is set.
      if (integratedHtmlEntitlement.isRentazoService() || integratedHtmlEntitlement
          .overrideLocalServicePort())
      {
         final Integer localServiceOverridePort = RentazoHttpUtil.getOverridePort();
         if (localServiceOverridePort != null)
         {
            debugPrint("Setting: localHttpServiceOverridePort=\"" + localServiceOverridePort.toString() + "\"");
            webStorage.putItem("localHttpServiceOverridePort", localServiceOverridePort.toString());
         }
      }
   }

   /**
    * Subscriber for access token events
    * The message bus's @Subscribe annotation required this
    */
   private final class AccessTokenSubscriber
   {
      /**
       * Updates the tokens in the web store when an access token is received
       *
       * @param event - the access token event
       */
      @Subscribe
      public void handleAccessTokenEvent(final AccessTokenEvent event)
      {
         // Events that arrive after dispose are ignored.
         if (isDisposedDebug("handleAccessTokenEvent"))
         {
            return;
         }

         debugPrintTpp("access token received",2);
         // The local token is refreshed only for JWT_AUTH events; the session token is refreshed
         // on every event.
         if (event.getTokenType() == IdentityProviderConstants.TokenType.JWT_AUTH)
         {
            updateLocalTokenInWebstore();
         }

         updateSessionTokenInWebstore();
      }
   }
}
