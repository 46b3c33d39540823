package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManager;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlementConstants;

/**
 *
 * This class represents a reusable HtmlView that can be used to provide html content for views that would prefer an embedded browser interface
 * rather than swing GUI.
 *
 *
 */
public class IntegratedHtmlView extends HtmlBaseView implements RestEntitlementConstants {

	private static final long serialVersionUID = 1L;
	/**
	 * This initializer runs only after the super constructor returns, so the field is null during
	 * that call; privateInit then replaces it with the entitlement URL.
	 */
	private String defaultUrl = getRentazoSupportUrl();

	// public constructor
	public IntegratedHtmlView(IntegratedHtmlFrame parent) {
		super(parent);
		// Must come before privateInit, which initializes the browser using these features.
		setSupportFeatures(parent.getIntegratedHtmlEntitlement());	// capture supported features before views initializes
		privateInit();
	}
	// public constructor
	public IntegratedHtmlView(IntegratedHtmlFrame parent,String componentName) {
		super(parent,componentName);
		setSupportFeatures(parent.getIntegratedHtmlEntitlement());	// capture supported features before views initializes
		privateInit();
	}

	private void privateInit() {
		// The URL is set before the browser is initialized.
		defaultUrl = getIntegratedHtmlParentFrame().getIntegratedHtmlEntitlement().getUrl();

		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getIntegratedHtmlInstance(isRentazoApp(), isAllowChildPage());
		super.initialize(bconfig);
	}

	@Override
	protected void initToolBar(){
		super.initToolBar();
	}

	
	/**
	 * setSupportFeatures is called before the browser initializes to determine what features of the
	 * integrated HTML viewer and message bus functions to enable, based on the entitlement.
	 */
	protected void setSupportFeatures(IntegratedHtmlEntitlement entitlement) {
		// Each flag comes from one message-bus direction of the entitlement. The combined
		// cycle-symbol flag is on if either direction is allowed, while the two directional flags
		// are kept separate.
		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();

		// cycle on symbol and message bus flags support
		supported.setEnableCycleSymbol(entitlement.isMessageBusAllowedHtmlToJava("cycle-symbol") ||
                                       entitlement.isMessageBusAllowedJavaToHtml("cycle-symbol"));
		supported.setEnableCycleSymbolToJava(entitlement.isMessageBusAllowedHtmlToJava("cycle-symbol"));
		supported.setEnableCycleSymbolToHtml(entitlement.isMessageBusAllowedJavaToHtml("cycle-symbol"));

		// cycle on account and message bus flags support
		supported.setEnableCycleAccount(entitlement.isMessageBusAllowedJavaToHtml("cycle-account"));

		// cycle on target and message bus flags support
		supported.setEnableCycleTarget(entitlement.isMessageBusAllowedJavaToHtml("cycle-target"));

		// These features based on message.bus flags
		supported.setEnableSendDestRecommendP72(entitlement.isMessageBusAllowedJavaToHtml("dest-recommend"));
		// Order updates are enabled if either direction is allowed.
		supported.setEnableOrderUpdateActions(entitlement.isMessageBusAllowedJavaToHtml("update-order")
                                              || entitlement.isMessageBusAllowedHtmlToJava("update-order"));
		supported.setEnableClickTrading(entitlement.isMessageBusAllowedHtmlToJava("invoke-click-trade"));


		// Enabled for every entitlement.
		supported.setEnableNotifyShutdownBlocking(true);

		supported.setEnableUserKey(entitlement.isMessageBusAllowedJavaToHtml("user-key"));

		supported.setEnableUpdateSize(entitlement.isMessageBusAllowedHtmlToJava("update-size"));

		supported.setEnableCycleCustomDataIn(entitlement.isMessageBusAllowedHtmlToJava("cycle-custom-data"));

		supported.setEnableCycleCustomDataOut(entitlement.isMessageBusAllowedJavaToHtml("cycle-custom-data"));


		// Replaces the whole feature set; flags not set above keep their HtmlBaseSupportedFeatures
		// defaults.
		super.setSupportedFeatures(supported);
	}

	@Override
	public boolean isTokenHandlingUsed() {
		// Inverted flag: tokens are handled unless the entitlement says OAuth tokens are not
		// required.
		return !getIntegratedHtmlParentFrame().getIntegratedHtmlEntitlement().isOAuthTokenNotRequired();
	}

	@Override
	public String getViewURL() {
		return defaultUrl;
	}

	public boolean isRentazoApp() {
		return getIntegratedHtmlParentFrame().getIntegratedHtmlEntitlement().isRentazoService();
	}
	
	/**
	 * @return true if the view is allowed to have its own child windows
	 */
	public boolean isAllowChildPage() {
		return getIntegratedHtmlParentFrame().getIntegratedHtmlEntitlement().isAllowChild();
	}

	@Override
	public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement()  {
		return getIntegratedHtmlParentFrame().getIntegratedHtmlEntitlement();
	}

	@Override
	protected void onDocumentLoadedInMainFrame() {
		// leave this empty
		// child views should override to do post-startup functions after
		// web page loads correctly the 1st time
	}

	/**
	 * If resetting the zoom fails, the whole browser component is replaced. The final message is
	 * printed either way.
	 */
	public void setDefaultSize() {
		// reset the browser zoom to its default level
		try {
			browserManager.setZoomLevel(browserManager.getDefaultZoomLevel());
		}
		catch (Exception e) {
			debugPrint("setDefaultSize: error " + e.getMessage());
			debugPrint("setDefaultSize: Replacing entire component");
			handleCatastrophicBrowserFailure(e);
		}
		debugPrint("user set default size set to 100%");
	}
	
	@Override
	public void loadLayout(String name, SettingsData layout)
	{
		// A "." is appended to the name, so "main" is stored as "main."; load and save must keep
		// the same suffix.
		super.loadLayout(name+".", layout);
	}	
	
	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name+".", layout);
	}

	@Override
	public HtmlBrowserManager getHtmlBrowserManagerInstance(HtmlBaseFrame htmlFrame, HtmlBaseView htmlView, HtmlBrowserManagerConfig bconfig) {
		// The frame and view arguments are not used; the manager is always built from this view
		// and its own parent frame.
		return new IntegratedHtmlBrowserManager(getIntegratedHtmlParentFrame(), this, bconfig);
	}
}
