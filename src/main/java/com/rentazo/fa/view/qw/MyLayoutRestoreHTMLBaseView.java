/*
 * Provides the HTML view for the layout-restore frame. It disables every base feature, initializes
 * with the application browser configuration and points at a redirect URL built from the master
 * user's settings. The toolbar is fixed in place and adds the resource tools plus the lock-panel
 * callback.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.html.HtmlBaseToolBar;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;

public class MyLayoutRestoreHTMLBaseView extends HtmlBaseView {

  protected static final String SERVICE_NAME = "my";
  static final String PATH_NAME = "layoutrestore";

  public MyLayoutRestoreHTMLBaseView(MyLayoutRestoreHTMLBaseFrame parent) {
    super(parent);
    HtmlBaseView.HtmlBaseSupportedFeatures supported = new HtmlBaseView.HtmlBaseSupportedFeatures();
    // setDisableAll is applied before setSupportedFeatures and initialize, so the view starts with
    // no optional base features.
    supported.setDisableAll();
    super.setSupportedFeatures(supported);
    HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
    super.initialize(bconfig);
  }

  public String getViewURL() {
    return generateURL();
  }

  public int getSystemMessageServiceType() {
    return 4310;
  }

  protected void initToolBar() {
    toolBar = new HtmlBaseToolBar(this);
    toolBar.setFloatable(false);
    toolBar.addResourceTools(htmlBaseToolBarBundle, "HtmlBaseToolBar", false, false);
    initLockPanelCallback(toolBar);
  }

  public String[] getTrustedLocations() {
    return new String[]{"typekit.net", "vendor.example", "localhost"};
  }

  /**
   * Static so it can be called without a view instance. HtmlUrlGenerator resolves the base address
   * for service "my" on port 443 for the master user, given the default host. The redirect query
   * is then appended, which yields a URL ending in "/redirect?path=layoutrestore".
   */
  public static String generateURL() {
    final String SERVICE = "my";
    String defaultHost = "my.ut.dev.vendor.example";
    String serviceUrl = null;
    HtmlUrlGenerator generator = new HtmlUrlGenerator(SERVICE, "443", false, UserData.getMasterUser());
    serviceUrl = generator.getURLString(defaultHost, SERVICE, 0);
    serviceUrl += "/redirect?path=" + PATH_NAME;
    return serviceUrl;
  }
}
