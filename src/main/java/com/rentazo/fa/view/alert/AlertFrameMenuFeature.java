package com.rentazo.fa.view.alert;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.launchbar.MenuFeature;

/**
 * This class descends from MenuFeature and contains
 * all the information needed in order to create a MainFrame of type AlertParentFrame and
 * show it to the user.
 *
 */
public class AlertFrameMenuFeature extends MenuFeature {
  public static final String LAYOUT_ID = "AlertF";
  public static final String IMAGE_PREFIX = "alerts";
  private static final String LONG_NAME = "Alerts";

  public void initFeature() {
    setType(FeatureType.OE);
    setID(1);
    init();
    setAllowHotKey(true);
  }

  /**
   * Focus is suppressed when any frame on the current stack is named createWindowFromLayout,
   * compared case-insensitively, so windows restored from a layout do not take focus.
   */
  public MainFrame buildFrame() {
    boolean causeFocus = true;
    //if this is being launched as a result of a layout, we don't want the Alert frame
    //to grab focus
    StackTraceElement[] traces = Thread.currentThread().getStackTrace();
    for (StackTraceElement trace : traces) {
      String name = trace.getMethodName();
      if (name.equalsIgnoreCase("createWindowFromLayout")) {
        causeFocus = false;
      }
    }

    return WindowManager.getInstance().launchAlert(causeFocus);
  }

  /**
   * Only one alert frame exists. It counts as created whenever WindowManager holds an alert parent
   * frame.
   */
  public boolean isSingleton() {
    return true;
  }

  public boolean isSingletonCreated() {
    return WindowManager.getInstance().getAlertParentFrame() != null;
  }

  public String getLongName() {
    return LONG_NAME;
  }

  public String getShortName() {
    return LONG_NAME;
  }

  public String getTooltip() {
    return LONG_NAME;
  }

  public String getLayoutID() {
    return LAYOUT_ID;
  }

@Override
public String getImagePrefix() {
	return IMAGE_PREFIX;
}

  public String getCompleteDescription() {
    return "Track price points and order states with real-time alerting capability";
  }

  public String getTags() {
    return "NOTIFICATION, TRIGGERS ";
  }
}
