package com.rentazo.fa.view.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.event.RequestCompleteListener;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * HtmlBrowserManager defines the interface for the JxBrowser browser manager classes.
 *
 */
public interface HtmlBrowserManager extends HtmlMessageBusConstants {

  /**
   * We always zoom the web pages at 100%.
   */
  final static ZoomLevel DEFAULT_ZOOM_LEVEL_7 = ZoomLevel.P_100;


  /**
   * @return the message bus connection to use for communications from the server
   */
  HtmlMessageBusConnection getMessageBusConnection();

  /**
   * Creates the browser panel. Note, these can display the same url but will be separate browser instances, the webstorage
   * will be shared, but the html views will not!!
   *
   * @return the panel holding the browser
   */
  JPanel createBrowserPanel(String URL);

  /**
   * Shutdown everything to dispose a layout.
   */
  void dispose();

  /**
   * @return       - true if JxBrowser was disposed
   */
  boolean isJxBrowserDisposed();

  /**
   * @return        - the main JxBrowser application frame
   */
  Frame getBrowserFrame();

  /**
   * @return true if a token is available
   */
  boolean hasToken();


  /**
   * Restore the layout to the browser.
   * @param customViewType  - the view type
   * @param startupSettings
   */
  void             loadBrowserLayout(String customViewType, SettingsData startupSettings);


  /**
   * Save the current layout.
   * @param customViewType  - the view type
   * @param currrentSettings
   */
  void             saveBrowserLayout(String customViewType, SettingsData currrentSettings);

  /**
   * Create the file chooser for local HTML use.
   */
  void initBrowserFileChooser();

  /**
   * The connection to the local server has been severed.
   */
  public void notifyDisconnect();

  /**
   * An exception has occurred in the browser.
   * @param e       - the exception
   */
  void             notifyBrowserException(HtmlBaseBrowserException e);

  /**
   * Reload this JxBrowser instance.
   */
  void             reloadBrowser();

  /**
   * Set the URL to use to be either the default url production or staging url.
   */
  void setIsDevelopmentURL(boolean useDevelopmentURL);

  /**
   * Call some javascript in the current web page
   * @param dimension
   *
   * @return - the response of the javascript call
   */
  String callJavaScriptAndGetResponseBlocking(String dimension);

  /**
   * Send a notification to a JavaScript function that has registered
   * with the 'utils' service from a web page.
   * @param idString
   * @param jsValueObject
   */
  void sendMessageToJavaScript(String idString, Object jsValueObject);

  /**
   * Invoke the required script.
   * @param script
   * @param hasRequestCompleted
   */
  void executeJavaScript(String script, RequestCompleteListener<Boolean>hasRequestCompleted);

  /**
   * Invoke the required script and returns a value
   * @param script
   * @param hasRequestCompleted
   */
  void executeJavaScriptAndReturnValue(String script, RequestCompleteListener<String> hasRequestCompleted);



  /**
   * Initialize the browser.
   */
  void initBrowser() throws Exception;

  /**
   * @return the default zoom level
   */
  double getDefaultZoomLevel();


  /**
   * @return the current zoom level
   */
  double getZoomLevel();

  /**
   * Set the zoom level for the webkit child frame, default is 100%.
   */
  void setZoomLevel(double level);

  /**
   * Resize the browser component.
   *
   * @param width        - the new width of the component
   * @param height       - the new height
   */
  void resize(int width, int height);

  /**
   * Method to reload a URL into the specified iframe name.
   * @param pathToLoad
   * @param iframeName
   * @param msgRtr
   */
  void reloadUrl(String pathToLoad, String iframeName, HtmlBaseView msgRtr);

  /**
   * Method to reload a URL into the specified iframe name.
   * @param pathToLoad
   * @param iframeName
   * @param msgRtr
   * @param clearIframe
   */
  void reloadUrl(String pathToLoad, String iframeName, HtmlBaseView msgRtr, boolean clearIframe);

  /**
   * Create/update the data in the browsers web storage.
   * @param values                - the values to write
   */
  void setWebStorageItems(Map<String, String> values);


  /**
   * Add a console message notification.
   * @param payload - the message payload
   */
  void addConsoleMessageNotification(String payload);

  /**
   * Clears the innerHTML of a list of elements (by id)
   */
  void clearInnerHtml(List<String> elementIds);


  /**
   * Sets the document title
   *
   */
  void setDocumentTitle(String title);

  /**
   * Updates the stored local token in the webstore
   */
  void updateLocalTokenInWebstore();

  /**
   * Updates the stored session token in the webstore
   */
  void updateSessionTokenInWebstore();

  /**
   * Used to bring focus to this component for keyboard shortcuts.
   */
  void requestFocusInWindow();

}
