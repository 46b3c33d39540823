/*
 * Sizes the ticket for the newer browser path, where the zoom level is itself a multiplier such as
 * 1.25. initialize() declares this view's supported features and turns on the network manager,
 * then hands off to the base initialization. getFxSize scales the widget size by the zoom and
 * resizes the embedded browser to that content size. It then adds title bar and toolbar heights
 * for the frame. The slider listener converts a tick to a ZoomLevel and applies its value, then
 * triggers a resize unless a layout load is running.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.util.ScaleUtil;
import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.awt.Component;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FXTicketLiteViewNew7 extends FXTicketLiteViewNew implements HtmlMessageBusConstants {

  public FXTicketLiteViewNew7(FXTicketLiteParentFrameNew fxTicketLiteParentFrameNew) {
    super(fxTicketLiteParentFrameNew);
  }

  @Override
  protected void initialize() {
    // Cycle-target support and three instrument type codes are registered before the base
    // initialization runs with the network-manager config.
    HtmlBaseView.HtmlBaseSupportedFeatures supported = new HtmlBaseView.HtmlBaseSupportedFeatures();
    supported.setEnableCycleTarget(true);
    supported.addSupportedInstrumentType(6);
    supported.addSupportedInstrumentType(22);
    supported.addSupportedInstrumentType(23);
    super.setSupportedFeatures(supported);
    HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
    bconfig.setUseNetworkManager(true);
    super.initialize(bconfig);
  }

  @Override
  public Rectangle  getFxSize(Rectangle rect) {
    // As in the older view, a supplied rect is overwritten in place.
    if (rect == null) {
      rect = getWidgetSize();
      debugPrint("              *** got rect from fxticket: " + rect + " ***");
    }
    if (rect == null)
      return null;

    double currentZoom = getZoomLevel();
    // Unlike the older view, the zoom value is used directly with no percentage lookup. At 1.25, a
    // 200 x 150 widget becomes 250 x 188, since 187.5 rounds up.
    BigDecimal percentage = BigDecimal.valueOf(currentZoom);
    rect.width = percentage.multiply(BigDecimal.valueOf(rect.width)).setScale(0, RoundingMode.UP).intValueExact();
    rect.height = percentage.multiply(BigDecimal.valueOf(rect.height)).setScale(0, RoundingMode.UP).intValueExact();
    // Captured before the title bar and toolbar are added, so the browser is sized to the zoomed
    // content alone, not the whole frame.
    int height = rect.height;
    int width = rect.width;
    if (browserManager != null) {
    	// resize the browser to the zoomed content size
      browserManager.resize(width, height);
    }
    // Each title bar found by class name adds its unscaled height. A toolbar, when present, then
    // adds 20, plus its unscaled height when visible.
    if (!DockingLayout.isTitleBarsHidden() && parentFrame.getDockingWindow() != null) {
      Component[] components = parentFrame.getDockingWindow().getComponents();
      for (Component comp : components) {
        if (comp.getClass().getName().equals("net.infonode.docking.internal.ViewTitleBar")) {
          // get the height of the title bar
          rect.height += ScaleUtil.revertSize(comp.getHeight());
        }
      }
    }
    this.rect = rect;
    if (fxToolBar != null) {
      if (isToolBarVisible()) {
        // get the height of the tool bar
        this.rect.height += ScaleUtil.revertSize(fxToolBar.getHeight()) + 20;
      } else {
        // fixed padding only
        this.rect.height += 20;
      }
    }
    return new Rectangle(this.rect);
  }
  
  @Override
  protected void updateZoomMenuItemText() {
    // Reads the slider tick rather than getZoomLevel(), so the label follows the slider. The int
    // cast truncates toward zero, so 1.25 gives 125%.
    int sliderTick = zoomSlider.getValue();
    ZoomLevel zoomFactor = ChromeZoomLookUp.getInstance().getChromeZoomMappingToLevel(sliderTick);
    String sizeTitle = "Size at " + (int)(zoomFactor.value() * 100) + "%";
    zoomTextMenuItem.setText(sizeTitle);
  }

  @Override
  protected ChangeListener getSliderChangeListener() {
	  return new FxSliderChangeListener();
  }
  
	class FxSliderChangeListener implements ChangeListener
	{
		/**
		 * Applies the slider's zoom level and resizes the ticket
		 */
		public void stateChanged(ChangeEvent e) {
			int value = zoomSlider.getValue();
			ZoomLevel zoomFactor = ChromeZoomLookUp.getInstance().getChromeZoomMappingToLevel(value);
			// ZoomLevel.value() is stored as a plain double, the same multiplier getFxSize reads
			// back. It is set before the resize so the new size uses it.
			setZoomLevel(zoomFactor.value());             
			if (!ignoreResizeDuringLayoutLoad.get())
				handleSizeNeedSet(null);
			updateZoomMenuItemText();
		}
	}

}
