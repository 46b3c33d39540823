/*
 * Panel that renders HTML in an embedded browser. It encodes the content as UTF-8, then base64,
 * and loads it as a data URL. If the browser cannot be set up, the panel reports the failure to
 * the system status frame and the event registry, then shows the same HTML in a Swing editor pane
 * instead. Null or empty content leaves the panel empty with no browser. The panel also acts as
 * the browser's engine listener; its request and response hooks do nothing, and dispose releases
 * the browser.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.html.JxBrowserEngineListener;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel that shows the given html content in an embedded browser, loaded
 * as a base64 data url.
 */
public class DisclaimerViewerPanel extends JPanel implements JxBrowserEngineListener {

	private static final long serialVersionUID = 1L;
	private transient Browser browser;
	private transient BrowserView browserView;
	
    public DisclaimerViewerPanel(String parentTitle, String content) {
        if (null != content && !content.isEmpty()) {
            try {
                // Create a new browser instance for this panel.
                this.browser = JxBrowserSharedEngine.newBrowser(this);
                
                if (content.length() > 296) {
				int tempInt;
				char tempChar = content.charAt(296);
				tempInt = tempChar;
	            StringOut.println("hey -> " + tempChar + ", " + tempInt);
                }
                
                String htmlUTF16BEString = new String(content.getBytes(StandardCharsets.UTF_16BE), StandardCharsets.UTF_16BE);
                htmlUTF16BEString.getBytes(StandardCharsets.UTF_8);
                                
                // Base64 keeps any character intact in the URL, and the charset named in the URL
                // matches the UTF-8 bytes encoded. For example, "<p>" is the bytes 3C 70 3E, which
                // encode to "PHA+".
                String base64Html = Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8.name()));
				String dataUrl = "data:text/html;charset=utf-8;base64,"+ base64Html;
                browser.navigation().loadUrl(dataUrl);

                browserView = BrowserView.newInstance(browser);
                browserView.dragAndDrop().disable();

                // Give the panel a scaled preferred width of 435px.
                CellConstraints cell = new CellConstraints();
                int width = ScaleUtil.deriveSize(435);
                // One column with a preferred width of the scaled value that grows with the panel,
                // and one row that grows to fill the height; the browser view fills that single
                // cell.
                FormLayout formLayout = new FormLayout("fill:" + width + "px:grow", "fill:default:grow");
                setLayout(formLayout);
                add(browserView, cell.xy(1, 1));
            } catch (Exception ex) {
                // The failure is sent both to the status frame and as a "ServerMessage" event on
                // the registry.
                ServerMessageEvent event = new ServerMessageEvent(this, 
                		9, 0, 40, 
                		"Campaign viewer not able to initialize application resources " + ex.getLocalizedMessage());
                SystemStatusFrame.addMessage(event);
                EventRegistry.postEvent("ServerMessage", event);
                StringOut.printException(ex);
                // without a browser engine the text is shown by Swing's own HTML view
                JEditorPane text = new JEditorPane("text/html", content);
                text.setEditable(false);
                text.setCaretPosition(0);
                // Clears anything added before the failure, and BorderLayout replaces the form
                // layout so the scroll pane fills the panel.
                removeAll();
                setLayout(new BorderLayout());
                add(new JScrollPane(text), BorderLayout.CENTER);
            }
        }
    }

    public void dispose() {
        try {
            // The browser is closed only when the view also exists. Both fields are nulled
            // afterwards, so a second call does nothing; any exception is logged rather than
            // thrown.
            if (null != browser && null != browserView) {
                remove(browserView);
                browserView = null;
                browser.close();
                browser = null;
            }
        } catch (Exception ex) {
            StringOut.println("SymbolLookupKeyPanel failed to dispose browser");
            StringOut.printException(ex);
        }
    }

    @Override
    public Browser getBrowser() {
        return browser;
    }

	@Override
	public void doBeforeStartTransactionCallback(List<HttpHeader> httpHeaders) {
		
	}

	@Override
	public void doReceiveHeadersCallback(List<HttpHeader> httpHeaders) {
		
	}

	@Override
	public void doRedirectReceivedCallback(String url, String oldUrl, int redirectId) {
		
	}

	@Override
	public void doResponseStartedCallback(String url, int expectedContentLength) {
		
	}

	@Override
	public void doBeforeUrlRequestCallback(String method, String url, int uploadDataItems) {
		
	}

	@Override
	@SuppressWarnings("unused")
	public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
		// The panel supplies no entitlement.
		return null;
	}
	
	@Override
	@SuppressWarnings("unused")
	public String[] getTrustedLocations() {
		return new String[] {"provider.example", "localhost", "code.jquery.com"};
	}
	
	@Override
	public String[] getSendTokenLocations() {
		// Returns the shared default list rather than a panel-specific one.
		return HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST;
	}

}
