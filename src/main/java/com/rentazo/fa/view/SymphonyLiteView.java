/*
 * Provides the HTML view for the Symphony frame. The constructor turns off the browser context
 * menu and the default load listener before initializing. getViewURL picks the page to load, and
 * initToolBar builds the toolbar from a resource bundle.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SymphonyToolBarBundle;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class SymphonyLiteView extends HtmlBaseView {
	
	/**
	 * Resolved once for the class and shared by every instance's toolbar.
	 */
	private static final ResourceHandler toolbarBundle = 
        ResourceManager.getResourceHandler(SymphonyToolBarBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final long serialVersionUID = 1L;
    
    private String DEFAULT_URL = "https://chat-pod.example/client/index.html?";
    
    private SymphonyLiteParentFrame myParent;
    
    public SymphonyLiteView(SymphonyLiteParentFrame parent) {
        super(parent);
        myParent = parent;
        
    	HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
    	bconfig.setEnableBrowserContextMenu(false);
    	bconfig.setUseDefaultBrowserLoadListener(false);
        super.initialize(bconfig);

    }



	/**
	 * The urlConfig entry for the view title is read only when HtmlUrlGenerator allows config
	 * redirects. A lookup error is logged, and like a null or empty result it falls back to
	 * DEFAULT_URL.
	 */
	public String getViewURL() {
		
		String url = null;
		
		// use the configured URL when redirects are allowed
        if ( HtmlUrlGenerator.allowUrlConfigRedirect()) {
            try {
                url = (new ReadURLConfig("urlConfig")).getURL(getTitle());
            }   
            catch (Exception ex) {
                debugPrintException("getViewURL error", ex) ;
            }       
        }
        
        
        if (url == null || url.isEmpty()) 
			  url = DEFAULT_URL ;
		  
		return url;
	}

    
    protected void initToolBar() {
        toolBar = new ToolBar(this);
        toolBar.setFloatable(false);
        toolBar.addResourceTools(toolbarBundle, "symphonyToolBar" );
    }


}
