package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;

/**
 * A qw lite view for htm file that can be overridden or called from a parent HTML file
 *
 */
public class QWLiteViewNew extends HtmlBaseView  {

	private static final long serialVersionUID = 1L;
	
	public QWLiteViewNew(QWLiteParentFrameNew parent) {
		// The base view is built first, then initialized with the application's shared browser
		// config.
		super(parent);
		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
		super.initialize(bconfig); 
	}

	/**
	 * The default View URL for the title of this view.
	 */
	public String getViewURL() {
		// The URL is derived from this view's title.
		return super.getDefaultViewURL(getTitle());
	}

	/**
	 * Initialize the tool bar
	 */
	protected void initToolBar() { 
		super.initToolBar();
	}

	/** Implemented method to provide the SystemMessageService
	 * 
	 */
	public int getSystemMessageServiceType() {return 4310;}

	/**
	 * Nothing to do once the frame has finished loading.
	 */
	protected void onFinishLoadingFrame() {
	}

}
