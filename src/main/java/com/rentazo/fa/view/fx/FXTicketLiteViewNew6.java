/*
 * Sizes the ticket for the older browser path. getFxSize turns the widget's content size into a
 * frame size: it scales by the zoom percentage from ChromeZoomLookUp, then adds the docking title
 * bar and toolbar heights. The slider listener maps a tick to a zoom factor and applies it. It
 * then resizes unless a layout load is in progress, and refreshes the menu label.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FXTicketLiteViewNew6 extends FXTicketLiteViewNew implements HtmlMessageBusConstants {

   public FXTicketLiteViewNew6(FXTicketLiteParentFrameNew parent) {
      super(parent);
   }

   @Override
  public Rectangle getFxSize(Rectangle rect) {
    // A supplied rect is changed in place because its width and height are overwritten, so a
    // caller that needs the original must pass a copy.
    if (rect == null) {
      rect = getWidgetSize();
      debugPrint("              *** got rect from fxticket: " + rect + " ***");
    }
    if (rect == null)
      return null;
    
    double currentZoom = getZoomLevel();
    // BigDecimal keeps the product decimal-exact, and RoundingMode.UP never rounds below the
    // content size. At 125%, a 201 x 150 widget gives 251.25 -> 252 wide and 187.5 -> 188 high.
    // intValueExact throws ArithmeticException if the result leaves the int range.
    BigDecimal percentage = BigDecimal.valueOf(ChromeZoomLookUp.getInstance().getPercentageOfZoom(currentZoom) / 100.0);
    rect.width = percentage.multiply(BigDecimal.valueOf(rect.width)).setScale(0, RoundingMode.UP).intValueExact();
    rect.height = percentage.multiply(BigDecimal.valueOf(rect.height)).setScale(0, RoundingMode.UP).intValueExact();

    if (!DockingLayout.isTitleBarsHidden() && parentFrame.getDockingWindow() != null) {
      Component[] components = parentFrame.getDockingWindow().getComponents();
      for (Component comp : components) {
        // The title bar is found by matching its class name as a string; each match adds its
        // height, converted back from scaled pixels.
        if (comp.getClass().getName().equals("net.infonode.docking.internal.ViewTitleBar")) {
          // get the height of the title bar
          rect.height += ScaleUtil.revertSize(comp.getHeight());
        }
      }
    }

    this.rect = rect;
    // With no toolbar nothing is added. With one, 20 is always added, plus the toolbar's unscaled
    // height while it is visible.
    if (fxToolBar != null) {
      if (isToolBarVisible()) {
        // get the height of the tool bar
        this.rect.height += ScaleUtil.revertSize(fxToolBar.getHeight()) + 20;
      } else {
        // fixed padding only
        this.rect.height += 20;
      }
    }

    // Returns a copy so callers cannot alter the stored rect.
    return new Rectangle(this.rect);
  }


  @Override
  protected void updateZoomMenuItemText() {
    double zoomFactor = getZoomLevel();
    String sizeTitle = "Size at " + ChromeZoomLookUp.getInstance().getPercentageOfZoom(zoomFactor) + "%";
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
			double zoomFactor = ChromeZoomLookUp.getInstance().getChromeZoomMapping(value);
			// The zoom is set before handleSizeNeedSet so that the resize reads the new level. The
			// label is refreshed even while resizing is suppressed during a layout load.
			setZoomLevel(zoomFactor);             
			if (!ignoreResizeDuringLayoutLoad.get())
				handleSizeNeedSet(null);
			updateZoomMenuItemText();
		}
	}


}
