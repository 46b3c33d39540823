/*
 * Declares the callbacks a browser owner receives at each stage of a URL request: before the
 * request, before the transaction, headers received, redirect, and response start. It also exposes
 * the browser, the trusted and token-sending location lists, and the entitlement.
 */
package com.rentazo.fa.view.html;

import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.HttpHeader;

import java.util.List;

public interface JxBrowserEngineListener
{
    public Browser getBrowser();

    public void doBeforeUrlRequestCallback(String url, String httpMethod, int resourceType);
    public void doBeforeStartTransactionCallback(List<HttpHeader> httpHeaders);
    public void doReceiveHeadersCallback(List<HttpHeader> httpHeaders);
    public void doRedirectReceivedCallback(String redirectURL, String statusLine, int statusCode);
    public void doResponseStartedCallback(String url, int dataLen);

    public String[] getTrustedLocations();
    public String [] getSendTokenLocations();
    public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement();

}
