package com.rentazo.fa.view.html;

import com.rentazo.fa.data.UserData;

/**
 * This class contains configuration settings for control the initialization of the user application layer that handles
 * keeping the server communication valid and installing a few event handlers.
 */
public class HtmlBrowserManagerConfig {

  /**
   * JxBrowser interface for network events.
   */
  private boolean               useDefaultNetworkDelegate = true;


  /**
   * Use the network manager stuff?
   */
  private boolean               useNetworkManager         = false;

  /**
   * Use the default loading listener to channel the documentLoad event into the application.
   */
  private boolean               useDefaultBrowserLoadListener = true;

  /**
   * Enables the browser context menu.
   */
  private boolean               enableBrowserContextMenu  = UserData.getMasterUser().isFeatureEnabled(164);


  /**
   * Requires that we perform token verification checks to allow javascript to call java functions.
   */
  private boolean               requiresSingleSignonChecks = true;

  /**
   * Allow user auth info to be passed to the browser at startup.
   */
  private boolean               enableUserAuthInfo        = true;



  /**
   * The property in the document that Java will callback to invoke methods within java.
   */
  private String                javaObjectCallbackProperty = "rentazoJavaObject";


  /**
   * Is this instance initialized for a JxBrowser 6 build?
   *
   * If the system property 'useJxbrowser6' is true, then this configuration parameter is ignored.
   **/
   private boolean useJxBrowser6 = false;

  /**
   * True to allow JavaScript to access the clipboard.
   */
    private boolean allowJavaScriptAccessClipboard = false;

    /*
    * True to allow pop ups from the HTML browser
    */
    private boolean isAllowPopups = true;

    /**
     * True for Rentazo applications.
     */
    private boolean isRentazoApp = false;

    /**
   * Get the typical instance of this class that several Rentazo applications may use.
   *
   * @return the configuration
   */
  public static HtmlBrowserManagerConfig getRentazoAppInstance(){
    // Every setter call here repeats a field default except setIsRentazoApp, so this differs from
    // a plain instance only by that flag. Any new instance reads the master user's feature 164 for
    // the context menu, so UserData must already have a master user.
    HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
    bconfig.setUseDefaultBrowserLoadListener(true);
    bconfig.setUseDefaultNetworkDelegate(true);
    bconfig.setRequiresSingleSignonChecks(true);
    bconfig.setEnableUserAuthInfo(true);
    bconfig.setIsRentazoApp(true);
    return bconfig;
  }

    /**
     * Get the instance of this class used for integrated HTML views.
     *
     * @return the configuration
     */
    public static HtmlBrowserManagerConfig getIntegratedHtmlInstance(boolean isRentazoApp, boolean isAllowPopups){
        // Same as the app instance, but without the default network delegate. The app flag and the
        // popup permission come from the arguments.
        HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
        bconfig.setUseDefaultBrowserLoadListener(true);
        bconfig.setUseDefaultNetworkDelegate(false);
        bconfig.setRequiresSingleSignonChecks(true);
        bconfig.setEnableUserAuthInfo(true);
        bconfig.setIsRentazoApp(isRentazoApp);
        bconfig.setAllowPopUps(isAllowPopups);
        return bconfig;
    }

  /**
   * Get the instance of this class used for customer integrations.
   *
   * @return the configuration
   */
  public static HtmlBrowserManagerConfig getCustomerIntegrationInstance(){
    // Turns off the context menu, the network delegate, the single sign-on checks and passing user
    // auth info. The browser-6 flag is set false, but the system property can still force it on.
    HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
    bconfig.setUseDefaultBrowserLoadListener(true);
    bconfig.setEnableBrowserContextMenu(false);
    bconfig.setUseDefaultNetworkDelegate(false);
    bconfig.setRequiresSingleSignonChecks(false);
    bconfig.setEnableUserAuthInfo(false);
    bconfig.setIsRentazoApp(false);
     bconfig.setUseJxBrowser6(false);

    return bconfig;
  }

  /**
   * Is this instance initialized for a JxBrowser 6 build?
   *
   * If the system property 'useJxbrowser6' is true, then this configuration parameter is ignored.
   * @return true for a JxBrowser 6 build
   */
  public boolean isUseJxBrowser6()
  {
       // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
       // When it is set, passing false to the setter has no effect.
       return this.useJxBrowser6 || Boolean.getBoolean("useJxbrowser6");
  }


  /**
   * Set whether this instance is initialized for a JxBrowser 6 build.
   */
  public void setUseJxBrowser6(boolean use6){
    this.useJxBrowser6 = use6;
  }



  /**
   * Defaults to false. None of the factory methods change it.
   */
  public boolean isUseNetworkManager() {
        return useNetworkManager;
    }

    public void setUseNetworkManager(boolean useNetworkManager) {
        this.useNetworkManager = useNetworkManager;
    }

    public boolean isUseDefaultNetworkDelegate() {
        return useDefaultNetworkDelegate;
    }

    public void setUseDefaultNetworkDelegate(boolean useDefaultNetworkDelegate) {
        this.useDefaultNetworkDelegate = useDefaultNetworkDelegate;
    }

    public boolean isUseDefaultBrowserLoadListener() {
        return useDefaultBrowserLoadListener;
    }

    public void setUseDefaultBrowserLoadListener(boolean useDefaultBrowserLoadListener) {
        this.useDefaultBrowserLoadListener = useDefaultBrowserLoadListener;
    }

    public boolean isEnableBrowserContextMenu() {
        return enableBrowserContextMenu;
    }

    public void setEnableBrowserContextMenu(boolean enableBrowserContextMenu) {
        this.enableBrowserContextMenu = enableBrowserContextMenu;
    }

    public boolean isRequiresSingleSignonChecks() {
        return requiresSingleSignonChecks;
    }

    public void setRequiresSingleSignonChecks(boolean requiresSingleSignonChecks) {
        this.requiresSingleSignonChecks = requiresSingleSignonChecks;
    }

    public boolean isEnableUserAuthInfo() {
        return enableUserAuthInfo;
    }

    public void setEnableUserAuthInfo(boolean enableUserAuthInfo) {
        this.enableUserAuthInfo = enableUserAuthInfo;
    }

    public boolean isRentazoApp()
    {
        return isRentazoApp;
    }

    public void setIsRentazoApp(boolean isRentazoApp)
    {
        this.isRentazoApp = isRentazoApp;
    }


    /**
     * Defaults to "rentazoJavaObject". JavaScript in the page uses this property to reach Java.
     */
    public String getJavaObjectCallbackProperty() {
        return javaObjectCallbackProperty;
    }

    public void setJavaObjectCallbackProperty(String javaObjectCallbackProperty) {
        this.javaObjectCallbackProperty = javaObjectCallbackProperty;
    }

    public boolean isAllowJavaScriptAccessClipboard() {
        return allowJavaScriptAccessClipboard;
    }

    public void setAllowJavaScriptAccessClipboard(boolean allowJavaScriptAccessClipboard) {
        this.allowJavaScriptAccessClipboard = allowJavaScriptAccessClipboard;
    }

    /**
     * This dictates if the HTML browser will allow pop ups to be displayed
     * @param allowPopups True if pop ups can be displayed by the browser, False otherwise
     */
    public void setAllowPopUps(boolean allowPopups) {
        this.isAllowPopups = allowPopups;
    }

    /**
     * Defaults to true. Only the integrated instance sets it from an argument.
     */
    public boolean isAllowPopUps(){
        return this.isAllowPopups;
    }
}
