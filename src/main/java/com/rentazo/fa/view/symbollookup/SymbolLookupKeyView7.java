/*
 * Embeds a JxBrowser page showing the equity guide help document inside a Swing panel. The
 * constructor creates a browser from the shared engine with this panel as its engine listener and
 * starts loading the page at once. Building the BrowserView and its form layout is deferred to the
 * event thread. A failure during setup is reported to the system status window and broadcast as a
 * ServerMessage event, not thrown, and the panel is left empty. The request and response callbacks
 * do nothing; the panel supplies only host lists and no entitlement.
 */
package com.rentazo.fa.view.symbollookup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.html.JxBrowserEngineListener;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.util.RentazoHelp;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SymbolLookupKeyView7 extends JPanel implements JxBrowserEngineListener
{
    private static final long serialVersionUID = 1L;

    private transient Browser browser;
    private transient BrowserView browserView;

    /**
     * Built once per instance from the unversioned help base URL, and loaded as soon as the
     * browser exists.
     */
    final String url = RentazoHelp.getHelpURLWithoutVersionString() + "EquityGuide.html";

    public SymbolLookupKeyView7(String parentTitle)
    {
        try
        {
            this.browser = JxBrowserSharedEngine.newBrowser(this);
            StringOut.println("URL for EquityGuide.html: " + url);
            this.browser.navigation().loadUrl(url);

            // The Swing view is created on the event thread; the browser itself is already loading
            // by the time this runs.
            SwingUtilities.invokeLater(() -> {
                browserView = BrowserView.newInstance(browser);

                browserView.dragAndDrop().disable();

                CellConstraints cell = new CellConstraints();
                int width = ScaleUtil.deriveSize(435);
                // One column with a minimum of 435 pixels at base scale that grows with the panel,
                // and one row that fills the height.
                FormLayout formLayout = new FormLayout("fill:" + width + "px:grow", "fill:default:grow");
                setLayout(formLayout);

                add(browserView, cell.xy(1, 1));
            });
        }
        catch (Exception ex)
        {
            // The message goes both to the status window directly and to the event registry under
            // ServerMessage.
            ServerMessageEvent event = new ServerMessageEvent(this, 9, 0, 40, "Symbol lookup not able to initialize application resources " + ex.getLocalizedMessage());
            SystemStatusFrame.addMessage(event);
            EventRegistry.postEvent("ServerMessage", event);
            StringOut.printException(ex);
        }
    }

    public void dispose()
    {
        try
        {
            // Acts only once both browser and view exist. The view is removed from the panel
            // before the browser is closed, and both fields are nulled, so a second call does
            // nothing.
            if (browser != null && browserView != null)
            {
                remove(browserView);
                browserView = null;
                browser.close();
                browser = null;
            }
        }
        catch (Exception ex)
        {
            StringOut.println("SymbolLookupKeyPanel failed to dispose browser");
            StringOut.printException(ex);
        }
    }

    public Browser getBrowser()
    {
        return browser;
    }

    public void doBeforeStartTransactionCallback(List<HttpHeader> httpHeaders) { }

    public void doReceiveHeadersCallback(List<HttpHeader> httpHeaders) { }

    public void doRedirectReceivedCallback(String url, String httpMethod, int resourceType) { }

    public void doResponseStartedCallback(String url, int resourceType) { }

    /**
     * Fixed host names handed to the shared engine as trusted locations for this page.
     */
    public String[] getTrustedLocations()
    {
        return new String[] { "vendor.example", "localhost", "code.jquery.com" };
    }

    /**
     * Token-sending hosts come from the shared default list rather than a panel-specific one.
     */
    public String[] getSendTokenLocations()
    {
        return HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST;
    }

    public void doBeforeUrlRequestCallback(String url, String httpMethod, int resourceType) { }

    @Override
    public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
        // No integrated HTML entitlement is attached to this panel.
        return null;
    }
}
