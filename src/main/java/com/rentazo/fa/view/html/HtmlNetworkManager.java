package com.rentazo.fa.view.html;

/**
 * Declares no methods, so any class may implement it with nothing to provide.
 */
public interface HtmlNetworkManager {

}//end HtmlNetworkManager
