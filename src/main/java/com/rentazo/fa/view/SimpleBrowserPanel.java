/*
 * A Swing panel that embeds a browser from the shared JxBrowser engine, registers itself as that
 * engine's listener, and shows a local page in one growing layout cell. The constructor loads the
 * given file path. On any failure it reports the error both to the system status frame and as a
 * ServerMessage event. loadPage later switches to a campaign page, and dispose releases the view
 * and browser. The network callbacks do nothing, and no integrated HTML entitlement is given.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.InAppCampaignInfo;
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

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.JPanel;

public class SimpleBrowserPanel extends JPanel implements JxBrowserEngineListener {

	private static final long serialVersionUID = 1L;
	private transient Browser browser;
	private transient BrowserView browserView;

	public SimpleBrowserPanel(String parentTitle, File path) {

		// With a null path no browser or view is created; dispose and reload pass over them
		// through their null checks.
		if (path !=null) {
			try {
				browser = JxBrowserSharedEngine.newBrowser(this);
				browser.navigation().loadUrl(path.getPath());
				browserView = BrowserView.newInstance(browser);
				browserView.dragAndDrop().disable();

				CellConstraints cell = new CellConstraints();
				// The single column starts at the scaled width of 435 px and grows with the panel,
				// and the one row fills the height.
				int width = ScaleUtil.deriveSize(435);

				FormLayout formLayout = new FormLayout(
						"fill:" + width + "px:grow", "fill:default:grow");
				this.setLayout(formLayout);

				this.add(browserView, cell.xy(1, 1));
			} catch (Exception ex) {
				
				// The same event goes to the status frame and to the ServerMessage event channel,
				// and its text ends with the exception's message.
				ServerMessageEvent event = new ServerMessageEvent(
						this,
						9,
						0,
						40,
						"Campaign viewer not able to initialize application resources "
								+ ex.getLocalizedMessage());
				SystemStatusFrame.addMessage(event);
				EventRegistry.postEvent("ServerMessage",
						event);
				
				StringOut.printException(ex);
			}
		}
	}

	public void dispose() {
		try {
			// Browser and view are each released when present, and the view is removed from the panel
			// before its browser is closed.
			if (browserView != null) {
				this.remove(browserView);
				browserView = null;
			}
			if (browser != null) {
				browser.close();
				browser = null;
			}

		} catch (Exception ex) {
			StringOut
					.println("SymbolLookupKeyPanel failed to dispose browser");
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
	public void doRedirectReceivedCallback(String url, String oldUrl, int code) {
	}

	@Override
	public void doResponseStartedCallback(String url, int code) {
	}

	@Override
	public void doBeforeUrlRequestCallback(String url, String reqUrl, int code) {

	}

	@Override
	public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
		return null;
	}

	@Override
	public String[] getTrustedLocations() {
		// A new three-host array is built on each call.
		String[] hosts = { "company.example", "localhost", "code.jquery.com" };
		return hosts;
	}

	@Override
	public String[] getSendTokenLocations() {
		return HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST;
	}

	/**
	 * Load page from resources based on campaign info page url.
	 * 
	 * @param page -
	 *            InAppCampaignInfo object.
	 */
	public void loadPage(InAppCampaignInfo page) {

		if (page != null) {
			URL url = page.getPageURL();
			File pageFile = new File(url.getFile());

			// A page is loaded only when its URL names an existing regular file; otherwise the
			// current page stays. Load errors are printed, not thrown.
			if (pageFile.exists() && pageFile.isFile()) {
				try {
					browser.navigation().loadUrl(url.getPath());
				} catch (Exception ex) {
					StringOut.println("Exception at loading page: "
							+ ex.getLocalizedMessage());
				}
			}
		}
	}

	public void reload() {
		if (browserView != null) {
			// Only re-runs the Swing layout of the view; the browser does not navigate again.
			browserView.invalidate();
			browserView.validate();

		}
	}

}
