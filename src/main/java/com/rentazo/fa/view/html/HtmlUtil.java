/*
 * Static helpers for HTML views. They read the app-server system property as text or as a number,
 * classify views by type and map objects to and from JSON with field-only Jackson settings. They
 * also keep a frame on a screen, find the mouse point or a fallback, parse window.open feature
 * strings and wrap window.open in a page. The last group builds a base64 data URL error page and
 * loads it into a browser. The methods keep no shared state; showError builds its page through
 * getErrorMessageHtml and encodeHtml.
 */
package com.rentazo.fa.view.html;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.view.HTMLColorUtils;
import com.rentazo.fa.view.ThirdPartyHTMLLiteView;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlView;
import com.rentazo.fa.view.html.integrated.PopupFeaturesCapture;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class HtmlUtil {
	
    public static final String getCurrentAppServer() {
    	// A non-blank value is returned untrimmed; unset or whitespace-only gives "-1".
    	String currentAppServer = System.getProperty("AppStageCurrent");
    	if (currentAppServer == null || currentAppServer.trim().isEmpty()) {
    		currentAppServer = "-1";
    	}
    	return currentAppServer;
    }
    
    public static final int getCurrentAppServerInt() {
    	String currentAppServer = getCurrentAppServer();
    	try {
    		// parseInt does not trim, so " 3" or "abc" falls to -1, the same as unset.
    		return Integer.parseInt(currentAppServer);
    	} catch (NumberFormatException e) {
    		return -1;
    	}
    }
    
	public static final boolean isRentazoAppView(HtmlBaseView view) {
		// With the system flag set, a ThirdPartyHTMLLiteView counts even if it is also external;
		// otherwise any view not of the external type counts, null included, since instanceof is
		// false for null.
		boolean dotest = Boolean.getBoolean("TestCIHTMLWithFullTarget") && view instanceof ThirdPartyHTMLLiteView;
		if (dotest) {
			return true;
		} else {
			return !(view instanceof HtmlExternalAppView);
		}
	}//end isRentazoAppView
	
	public static final String mapObjectToJsonStringDefault(Object object) throws JsonProcessingException {
		String jsonString = "";
		// Null gives "" rather than "null"; only fields of any visibility are written, getters are
		// ignored and null fields are left out.
		if (object != null) {
			
			ObjectMapper mapper = new ObjectMapper();
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
			jsonString = mapper.writeValueAsString(object);
		}
		return jsonString;
	}//end mapObjectToJsonStringDefault

	public static final <T> T mapJsonStringToObjectDefault(String jsonString, Class<T> objectClazz) throws Exception {
		T object = null;
		// Null or empty text returns null without parsing; JSON keys with no matching field are
		// skipped, and any failure is rethrown naming the target class and the input text.
		if (jsonString == null || jsonString.isEmpty()) {
			return null;
		}//end if
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
			object = mapper.readValue(jsonString, objectClazz);
		} catch (Exception ex) {
			throw new Exception("Error mapping JSon String to class: " + objectClazz.getSimpleName() + " JSon: " + jsonString, ex);
		}
		return object;
	}//end mapJsonStringToObjectDefault

	/**
	 * test if a HtmlBaseView is a type of IntegratedHtmlView
	 * @param view
	 * @return
	 */
	public static final boolean isIntegratedHtmlAppView(HtmlBaseView view) {
		return (view instanceof IntegratedHtmlView);
	}//end isIntegratedHtmlAppView

	public static void setLocationRelativeTo(HtmlBaseFrame frame, Point currentLocation, Rectangle bounds, boolean checkScreenSize) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle screenBounds = env.getMaximumWindowBounds();
		GraphicsDevice[] deviceList = env.getScreenDevices();
		boolean found = false;
		// Takes the first screen whose bounds contain the location; if none does, the fallback
		// loop tries the frame rectangle placed there, and failing both the environment's maximum
		// window bounds stay in use.
		for (GraphicsDevice gd : deviceList) {
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			Rectangle vSpace = gc.getBounds();
			if (vSpace.contains(currentLocation.x, currentLocation.y)) {
				screenBounds = gc.getBounds();
				found = true;
				break;
			}//end if
		}//end for
		
		//location is on no screen, so use a screen the frame bounds intersect
		if (!found) {
			for (GraphicsDevice gd : deviceList) {
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				Rectangle vSpace = gc.getBounds();
				if (vSpace.intersects(currentLocation.x, currentLocation.y, bounds.width, bounds.height)) {
					screenBounds = gc.getBounds();
					break;
				}//end if
			}//end for
		}//end if
		
		//only limit the size when asked to
		if (checkScreenSize) {
			// Only height is reduced, and the caller's bounds object is changed in place; a frame
			// wider than the screen keeps its width.
			if (bounds.height > screenBounds.height) {
				//the dialog is too large for the screen, so reduce the height to be onscreen
				bounds.height = screenBounds.height;
				frame.setSize(bounds.width, bounds.height);
			}//end if
		}//end if
		
		int newXLocation = currentLocation.x;
		int newYLocation = currentLocation.y;
		
		// Example: screen x 0 width 1920, location x 1800, frame width 300 gives right edge 2100,
		// 180 over, so new x is 1620; a frame wider than the screen would go left of the screen
		// and is pinned to its left edge.
		if (newXLocation < screenBounds.x) {
			newXLocation = screenBounds.x;
		} else {
			//check the right side of the dialog
			int screenRightX = screenBounds.x + screenBounds.width;
			int dialogRightX = currentLocation.x + bounds.width;
			if (dialogRightX > screenRightX) {
				int amountOverTheEdgeX = dialogRightX - screenRightX;
				newXLocation = currentLocation.x - amountOverTheEdgeX;
				if (newXLocation < screenBounds.x) {
					newXLocation = screenBounds.x;
				}//end if
			}//end if
		}//end if
		
		// Same rule vertically: when the frame is taller than the screen the top edge wins over
		// the bottom.
		if (newYLocation < screenBounds.y) {
			newYLocation = screenBounds.y;
		} else {
			//check the bottom side of the dialog
			int screenBottomY = screenBounds.y + screenBounds.height;
			int dialogBottomY = currentLocation.y + bounds.height;
			if (dialogBottomY > screenBottomY) {
				int amountOverTheEdgeY = dialogBottomY - screenBottomY;
				newYLocation = currentLocation.y - amountOverTheEdgeY;
				if (newYLocation < screenBounds.y) {
					newYLocation = screenBounds.y;
				}//end if
			}//end if
		}//end if
		
		// The frame is moved only when a coordinate actually changed.
		if (newXLocation != currentLocation.x || newYLocation != currentLocation.y) {
			frame.setLocation(newXLocation, newYLocation);
		}//end if
		
	}//end setLocationRelativeTo

	
	public static Point getMousePos(HtmlBaseFrame parentFrame) {
		Point mousePos = null;
		try {
			// PointerInfo can be null, for example with no mouse, so that case and any exception
			// fall through to the frame centre.
			PointerInfo pointerInfo = MouseInfo.getPointerInfo();
			if (pointerInfo != null) {
				mousePos = pointerInfo.getLocation();
			}
		} catch (Exception e) {
			/** ignore */
		}
		if (mousePos == null) {
			try {
				Point parentScreenPos = parentFrame.getLocation();
				// Frame at (100,50) sized 800x600 gives (500,350); if this also throws, such as
				// for a null frame, the result is (0,0).
				mousePos = new Point(parentScreenPos.x + parentFrame.getWidth()/2, parentScreenPos.y + parentFrame.getHeight()/2);			
			} catch (Exception e) {
				mousePos = new Point(0, 0);
			}
		}
		return mousePos;
	}
	
	
	public static Map<String, String> getWindowOpenParams(String features) {
		// Splits at commas, then at the first '=' only: "width=400,height=300,resizable" gives
		// width→400, height→300, resizable→"". Nothing is trimmed, a repeated key makes toMap
		// throw IllegalStateException, and null input throws NullPointerException.
		return Arrays.stream(features.split(","))
			    .map(s -> s.split("=", 2))
			    .collect(Collectors.toMap(a -> a[0], a -> a.length > 1 ? a[1] : "")
			);
	}
	
	 public static void featuresCapture(PopupFeaturesCapture  featuresCapture, Frame frame, JsObject window) {
	        // The page sees the capture object under this property; the script wraps window.open
	        // so each call first passes its features string, or "" when absent, to capture and
	        // then calls the original open with the same arguments and returns its result.
	        window.putProperty("__javaFeaturesCallback", featuresCapture);
	 
	        frame.executeJavaScript(
	                "(() => {"
	                        + "  const origOpen = window.open;"
	                        + "  window.open = function(url, target, features) {"
	                        + "    window.__javaFeaturesCallback.capture(features || '');"
	                        + "    return origOpen.call(this, url, target, features);"
	                        + "  };"
	                        + "})()");
	    }

	public static boolean isInteger(String str) {
	    // Optional leading minus then digits only; no plus sign, spaces or range check, so a value
	    // too large for int still matches.
	    return str != null && str.matches("-?\\d+");
	}
	
	public static final void showError(Optional<Browser> optionalBrowser, String newURL, String url,
			int responseCode,
			final Map<Browser, JxBrowserEngineListener> engineEventListeners) {
		// Does nothing unless the browser is present, still open and registered in
		// engineEventListeners; then it logs the redirect and the URL with its response code and
		// shows a generated warning page.
		if (optionalBrowser.isPresent()) {
			final Browser browser = optionalBrowser.get();
			if (!browser.isClosed()) {
				if (engineEventListeners.containsKey(browser)) {

					if (newURL != null) {
						StringOut.println("*** Unknown URL redirected was detected, " + newURL);
					}

					String urlString = url != null ? url : "";

					StringOut.println("*** URL not in trusted locations: " + urlString + ", response code " + responseCode);
					String htmlErrorMessage = "Error loading resource, contact Acme Support";
					String html = getErrorMessageHtml("Warning!", htmlErrorMessage);
					String dataUrl = encodeHtml(html);
					// encodeHtml returns "" only when encoding fails, and then the page is not
					// loaded.
					if (!dataUrl.isEmpty()) {
						browser.navigation().loadUrl(dataUrl);
					}
				}
			}
		}
	}

	public static String getErrorMessageHtml(String title, String errorMessage) {

		// Colours come from the current look-and-feel panel background and label foreground, so
		// the page matches the surrounding UI; title and message are inserted without escaping.
		String bg = HTMLColorUtils.getHTMLColorString(LAFSettings.getPanelBgColor());
		String fg = HTMLColorUtils.getHTMLColorString(LAFSettings.getLabelFgColor());

		return "<html>" +
				"<body style=\"background:" + bg + "\">" +
				"<h3 style=\"color:" + fg + "\">" + title + "</h3>" +
				"<p style=\"color:" + fg + "\">" + errorMessage + "</p>" +
				"</body>" +
				"</html>";
	}

	public static String encodeHtml(String html){

		String base64Html = "";

		try {
			// The page is base64 of its UTF-8 bytes; UTF-8 is a standard charset, so the catch is
			// not normally reached, and null html throws NullPointerException.
			base64Html = Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8.name()));
		} catch (UnsupportedEncodingException e){
			StringOut.println("JxB:Unable to load error message.", e);
		}
		if (!base64Html.isEmpty()) {
			// A failed encoding returns "" rather than a bare prefix, which callers check before
			// loading.
			return "data:text/html;charset=utf-8;base64," + base64Html;
		}
		return base64Html;
	}

}//end HtmlUtil
